/*
 * Abstract base for components that create particles. It holds the particle count, the atomic
 * mass, a six-value initial extent, and the list that subclasses fill and getParticleList returns.
 */
package model.components.particleEmitters;

import java.util.ArrayList;

import model.components.basic.Particle;
import model.components.core.VTLComponent;

/**
 * Wrapper for all Particle Emitters
 * (e.g. ParticleEmitterUniformArea)
 */
public abstract class ParticleEmitter extends VTLComponent {

    protected int numParticles;
    protected double mInAtomic;

    protected double pos_init[] = new double[6];

    protected ArrayList<Particle> particleList;

    public ArrayList<Particle> getParticleList(){
        return this.particleList;
    }

}
