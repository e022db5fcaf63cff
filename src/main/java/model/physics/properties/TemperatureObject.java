/*
 * Declares a get/set pair for the scalar T, plus three int constants red, green and blue with the
 * values 0, 1 and 2.
 */
package model.physics.properties;

public interface TemperatureObject {
    public static final int red = 0;
    public static final int green = 1;
    public static final int blue = 2;

    public double getT();
    public void setT(double T);
}
