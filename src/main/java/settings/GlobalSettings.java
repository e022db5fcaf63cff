package settings;

/**
 * Class containing settings meant for operation on given experiment.
 */
public class GlobalSettings {

	/**
	 * Index of the currently selected period used to calculate new movie frames, pointing into
	 * {@link #movieUpdatePeriodValues}.
	 */
	public static int movieUpdatePeriodIndex = 0;
	
	/**
	 * Values of periods that can be selected at VTL user will.
	 * Internal operations use the index value stored in 
	 * {@link #movieUpdatePeriodIndex}. 
	 */
	public static final int[] movieUpdatePeriodValues = new int[] {50,100,200,400,800,1600};
	
	/**
	 * Resets movie and graphs update settings.
	 */
	public static void reset() {
		// Index 0 selects the first and shortest period, 50. Any index set elsewhere must stay
		// within 0 to 5 to point into movieUpdatePeriodValues.
		movieUpdatePeriodIndex = 0;
	}
	
	
}
