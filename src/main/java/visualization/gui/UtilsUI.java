/*
 * Shared GUI helpers: mapping particle temperatures onto a blue-to-red colour scale, copying
 * colours with one channel replaced, loading classpath images as JavaFX icons or scaled AWT
 * images, and a live numeric validator for text fields. The colour and validator helpers are
 * static. The image loaders are instance methods reached through the shared instance, so resource
 * paths resolve against this class.
 */
package visualization.gui;

import java.awt.Color;
import java.awt.geom.AffineTransform;
import java.awt.image.AffineTransformOp;
import java.awt.image.BufferedImage;
import java.io.InputStream;
import java.net.URISyntaxException;
import java.util.regex.Pattern;

import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.scene.control.TextField;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;

import javax.imageio.ImageIO;

import model.components.basic.Particle;
import model.physics.Constants;

import settings.Settings;

public class UtilsUI {

    public static final UtilsUI instance = new UtilsUI();
    public static UtilsUI getInstance(){
        return instance;
    }

    public static Color RED = new Color(227, 1, 30), GREEN=new Color(54, 159, 51), GRAY = new Color(80, 80, 80);

    /**
     * Modes for the validator's integerOnly argument; any other value skips the character check
     * and goes straight to parsing.
     */
    public static final int
            VALID_ONLY_INTEGERS = 0,
            VALID_ONLY_NUMBERS = 1;


    /**
     * Scales linearly against Settings.temperatureMaxColoring: half the maximum gives 127 and the
     * colour (127, 20, 128), while anything above the maximum gives the fixed colour (255, 50, 0).
     * Negative temperatures would give negative channels, which java.awt.Color rejects.
     */
    public static Color quantitativeColors(double temperatureIn){
        int temperatureScale = (int) (255*temperatureIn/Settings.temperatureMaxColoring);
        return temperatureScale<= 255 ? new Color(temperatureScale, 20, 255 - temperatureScale)
                : new Color( 255, 50, 0);
    }
    public static Color getTemperatureColor(double temperatureIn){
        return quantitativeColors(temperatureIn);
    }

    public static Color getTemperatureColor(Particle p) {
        // Temperature from kinetic energy, T = m v² / (3 kB), which follows from (1/2) m v² =
        // (3/2) kB T.
        double temperatureIn = p.getSpeed()*p.getSpeed()*p.getMAtomic()/3d / Constants.kB;
        return getTemperatureColor(temperatureIn);
    }

    public static Color setAlpha(Color colorIn, int alphaIn) {
        return new Color(colorIn.getRed(), colorIn.getGreen(), colorIn.getBlue(), alphaIn);
    }

    public static Color setGreen(Color colorIn, int greenIn) {
        return new Color(colorIn.getRed(), greenIn, colorIn.getBlue(), colorIn.getAlpha());
    }

    /**
     * The icon is fitted to 20 by 20 pixels; only a URI syntax error becomes null, and other
     * exceptions reach the caller.
     */
    public ImageView prepareIcon(String path) {
        try{
            Image icon = new Image(getClass().getResource( path).toURI().toString());
            ImageView iconView = new ImageView(icon);
            iconView.setFitWidth(20);
            iconView.setFitHeight(20);
            return iconView;
        }
        catch(URISyntaxException e){
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Stretches the image to exactly width by height with bilinear filtering, ignoring aspect
     * ratio: a 100x50 source made 20x20 uses factors 0.2 and 0.4. Any failure, such as a missing
     * resource, is printed and yields null.
     */
    public BufferedImage prepareImage(String path, int width, int height){
        try (InputStream stream = getClass().getResourceAsStream( path)) {
            BufferedImage before = ImageIO.read(stream);

            int w = before.getWidth();
            int h = before.getHeight();
            BufferedImage after = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
            AffineTransform at = new AffineTransform();
            at.scale((float) width/w, (float) height/h);
            AffineTransformOp scaleOp =
                    new AffineTransformOp(at, AffineTransformOp.TYPE_BILINEAR);
            after = scaleOp.filter(before, after);
            return after;
        }
        catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * This method attaches a numerical validator to a TextField.
     * The validator makes text field red if value is not double,
     * yellow if value is lower than min or greater than max and
     * green if within bounds (both inclusive)
     * @param values the text field to validate
     * @param min lower bound of the recommended range
     * @param max upper bound of the recommended range
     * @param integerOnly VALID_ONLY_INTEGERS or VALID_ONLY_NUMBERS
     * @param onlyPositives whether negative values are rejected
     * @param allowZero whether zero is accepted
     */
    public static void attachNumericalValidator(TextField values, double min, double max,
                                                int integerOnly, boolean onlyPositives, boolean allowZero){
        // Both patterns also match an empty field, which then fails to parse and turns red.
        Pattern pattern_int = Pattern.compile("[\\deE]*"), pattern_num = Pattern.compile("[\\d\\-\\.eE]*");
        ChangeListener<String> listener = new ChangeListener<String>() {
            @Override
            public void changed(ObservableValue<? extends String> observableValue, String oldValue, String newValue) {
                // A rejected value restores oldValue; setText fires this listener again, so the
                // style follows the restored text.
                if(!pattern_int.matcher(newValue).matches() && integerOnly==VALID_ONLY_INTEGERS
                        || !pattern_num.matcher(newValue).matches() && integerOnly==VALID_ONLY_NUMBERS) {
                    values.setText(oldValue);
                }
                else{
                    try{
                        double val = Double.parseDouble(values.getText());
                        // With min 1 and max 10, 12 turns yellow and 5 turns green; text such as
                        // 1e fails to parse and turns red.
                        if(val <min || val > max){
                            values.setStyle("-fx-background-color: lightgoldenrodyellow");
                        }
                        else if(val >= min && val <= max){
                            values.setStyle("-fx-background-color: lightgreen");

                        }if(val <0 && onlyPositives){
                            values.setText(oldValue);
                        }
                        if(val ==0 && !allowZero){
                            values.setText(oldValue);
                        }
                    }
                    catch(Exception e){
                        values.setStyle("-fx-background-color: lightcoral");
                    }
                }
            }
        };
        // Styles the field once before the first edit; the observable is not read, so null is
        // passed.
        listener.changed(null, values.getText(), values.getText());
        values.textProperty().addListener(listener);
    }
}
