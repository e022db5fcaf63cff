package model.experiment;

import java.util.HashMap;

import model.components.Recorder;
import model.components.advanced.PistonVertical;
import model.components.basic.WallStaticBottomHeater;
import model.components.basic.WallStaticPlane;
import model.components.basic.WallStaticSideHeater;
import model.components.particleEmitters.ParticleEmitterUniformArea;
import model.physics.Constants;

import settings.Settings;

/**
 * Box with three heated walls, two flat z-planes and a vertical piston, filled with gas below the
 * piston.
 */
public class ExperimentSimplePiston extends Experiment {
    // Final parameters for the indexing of an array with the chamber parameters:
    // 0 = x-coordinate of the top left corner of the chamber
    // 1 = y-coordinate of the top left corner of the chamber
    // 2 = z-coordinate of the start of the cylinder
    // 3 = x-coordinate of the bottom right corner of the cylinder
    // 4 = y-coordinate of the bottom right corner of the cylinder
    // 5 = z-coordinate of the end of the cylinder
    public static final int x1 = 0;
    public static final int y1 = 1;
    public static final int z1 = 2;
    public static final int x2 = 3;
    public static final int y2 = 4;
    public static final int z2 = 5;
    public static final int X = 0;
    public static final int Y = 1;
    public static final int Z = 2;
    public static final int left = 0;
    public static final int bottom = 1;
    public static final int front = 2;
    public static final int right = 3;
    /**
     * These side indices match the order in which setup() adds components.
     * getLegalAreaSimpleExperiment relies on the piston being component 4.
     */
    public static final int top = 4;
    public static final int back = 5;


    // All parameters variables:


    public double leftX = 430;
    public double rightX = 1180;
    public double topY = 100;
    public double bottomY = 850;
    public String stage = "Default";
    //Parameters for the piston
    public int pistonMode = 0;
    public double targetVolume = 1;//Target volume in liters
    public double pistonThickness = 30;
    public double pistonMass = 0.2;
    //Parameters for the particles
    public double pressure = 19954.7;
    public int numberParticles = 50;
    public double numberMoles = 1;    //In mol
    public double tempParticles = 600;
    public double particleRadius = 2;
    public double particleExchangeRate = 100;    //Amount of emitted particles per second
    public double atomMassInUnits = 28;        //Atomic mass in atomic mass units.

    //Parameters for the heated walls
    public double tempHeater = 600;
    public double heaterParameter = 1000;


    // All state variables:

    double pistonRangeTop, pistonRangeDown, zFront, zBack, atomsPerParticle, width, depth, height, pistonY, atomMass, particleMass, emitterX, emitterY, emitterWidth, emitterHeight;
    // All objects:

    WallStaticSideHeater wall1Left;                // Object of the left wall component.
    WallStaticBottomHeater wall2Bottom;            // Object of the bottom wall component.
    WallStaticSideHeater wall4Right;            // Object of the right wall component.
    Recorder recorder;
    PistonVertical piston;
    public double internalPressure, internalPressureX, internalPressureY, internalPressureZ;


    /**
     * The static ideal curve is filled for this instance's heater temperature. All instances share
     * it, and the last calculation wins.
     */
    public ExperimentSimplePiston() {
        calculateIdealDistribution();
    }

    // Calculate Ideal expectations for distribution at the heater temperature.
    private void calculateIdealDistribution() {
        // Maxwell speed density sqrt(2/π)·(m/kT)^1.5·v²·exp(−mv²/2kT). Entry n stands for speed 4n
        // m/s, so 1000 entries cover 0–3996 m/s.
        double prefactor = Math.sqrt(2 / Constants.pi) * Math.pow(atomMassInUnits * Constants.atomicUnit / (Constants.kB * tempHeater), 1.5);
        double v2;
        for (int n = 0; n < 1000; n++) {
            v2 = (4 * 4 * n * n);
            idealBoltzmanDistribution[n] = prefactor * v2 * Math.exp(-(atomMassInUnits * Constants.atomicUnit * v2) / (2 * Constants.kB * tempHeater));
        }
    }


