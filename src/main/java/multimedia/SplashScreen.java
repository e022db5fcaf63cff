/*
 * Fills a canvas with white and then draws one of three bundled PNG images on it. The image is
 * chosen by the id given to the constructor. Each call to drawOnCanvas reloads the image from the
 * classpath, so nothing is cached between draws.
 */
package multimedia;

import java.net.URISyntaxException;

import javafx.scene.canvas.Canvas;
import javafx.scene.canvas.GraphicsContext;
import javafx.scene.image.Image;
import javafx.scene.paint.Color;

/**
 * This class draws the splash screens of
 * the Virtual Thermodynamics Lab.
 */
public class SplashScreen
{
    /**
     * These integers identify the splash screen file to load
     */
    public static final int SPLASH_SETUP_EXPERIMENT = 0;
    public static final int SPLASH_START_EXPERIMENT = 1;
    public static final int SPLASH_EXPERIMENT_RUNNING = 2;

    /**
     * Compared against the three public constants in drawOnCanvas to pick the resource path; it is
     * fixed once the object is built.
     */
    private int splashId;

    public SplashScreen(int splashID){
        this.splashId = splashID;
    }

    public void drawOnCanvas(Canvas canvas)
    {
        GraphicsContext context = canvas.getGraphicsContext2D();
        context.setFill(Color.WHITE);
        // Clearing the whole canvas first means earlier content never shows around the smaller
        // image.
        context.fillRect(0,0,canvas.getWidth(),canvas.getHeight());
        try
        {
            Image splash = null;
            switch (splashId){
                case SPLASH_SETUP_EXPERIMENT:
                    // The classpath resource is turned into a URI string because the JavaFX Image
                    // constructor takes a URL string, not a URL object.
                    splash= new Image(getClass().getResource("/visualization/resources/splashscreen/splash_setupnewexperiment.png").toURI().toString());
                    break;
                case SPLASH_START_EXPERIMENT:
                    splash= new Image(getClass().getResource("/visualization/resources/splashscreen/splash_experimentreadyforcalculation.png").toURI().toString());
                    break;
                case SPLASH_EXPERIMENT_RUNNING:
                    splash = new Image(getClass().getResource("/visualization/resources/splashscreen/splash_experimentisrunning.png").toURI().toString());
                    break;
                default:
                    break;
            }
            // The image is drawn at its own pixel size, with its top-left corner at a quarter of
            // the canvas width less 100 and a quarter of the height; for example, on an 800x600
            // canvas it lands at (100, 150).
            context.drawImage(
                    splash,
                    canvas.getWidth()/4 - 100,
                    canvas.getHeight()/4,
                    splash.getWidth(),
                    splash.getHeight()
            );
        } 
        catch (URISyntaxException e)
        {
            // Only the toURI calls throw this; when it is caught, the canvas stays white.
            e.printStackTrace();
        }
    }
}
