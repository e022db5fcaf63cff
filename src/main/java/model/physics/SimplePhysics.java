/*
 * Advances a piston-and-box gas simulation by one time step. The constructor takes the experiment
 * from the controller and caches its components with ids 0 to 5 by face. Each nextStep call runs
 * the experiment's schedulers, moves every particle, reflects particles off the walls and the
 * piston, and then moves the piston under external pressure. It then derives internal pressure
 * from the momentum the walls absorbed, exchanges heat with the heater, and resamples velocities
 * of random particle pairs. Finally it writes statistics into the recorder with id 7 and
 * increments the global clock, so the next call's schedulers see the new time.
 */
package model.physics;

import model.components.Recorder;
import model.components.advanced.PistonVertical;
import model.components.basic.Particle;
import model.components.core.VTLComponent;
import model.experiment.ExperimentSimplePiston;
import model.physics.core.UtilsMaths;

import settings.Settings;

import visualization.gui.components.MainStageController;
import visualization.main.GlobalClock;

public class SimplePhysics {
    /**
     * Indices into a six-element bounding array, first corner then opposite corner, as used on
     * piston.pos and the legal area.
     */
    public static final int x1 = 0;
    public static final int y1 = 1;
    public static final int z1 = 2;
    public static final int x2 = 3;
    public static final int y2 = 4;
    public static final int z2 = 5;

    /**
     * Indices into three-component position and velocity vectors.
     */
    public static final int X = 0;
    public static final int Y = 1;
    public static final int Z = 2;

    /**
     * Face indices, equal to the component ids the constructor loads, so components[top] is the
     * component with id 4.
     */
    public static final int left = 0;
    public static final int bottom = 1;
    public static final int front = 2;
    public static final int right = 3;
    public static final int top = 4;
    public static final int back = 5;

    private ExperimentSimplePiston experiment;

    /**
     * Filled in face order; nextStep casts the top entry to PistonVertical, so id 4 must be a
     * piston.
     */
    private VTLComponent[] components = new VTLComponent[6];

    private MainStageController overlord;


    public SimplePhysics(MainStageController overlord) {

        this.experiment = overlord.getExperiment();

        for(int n = 0; n < 6; n ++) {
            this.components[n] = experiment.getComponentById(n);
        }

        this.overlord = overlord;

    }

