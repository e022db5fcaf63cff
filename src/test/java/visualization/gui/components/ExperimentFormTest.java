/*
 * Drives the new-experiment form through FxTest's helpers: opening it, adding and deleting stage
 * boxes and showing their panes, filling it from the example, refusing invalid input with popups,
 * saving and reloading, reading two older file formats, and refilling it from the last experiment.
 * Real mouse clicks through click are mixed with direct calls on the controller. Every direct
 * access to the UI is wrapped in fx so that it runs on the FX thread.
 */
package visualization.gui.components;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import javafx.scene.control.Button;
import javafx.scene.control.TextField;
import javafx.stage.Stage;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import settings.Settings;

class ExperimentFormTest extends FxTest {

    @TempDir
    Path dir;

    @Test
    void newExperimentOpensTheForm() throws Exception {
        MainStageController main = openMainWindow();
        fx(() -> {
            main.newExperiment();
            return null;
        });
        // The form is found by its window title, since newExperiment returns nothing.
        Stage form = window("New experiment");
        assertTrue(form.isShowing());
        assertNotNull(form.getScene().lookup("#schedulerHBox"));
    }

    @Test
    void stagesAreAddedAndDeletedAndShowTheirPanes() throws Exception {
        SimplePistonSettingsWindowController form = openForm(openMainWindow());
        Button addStage = MainWindowTest.button((Stage) form.root.getScene().getWindow(), "Add stage");
        click(addStage);
        click(addStage);
        NewExperimentSchedulerBoxController first = form.addedSchedules.get(0);
        NewExperimentSchedulerBoxController second = form.addedSchedules.get(1);
        // Each added stage puts two children into schedulerHBox: four for two stages, two after
        // one is deleted.
        assertEquals(4, form.schedulerHBox.getChildren().size());
        assertFalse(second.pistonPane.isVisible());

        click(first.deleteButton);
        assertEquals(List.of(second), form.addedSchedules);
        assertEquals(2, form.schedulerHBox.getChildren().size());
        // Identity check that the remaining stage's box, the parent of its delete button, has
        // moved to the front.
        assertTrue(second.deleteButton.getParent() == form.schedulerHBox.getChildren().get(0));

        // The piston pane appears with its tick box, but the volume box shows only once mode index
        // 1 is selected.
        click(second.addPistonSchedulerTickBox);
        fx(() -> {
            assertTrue(second.pistonPane.isVisible());
            assertFalse(second.volumeBox.isVisible());
            second.pistonModeCombo.getSelectionModel().select(1);
            assertTrue(second.volumeBox.isVisible());
            return null;
        });

        // The heater pane likewise shows its temperature and rate boxes only for mode index 1.
        click(second.addTemperatureSchedulerTickBox);
        fx(() -> {
            assertTrue(second.heatersPane.isVisible());
            assertFalse(second.heatersTemperatureBox.isVisible());
            second.heatersModeCombo.getSelectionModel().select(1);
            assertTrue(second.heatersTemperatureBox.isVisible());
            assertTrue(second.heatersRateBox.isVisible());
            return null;
        });

        click(second.addPressureSchedulerTickBox);
        assertTrue(second.pressurePane.isVisible());
        // A second click unticks the box and hides the pane again.
        click(second.addPressureSchedulerTickBox);
        assertFalse(second.pressurePane.isVisible());
    }

    @Test
    void exampleFillsTheFormAndDoneStartsTheRun() throws Exception {
        MainStageController main = openMainWindow();
        SimplePistonSettingsWindowController form = openForm(main);
        fx(() -> {
            form.loadExample0();
            assertEquals("5000", form.particlesField.getText());
            assertEquals("9976.8", form.externalPressureField.getText());
            NewExperimentSchedulerBoxController stage = form.addedSchedules.get(0);
            assertEquals("Equilibrium", stage.schedulerNameField.getText());
            assertTrue(stage.addPistonSchedulerTickBox.isSelected());
            assertEquals(0, stage.pistonModeCombo.getSelectionModel().getSelectedIndex());
            // Shortens the example's stage to 0.1 s so the run started below ends quickly.
            stage.schedulerTimeField.setText("0.1");
            return null;
        });
        click(form.doneButton);
        assertFalse(form.doneButton.getScene().getWindow().isShowing());
        assertNotNull(main.getExperiment());
        assertEquals(5000, main.getExperiment().numberParticles);
        assertEquals(1000, Settings.numberOfTimeSteps);
        assertTrue(main.isRunning());
        // Waits for the end of the run before closeWindows deletes the experiment.
        waitForEnd(main);
    }

