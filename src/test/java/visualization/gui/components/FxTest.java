package visualization.gui.components;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import javafx.application.Platform;
import javafx.fxml.FXMLLoader;
import javafx.geometry.Bounds;
import javafx.scene.Node;
import javafx.scene.Scene;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.input.MouseButton;
import javafx.scene.layout.VBox;
import javafx.scene.robot.Robot;
import javafx.stage.Screen;
import javafx.stage.Stage;
import javafx.stage.Window;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;

import model.experiment.ExperimentSimplePiston;

import settings.Settings;

import visualization.main.GlobalClock;

/**
 * Starts the JavaFX toolkit once and opens the program's windows the way Main and MainStageController do.
 */
public abstract class FxTest {
    /**
     * Static, so the toolkit is started only once per JVM. Platform.startup throws
     * IllegalStateException when called a second time.
     */
    private static boolean started = false;
    private static final List<MainStageController> mainWindows = new ArrayList<>();

    @BeforeAll
    static void startToolkit() throws Exception {
        if (!started) {
            CountDownLatch latch = new CountDownLatch(1);
            Platform.startup(latch::countDown);
            latch.await();
            // Without this, hiding every window after a test would shut the toolkit down for the
            // tests that follow.
            Platform.setImplicitExit(false);
            started = true;
        }
    }

    // Deletes the experiments of the main windows (stopping their threads) and closes every window.
    @AfterEach
    void closeWindows() throws Exception {
        // Experiments are deleted before the windows are hidden, so their threads stop first.
        fx(() -> {
            for (MainStageController main : mainWindows) {
                main.deleteExperiment(null);
            }
            mainWindows.clear();
            // The list is copied because hiding a window changes Window.getWindows() during the
            // loop.
            for (Window window : new ArrayList<>(Window.getWindows())) {
                window.hide();
            }
            return null;
        });
    }

    /** Runs the call on the FX thread and returns its result. */
    public static <T> T fx(Callable<T> call) throws Exception {
        FutureTask<T> task = new FutureTask<>(call);
        Platform.runLater(task);
        try {
            // This must not be called from the FX thread. It would wait on itself until the 60 s
            // timeout.
            return task.get(60, TimeUnit.SECONDS);
        } catch (ExecutionException e) {
            // Failed assertions are Errors, so they stay wrapped in the ExecutionException. The
            // test still fails.
            if (e.getCause() instanceof Exception) {
                throw (Exception) e.getCause();
            }
            throw e;
        }
    }

    /** Clicks the middle of the node with the mouse, as a user does, and waits for the click to be handled. */
    public static void click(Node node) throws Exception {
        fx(() -> {
            ((Stage) node.getScene().getWindow()).toFront();
            Bounds bounds = node.localToScreen(node.getBoundsInLocal());
            Robot robot = new Robot();
            robot.mouseMove(bounds.getCenterX(), bounds.getCenterY());
            robot.mouseClick(MouseButton.PRIMARY);
            return null;
        });
        // Robot events arrive asynchronously. The empty call after the pause waits until the
        // events queued before it have run.
        Thread.sleep(200);
        fx(() -> null);
    }

    /** Opens the main window as Main.start does. */
    public static MainStageController openMainWindow() throws Exception {
        return fx(() -> {
            Settings.screenArea = Screen.getPrimary().getVisualBounds();
            MainStageController controller = new MainStageController();
            FXMLLoader fxmlLoader = new FXMLLoader(FxTest.class.getResource("/visualization/gui/components/mainStage.fxml"));
            fxmlLoader.setController(controller);
            Stage stage = new Stage();
            controller.mainStage = stage;
            stage.setTitle("Carnot software");
            stage.setScene(new Scene(fxmlLoader.load(), 1900, 1000));
            stage.setX(Settings.screenArea.getMinX());
            stage.setY(Settings.screenArea.getMinY());
            stage.setWidth(Settings.screenArea.getWidth());
            stage.setHeight(Settings.screenArea.getHeight());
            stage.show();
            // Registered so that closeWindows deletes this window's experiment.
            mainWindows.add(controller);
            return controller;
        });
    }