    public void nextStep() {

        for(int n = 0; n < experiment.getNumOfSchedulers(); n ++) {
            experiment.getSchedulerById(n).update(GlobalClock.t);
        }

        //time per step
        double dt = Settings.timePerStep;

        int n_particles = experiment.getNumOfParticles();
        Recorder recorder = (Recorder) experiment.getComponentById(7);

        PistonVertical piston = (PistonVertical) components[top];

        double pistonSpeedOld = piston.getV()[Y];
        double pistonPositionOld = piston.getPosition()[Y];

        double deltaWork = 0;
        double workReported = 0;
        double heatExchanged = 0;
        double heatReported = 0;
        // Volume over area is a length in metres, so the range grows with dt; heaterInteraction
        // converts it to pixels.
        double heatExchangeRange = experiment.heaterParameter*dt*experiment.getVolumeTotalSI()/experiment.getAreaTotalSI() ;
        double particleTotalMomentumChangeX = 0;
        double particleTotalMomentumChangeY = 0;
        double particleTotalMomentumChangeZ = 0;
        // Random start offset, so collisions are not handled in the same order every step; with 10
        // particles and offset 3, indices 3 to 9 are visited, then 0 to 2. Order matters in
        // free-piston mode, where each hit changes the piston velocity seen by later hits.
        int nRandomizer = UtilsMaths.nextInt(n_particles); //for cutting the array

        // Box extents in pixels, used as tolerances: a particle beyond a wall by more than the box
        // size is not reflected and is only counted as too fast.
        final double height = Math.abs(experiment.bottomY - piston.pos[y2]);
        final double width  = Math.abs(experiment.rightX  - experiment.leftX);
        final double depth  = Math.abs(Settings.zBack     - Settings.zFront);

        // Largest allowed gap between the bottom and the piston's lower face, used for the clamps
        // after the piston moves.
        final double chamberHeight = experiment.bottomY  - experiment.topY;

        int tooFastParticles = 0;
        int numPistonColisions = 0;
        int totalNumCollisions = 0;


        //update particles
        for (int nParticle = 0; nParticle < n_particles; nParticle ++) {
            experiment.getParticleById(nParticle).update(dt);
        }

        double energyCheck = 0;

        //wall and piston collisions
        for(int nDummy = 0; nDummy < n_particles; nDummy ++) {
            boolean tooFast = false;
            int nParticle = (nDummy + nRandomizer) % n_particles;
            Particle particle = experiment.getParticleById(nParticle);
            final double[] position = particle.getPosition();
            final double[] velocity = particle.getV();

            //check left wall collision
            if(position[0]< experiment.leftX) {
                if(position[0]> experiment.leftX-width) {
                    position[0] = 2*experiment.leftX-position[0];
                    particleTotalMomentumChangeX += particle.getM()*Math.abs(2*velocity[0]);
                    velocity[0] = -velocity[0];
                    totalNumCollisions++;
                } else {
                    tooFast = true;
                }
            }

            //check right wall collision
            if(position[0] > experiment.rightX) {
                if(position[0]< experiment.rightX+width) {
                    position[0] = 2*experiment.rightX-position[0];
                    particleTotalMomentumChangeX += particle.getM()*Math.abs(2*velocity[0]);
                    velocity[0] = -velocity[0];
                    totalNumCollisions++;
                } else {
                    tooFast = true;
                }
            }

            //check piston collision
            if(position[1] < piston.pos[y2]) {
                if(position[1] > piston.pos[y2]-height) {
                    if(experiment.pistonMode == PistonVertical.MODE_FREE_MOVEMENT) {
                        position[1] = 2 * piston.pos[y2] - position[1];
                        double m1 = particle.getM();
                        double m2 = piston.getM();
                        double u1 = velocity[1];
                        double u2 = piston.getV()[1];
                        // One-dimensional elastic collision; with m1=1, m2=3, u1=4 and u2=0 it
                        // gives v1=-2 and v2=2, keeping momentum 4 and energy 8.
                        double v1 = (m1*u1 + m2*(2*u2-u1))/(m1+m2);
                        double v2 = (m2*u2 + m1*(2*u1-u2))/(m1+m2);
                        // Adds the kinetic-energy change of each collision, which the elastic
                        // formulas keep at zero up to rounding; the sum goes to the recorder.
                        energyCheck += (0.5*m1*v1*v1 + 0.5*m2*v2*v2) - (0.5*m1*u1*u1 + 0.5*m2*u2*u2);
                        // The piston moves, so the momentum transfer is |v1-u1| rather than twice
                        // the incoming momentum.
                        particleTotalMomentumChangeY += m1*Math.abs(v1-u1);
                        velocity[1] = v1;
                        particle.setV(velocity);
                        piston.setV(v2);
                    } else {
                        // In the other modes the piston acts as a fixed wall.
                        position[1] = 2 * piston.pos[y2] - position[1];
                        particleTotalMomentumChangeY += particle.getM()*Math.abs(2*velocity[1]);
                        velocity[1] *= -1.0;
                    }
                    numPistonColisions++;
                    totalNumCollisions++;
                } else {
                    tooFast = true;
                }
            }

            //next check bottom wall collision
            if(position[1] > experiment.bottomY) {
                if(position[1] < experiment.bottomY+height) {
                    position[1] = 2 * experiment.bottomY - position[1];
                    particleTotalMomentumChangeY += particle.getM()*Math.abs(2*velocity[1]);
                    velocity[1] *= -1.0;
                    totalNumCollisions++;
                } else {
                    tooFast = true;
                }
            }

            //check front wall and back wall collisions
            if(position[2] < Settings.zFront) {
                if (position[2] > Settings.zFront - depth) {
                    position[2] = 2 * Settings.zFront - position[2];
                    particleTotalMomentumChangeZ += particle.getM()*Math.abs(2*velocity[2]);
                    velocity[2] *= -1.0;
                    totalNumCollisions++;
                } else {
                    tooFast = true;
                }
            }
            if(position[2] > Settings.zBack) {
                if (position[2] < Settings.zBack + depth) {
                    position[2] = 2 * Settings.zBack - position[2];
                    particleTotalMomentumChangeZ += particle.getM()*Math.abs(2*velocity[2]);
                    velocity[2] *= -1.0;
                    totalNumCollisions++;
                } else {
                    tooFast = true;
                }
            }
            // A particle is counted once even if it is too far past several walls.
            if(tooFast) {
                tooFastParticles ++;
            }
        }


        //update pistons
        double F_ext = experiment.pressure*piston.getAreaSI();

        double accelerationFromOutside=F_ext/piston.getM();

        if(experiment.pistonMode == PistonVertical.MODE_FREE_MOVEMENT) {

            double piston_v = piston.getV()[Y];
            // Constant-acceleration displacement in metres, converted to pixels; both y entries
            // move together so the thickness is kept.
            double s_piston = piston_v * dt + 0.5*accelerationFromOutside*dt*dt;

            piston.pos[1] = piston.pos[1] + s_piston*Settings.pixelsInAMeter;
            piston.pos[4] = piston.pos[4] + s_piston*Settings.pixelsInAMeter;

            piston.setV(piston_v + accelerationFromOutside*dt);

            // Work by the gas is the work done against the external force plus the gain in piston
            // kinetic energy; a rising piston has a negative displacement, so the work is
            // positive.
            deltaWork = -(F_ext*(piston.getPosition()[Y]-pistonPositionOld)/(Settings.pixelsInAMeter) + 0.5*piston.getM()*(piston.getV()[Y]*piston.getV()[Y] - pistonSpeedOld*pistonSpeedOld) );

        } else if(experiment.pistonMode == PistonVertical.MODE_FIXED_VOLUME) {

            // Gap in pixels from the bottom, derived from the target volume divided by half the Y
            // area; the piston is placed there at rest.
            double h = experiment.targetVolume / (0.5*experiment.getYAreaSI()) * Settings.pixelsInAMeter;
            piston.pos[1] = experiment.bottomY - h - experiment.pistonThickness;
            piston.pos[4] = experiment.bottomY - h;
            piston.setV(0);

            deltaWork = 0;

        }

        //check if the piston is too high, top
        if(Math.abs(experiment.bottomY - piston.pos[y2]) > chamberHeight) {

            piston.pos[4] = experiment.bottomY - chamberHeight;
            piston.pos[1] = piston.pos[4] - experiment.pistonThickness;
            piston.setV(0);

            deltaWork = 0;

        }

        //check if the piston is too low, bottom
        if(Math.abs(experiment.bottomY - piston.pos[y2]) < chamberHeight*0.05) {

            piston.pos[4] = experiment.bottomY - chamberHeight*0.05;
            piston.pos[1] = piston.pos[4] - experiment.pistonThickness;
            piston.setV(0);

            deltaWork = 0;

        }

        //update chamber pressure by the new momentum changes
        experiment.internalPressure = (particleTotalMomentumChangeX+particleTotalMomentumChangeY+particleTotalMomentumChangeZ) / (dt * experiment.getAreaTotalSI());

        //update heaters and do heat exchange with particles
        //heater interactions
        if(Settings.recordWork)
            workReported = deltaWork;


        double heat = 0;

        if(Settings.allowHeating) {

            for(int n = 0; n < n_particles; n ++) {
                heat += heaterInteraction(experiment.getParticleById(n), heatExchangeRange);
            }

            heatExchanged = heat;

            if(Settings.recordHeat)
                heatReported = heat;

        }

        // perform the particle-particle exchanges
        int nPairs = (int) (n_particles * experiment.particleExchangeRate * dt / 2.0);

        for(int n = 0; n < nPairs; n ++) {
            int particleId1 = UtilsMaths.nextInt(n_particles);
            int particleId2 = UtilsMaths.nextInt(n_particles);

            if(particleId1!=particleId2) {
                particleHeatExchange(experiment.getParticleById(particleId1),experiment.getParticleById(particleId2));
            }

        }
        //take care of recording

        final double[] particleStats = experiment.getParticleStatistics(experiment.getParticles());
        // Total energy adds the piston's kinetic energy to stats entry 4.
        final double totalEnergy = particleStats[4] + UtilsMaths.getKineticEnergy(piston);

        final double avgKineticEnergyAtomic = particleStats[5];
        // Equipartition over three degrees of freedom: T = (2/3)·mean energy / kB.
        recorder.tempParticles = avgKineticEnergyAtomic*2.0/3.0 / Constants.kB;

        recorder.tempHeaters = experiment.tempHeater;

        recorder.internalPressure = experiment.internalPressure;
        recorder.externalPressure = experiment.pressure;
        recorder.Volume = experiment.getVolumeTotalSI();
        // The temperature here comes from the mean energy and the literal divisor, not from
        // tempParticles.
        recorder.pVnRT = experiment.internalPressure * recorder.Volume / (experiment.numberMoles*Constants.R*(avgKineticEnergyAtomic*2.0 / 4.141947e-23));
        recorder.numberMoles = experiment.numberMoles;

        recorder.deltaHeatIntoSystem = heatExchanged / dt;
        recorder.totalHeatIntoSystem += heatExchanged;
        recorder.deltaWorkBySystem = deltaWork / dt;
        recorder.totalWorkBySystem += deltaWork;
        recorder.internalEnergy = 3.0/2.0 * experiment.numberMoles * Constants.R * recorder.tempParticles;
        recorder.totalEnergy = totalEnergy;

        // Adds heat divided by the current particle temperature, step by step.
        recorder.QOverT += heatExchanged/recorder.tempParticles;


        recorder.pistonVelocity = piston.getV()[1];
        recorder.averageVelocity = particleStats[0];
        recorder.stdVelocity = particleStats[2];
        recorder.maxVelocity = particleStats[1];
        recorder.energyChangeCollision += energyCheck;
        recorder.particlesTooFast = tooFastParticles;
        recorder.numPistonColisions = numPistonColisions;
        recorder.totalNumCollisions = totalNumCollisions;


        // CPU timing only runs once the clock has a start time; steps per second is the step count
        // over elapsed seconds.
        if(GlobalClock.systemTime > 0) {
            recorder.cpuTotalTime = (System.currentTimeMillis() - GlobalClock.systemTime)/1000.0;
            recorder.cpuSimulationStepsPerSecond = GlobalClock.t / recorder.cpuTotalTime;
        }

        // Maps the step count onto the configured total time.
        recorder.simulationTime = (float)GlobalClock.t / Settings.numberOfTimeSteps * Settings.totalTime;
        recorder.heatForEfficiency += heatReported;
        recorder.workForEfficiency += workReported;
        recorder.heatCurrent += heatExchanged;
        recorder.workCurrent += deltaWork;

        recorder.currentStage = experiment.stage;

        GlobalClock.inc();

    }

