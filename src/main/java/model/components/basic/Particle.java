/*
 * A spherical particle that keeps its position in pixels and its velocity in metres per second.
 * update moves the position by velocity times dt, scaled by Settings.pixelsInAMeter. setV stores
 * the velocity and recomputes a cached speed, which getSpeed returns.
 */
package model.components.basic;

import java.awt.Color;
import java.awt.Graphics2D;
import java.util.HashMap;

import model.components.core.VTLComponent;
import model.physics.properties.DynamicObject;

import settings.Settings;

import visualization.gui.UtilsUI;

public class Particle extends VTLComponent implements DynamicObject{
    private final double mAtomic;// units: [kg]
    private final double mParticle;// units: [kg]
    /**
     * Radius in pixels, so it sits in the same units as pos and not in metres like the velocity.
     */
    private final double r;// The radius of the particle in [px]
    /**
     * Both arrays are kept by reference as passed in, so the caller and this particle share the
     * same storage.
     */
    private double[] pos, v;
    private double speed;// [m/s]

    public Particle(double mAtomicIn, double mParticleIn, double rIn, double[] posIn, double[] vIn) {
        mAtomic = mAtomicIn;
        mParticle = mParticleIn;
        r = rIn;
        pos = posIn;
        // Goes through setV rather than a direct assignment so that speed is computed from the
        // starting velocity.
        setV(vIn);
    }

    @Override
    public void draw(Graphics2D context) {
        Color c = UtilsUI.getTemperatureColor(this);
        context.setPaint(c);
        // Fills the circle's bounding box, starting at centre minus r. For example, r=3 at x=10
        // gives a box from 7 with width 7; the extra pixel is the +1.
        context.fillOval((int) (pos[0] - r), (int) (pos[1] - r), (int)(2*r+1), (int) (2*r+1));
    }

    @Override
    public void update(double dt) {
        // Converts metres to pixels: v=2 m/s, dt=0.01 s and 100 px/m move the particle 2 px.
        pos[0] += dt * v[0]* Settings.pixelsInAMeter;// pixelsInMeter [px/m] * (m/s) = px/s
        pos[1] += dt * v[1]* Settings.pixelsInAMeter;
        pos[2] += dt * v[2]* Settings.pixelsInAMeter;
    }

    @Override
    public double[] getPosition() {
        return pos;
    }

    public double getX(){
        return pos[0]; // [px] position
    }

    public double getY(){
        return pos[1]; // [px] position
    }

    public double getZ(){
        return pos[2]; // [px] position
    }

    public double getMAtomic() {
        return mAtomic;
    }

    @Override
    public double getM() {
        return mParticle;
    }

    public double getR() {
        return r;
    }

    @Override
    public HashMap<String, Double> getState() {
        return null;
    }

    @Override
    public double[] getV() {
        return v;
    }

    public double getVX(){
        return v[0]; // [m/s]
    }

    public double getVY(){
        return v[1]; // [m/s]
    }

    public double getVZ(){
        return v[2]; // [m/s]
    }

    public double getSpeed() {
        return speed;
    }

    /**
     * Replaces the stored array reference; the old array is no longer tied to this particle.
     */
    public void setPos(double[] newPosition){
        pos = newPosition;
    }

    @Override
    public void setV(double[] v) {
        this.v = v;
        // Speed is only refreshed here. Editing the array from getV in place leaves speed stale.
        // For example, (3,4,0) gives 5.
        speed = Math.sqrt(v[0]* v[0]+ v[1]* v[1]+ v[2]* v[2]);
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
