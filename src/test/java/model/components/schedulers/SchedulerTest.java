/*
 * Tests that the stage, pressure, heater, piston and recording schedulers change the experiment
 * set on the main window, or the static Settings, only from their start step on. Each test builds
 * a small experiment through FxTest's setExperiment and calls update with chosen step numbers
 * directly instead of running the simulation. The assertions sit on either side of the step where
 * a scheduler's start time falls. A test sets every field it later checks, because the Settings
 * flags are static and outlive a single test.
 */
package model.components.schedulers;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import model.components.advanced.PistonVertical;
import model.experiment.ExperimentSimplePiston;
import model.physics.Constants;

import settings.Settings;

import visualization.gui.components.FxTest;
import visualization.gui.components.MainStageController;

// The experiment runs 1000 steps of 1 ms: a scheduler starting at 0.5 s starts at step 500.
class SchedulerTest extends FxTest {

    @Test
    void stageSchedulerNamesTheStageAndResetsItsCountersAtItsStart() throws Exception {
        MainStageController main = openMainWindow();
        ExperimentSimplePiston experiment = setExperiment(main);
        // With setExperiment's 1 ms steps, the 0.5 s start falls on step 500 and 1.0 s on step
        // 1000, the two boundaries checked below.
        StageScheduler stage = new StageScheduler("Second", 0.5, 1.0, main);
        // A nonzero work counter makes the reset at the stage start visible.
        experiment.getRecorder().workCurrent = 5;

        // Step 499 is one step early, so the stage name keeps its default and nothing has fired
        // yet.
        stage.update(499);
        assertEquals("Default", experiment.stage);
        assertFalse(stage.isHasFired());
        stage.update(500);
        assertEquals("Second", experiment.stage);
        assertEquals(0, experiment.getRecorder().workCurrent);
        assertTrue(stage.isIsActive());
        // At step 1000 the stage is no longer active but still reports that it fired.
        stage.update(1000);
        assertFalse(stage.isIsActive());
        assertTrue(stage.isHasFired());
    }

    @Test
    void pressureSchedulerChangesThePressureAtOnceOrSmoothly() throws Exception {
        MainStageController main = openMainWindow();
        ExperimentSimplePiston experiment = setExperiment(main);
        // The false flag asks for the immediate change: the experiment's initial pressure holds at
        // step 499 and is replaced by 15000 at step 500.
        PressureScheduler atOnce = new PressureScheduler("p", 15000, 0.5, 1.0, main, false);
        atOnce.update(499);
        assertEquals(19954.7, experiment.pressure);
        atOnce.update(500);
        assertEquals(15000, experiment.pressure);

        experiment.pressure = 10000;
        // The smooth scheduler starts at time 0 and ramps from the current 10000 toward 20000.
        PressureScheduler smooth = new PressureScheduler("p", 20000, 0, 1.0, main, true);
        smooth.update(0);
        assertEquals(10000, experiment.pressure, 1e-9);
        // 17500 is three quarters of the 10000 rise at step 375, and the target is reached by step
        // 750.
        smooth.update(375);
        assertEquals(17500, experiment.pressure, 1e-9);
        smooth.update(750);
        assertEquals(20000, experiment.pressure, 1e-9);
        // Once the ramp is over, a pressure written from outside survives the next update, so the
        // finished scheduler no longer writes.
        experiment.pressure = 12345;
        smooth.update(900);
        assertEquals(12345, experiment.pressure);
    }

    @Test
    void heaterPistonAndRecordingSchedulersActAtTheirTime() throws Exception {
        MainStageController main = openMainWindow();
        ExperimentSimplePiston experiment = setExperiment(main);
        TemperatureScheduler heaters = new TemperatureScheduler("t", true, 450, 500, 0.5, main);
        PistonScheduler piston = new PistonScheduler("p", PistonVertical.MODE_FIXED_VOLUME, 0.3, 0.5, main);
        RecordingScheduler recording = new RecordingScheduler(true, false, 0.5, main);
        // Switched on beforehand so that the recording scheduler switching it off can be seen.
        Settings.recordWork = true;

        // One step before the start none of the three acts: heating stays off as setExperiment
        // left it, the piston moves freely and heat is not recorded.
        for (Scheduler<?> scheduler : new Scheduler<?>[]{heaters, piston, recording}) {
            scheduler.update(499);
        }
        assertFalse(Settings.allowHeating);
        assertEquals(PistonVertical.MODE_FREE_MOVEMENT, experiment.pistonMode);
        assertFalse(Settings.recordHeat);

        for (Scheduler<?> scheduler : new Scheduler<?>[]{heaters, piston, recording}) {
            scheduler.update(500);
        }
        assertTrue(Settings.allowHeating);
        assertEquals(450, experiment.tempHeater);
        assertEquals(500, experiment.heaterParameter);
        assertEquals(PistonVertical.MODE_FIXED_VOLUME, experiment.pistonMode);
        assertEquals(0.3, experiment.targetVolume);
        assertTrue(Settings.recordHeat);
        assertFalse(Settings.recordWork);
        assertEquals(0.5, recording.getTime());

        // the ideal speed distribution peaks at sqrt(2kT/m) of the new heater temperature
        double[] ideal = experiment.getDistributions().get("Ideal Maxwell Boltzmann Distribution");
        // Index of the largest bin of the ideal distribution; on ties the first one is kept.
        int peak = 0;
        for (int n = 1; n < ideal.length; n++) {
            if (ideal[n] > ideal[peak]) {
                peak = n;
            }
        }
        // Expected peak is the most probable speed sqrt(2 kB T / m) at 450 K for a mass of 28
        // atomic units, divided by the 4 m/s bin width, with one bin of tolerance.
        assertEquals(Math.sqrt(2 * Constants.kB * 450 / (28 * Constants.atomicUnit)) / 4, peak, 1); // 4 m/s a bin

        experiment.setTempHeater(300);
        // Restoring 300 and updating again at step 600 checks that the scheduler does not set 450
        // a second time.
        heaters.update(600);
        assertEquals(300, experiment.tempHeater); // it fires once
    }
}