    @Test
    void doneRefusesAnInvalidForm() throws Exception {
        MainStageController main = openMainWindow();
        SimplePistonSettingsWindowController form = openForm(main);
        List<String> popups = new ArrayList<>();
        fx(() -> {
            // A fresh form has no stages, which gives the first popup.
            form.buttonDone();
            return null;
        });
        popups.addAll(takePopups());
        fx(() -> {
            form.loadExample0();
            form.newStage();
            // A second stage with the same name as the example's first gives the identical-names
            // popup.
            form.addedSchedules.get(1).schedulerNameField.setText("Equilibrium");
            form.buttonDone();
            return null;
        });
        popups.addAll(takePopups());
        fx(() -> {
            form.addedSchedules.get(1).deleteButton.fire();
            // After the duplicate is deleted, an empty moles field is an invalid value.
            form.molesField.setText("");
            form.buttonDone();
            return null;
        });
        popups.addAll(takePopups());
        fx(() -> {
            form.molesField.setText("1");
            // A stage time of 0.01 s gives the division-by-0 popup.
            form.addedSchedules.get(0).schedulerTimeField.setText("0.01");
            form.buttonDone();
            return null;
        });
        popups.addAll(takePopups());
        fx(() -> {
            form.addedSchedules.get(0).schedulerTimeField.setText("0.1");
            // 20 reports per second gives the popup requiring more reports per second than
            // animation frames per second.
            form.reportsPerSecondField.setText("20");
            form.buttonDone();
            return null;
        });
        popups.addAll(takePopups());

        assertEquals(5, popups.size());
        assertTrue(popups.get(0).startsWith("The form contains no stages."));
        assertTrue(popups.get(1).startsWith("The form contains two consecutive stages with identical names."));
        assertTrue(popups.get(2).contains("at least one invalid value"));
        assertTrue(popups.get(3).contains("division by 0"));
        assertTrue(popups.get(4).contains("must be larger than the animation frames per second"));
        // None of the five attempts set an experiment, and the form is still open.
        assertNull(main.getExperiment());
        assertTrue(form.doneButton.getScene().getWindow().isShowing());
    }

    @Test
    void savedFileLoadsBackIntoTheSameForm() throws Exception {
        MainStageController main = openMainWindow();
        SimplePistonSettingsWindowController form = openForm(main);
        File file = dir.resolve("saved.txt").toFile();
        fx(() -> {
            form.loadExample0();
            form.newStage();
            NewExperimentSchedulerBoxController stage = form.addedSchedules.get(1);
            form.root.applyCss();
            stage.schedulerNameField.setText("Heating");
            stage.addTemperatureSchedulerTickBox.fire();
            stage.heatersModeCombo.getSelectionModel().select(1);
            stage.heatersTemperatureField.setText("450");
            stage.addPressureSchedulerTickBox.fire();
            stage.pressureModeCombo.getSelectionModel().select(1);
            stage.reportHeatTickBox.setSelected(true);
            form.addedSchedules.get(0).schedulerNameField.setText(""); // empty texts too
            form.molesField.setText("");
            // the code behind the file dialog of buttonSave
            Method saveFile = SimplePistonSettingsWindowController.class.getDeclaredMethod("saveFile", File.class, boolean.class);
            saveFile.setAccessible(true);
            assertEquals(true, saveFile.invoke(form, file, true));
            return null;
        });
        List<String> lines = Files.readAllLines(file.toPath());
        assertEquals("#Carnot experiment file 2.0", lines.get(0));
        assertEquals("  External pressure            : 9976.8", lines.get(16));
        // The expected length is written as 4 + 13 + 2·16 = 49, the 16 taken once for each of the
        // two stages.
        assertEquals(4 + 13 + 2 * 16, lines.size());

        SimplePistonSettingsWindowController loaded = openForm(main);
        fx(() -> {
            loaded.loadData(file);
            // The text fields are compared pairwise by their position in the two forms' lists.
            for (int n = 0; n < form.textFieldArrayList.size(); n++) {
                assertEquals(form.textFieldArrayList.get(n).getText(), loaded.textFieldArrayList.get(n).getText());
            }
            assertEquals(2, loaded.addedSchedules.size());
            assertEquals("", loaded.addedSchedules.get(0).schedulerNameField.getText());
            NewExperimentSchedulerBoxController stage = loaded.addedSchedules.get(1);
            assertEquals("Heating", stage.schedulerNameField.getText());
            assertTrue(stage.heatersPane.isVisible());
            assertEquals(1, stage.heatersModeCombo.getSelectionModel().getSelectedIndex());
            // The value typed as "450" comes back as "450.0", the way the loader writes numbers.
            assertEquals("450.0", stage.heatersTemperatureField.getText());
            assertEquals(1, stage.pressureModeCombo.getSelectionModel().getSelectedIndex());
            assertTrue(stage.reportHeatTickBox.isSelected());
            assertFalse(stage.addPistonSchedulerTickBox.isSelected());
            return null;
        });
    }