    /** Sets a small experiment (1 s in steps of 1 ms, 50 particles) on the main window, as the form's done() does. */
    public static ExperimentSimplePiston setExperiment(MainStageController main) throws Exception {
        // 1 s in steps of 0.001 s makes 1000 steps.
        Settings.totalTime = 1;
        Settings.timePerStep = 0.001;
        Settings.animationFPS = 20;
        Settings.recordingsPerSecond = 100;
        Settings.chamberWidth = Settings.chamberHeight = Settings.chamberDepth = 1;
        Settings.allowHeating = false;
        // This must run after the values above are set, so the settings derived from them match.
        Settings.update();
        ExperimentSimplePiston experiment = new ExperimentSimplePiston();
        experiment.setup();
        fx(() -> {
            main.setExperiment(experiment);
            return null;
        });
        return experiment;
    }

    /** Node of the main window with the given fx:id. */
    @SuppressWarnings("unchecked")
    public static <T> T node(MainStageController main, String id) {
        // Returns null when no node has the id. A wrong type fails only where the caller uses the
        // result.
        return (T) main.mainStage.getScene().lookup("#" + id);
    }

    /** Opens the new experiment form as MainStageController.newExperiment does, through its prepareNewExperimentWindow. */
    public static SimplePistonSettingsWindowController openForm(MainStageController main) throws Exception {
        return fx(() -> {
            FXMLLoader fxmlLoader = new FXMLLoader(FxTest.class.getResource("/visualization/gui/components/simplePistonSettingsWindow.fxml"));
            SimplePistonSettingsWindowController controller = new SimplePistonSettingsWindowController(main);
            fxmlLoader.setController(controller);
            // Called through reflection, since the method cannot be reached from here otherwise.
            Method prepare = MainStageController.class.getDeclaredMethod("prepareNewExperimentWindow", FXMLLoader.class);
            prepare.setAccessible(true);
            prepare.invoke(main, fxmlLoader);
            return controller;
        });
    }

    /** Runs the example experiment, its stage shortened to the given duration, up to its end. */
    public static void runExample(MainStageController main, String duration) throws Exception {
        SimplePistonSettingsWindowController form = openForm(main);
        fx(() -> {
            form.loadExample0();
            form.addedSchedules.get(0).schedulerTimeField.setText(duration);
            form.buttonDone();
            return null;
        });
        waitForEnd(main);
    }

    /** Waits until the run has calculated all its steps and rendered all its frames. */
    public static void waitForEnd(MainStageController main) throws Exception {
        long deadline = System.currentTimeMillis() + 120000;
        // The run has ended only when both the steps and the rendered frames are complete. The
        // deadline stops a stalled run after 120 s.
        while (GlobalClock.t < Settings.numberOfTimeSteps || main.getSnapshotCollector().lenImages() < Settings.numberOfFrames) {
            if (System.currentTimeMillis() > deadline) {
                throw new AssertionError("the run did not end, step " + GlobalClock.t);
            }
            Thread.sleep(50);
        }
        // Gives the last updates time to reach the FX queue, then waits until they have run.
        Thread.sleep(200);
        fx(() -> null);
    }

    /** Texts of the open popups of DefaultPopups, which are closed. */
    public static List<String> takePopups() throws Exception {
        return fx(() -> {
            List<String> texts = new ArrayList<>();
            for (Window window : new ArrayList<>(Window.getWindows())) {
                // A popup is recognised by its shape: a VBox holding a Label and an OK button.
                if (window.getScene().getRoot() instanceof VBox box && box.getChildren().size() == 2
                        && box.getChildren().get(1) instanceof Button button && button.getText().equals("OK")) {
                    texts.add(((Label) box.getChildren().get(0)).getText());
                    window.hide();
                }
            }
            return texts;
        });
    }

    /** The showing window with the given title. */
    public static Stage window(String title) throws Exception {
        return fx(() -> {
            for (Window window : Window.getWindows()) {
                if (window instanceof Stage stage && title.equals(stage.getTitle())) {
                    return stage;
                }
            }
            // null when no showing window has that title.
            return null;
        });
    }
}