    @Override
    public void setup() {

        // All positions below are derived from Settings, so they are recomputed before any
        // component is built.
        updateSettings();

        /*
        i = Side
        0: Left
        1: Bottom
        2: Front
        3: Right
        4: Top
        5: Back
        */

        //i = 0
        wall1Left = new WallStaticSideHeater(leftX, topY, bottomY, tempHeater, WallStaticSideHeater.ALIGNMENT_RIGHT);    //Left wall
        // The order of the addComponent calls fixes the component indices 0–5.
        addComponent(wall1Left);
        wall1Left.setName("wallLeft");

        //i = 1
        wall2Bottom = new WallStaticBottomHeater(leftX, rightX, bottomY, tempHeater, WallStaticBottomHeater.ALIGN_TOP);    //Bottom wall
        addComponent(wall2Bottom);
        wall2Bottom.setName("wallBottom");

        //i = 2
        WallStaticPlane wall3Front = new WallStaticPlane(leftX, rightX, topY, bottomY, zFront);
        addComponent(wall3Front);
        wall3Front.setName("wallFront");

        //i = 3
        wall4Right = new WallStaticSideHeater(rightX, bottomY, topY, tempHeater, WallStaticSideHeater.ALIGNMENT_LEFT);        //Right wall
        addComponent(wall4Right);
        wall4Right.setName("wallRight");

        //i = 4
        piston = new PistonVertical(leftX, pistonY, leftX + width, pistonY + pistonThickness, pistonMass, pistonRangeTop, pistonRangeDown, tempHeater);
        addComponent(piston);
        piston.setName("Piston");

        //i = 5
        WallStaticPlane wall5Back = new WallStaticPlane(leftX, rightX, bottomY, topY, zBack);        //Back
        addComponent(wall5Back);
        wall5Back.setName("wallBack");


        // Now for the particles
        ParticleEmitterUniformArea pe = new ParticleEmitterUniformArea(numberParticles, emitterX, emitterY, emitterX + emitterWidth, emitterY + emitterHeight, particleRadius, atomMass, particleMass, tempParticles);

        addComponent(pe);
        pe.setName("particleEmitter");

        // Set the recorder
        recorder = new Recorder();
        addComponent(recorder);
        recorder.setName("Property/Time Plots");

    }

    public void updateSettings() {
        final int hMax = 1330;
        final int hMin = 430;
        final int vMax = 850;
        final int vMin = 50;

        // Calculate chamber dimensions:
        leftX = hMin + (hMax - hMin - Settings.pixelsInAMeter * Settings.chamberWidth) / 2.0;
        rightX = leftX + Settings.pixelsInAMeter * Settings.chamberWidth;
        topY = vMin + (vMax - vMin - Settings.pixelsInAMeter * Settings.chamberHeight) / 2.0;
        bottomY = topY + Settings.pixelsInAMeter * Settings.chamberHeight;
        // The piston is never thinner than 2 px.
        pistonThickness = Math.max(2.0, 0.05 * Settings.pixelsInAMeter);

        // Calculate the range in which the piston can move
        pistonRangeTop = 3.0 * (bottomY - topY) / 4.0;
        pistonRangeDown = 0.5 * (bottomY - topY) / 4.0;

        zFront = Settings.zFront;
        zBack = Settings.zBack;

        // Each simulated particle stands for many atoms. Example: 1 mol over 50 particles ≈ 1.2e22
        // atoms each.
        atomsPerParticle = numberMoles / numberParticles * Constants.Na;

        width = (rightX - leftX);
        depth = (zBack - zFront);
        height = (bottomY - topY);
        // The piston's lower face sits 3/4 of the way down. Example: topY 50, height 800,
        // thickness 30 gives pistonY 620, emitterY 650 and emitterHeight 200.
        pistonY = topY + pistonRangeTop - pistonThickness;

        atomMass = atomMassInUnits * Constants.atomicUnit;
        particleMass = atomMass * atomsPerParticle;

        emitterX = leftX;
        emitterY = pistonY + pistonThickness;
        emitterWidth = width;
        emitterHeight = bottomY - emitterY;

    }

