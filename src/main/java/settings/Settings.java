package settings;

import java.io.File;

import javafx.geometry.Rectangle2D;

/**
 * Class holding and managing all settings of the program. Contains methods to generate auxiliary values, update them
 * if setting has been changed, as well as all "imperative" attributes other methods may refer to.
 */
public class Settings {
    
	//--------------------------------------------------------
    // IMMUTABLE SETTINGS

    /**
     * Operating system integer code: Windows
     */
    public static final int OS_WINDOWS = 0;

    /**
     * Operating system integer code: Linux
     */
    public static final int OS_LINUX = 1;

    /**
     * Operating system integer code: MAC
     */
    public static final int OS_MACOS = 2;


    /**
     * Default directory where VTL is loaded, all other directories are relative to this one.
     */
    public static final File hiddenDefaultDirectory = new File(System.getProperty("user.dir"));
    
    /**
     * Path to temporary directory where auxiliary VTL files are stored during runtime.
     */
    public static final File hiddenTemporaryDirectory = new File(hiddenDefaultDirectory.getAbsolutePath() + "/tmp/");
    
    /**
     * Path to file holding last entered experiment description.
     */
    public static final File hiddenTemporaryExperimentFile = new File(hiddenTemporaryDirectory.getAbsolutePath() + 
    		"/experimentFileTmp.txt");
    
    
    // #)  FILE SYSTEM
    /**
     * This directory is default directory, from which experiments are loaded.
     * By default it points to current working directory of VTL application.
     */
    public static File hiddenCurrentDirectoryExperiment = hiddenDefaultDirectory;
    
    /**
     * This directory is default directory where all results from processing experiment are stored.
     * By default it points to current working directory of VTL application.
     */
    public static File hiddenCurrentDirectoryResults = hiddenDefaultDirectory;
    
    /**
     * Determines whether particle exchange is allowed.
     */
    public static final boolean hiddenAllowParticleExchange = true;
    
    /**
     * Maximal particle temperature that is represented by particle color. For any higher temperature, maximal shade is 
     * used.
     */
    public static double temperatureMaxColoring = 800;

    
    //	--------------------------------------------------------
	// #)	VISUALIZATION
    
    /**
     * Determines whether every particle will be shown on every frame.
     */
    public static boolean plotAllParticles = false;
    
    /**
     * Delay between plotting consecutive particles. 
     */
    public static int delayBetweenPlottedParticles = 10;
    
    /**
     * Width of visualization frame.
     */
    public static int visualizationWidth = 1600;
    
    /**
     * Height of visualization frame.
     */
    public static int visualizationHeight = 900;
    
    /**
     * Determines how many times the movie should be increased or decreased in time from real time speed calculated based on FPS.
     * Similar to slow-motion or time-lapse effects. 
     */
    public static double timeFactor = 1;
    
    /**
     * The value of zoom determines how many times the simulated area is increased. For values above 1 some particles
     * will be only partially visible.
     */
    public static double zoom = 1;
    
    /**
     * Size of user screen.
     */
    public static Rectangle2D screenArea;
    
    /**
     * Total animation time. Together with frames per second determines number of frames to be generated.
     */
    public static double totalTime = 1;
    
    /**
     * Time of one algorithm process step (time between consecutive algorithm updates of particle states).
     */
    public static double timePerStep = 0.0001;
    
    /**
     * Number of frames per second during simulation. It determines how many frames for a given total time are created.
     */
    public static int animationFPS = 100;
    
    /**
     * Depth of chamber side located closest to observer.
     */
    public static double zFront = 0.0;
    
    /**
     * Depth of chamber side located farthest from observer, recalculated from chamber depth in pixels.
     */
    public static double zBack = 750.0;
    
    /**
     * Works similar to static block. Recalculates all derivative settings, if any has been changed.
     */
    public static void update() {
    	// Recomputes every derived value from the base settings, so call it after changing any of
    	// them. The larger of chamber width and height maps to 750 pixels; for example, a 2 x 1
    	// chamber gives 375 pixels per meter. Width and height must not both be zero, or the scale
    	// becomes Infinity.
    	pixelsInAMeter = 750.0/Math.max(chamberWidth,chamberHeight);
    	// With the default 1 m chamber the linear, area and volume scales are 750, 562500 and
    	// 421875000. Both powers are built on the linear value, so they must follow it.
    	pixelsInAMeter2 = pixelsInAMeter*pixelsInAMeter;
    	pixelsInAMeter3 = pixelsInAMeter2*pixelsInAMeter;
    	
    	zFront = 0;
    	// Depth uses the same scale as width and height, so it must come after pixelsInAMeter. The
    	// default depth of 1 gives 750.
    	zBack = pixelsInAMeter*chamberDepth;
    	
    	// The defaults, 1 / 0.0001, give about 10000 steps. The cast truncates, so a quotient
    	// landing just below a whole number loses one step.
    	numberOfTimeSteps = (int)(totalTime/timePerStep);
    	// The multiply and divide are done in double before the cast. A timeFactor of 2 halves the
    	// default 100 frames to 50, and a factor below 1 raises the count.
    	numberOfFrames = (int)(totalTime * animationFPS/timeFactor);
    	// Integer division: the defaults give 10000 / 100 = 100 steps per frame, and any remainder
    	// is dropped. numberOfFrames must be at least 1, or this throws ArithmeticException. A
    	// short totalTime with a low FPS can make it 0.
    	frameIntervalSteps = numberOfTimeSteps/numberOfFrames;
    	
    	// Same pattern as the frames: the defaults give 100 recordings at 100 steps apart.
    	// numberOfRecordings of 0 makes the next division throw.
    	numberOfRecordings = (int)(totalTime * recordingsPerSecond/timeFactor);
    	recordingsIntervalSteps = numberOfTimeSteps/numberOfRecordings;
    }
    
    
    // -------------------------------------------------------------------------
    // #) INTERFACING WITH EXPERIMENTS
    
