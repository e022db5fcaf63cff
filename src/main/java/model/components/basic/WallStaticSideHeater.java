/*
 * Draws a vertical side wall as a dark rounded bar and, while Settings allows heating, overlays a
 * thinner strip colored from the wall's temperature. The temperature is read and written through
 * getT and setT, and each draw uses its current value. The alignment decides whether the bar
 * extends rightward from the wall's x position (left wall) or ends at it (right wall).
 */
package model.components.basic;

import java.awt.Color;
import java.awt.Graphics2D;

import model.physics.properties.TemperatureObject;

import settings.Settings;

import visualization.gui.UtilsUI;

/**Class representing a side wall whose color is determined differently depending on wall's temperature.
 */
public class WallStaticSideHeater extends WallStaticSide implements TemperatureObject {
    /**
     * Determines to which side of a box is this wall attached.
     */
    public final static int ALIGNMENT_LEFT =  0;
    public final static int ALIGNMENT_RIGHT = 1;

    /**
     * Read on every draw, so a value changed through setT shows up in the next frame's color.
     */
    public double temperature;

    public static double tempMax = Settings.temperatureMaxColoring;

    protected int alignment = 0;

    public WallStaticSideHeater(double xIn,double y1In, double y2In, double temperature, int alignment) {
        super(xIn, y1In, y2In);
        this.temperature= temperature;
        this.alignment = alignment;
    }

    @Override
    public void draw(Graphics2D context) {
        context.setColor(new Color(51,51,51));

        // Wall thickness is 0.05 m in pixels, with a floor of 2 px; for example 100 px per meter
        // gives 5 px, and 20 px per meter gives 1, which is raised to 2.
        int thickness = (int)Math.max(2, 0.05 * Settings.pixelsInAMeter);

        // The top edge is the smaller of y1 and y2, so the order of the two ends does not matter;
        // the height adds one thickness to the span between them.
        if(alignment == ALIGNMENT_LEFT)
        context.fillRoundRect((int)this.pos[x1], (int)Math.min(this.pos[y1], this.pos[y2]), thickness, (int) (Math.abs(this.pos[y1] - this.pos[y2]) + thickness), 10, 10);

        // For a right wall the bar is shifted left by its thickness so it ends at the wall's x; an
        // alignment other than 0 or 1 draws nothing.
        if(alignment == ALIGNMENT_RIGHT)
        context.fillRoundRect((int)this.pos[x1]-thickness, (int)Math.min(this.pos[y1], this.pos[y2]), thickness, (int) (Math.abs(this.pos[y1] - this.pos[y2]) + thickness), 10, 10);

        // The strip is a third of the thickness wide with corner arcs of a sixth, using integer
        // division; a 5 px wall gives a 1 px strip with zero rounding.
        if (Settings.allowHeating) {
            context.setColor(UtilsUI.getTemperatureColor(temperature));

            if(alignment == ALIGNMENT_LEFT)
            context.fillRoundRect((int)this.pos[x1], (int)Math.min(this.pos[y1], this.pos[y2]), thickness/3, (int) (Math.abs(this.pos[y1] - this.pos[y2]) + thickness/3), thickness / 6, thickness / 6);

            if(alignment == ALIGNMENT_RIGHT)
            context.fillRoundRect((int)this.pos[x1]-thickness/3, (int)Math.min(this.pos[y1], this.pos[y2]), thickness/3, (int) (Math.abs(this.pos[y1] - this.pos[y2]) + thickness/3), thickness / 6, thickness / 6);

        }
    }

    @Override
    public double getT() {
        return temperature;
    }

    @Override
    public void setT(double T) {
        temperature = T;
    }
}
