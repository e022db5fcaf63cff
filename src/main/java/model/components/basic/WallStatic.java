/*
 * Base for fixed walls. It holds a six-value corner box in pixels, and update does nothing so the
 * box never moves. Subclasses supply the drawing and a direction index.
 */
package model.components.basic;

import java.util.HashMap;

import model.components.core.VTLComponent;

public abstract class WallStatic extends VTLComponent {
    public double[] pos = new double[6];

    public WallStatic() {}

    @Override
    public void update(double dt) {

    }

    @Override
    public HashMap<String, Double> getState() {
        return null;
    }

    @Override
    public double[] getPosition() {
        return pos;
    }

    public abstract int getDirection();

    @Override
    public String toXML() {
        return null;
    }

    @Override
    public VTLComponent fromXML(String XMLString) {
        return null;
    }
}
