/*
 * Models a movable box as six dynamic walls built from one pos array holding two corners, with the
 * z extent taken from the Settings front and back planes. update moves both corners by the shared
 * velocity converted to pixels and then lets each wall advance itself. setV gives every wall the
 * same velocity array before keeping it, and setPosY writes new y bounds directly into the walls'
 * position arrays. Drawing delegates to the walls in index order.
 */
package model.components.containers;

import java.awt.Graphics2D;
import java.util.HashMap;

import model.components.basic.WallDynamic;
import model.components.basic.WallDynamicBottom;
import model.components.basic.WallDynamicPlane;
import model.components.basic.WallDynamicSide;
import model.components.core.VTLComponent;
import model.physics.properties.DynamicObject;

import settings.Settings;

public class BoxDynamic extends VTLComponent implements DynamicObject {
    /**
     * Wall slots follow the direction constants: 0 left side at x1, 1 bottom at y2, 2 front plane
     * at z1, 3 right side at x2, 4 top at y1, 5 back plane at z2.
     */
    public WallDynamic[] walls = new WallDynamic[6];
    public double m;
    public double[] v = {0,0,0};
    public double[] pos= new double[6];

    public BoxDynamic(double x1In, double y1In, double x2In, double y2In, double mIn) {
        pos[x1] = x1In;
        pos[y1] = y1In;
        pos[z1] = Settings.zFront;
        pos[x2] = x2In;
        pos[y2] = y2In;
        pos[z2] = Settings.zBack;

        walls[0] = new WallDynamicSide(pos[x1], pos[y1], pos[y2], mIn);
        walls[1] = new WallDynamicBottom(pos[x1], pos[x2], pos[y2], mIn);
        walls[2] = new WallDynamicPlane(pos[x1], pos[x2], pos[y1], pos[y2], pos[z1], mIn);
        walls[3] = new WallDynamicSide(pos[x2], pos[y1], pos[y2], mIn);
        walls[4] = new WallDynamicBottom(pos[x1], pos[x2], pos[y1], mIn);
        walls[5] = new WallDynamicPlane(pos[x1], pos[x2], pos[y1], pos[y2], pos[z2], mIn);

        m = mIn;
    }

    @Override
    public void draw(Graphics2D context) {
        for (int i = 0; i < 6; i++) {
            walls[i].draw(context);
        }
    }

    @Override
    public void update(double dt) {

        // Velocity times dt is scaled by pixels per meter; for example v 2, dt 0.01 and 100 px/m
        // move 2 px. Both corners move by the same amount, so the box keeps its size.
        pos[x1] += v[X] * dt * Settings.pixelsInAMeter; // update position
        pos[y1] += v[Y] * dt * Settings.pixelsInAMeter;
        pos[z1] += v[Z] * dt * Settings.pixelsInAMeter;
        pos[x2] += v[X] * dt * Settings.pixelsInAMeter;
        pos[y2] += v[Y] * dt * Settings.pixelsInAMeter;
        pos[z2] += v[Z] * dt * Settings.pixelsInAMeter;

        // Each wall is advanced with the same dt and uses the velocity it was given through setV.
        for (int i = 0; i < 6; i++) {
            walls[i].update(dt);
        }

    }

    @Override
    public double[] getPosition() {
        return this.pos;
    }

    @Override
    public double getM() {
        return m;
    }

    @Override
    public double[] getV() {
        return v;
    }

    @Override
    public HashMap<String, Double> getState() {
        final double[] pos = this.getPosition();
        // X, Y and Z report the x1, y1 and z1 corner, and each size is the far corner minus the
        // near one along the same axis.
        return new HashMap<String, Double>(){{ put("X", pos[X]); put("Y", pos[Y]); put("Z", pos[Z]); put("WIDTH", pos[3] - pos[0]); put("HEIGHT", pos[4] - pos[1]); put("DEPTH", pos[5] - pos[2]); }};
    }

    @Override
    public void setV(double[] vIn){
        // The walls receive the new velocity before the box stores it, so box and walls share one
        // array reference.
        for (int i = 0; i < 6; i++) {
        walls[i].setV(vIn);
        }
        this.v = vIn;
    }

    /**
     * Indices 1 and 4 are each wall's y1 and y2; the bottom wall gets y2 for both and the top wall
     * gets y1 for both, which keeps them flat, while the other walls span y1 to y2. x and z are
     * left unchanged.
     */
    public void setPosY (double y1In, double y2In) {
        pos[y1] = y1In;
        pos[y2] = y2In;
        walls[0].getPosition()[1] = y1In;
        walls[0].getPosition()[4] = y2In;
        walls[1].getPosition()[1] = y2In;
        walls[1].getPosition()[4] = y2In;
        walls[2].getPosition()[1] = y1In;
        walls[2].getPosition()[4] = y2In;
        walls[3].getPosition()[1] = y1In;
        walls[3].getPosition()[4] = y2In;
        walls[4].getPosition()[1] = y1In;
        walls[4].getPosition()[4] = y1In;
        walls[5].getPosition()[1] = y1In;
        walls[5].getPosition()[4] = y2In;
    }

    /**
     * Serialization in either direction throws UnsupportedOperationException.
     */
    @Override
    public String toXML() {
        throw new UnsupportedOperationException();
    }

    @Override
    public VTLComponent fromXML(String XMLString) {
        throw new UnsupportedOperationException();
    }
}
