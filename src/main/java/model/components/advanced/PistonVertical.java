package model.components.advanced;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.util.HashMap;

import model.components.containers.BoxDynamic;
import model.physics.properties.TemperatureObject;

import settings.Settings;

import visualization.gui.UtilsUI;

/**
 * Box that moves only along y, limited to a band around where it started. Its x and z velocity are
 * always zero.
 */
public class PistonVertical extends BoxDynamic implements TemperatureObject{
    public double temperature;// [K]
    protected boolean isStuck = false;
    protected double[] pos_init = new double[6];// Position when the simulation starts.
    protected double max_displacementTop;// The maximum possible displacement from the initial position.
    protected double max_displacementBottom;
    protected BufferedImage image;
    protected double areaSI;
    public static final int MODE_FREE_MOVEMENT = 0;
    public static final int MODE_FIXED_VOLUME = 1;
    public static final int MODE_FIXED_POSITION = 2;

    /**
     * Constructor for PistonVertical class
     *
     * @param x1In             The top-right x position of the Piston.
     * @param y1In             The top-right y position of the Piston.
     * @param x2In             The bottom-left x position of the Piston.
     * @param y2In             The bottom-left y position of the Piston.
     * @param massIn           The mass of the Piston.
     * @param maxDisplacementTopIn The maximum possible vertical displacement of the Piston from the top.
     * @param maxDisplacementBottomIn The maximum possible vertical displacement of the Piston from the bottom.
     * @param temperatureIn    The temperature of the Piston.
     */
    public PistonVertical(double x1In, double y1In, double x2In, double y2In, double massIn, double maxDisplacementTopIn, double maxDisplacementBottomIn, double temperatureIn) {
        super(x1In, y1In, x2In, y2In, massIn);
        // Same layout as pos: x1, y1, z front, then x2, y2, z back.
        pos_init[0] = x1In;
        pos_init[1] = y1In;
        pos_init[2] = Settings.zFront;
        pos_init[3] = x2In;
        pos_init[4] = y2In;
        pos_init[5] = Settings.zBack;
        this.temperature = temperatureIn;
        this.max_displacementTop = maxDisplacementTopIn;
        this.max_displacementBottom = maxDisplacementBottomIn;
        this.image = UtilsUI.getInstance().prepareImage("/visualization/resources/images/piston.png", (int)(Math.abs(x2In - x1In) + 4), (int) Math.abs(y2In - y1In));
        // Face area in m^2 from the x and z extents in pixels. For example, 100 px by 50 px at 100
        // px/m gives 0.5 m^2.
        areaSI = Math.abs(((pos[3] - pos[0]) * (pos[5] - pos[2])) / (Settings.pixelsInAMeter * Settings.pixelsInAMeter));
    }

    @Override
    public void draw(Graphics2D context) {
        double[] pos = getPosition();
        context.setColor(new Color(0x333333));

        int thickness = (int) (this.pos[4]-this.pos[1]);

        context.fillRoundRect((int) Math.min(pos[0], pos[3]), (int) pos[1], (int) Math.abs(pos[0] - pos[3]), thickness, 10, 10);
        if (Settings.allowHeating) {
            context.setColor(UtilsUI.getTemperatureColor(temperature));
            // Lower third of the piston is tinted by its temperature.
            context.fillRoundRect((int) Math.min(pos[0], pos[3]), (int) pos[4] - thickness / 3, (int) Math.abs(pos[0] - pos[3]), thickness / 3, thickness / 6, thickness / 6);
        }
    }

    /**
     * Leaves the piston where it is; motion goes through the five-argument overload.
     */
    @Override
    public void update(double dt) {
    }

    /**
     * Moves the piston by one time step, clamping it to its allowed displacement range.
     */
    public void update(double dt, double accelerationIn, boolean pistonFixedIn, boolean volumeFixedIn, double fixedVelocityIn) {
        double s;
        // Fixed position together with fixed volume drives the piston at the given velocity. Fixed
        // position alone holds it at rest.
        if (pistonFixedIn && volumeFixedIn){
            s = fixedVelocityIn*dt*Settings.pixelsInAMeter;
            setV(fixedVelocityIn);
        } else if (pistonFixedIn) {
            s = 0;
            setV(0);
        } else {
            // using equation: v_new = v_old + accel*delta_t
            //                 s = (v_old+v_new)/2*delta_t;
            setV(v[1] + 0.5 * accelerationIn * dt);
            s = v[1] * dt;
            s *= Settings.pixelsInAMeter;
        }

        // A step past the top limit is cut off at pos_init[1] minus max_displacementTop. Speed is
        // zeroed and the piston is marked stuck.
        if (pos[1] + s <= pos_init[1] - max_displacementTop) {
            setV(new double[]{0, 0, 0});
            pos[1] = pos_init[1] - max_displacementTop;
            pos[4] = pos_init[4] - max_displacementTop;
            setPosY(pos[1], pos[4]);
            isStuck = true;
        } else if (pos[4] + s >= pos_init[4] + max_displacementBottom) {
            setV(new double[]{0, 0, 0});
            pos[1] = pos_init[1] + max_displacementBottom;
            pos[4] = pos_init[4] + max_displacementBottom;
            setPosY(pos[1], pos[4]);
            isStuck = true;
        } else {
            pos[1] += s;
            pos[4] += s;
            setPosY(pos[1], pos[4]);
            // All six walls advance by the speed just given to the piston.
            for (int i = 0; i < 6; i++) {
                walls[i].update(dt);
            }
            isStuck = false;
        }
        // Second half of the kick is skipped when the piston is held or clamped, so a stuck piston
        // stays at zero speed.
        if (!pistonFixedIn && !isStuck){
            setV(v[1] + 0.5 * accelerationIn * dt);
        }
    }

    @Override
    public void setV(double[] v) {
        // Only the y component is kept; the piston and every wall get fresh arrays with x and z
        // set to zero.
        this.v = new double[]{0, v[1], 0};
        for (int i = 0; i < 6; i++) {
            walls[i].setV(new double[]{0, v[1], 0});
        }
    }

    public void setV(double speedYIn){
        double[] vNew = getV();
        vNew[1] = speedYIn;
        setV(vNew);
    }

    /**
     * True when the last step ended at a displacement limit.
     */
    public boolean getIsStuck(){
        return isStuck;
    }

    @Override
    public HashMap<String, Double> getState(){
        HashMap<String, Double> state = super.getState();
        state.put("Speed", v[1]);
        return state;
    }

    public double getAreaSI() {
        return areaSI;
    }

    @Override
    public double getT() {
        return temperature;
    }

    @Override
    public void setT(double t) {
        this.temperature = t;
    }
}
