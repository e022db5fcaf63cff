/*
 * Base for moving walls. It keeps a six-value box in pixels, one corner in indices 0–2 and the
 * other in 3–5, plus a velocity in m/s and a mass. update shifts both corners by the same pixel
 * distance, so the wall moves without changing size.
 */
package model.components.basic;

import java.util.HashMap;

import model.components.core.VTLComponent;
import model.physics.properties.DynamicObject;

import settings.Settings;

public abstract class WallDynamic extends VTLComponent implements DynamicObject {
    public double[] pos = new double[6];
    public double[] v = new double[]{0,0,0};
    public double m;

    public WallDynamic(double mIn) {
        this.m = mIn;
    }

    @Override
    public void update(double dt) {
        // Each axis applies one offset to both corners; dt=0.01 s at 1 m/s and 100 px/m moves both
        // ends 1 px.
        pos[0] += v[0] * dt* Settings.pixelsInAMeter;
        pos[3] += v[0] * dt * Settings.pixelsInAMeter;
        pos[1] += v[1] * dt * Settings.pixelsInAMeter;
        pos[4] += v[1] * dt * Settings.pixelsInAMeter;
        pos[2] += v[2] * dt * Settings.pixelsInAMeter;
        pos[5] += v[2] * dt * Settings.pixelsInAMeter;
    }

    @Override
    public HashMap<String, Double> getState() {
        return null;
    }

    @Override
    public double[] getPosition() {
        return pos;
    }

    @Override
    public double[] getV() {
        return v;
    }

    @Override
    public double getM() {
        return m;
    }

    /**
     * Subclasses return 0 for side walls, 1 for bottom walls and 2 for plane walls.
     */
    public abstract int getDirection();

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