    @Test
    void oldAndOldestFilesLoad() throws Exception {
        // Twelve setting values and fourteen stage values; the old format puts each after a label
        // and a colon, the oldest lists the bare values.
        String values = "1.0E-4\n20\n100\n1\n5000\n28\n300\n100\n1\n1\n1\n10\n";
        String stage = "Old stage\n0.5\nfalse\ntrue\nfalse\nfalse\ntrue\n0\n0.25\n1\n350\n1000\n0\n9976.8\n";
        StringBuilder old = new StringBuilder("#Carnot experiment file\n#old.txt\n\n#Settings\n");
        for (String value : values.split("\n")) {
            old.append("  setting : ").append(value).append('\n');
        }
        old.append("  heater temperature : 300\n  heater rate : 1000\n  External pressure : 8000\n\n#Scheduler\n");
        for (String value : stage.split("\n")) {
            old.append("  field : ").append(value).append('\n');
        }
        Path oldFile = Files.writeString(dir.resolve("old.txt"), old);
        // The oldest file has the three heater and pressure values and a blank line between the
        // settings and the stage.
        Path oldestFile = Files.writeString(dir.resolve("oldest.txt"), values + "300\n1000\n8000\n\n" + stage);

        SimplePistonSettingsWindowController form = openForm(openMainWindow());
        // Both formats must give the same form, including the 8000 pressure from the file instead
        // of the example's value.
        for (Path file : List.of(oldFile, oldestFile)) {
            fx(() -> {
                form.loadData(file.toFile());
                assertEquals("1.0E-4", form.stepSizeField.getText());
                assertEquals("10", form.pistonMassField.getText());
                assertEquals("8000", form.externalPressureField.getText());
                assertEquals(1, form.addedSchedules.size());
                NewExperimentSchedulerBoxController loaded = form.addedSchedules.get(0);
                assertEquals("Old stage", loaded.schedulerNameField.getText());
                assertTrue(loaded.addTemperatureSchedulerTickBox.isSelected());
                assertTrue(loaded.reportWorkTickBox.isSelected());
                assertEquals("350", loaded.heatersTemperatureField.getText());
                return null;
            });
        }
    }

    @Test
    void modifyAndLoadLatestFillTheFormFromTheLastExperiment() throws Exception {
        MainStageController main = openMainWindow();
        runExample(main, "0.1");
        fx(() -> {
            // Deleting the experiment first shows that modifyExperiment fills its form from the
            // last run even after that.
            main.deleteExperiment(null);
            main.modifyExperiment();
            return null;
        });
        Stage modified = window("New experiment");
        assertEquals("5000", ((TextField) modified.getScene().lookup("#particlesField")).getText());

        SimplePistonSettingsWindowController form = openForm(main);
        fx(() -> {
            // loadLatest restores the shortened 0.1 s stage and the example's pressure from the
            // last run.
            form.loadLatest();
            assertEquals("0.1", form.addedSchedules.get(0).schedulerTimeField.getText());
            assertEquals("9976.8", form.externalPressureField.getText());
            return null;
        });
    }
}
