/*
 * Runs piston experiments through the main window and checks the simulation, its recordings and
 * the animation controls. Runs start from the settings form opened by openForm or through
 * runExample. Progress is watched through GlobalClock.t, which counts time steps and is compared
 * against Settings.numberOfTimeSteps. Several checks poll with Thread.sleep because the simulation
 * advances the clock while the test waits.
 */
package visualization.gui.components;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import javafx.scene.Node;
import javafx.scene.control.Label;
import javafx.scene.control.Slider;
import javafx.scene.image.ImageView;
import javafx.scene.paint.Color;

import org.junit.jupiter.api.Test;

import model.experiment.ExperimentSimplePiston;

import settings.Settings;

import visualization.main.GlobalClock;
import visualization.snapshots.ExperimentSnapshotCollector;

class RunTest extends FxTest {

    @Test
    void runStopAndDelete() throws Exception {
        MainStageController main = openMainWindow();
        SimplePistonSettingsWindowController form = openForm(main);
        fx(() -> {
            form.loadExample0();
            form.buttonDone();
            return null;
        });
        // Polls until the clock passes step 300, then waits 300 ms more before reading the window.
        while (GlobalClock.t < 300) {
            Thread.sleep(20);
        }
        Thread.sleep(300);
        fx(() -> {
            assertTrue(((Node) node(main, "experimentStats")).isVisible());
            // The counter label shows spaces, the step count and the total of 20000 for example 0,
            // and New experiment stays locked while the run goes on.
            assertTrue(main.lCalculatedFrames.getText().matches("Calculated time steps: +\\d+/20000"), main.lCalculatedFrames.getText());
            assertTrue(main.menuNewExperiment.isDisable());
            main.stopExperiment();
            return null;
        });
        // After stopping, the clock is sampled and must not move over the next 300 ms; it must
        // also lie short of the full run.
        Thread.sleep(200);
        double stoppedAt = GlobalClock.t;
        Thread.sleep(300);
        assertEquals(stoppedAt, GlobalClock.t);
        assertTrue(stoppedAt < Settings.numberOfTimeSteps);
        assertFalse(main.isRunning());
        assertTrue(main.menuStartExperiment.isDisable());

        fx(() -> {
            main.deleteExperiment(null);
            return null;
        });
        assertNull(main.getExperiment());
        // Deleting clears the experiment, resets the clock to 0 and returns the window to its
        // set-up state.
        assertEquals(0, GlobalClock.t);
        assertFalse(main.menuNewExperiment.isDisable());
        assertFalse(((Node) node(main, "experimentStats")).isVisible());
    }

    @Test
    void twoStagesWithTheirSchedulersRunAndAreRecordedAndDrawn() throws Exception {
        MainStageController main = openMainWindow();
        SimplePistonSettingsWindowController form = openForm(main);
        fx(() -> {
            form.loadExample0();
            // Shortens the first stage to 0.1 s and adds a second 0.1 s stage that switches on the
            // heater and pressure schedulers in mode index 1 and reports heat.
            form.addedSchedules.get(0).schedulerTimeField.setText("0.1");
            form.newStage();
            form.root.applyCss();
            NewExperimentSchedulerBoxController stage = form.addedSchedules.get(1);
            stage.schedulerNameField.setText("Heating");
            stage.schedulerTimeField.setText("0.1");
            stage.addTemperatureSchedulerTickBox.fire();
            stage.heatersModeCombo.getSelectionModel().select(1);
            stage.heatersTemperatureField.setText("450");
            stage.addPressureSchedulerTickBox.fire();
            stage.pressureModeCombo.getSelectionModel().select(1);
            stage.pressureField.setText("15000");
            stage.reportHeatTickBox.setSelected(true);
            form.buttonDone();
            return null;
        });
        waitForEnd(main);

        ExperimentSimplePiston experiment = main.getExperiment();
        assertTrue(Settings.allowHeating);
        assertTrue(Settings.recordHeat);
        assertEquals(450, experiment.tempHeater);
        assertEquals(15000, experiment.pressure);
        assertEquals("Heating", experiment.stage);

        ExperimentSnapshotCollector collector = main.getSnapshotCollector();
        // Two 0.1 s stages give 10 + 10 = 20 recordings, so snapshot 9 ends the first stage and 19
        // the second; there are four images and one end-of-stage record per stage.
        assertEquals(20, collector.lenRecording());
        assertEquals(4, collector.lenImages());
        assertEquals(2, collector.lenEndOfStageRecording());
        assertEquals("Equilibrium", collector.getStageName(0));
        assertEquals("Heating", collector.getStageName(1));
        assertEquals("Equilibrium", collector.getSnapshot(9).getCurrentStage());
        assertEquals("Heating", collector.getSnapshot(19).getCurrentStage());

        // the stage markers: green while the stage runs, red before it, gray after it
        fx(() -> {
            // Pixel (40,190) is the first stage's marker and (40,240) the second's: image 0 shows
            // the first green and the second red, image 3 the first gray and the second green.
            assertColor(54, 159, 51, collector.getImage(0).getPixelReader().getColor(40, 190));
            assertColor(227, 1, 30, collector.getImage(0).getPixelReader().getColor(40, 240));
            assertColor(80, 80, 80, collector.getImage(3).getPixelReader().getColor(40, 190));
            assertColor(54, 159, 51, collector.getImage(3).getPixelReader().getColor(40, 240));
            return null;
        });
    }