    /**
     * Chamber width.
     */
    public static double chamberWidth = 1;
    
    /**
     * Chamber height.
     */
    public static double chamberHeight = 1;
    
    /**
     * Chamber depth.
     */
    public static double chamberDepth = 1;
    
    /**
     * Determines whether program execution should be stopped in case of internal error.
     */
    public static boolean stopProgramExecutionOnException = true;
    
    // -------------------------------------------------------------------------
    // #) SIMULATION ALGORITHM (AND WORKING SETTINGS)
    
    /**
     * Determines whether particles will be able to change their internal energy (and subsequently temperature) during
     * the simulation.
     */
    public static boolean allowHeating = false;
    
    /**
     * Determines whether the program observes and calculates heat received by particles.
     */
    public static boolean recordHeat = false;
    
    /**
     * Determines whether the program observes and calculates work done on particles.
     */
    public static boolean recordWork = false;

    /**
     * Number of recordings per second of simulation, which affects how many records will be taken.
     */
    public static int recordingsPerSecond = 100;
    
    /**
     * Derivative setting that tells how particle size (diameter) relates to real world dimensions.
     * Larger of chamber width and height [m] will correspond to 750 pixels.
     */
    public static double pixelsInAMeter = 750.0/Math.max(chamberWidth,chamberHeight);
   
    
    /**
     * Derivative setting, used in area related calculations. 
     * Its value is based on {@link #pixelsInAMeter}.
     */
    public static double pixelsInAMeter2 = pixelsInAMeter * pixelsInAMeter;
    
    /**
     * Derivative setting, used in volumetric calculations.
     * Its value is based on {@link #pixelsInAMeter}.
     */
    public static double pixelsInAMeter3 = pixelsInAMeter2 * pixelsInAMeter;
    
    // -------------------------------------------------------------------------
    // #) DYNAMIC SETTINGS
    
    /**
     * Number of time steps to be evaluated, is derivative of {@link #totalTime} and {@link #timePerStep}.
     */
    public static int numberOfTimeSteps = (int)(totalTime / timePerStep);
    
    /**
     * Number of frames to be generated. derivative of {@link #totalTime}, {@link #animationFPS} and {@link #timeFactor}.
     * Any changes in total time or fps require update of this value.
     */
    public static int numberOfFrames = (int)(totalTime * animationFPS/timeFactor);
    
    /**
     * Interval between any two frames expressed in algorithm steps. Any change in number of frames or total number
     * of steps requires update.
     */
    public static int frameIntervalSteps = numberOfTimeSteps/numberOfFrames;
    
    /**
     * Number of recordings to be generated. Derivative of {@link #totalTime}, {@link #recordingsPerSecond}, and 
     * {@link #timeFactor}.
     */
    public static int numberOfRecordings = (int)(totalTime * recordingsPerSecond/timeFactor);
    
    /**
     * Interval between any two consecutive recordings expressed in algorithm steps.
     */
    public static int recordingsIntervalSteps = numberOfTimeSteps/numberOfRecordings;
    
	
    /**
     * Code of the current operating system (one of the OS_* values), -1 until determined.
     */
	public static int operatingSystem = -1;
	
    // -------------------------------------------------------------------------
    // #) FILE SYSTEM RELATED PROCEDURES  
    
    /**
     * This directory is directory where main VTL resulting images, results, archives etc will be stored. 
     * Located same as experiment directory by default.
     * @return File - directory to store results on.
     */
    public static File getResultsDirectory () {
    		// This compares references, not paths. The results directory is used only when it has
    		// been reassigned to another File object. Otherwise it falls back to the experiment
    		// directory, which may itself still be the default.
    		return hiddenCurrentDirectoryResults != hiddenDefaultDirectory ?
    				hiddenCurrentDirectoryResults : hiddenCurrentDirectoryExperiment;
    }
    
    /**
     * This directory is directory to load experiments from by default.
     * @return File - directory to load experiments from.
     */
    public static File getExperimentsDirectory() {
    		// Mirror of getResultsDirectory: while the experiment directory is still the default
    		// object, the results directory is returned instead.
    		return hiddenCurrentDirectoryExperiment != hiddenDefaultDirectory ?
    				hiddenCurrentDirectoryExperiment : hiddenCurrentDirectoryResults;
    }
    
    /**
     * Creates structure of directories for files. Does not check if those exist.
     */
    public static void makeTmpDir() {
    		// mkdirs also creates missing parent directories. Its boolean result is ignored; it is
    		// false both on failure and when the directory already exists.
    		Settings.hiddenTemporaryDirectory.mkdirs();
    }
   
    
}
