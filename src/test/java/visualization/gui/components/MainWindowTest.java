/*
 * Drives the main window through its menus, popups and dialogs and checks what it shows and
 * stores. Each test opens the window with openMainWindow, reaches controls as controller fields or
 * by id through node, and runs UI work inside fx, which hands back the lambda's value. The
 * settings test writes Settings statics directly and puts totalTime back at its end. The exit test
 * swaps in a SecurityManager so that System.exit reaches the test as an exception, then restores
 * the previous manager.
 */
package visualization.gui.components;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.security.Permission;
import java.util.List;

import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.TextField;
import javafx.scene.image.ImageView;
import javafx.stage.Stage;
import javafx.stage.WindowEvent;

import org.junit.jupiter.api.Test;

import settings.Settings;
import settings.VTLLabels;

class MainWindowTest extends FxTest {

    @Test
    void startShowsTheSetUpState() throws Exception {
        // In the set-up state only New and Modify experiment are enabled; every run, result, zoom
        // and speed item must be disabled, and its text becomes the failure message.
        MainStageController main = openMainWindow();
        fx(() -> {
            assertFalse(main.menuNewExperiment.isDisable());
            assertFalse(main.menuModifyExperiment.isDisable());
            for (javafx.scene.control.MenuItem item : List.of(main.menuStartExperiment, main.menuStopExperiment, main.menuDeleteExperiment,
                    main.menuNewGraph, main.menuReport, main.menuExportImage, main.menuExportMovie, main.menuZoomIn, main.menuZoomOut,
                    main.menuSpeedUp, main.menuSlowDown, main.menuSpeedLabel)) {
                assertTrue(item.isDisable(), item.getText());
            }
            // Stats stay hidden, the play button already has an image, and the canvas width is the
            // base visualization width scaled by the zoom factor.
            assertFalse(((Node) node(main, "experimentStats")).isVisible());
            assertNotNull(((ImageView) node(main, "playButton")).getImage());
            assertEquals(Settings.visualizationWidth * Settings.zoom, main.getCanvas().getWidth());
            return null;
        });
    }

    @Test
    void resultsBeforeAnyRunShowTheirPopups() throws Exception {
        MainStageController main = openMainWindow();
        // Clicking play with no experiment gives the first popup; the four result actions then add
        // theirs, and takePopups must list all five in exactly this order.
        click(node(main, "playButton"));
        fx(() -> {
            main.graph();
            main.report();
            main.exportImage();
            main.exportMovie();
            return null;
        });
        assertEquals(List.of(VTLLabels.PLAY_EXPERIMENT_NOT_RUNNING, VTLLabels.GRAPH_EXPERIMENT_NOT_RUNNING,
                VTLLabels.REPORT_EXPERIMENT_NOT_RUNNING, VTLLabels.SAVEIMAGE_EXPERIMENT_NOT_RUNNING,
                VTLLabels.SAVEMOVIE_EXPERIMENT_NOT_RUNNING), takePopups());
    }

    @Test
    void aboutOpensAndCloses() throws Exception {
        MainStageController main = openMainWindow();
        fx(() -> {
            main.about(null);
            return null;
        });
        // The About dialog is found by its title; clicking the first node with the button style
        // class closes it.
        Stage about = window("About");
        assertTrue(about.isShowing());
        click(about.getScene().lookup(".button"));
        assertFalse(about.isShowing());
    }

    @Test
    void globalSettingsApplyKeepsTheValuesAndRefusesText() throws Exception {
        MainStageController main = openMainWindow();
        // Preset values so the dialog's fields can be checked: 1 shows as "1.0" and 0.0001 as
        // "1.0E-4", the forms Double.toString gives.
        Settings.totalTime = 1;
        Settings.timePerStep = 0.0001;
        Stage settings = openGlobalSettings(main);
        fx(() -> {
            assertEquals("1.0", field(settings, "simulationTime").getText());
            assertEquals("1.0E-4", field(settings, "simulationStep").getText());
            field(settings, "simulationTime").setText("2.5");
            return null;
        });
        click(button(settings, "Apply"));
        assertFalse(settings.isShowing());
        // Apply closes the dialog and stores the new time; the step count follows as 2.5 / 0.0001
        // = 25000.
        assertEquals(2.5, Settings.totalTime);
        assertEquals(25000, Settings.numberOfTimeSteps);

        Stage reopened = openGlobalSettings(main);
        fx(() -> {
            assertEquals("2.5", field(reopened, "simulationTime").getText());
            field(reopened, "simulationStep").setText("abc");
            return null;
        });
        click(button(reopened, "Apply"));
        // Non-numeric step text is refused: one invalid-value popup, the dialog stays open, and
        // timePerStep keeps 0.0001.
        assertEquals(List.of(VTLLabels.INVALID_SETTING_VALUE), takePopups());
        assertTrue(reopened.isShowing());
        assertEquals(0.0001, Settings.timePerStep);
        click(button(reopened, "Cancel"));
        assertFalse(reopened.isShowing());
        // Settings fields are static and outlive this test, so totalTime goes back to 1 and
        // Settings.update runs again.
        Settings.totalTime = 1;
        Settings.update();
    }

    @Test
    void exitAndClosingTheWindowDeleteTheExperimentAndEndTheProgram() throws Exception {
        MainStageController main = openMainWindow();
        runExample(main, "0.1");
        SecurityManager before = System.getSecurityManager();
        // Every permission check passes except exit, which throws with the status in its message,
        // so System.exit(0) surfaces here as a SecurityException instead of ending the JVM.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }
        });
        try {
            SecurityException exit = assertThrows(SecurityException.class, () -> fx(() -> {
                main.exit();
                return null;
            }));
            assertEquals("exit 0", exit.getMessage());
            // Exit has already deleted the experiment and re-enabled New experiment before it
            // called System.exit.
            assertNull(main.getExperiment());
            assertFalse(main.menuNewExperiment.isDisable());

            exit = assertThrows(SecurityException.class, () -> fx(() -> {
                // A close request on the main stage takes the same exit path with status 0.
                main.mainStage.fireEvent(new WindowEvent(main.mainStage, WindowEvent.WINDOW_CLOSE_REQUEST));
                return null;
            }));
            assertEquals("exit 0", exit.getMessage());
        } finally {
            System.setSecurityManager(before);
        }
    }

    private static Stage openGlobalSettings(MainStageController main) throws Exception {
        fx(() -> {
            main.openGlobalSettingsWindow();
            return null;
        });
        Stage stage = window("Global Settings");
        assertTrue(stage.isShowing());
        return stage;
    }

    static TextField field(Stage stage, String id) {
        return (TextField) stage.getScene().lookup("#" + id);
    }

    /**
     * Returns the first button whose text equals the given text, and throws NoSuchElementException
     * if there is none.
     */
    static Button button(Stage stage, String text) {
        return (Button) stage.getScene().getRoot().lookupAll(".button").stream()
                .filter(b -> ((Button) b).getText().equals(text)).findFirst().orElseThrow();
    }
}
