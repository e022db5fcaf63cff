package visualization.main;

/**Class represents global clock of simulator program. All other classes in program 
 * should reference this class, if they need information about current time step, 
 * and they should never modify time of clock in anyway. This time belongs to Simulator class.*/
public class GlobalClock {
	
	/**Current time step that simulator executes in.*/
	public static double t = 0;
	/**Increment for time step. Increases t value with each call of inc() function.*/
	public static double delta = 1; 
	/**The absolute value of system time in milliseconds when the GlobalClock was first incremented.*/
	public static long systemTime = -1;
	
	public static void inc() {
		// systemTime is taken only on the increment that starts from t equal to 0, so after
		// reset() the next inc() records a fresh start time.
		if (t==0) {
			systemTime = System.currentTimeMillis();
			}
		t+=delta;
		}
	
	public static void reset() {
		t = 0;
		systemTime = -1;
		}
	
}