    /**
     * Gives both particles new random directions and magnitudes, then rescales them so the pair's
     * sum of squared speeds is kept. If the old squared speeds are 4 and 6 and the draws give 1
     * and 4, the factor is √2 and the results are 2 and 8. Momentum is not kept.
     */
    public void particleHeatExchange(Particle particleIn1, Particle particleIn2) {
        // A normalized three-component Gaussian draw gives a direction uniform on the sphere.
        double[] g_i = UtilsMaths.normalizeVector(UtilsMaths.nextNorm(3));
        // With U uniform, −ln U is exponential, so the squared magnitude is exponentially
        // distributed.
        double[] v_hat_i = UtilsMaths.productScalarVector(Math.sqrt(-Math.log(UtilsMaths.nextUni())),g_i);

        double[] g_k = UtilsMaths.normalizeVector(UtilsMaths.nextNorm(3));
        double[] v_hat_k = UtilsMaths.productScalarVector(Math.sqrt(-Math.log(UtilsMaths.nextUni())),g_k);

        double scalingFactor = Math.sqrt((UtilsMaths.squaredNorm(particleIn1.getV())+UtilsMaths.squaredNorm(particleIn2.getV()))/(UtilsMaths.squaredNorm(v_hat_i)+UtilsMaths.squaredNorm(v_hat_k)));

        particleIn1.setV(UtilsMaths.productScalarVector(scalingFactor, v_hat_i));
        particleIn2.setV(UtilsMaths.productScalarVector(scalingFactor, v_hat_k));
    }

