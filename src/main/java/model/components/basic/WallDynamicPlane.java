/*
 * A moving wall lying flat in a single z plane, with both corners at zIn and the given x-y extent.
 * It draws nothing and reports direction index 2.
 */
package model.components.basic;

import java.awt.Graphics2D;

import model.components.core.VTLComponent;

public class WallDynamicPlane extends WallDynamic {
    public WallDynamicPlane(double x1In, double x2In, double y1In, double y2In, double zIn, double mIn) {
        super(mIn);
        pos[0] = x1In;
        pos[1] = y1In;
        pos[3] = x2In;
        pos[4] = y2In;
        // Equal z values give the box zero depth.
        pos[2] = zIn;
        pos[5] = zIn;
    }

    @Override
    public void draw(Graphics2D context) {

    }

    @Override
    public final int getDirection() {
        return 2;
    }

    @Override
    public void setV(double[] v) {
        this.v = v;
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