    @Test
    void animationPlaysTheFramesAtItsSpeedAndZoom() throws Exception {
        MainStageController main = openMainWindow();
        runExample(main, "0.2");
        Slider slider = node(main, "animationSlider");
        ImageView playButton = node(main, "playButton");
        fx(() -> {
            // A 0.2 s run leaves four frames, slider indexes 0 to 3; moving to 2 shows a time of
            // 0.1xx and pV/nRT with three decimals.
            assertEquals(3, slider.getMax());
            assertTrue(slider.lookup(".track").getStyle().contains("#2D819D 100.0%"));
            slider.setValue(2);
            assertTrue(main.lTime.getText().matches("Current Time \\[s]: 0\\.1\\d\\d"), main.lTime.getText());
            assertTrue(main.lPVNRT.getText().matches("pV/nRT: \\d\\.\\d\\d\\d"), main.lPVNRT.getText());
            return null;
        });
        click(playButton);
        // Playing swaps the button image to stop.png; the loop fails if the slider has not left 2
        // within two seconds.
        assertTrue(fx(() -> playButton.getImage().getUrl().endsWith("stop.png")));
        long deadline = System.currentTimeMillis() + 2000;
        while (fx(slider::getValue) == 2) { // the frames run round 1, 2, 3
            assertTrue(System.currentTimeMillis() < deadline, "the slider does not move");
            Thread.sleep(20);
        }
        click(playButton);
        // A second click stops playback, so the slider then holds still for 300 ms and the icon
        // returns to play.png.
        double stopped = fx(slider::getValue);
        Thread.sleep(300);
        assertEquals(stopped, fx(slider::getValue));
        fx(() -> {
            assertTrue(playButton.getImage().getUrl().endsWith("play.png"));

            Label speed = (Label) main.menuSpeedLabel.getContent();
            // Slowing down halves 20 FPS to 10, shown as speed x0.5; speeding up restores 20 at
            // x1.0.
            main.slowDown();
            assertEquals("Current FPS: 10 (Speed: x0.5)", speed.getText());
            main.speedUp();
            assertEquals("Current FPS: 20 (Speed: x1.0)", speed.getText());

            // Zooming out shrinks the canvas, and zooming in brings the width back to within 1e-6.
            double width = main.getCanvas().getWidth();
            main.zoomOut(null);
            assertTrue(main.getCanvas().getWidth() < width);
            main.zoomIn(null);
            assertEquals(width, main.getCanvas().getWidth(), 1e-6);
            return null;
        });
    }

    /**
     * Compares channels on the 0 to 1 scale with a 0.1 tolerance, about 25 of 255 levels.
     */
    private static void assertColor(int red, int green, int blue, Color color) {
        assertEquals(red / 255.0, color.getRed(), 0.1);
        assertEquals(green / 255.0, color.getGreen(), 0.1);
        assertEquals(blue / 255.0, color.getBlue(), 0.1);
    }
}
