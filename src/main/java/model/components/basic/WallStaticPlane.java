/*
 * A fixed wall lying in a single z plane, with both corners at zIn and the given x-y extent. It
 * draws nothing and reports direction index 2.
 */
package model.components.basic;

import java.awt.Graphics2D;

import model.components.core.VTLComponent;

public class WallStaticPlane extends WallStatic{
    public WallStaticPlane(double x1In, double x2In, double y1In, double y2In, double zIn) {
        super();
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
    public String toXML() {
        return null;
    }

    @Override
    public VTLComponent fromXML(String XMLString) {
        return null;
    }
}