    public double[] getLegalAreaSimpleExperiment() {
        double[] pistonPos = getComponentById(top).getPosition();
        // The upper y bound follows the piston, so volume and areas change as it moves.
        return new double[]{leftX, pistonPos[4], zFront, rightX, bottomY, zBack};
    }

    // Volume is meant in SI units (m^3) to make the connection with ideal gas laws easier.
    public double getVolumeTotalSI() {
        double[] shape = getLegalAreaSimpleExperiment();
        return ((shape[3] - shape[0]) * (shape[4] - shape[1]) * (shape[5] - shape[2])) / (Settings.pixelsInAMeter3);
    }

    // Area meant in SI units (m^2). Here, getAreaSI[i] means the area of the wall perpendicular to
    // the i-direction. Corners are not taken into account but won't influence the conclusions.
    public double getXAreaSI() {
        double[] shape = getLegalAreaSimpleExperiment();
        // The factor 2 counts both opposite walls.
        return 2 * (shape[5] - shape[2]) * (shape[4] - shape[1]) / (Settings.pixelsInAMeter2);
    }


    public double getYAreaSI() {
        double[] shape = getLegalAreaSimpleExperiment();
        return 2 * (shape[5] - shape[2]) * (shape[3] - shape[0]) / (Settings.pixelsInAMeter2);
    }

    public double getZAreaSI() {
        double[] shape = getLegalAreaSimpleExperiment();
        return 2 * (shape[3] - shape[0]) * (shape[4] - shape[1]) / (Settings.pixelsInAMeter2);
    }

    public double getAreaTotalSI() {
        return getXAreaSI() + getYAreaSI() + getZAreaSI();
    }

    public HashMap<String, Double> getDisplayStatistics() {
        // Get the state of the statistics
        HashMap<String, Double> stats = recorder.getState();

        // Round every value to three decimals for readability
        for (String key : stats.keySet()) {
            // Rounds to three decimals, e.g. 1.23456 becomes 1.235.
            stats.replace(key, Math.round(stats.get(key) * 1000) / 1000.0);
        }
        return stats;

    }

    public static final double[] idealBoltzmanDistribution = new double[1000];

    public HashMap<String, double[]> getDistributions() {
        HashMap<String, double[]> distr = new HashMap<String, double[]>();

        final int maxSpeed = 2000;
        // 500 bins of 4 m/s cover 0–2000 m/s. Faster particles are left out.
        final int numberOfBins = maxSpeed / 4;

        // Create Maxwell-Boltzmann distribution:
        double[] distribution = new double[numberOfBins];
        for (int n = 0; n < getNumOfParticles(); n++) {
            int index = (int) (getParticleById(n).getSpeed() / 4);
            if (index < distribution.length) {
                // Adding 1/4 per particle, then dividing by the count, gives a density per m/s on
                // the same scale as the ideal curve.
                distribution[index] += 1.0 / 4;
            }
        }
        // With no particles each bin becomes 0/0 = NaN.
        for (int n = 0; n < numberOfBins; n++) distribution[n] /= getNumOfParticles();

        distr.put("Experimental Maxwell Boltzmann Distribution", distribution);
        distr.put("Ideal Maxwell Boltzmann Distribution", idealBoltzmanDistribution);
        return distr;
    }

    public Recorder getRecorder() {
        return recorder;
    }

    public void setTempHeater(double tempHeater) {
        // The walls and piston exist only after setup(). The shared ideal curve is recomputed for
        // the new temperature.
        this.tempHeater = tempHeater;
        wall1Left.temperature = tempHeater;
        wall2Bottom.temperature = tempHeater;
        wall4Right.temperature = tempHeater;
        piston.temperature = tempHeater;
        // Recalculate the ideal distribution for the new temperature.
        calculateIdealDistribution();
    }

}
