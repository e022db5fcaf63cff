/*
 * Tests three parts of SimplePhysics on the small experiment from FxTest: the energy exchange
 * between two particles, the heater acting on a particle, and one full nextStep with a wall bounce
 * and a fixed piston volume. Kinetic energies are measured with UtilsMaths.getKineticEnergy, which
 * is ½·m·|v|². Particles are picked by id and placed by setting their position and velocity
 * directly, so each case starts from known values.
 */
package model.physics;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import model.components.advanced.PistonVertical;
import model.components.basic.Particle;
import model.experiment.ExperimentSimplePiston;
import model.physics.core.UtilsMaths;

import visualization.gui.components.FxTest;
import visualization.gui.components.MainStageController;
import visualization.main.GlobalClock;

class SimplePhysicsTest extends FxTest {

    @Test
    void particleHeatExchangeKeepsThePairsKineticEnergy() throws Exception {
        MainStageController main = openMainWindow();
        ExperimentSimplePiston experiment = setExperiment(main);
        SimplePhysics physics = new SimplePhysics(main);
        Particle first = experiment.getParticleById(0);
        Particle second = experiment.getParticleById(1);
        // Cloned so the later comparison sees the values before the exchange, even if the
        // particle's own array is changed in place.
        double[] velocityBefore = first.getV().clone();
        double energyBefore = UtilsMaths.getKineticEnergy(first) + UtilsMaths.getKineticEnergy(second);

        physics.particleHeatExchange(first, second);

        // The exchange may share the energy out differently but must keep the pair's sum; the
        // tolerance of 1e-12 of that sum allows only rounding.
        assertEquals(energyBefore, UtilsMaths.getKineticEnergy(first) + UtilsMaths.getKineticEnergy(second), energyBefore * 1e-12);
        // A changed x component shows that an exchange really took place.
        assertNotEquals(velocityBefore[0], first.getV()[0]);
    }

    @Test
    void heaterInteractionHeatsOnlyParticlesNearTheWalls() throws Exception {
        MainStageController main = openMainWindow();
        ExperimentSimplePiston experiment = setExperiment(main);
        SimplePhysics physics = new SimplePhysics(main);
        Particle particle = experiment.getParticleById(0);
        double[] legalArea = experiment.getLegalAreaSimpleExperiment();

        // Averages index 0 with 3, 1 with 4 and 2 with 5 of the legal area, which puts the
        // particle at its centre, away from every wall.
        particle.setPos(new double[]{(legalArea[0] + legalArea[3]) / 2, (legalArea[1] + legalArea[4]) / 2, (legalArea[2] + legalArea[5]) / 2});
        double[] velocity = particle.getV();
        assertEquals(0, physics.heaterInteraction(particle, 0.01));
        // assertEquals on two arrays compares references, so the heater must have left the very
        // same velocity array in place.
        assertEquals(velocity, particle.getV());

        // One unit inside the wall at the lower x bound, where the heater acts.
        particle.setPos(new double[]{legalArea[0] + 1, (legalArea[1] + legalArea[4]) / 2, (legalArea[2] + legalArea[5]) / 2});
        double energyBefore = UtilsMaths.getKineticEnergy(particle);
        double heat = physics.heaterInteraction(particle, 0.01);
        // The returned heat must equal the particle's gain in kinetic energy, to a relative 1e-9.
        assertEquals(UtilsMaths.getKineticEnergy(particle) - energyBefore, heat, Math.abs(heat) * 1e-9);
        assertNotEquals(0, heat);
    }

    @Test
    void nextStepReflectsParticlesAtTheWallsAndHoldsAFixedVolume() throws Exception {
        MainStageController main = openMainWindow();
        ExperimentSimplePiston experiment = setExperiment(main);
        SimplePhysics physics = new SimplePhysics(main);
        Particle particle = experiment.getParticleById(0);
        // Just inside the left wall and moving toward it, so a single step makes it hit the wall.
        particle.setPos(new double[]{experiment.leftX + 0.1, experiment.bottomY - 10, 10});
        particle.setV(new double[]{-300, 0, 0});
        experiment.pistonMode = PistonVertical.MODE_FIXED_VOLUME;
        experiment.targetVolume = 0.3;
        experiment.particleExchangeRate = 0; // no random pair exchange that could take in the particle

        physics.nextStep();

        // A single nextStep advances the global clock to step 1.
        assertEquals(1, GlobalClock.t);
        // Exactly +300: the bounce only flips the sign of the x velocity, because setExperiment
        // left heating off and pair exchange is switched off.
        assertEquals(300, particle.getV()[0]);
        assertTrue(particle.getPosition()[0] > experiment.leftX);
        // In fixed-volume mode the volume is held at the 0.3 target, the recorder stores the same
        // value and the fixed piston does no work.
        assertEquals(0.3, experiment.getVolumeTotalSI(), 1e-9);
        assertEquals(0.3, experiment.getRecorder().Volume, 1e-9);
        assertEquals(0, experiment.getRecorder().totalWorkBySystem);
    }
}
