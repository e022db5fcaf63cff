/*
 * A fixed bottom wall that also carries a temperature, which getT and setT read and write. draw
 * paints a dark bar under the wall only for top alignment. When heating is allowed it adds a
 * temperature-coloured strip and an orange label with the whole-kelvin value; otherwise the label
 * says heaters are off.
 */
package model.components.basic;

import java.awt.Color;
import java.awt.FontMetrics;
import java.awt.Graphics2D;

import model.physics.properties.TemperatureObject;

import settings.Settings;

import visualization.gui.UtilsUI;

public class WallStaticBottomHeater extends WallStaticBottom implements TemperatureObject {
    public double temperature;// [K]
    /**
     * Static and read once from Settings when the class loads, so later changes to the setting do
     * not reach it.
     */
    public static double tempMax = Settings.temperatureMaxColoring;// temperaturesSI high when painting red
    public final static int ALIGN_TOP = 0;
    public final static int ALIGN_BOTTOM = 1;
    /**
     * Only ALIGN_TOP changes the drawing, by adding the dark bar; any other value skips it.
     */
    int alignment;

    public WallStaticBottomHeater(double x1In, double x2In, double yIn, double temperature, int alignment) {
        super(x1In, x2In, yIn);
        this.temperature = temperature;
        this.alignment = alignment;
    }

    @Override
    public void draw(Graphics2D context) {
        context.setColor(new Color(0x333333));

        // Scales with pixels per metre but never goes below 2 px; at 100 px/m this gives 5.
        int thickness = (int) Math.max(2, 0.05 *Settings.pixelsInAMeter);

        if (alignment == ALIGN_TOP) {
            // The bar reaches one thickness past each end of the wall.
            context.fillRoundRect((int) (Math.min(pos[0], pos[3]) - thickness), (int) pos[1], (int) (Math.abs(pos[0] - pos[3]) + 2 * thickness), thickness, 10, 10);
        }

        if (Settings.allowHeating) {
            context.setColor(UtilsUI.getTemperatureColor(temperature));
            // Integer division: a thickness of 5 gives a 1 px strip with zero arc. 3*thickness/3
            // equals thickness, so the strip starts thickness/3 left of the wall and is as wide as
            // the wall plus one thickness.
            context.fillRoundRect((int) (Math.min(pos[0], pos[3]) - thickness / 3), (int) pos[1], (int) (Math.abs(pos[0] - pos[3]) + 3 * thickness / 3), thickness / 3, thickness / 6, thickness / 6);

            FontMetrics metrics = context.getFontMetrics(context.getFont());
            context.setColor(Color.ORANGE);
            // Centred by taking half the measured string width off the wall's midpoint, and placed
            // one font height below the strip. The cast truncates, so 300.9 K shows as 300.
            context.drawString(String.format("Heater Temperature: %d K", (int) temperature),
                    (int) (Math.min(pos[0], pos[3]) + Math.abs(pos[0] - pos[3]) / 2 - metrics.stringWidth(String.format("Heater Temperature: %d K", (int) temperature)) / 2),
                    (int) (pos[1] + thickness / 3 + metrics.getHeight()));
        } else {
            FontMetrics metrics = context.getFontMetrics(context.getFont());
            context.setColor(Color.ORANGE);
            context.drawString("Heaters disabled",
                    (int) (Math.min(pos[0], pos[3]) + Math.abs(pos[0] - pos[3]) / 2 - metrics.stringWidth("Heaters disabled") / 2),
                    (int) (pos[1] + thickness / 3 + metrics.getHeight()));
        }
    }

    @Override
    public double getT() {
        return temperature;
    }

    @Override
    public void setT(double t) {
        temperature = t;
    }
}