    /**
     * Rethermalizes a particle lying within rangeIn of any face of the legal area and returns the
     * energy it gained. The empty branches fall through to the exchange. Only a particle farther
     * than the range from every face returns 0.
     */
    public double heaterInteraction(Particle particleIn, double rangeIn) {
        //get legal area
        double[] legalArea = experiment.getLegalAreaSimpleExperiment();

        rangeIn *= Settings.pixelsInAMeter;
        //check if the particle is inside the range
        if(particleIn.getPosition()[X] - rangeIn <= Math.min(legalArea[x1],legalArea[x2]) ||
                particleIn.getPosition()[X] + rangeIn >= Math.max(legalArea[x1],legalArea[x2])) {
        } else if(particleIn.getPosition()[Y] - rangeIn <= Math.min(legalArea[y1],legalArea[y2]) ||
                particleIn.getPosition()[Y] + rangeIn >= Math.max(legalArea[y1],legalArea[y2])) {
        } else if(particleIn.getPosition()[Z] - rangeIn <= Math.min(legalArea[z1],legalArea[z2]) ||
                particleIn.getPosition()[Z] + rangeIn >= Math.max(legalArea[z1],legalArea[z2])) {
        } else {
            return 0;
        }

        double speedOld = particleIn.getSpeed();
        // Draws a new energy from an exponential distribution whose mean scales with the heater
        // temperature.
        double energyNew = 2.0709735e-23*experiment.tempHeater*(-Math.log(1.0-UtilsMaths.nextUni()));
        double energyOld = 0.5*experiment.atomMassInUnits*Constants.atomicUnit*speedOld*speedOld;
        // Keeps the direction and scales the speed by √(new/old energy), so the kinetic energy
        // becomes energyNew.
        particleIn.setV(UtilsMaths.productScalarVector(Math.sqrt(energyNew/energyOld),particleIn.getV()));

        // The energy change is scaled by the ratio of getM to getMAtomic before it is returned to
        // nextStep's heat total.
        return (energyNew-energyOld)*particleIn.getM()/(particleIn.getMAtomic());
    }
}
