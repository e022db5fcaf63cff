/*
 * A checked exception whose constructor and static getter both return the same fixed message text.
 */
package exceptions;

public class ParticleTooFastException extends Exception{
    public ParticleTooFastException(){
        super("Particles are moving too fast or container is too small.");
    }
    public static String getErrorMessage(){
        return "Particles are moving too fast or container is too small.";
    }
}
