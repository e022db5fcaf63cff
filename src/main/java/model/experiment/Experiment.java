package model.experiment;

import java.util.ArrayList;

import model.components.basic.Particle;
import model.components.core.VTLComponent;
import model.components.particleEmitters.ParticleEmitter;
import model.components.schedulers.Scheduler;

/**
 * Base for a scene of components, particles and schedulers. Subclasses build the scene in setup().
 * reset() empties the scene and then rebuilds it.
 */
public abstract class Experiment {
    private ArrayList<VTLComponent> sceneComponents = new ArrayList<>();
    private ArrayList<Particle> sceneParticles = new ArrayList<>();
    private final ArrayList<Scheduler> schedulers = new ArrayList<>();

    public void addComponent(VTLComponent component) {
        sceneComponents.add(component);
        if (component instanceof ParticleEmitter) {
            // An emitter's particles are moved into the scene-wide list, and the emitter's own
            // list is emptied. Particles are then only stepped through the scene list.
            sceneParticles.addAll(((ParticleEmitter) component).getParticleList());
            ((ParticleEmitter) component).getParticleList().clear();
        }
    }

    public VTLComponent getComponentById(int index) {
        return sceneComponents.get(index);
    }

    public int getNumComponents() {
        return sceneComponents.size();
    }

    public ArrayList<VTLComponent> getComponents() {
        return sceneComponents;
    }

    public ArrayList<Particle> getParticles() {
        return sceneParticles;
    }

    public void setParticles(ArrayList<Particle> particles) {
        this.sceneParticles = particles;
    }

    public Particle getParticleById(int index) {
        return sceneParticles.get(index);
    }

    public int getNumOfParticles() {
        return sceneParticles.size();
    }

    public Scheduler getSchedulerById(int index) {
        return schedulers.get(index);
    }

    public int getNumOfSchedulers() {
        return schedulers.size();
    }

    public void addScheduler(Scheduler scheduler) {
        schedulers.add(scheduler);
    }

    public void clearSchedulers() {
        schedulers.clear();
    }

    public abstract void setup();

    /**
     * setParticles can store null, so both lists are checked and replaced if null. Schedulers are
     * not touched here.
     */
    public void clear() {
        if (sceneComponents != null) {
            sceneComponents.clear();
        } else {
            sceneComponents = new ArrayList<>();
        }
        if (sceneParticles != null) {
            sceneParticles.clear();
        } else {
            sceneParticles = new ArrayList<>();
        }

    }

    public void reset() {
        // The scene must be cleared first; otherwise setup() appends to the old components and
        // shifts their indices.
        clear();
        setup();
    }


    /**
     * Calculates different gas particle properties / distributions.
     * return[0] : averageSpeed : Average speed of the gas particles  :  Average value of speed
     * return[1] : maxSpeed : Maximum speed of the gas particles       :  Max value of speed
     * return[2] : sdSpeed : Standard deviation of the speed           :  Spread in speed
     * return[3] : averageEnergy : Average energy of the gas particles :  Average value of energy
     * return[4] : totalEnergy : Total energy of the gas particles     :  Sum of the energy
     * return[5] : atomicEnergy : Average energy in atomic scale       :  Energy per atom
     *
     * @return double[6]
     */
    public double[] getParticleStatistics(ArrayList<Particle> particles) {
        final double[] output = new double[6];
        int n_particles = particles.size();

        double s;

        double[] speed = new double[n_particles];
        double sumSpeed = 0, sumEnergy = 0, sumEnergyAtomic = 0;

        for (int n = 0; n < n_particles; n++) {
            Particle p = particles.get(n);

            s = p.getSpeed();
            speed[n] = s;
            sumSpeed += s;
            // The maximum starts at 0, so an empty list reports a max speed of 0.
            output[1] = Math.max(output[1], s);

            // From here s holds the speed squared, so each energy is ½·m·v².
            s *= s;
            sumEnergy += 0.5 * p.getM() * s;
            sumEnergyAtomic += 0.5 * p.getMAtomic() * s;
        }

        // With no particles every average is 0/0 = NaN.
        output[0] = sumSpeed / n_particles;

        double sum = 0;
        for (int n = 0; n < n_particles; n++) sum += (output[0] - speed[n]) * (output[0] - speed[n]);

        // This is the sample standard deviation (divides by n−1). Example: speeds 1 and 3 give
        // mean 2, sum 2, sd √2 ≈ 1.414. With one particle it is 0/0 = NaN.
        output[2] = Math.sqrt(sum / (n_particles - 1));
        output[3] = sumEnergy / n_particles;
        output[4] = sumEnergy;
        output[5] = sumEnergyAtomic / n_particles;

        return output;
    }

}
