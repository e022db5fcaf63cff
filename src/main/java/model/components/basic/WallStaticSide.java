/*
 * A fixed vertical wall at one x between two y values. It spans the depth from Settings.zFront to
 * Settings.zBack, is drawn as a 3-pixel black line and reports direction index 0.
 */
package model.components.basic;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;

import model.components.core.VTLComponent;

import settings.Settings;

public class WallStaticSide extends WallStatic{
    public WallStaticSide(double xIn, double y1In, double y2In) {
        super();
        pos[0] = xIn;
        pos[1] = y1In;
        pos[3] = xIn;
        pos[4] = y2In;
        pos[2] = Settings.zFront;
        pos[5] = Settings.zBack;
    }

    @Override
    public void draw(Graphics2D context) {
        context.setColor(Color.BLACK);
        context.setStroke(new BasicStroke(3));
        context.drawLine((int)pos[0], (int) pos[1], (int) pos[3], (int) pos[4]);
    }


    public double getLength(){
        // Both x values are equal, so this is |y2−y1|; y from 20 to 320 gives 300.
        return Math.sqrt( (pos[0]-pos[3])*(pos[0]-pos[3]) + (pos[1]-pos[4])*(pos[1]-pos[4]) );
    }

    @Override
    public final int getDirection() {
        return 0;
    }

    @Override
    public String toXML() {
        return null;
    }

    @Override
    public VTLComponent fromXML(String XMLString) {
        return null;
    }
}
