package model.components.particleEmitters;

import java.awt.Graphics2D;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Random;

import model.components.basic.Particle;
import model.components.core.VTLComponent;
import model.physics.Constants;

import settings.Settings;

/**
 * particle emitter emitting particles in a uniform rectangular area (defined by user) with random velocities scaled to the given temperature
 *
 */
public class ParticleEmitterUniformArea extends ParticleEmitter {

    private final double[] pos = new double[6];

    private double TIn;

    private double mInParticle;
    private double rIn;

    /**
     * Constructor of emitter. Particles in emitter have post-initial velocity defined by entered temperature
     * @param numParticlesIn
     * @param x1In
     * @param y1In
     * @param x2In
     * @param y2In
     * @param rIn : radius of particle
     * @param mInAtomic : mass of element (needed for temperature data)
     * @param mInParticle : mass of the particle
     * @param TIn
     */
    public ParticleEmitterUniformArea(int numParticlesIn, double x1In, double y1In, double x2In, double y2In, double rIn, double mInAtomic ,double mInParticle, double TIn){
        this.numParticles = numParticlesIn;
        this.mInAtomic = mInAtomic;

        this.TIn = TIn;
        this.mInParticle = mInParticle;

        this.rIn = rIn;

        this.pos[x1] = x1In;
        this.pos[y1] = y1In;
        this.pos[x2] = x2In;
        this.pos[y2] = y2In;

        this.pos[z1] = Settings.zFront;
        this.pos[z2] = Settings.zBack;

        particleList = new ArrayList<>();
        // Must run last, because it reads the bounds, mass, radius and temperature set above.
        initializeParticles();
    }

    /**
     * Each call appends another numParticles particles to the same list.
     */
    public void initializeParticles(){

        Random rand = new Random();

        // A negative count throws here. With zero particles G stays 0 and the scale becomes NaN,
        // but no particle ever uses it.
        double randN[][] = new double[numParticles][3];

        // Sum of squared Gaussian components over all particles
        double G = 0;

        for (int i = 0; i < this.numParticles; i++) {
            for (int j = 0; j < 3; j++) {
                randN[i][j] = rand.nextGaussian();
                G += randN[i][j] * randN[i][j];
            }
        }

        // Rescales so the sum of squared speeds is exactly 3·N·kB·T/mInAtomic, since s²·G equals
        // that. The mean kinetic energy per particle is then exactly 3/2·kB·T, not just on
        // average. Note that the atomic mass is used, not the particle mass.
        double scalingConst = Math.sqrt(3 * numParticles * Constants.kB * TIn / ( G * mInAtomic) );

        for (int n = 0; n < this.numParticles; n++) {
            // nextInt needs a positive bound, so any extent under 1 px throws. Fractional extents
            // are truncated, and coordinates are whole-pixel offsets from the first corner up to
            // one less than the extent.
            double xTmp = pos[x1] + rand.nextInt((int)(pos[x2] - pos[x1]));
            double yTmp = pos[y1] + rand.nextInt((int)(pos[y2] - pos[y1]));
            double zTmp = pos[z1] + rand.nextInt((int)(pos[z2] - pos[z1]));
            double[] vTmp = {randN[n][X] * scalingConst, randN[n][Y] * scalingConst, randN[n][Z] * scalingConst};

            particleList.add(new Particle(mInAtomic, mInParticle, rIn, new double[]{xTmp, yTmp, zTmp}, vTmp));
        }

    }

    /**
     * This emitter only seeds particles; drawing and updating are no-ops, and the state and XML
     * methods return null.
     */
    @Override
    public void draw(Graphics2D context) {

    }

    @Override
    public void update(double dt) {

    }

    @Override
    public HashMap<String, Double> getState() {
        return null;
    }

    @Override
    public double[] getPosition() {
        return this.pos;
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
