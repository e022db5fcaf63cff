/*
 * Holds the text the program shows to users. This includes tool-tip messages explaining why an
 * action is unavailable before any experiment has been calculated, error messages and information
 * messages. Every field is public static but not final, so other code can reassign any message at
 * runtime.
 */
package settings;

public class VTLLabels {

	/**
	 * Constants meant for generating tool-tip messages
	 */
	
	public static String PLAY_EXPERIMENT_NOT_RUNNING = "Can not display any animation, as no experiment has been calculated.\n" +
			"Use \"Top Menu → Experiment → Start Experiment\" to execute one.";
	
	/**
	 * Like the other tool-tip messages, the second line points to the same menu path that starts
	 * an experiment.
	 */
	public static String SAVEIMAGE_EXPERIMENT_NOT_RUNNING = "Can not save animation as an image, as no experiment has been calculated.\n" +
			"Use \"Top Menu → Experiment → Start Experiment\" to execute one.";
	
	public static String SAVEMOVIE_EXPERIMENT_NOT_RUNNING = "Can not save animation as a movie, as no experiment has been calculated.\n" +
			"Use \"Top Menu → Experiment → Start Experiment\" to execute one.";
	
	public static String GRAPH_EXPERIMENT_NOT_RUNNING = "Can not display any graph, as no experiment has been calculated.\n" +
			"Use \"Top Menu → Experiment → Start Experiment\" to execute one.";
	
	public static String REPORT_EXPERIMENT_NOT_RUNNING = "Can not generate report, as no experiment has been calculated.\n" +
			"Use \"Top Menu → Experiment → Start Experiment\" to execute one.";
	
    /**
     * Constants related to error messages
     */
	public static String INVALID_SETTING_VALUE = "At least one of the provided values is not floating point number.\n"+
			"Please correct the value and use \"Apply\" button to update settings.";
  
	/**
	 * Only the wording is held here; showing this message does not by itself stop anything.
	 */
	public static String CRITICAL_ERROR = "The application has encountered critical error and must be stopped immediately.";
	
	/**
	 * Tells the user that a failed movie render leaves no output file and leaves experiment
	 * results untouched.
	 */
	public static String MOVIE_RENDERING_ERROR = "An error been thrown while preparing the movie. No file is generated, "
			+ "but VTL program (experiment, results) is not affected by error.";
	
	/**
	 * Constants related to information messages
	 */
	public static String MOVIE_INFO = "The operation might take up to few minutes, depending on number of frames per second "
			+ "(VTL Settings) and experiment length.";
	
	public static String MOVIE_INFO_OK = "The move has been successfully rendered.";
	
	/**
	 * Ends with a colon and a space, so any text appended to it reads directly after the label.
	 */
	public static String INFO_INVALID_PARAMETER_VALUE = "Invalid parameter value: ";
	
}
