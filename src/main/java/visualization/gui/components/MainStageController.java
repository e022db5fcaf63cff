/*
 * Runs the main window of a particle simulation. It wires menu shortcuts and icons, opens the
 * settings, setup, graph and about windows, and exports images, movies and PDF reports.
 * setExperiment stores an experiment and enables Start. startExperiment calls initExperiment to
 * build a fresh SimplePhysics and ExperimentSnapshotCollector, then starts two single-thread
 * schedulers: one computes steps and collects snapshots, the other refreshes the view through
 * updateFrame. stopExperiment halts only the computation, while deleteExperiment stops both and
 * clears the shared fields. Both loops and the UI share experiment, simplePhysics,
 * snapshotCollector, the static GlobalClock.t and Settings. The animation slider picks a rendered
 * frame, and updateMovie draws it and fills the statistics labels.
 */
package visualization.gui.components;

import java.awt.image.BufferedImage;
import java.awt.image.RenderedImage;
import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import javafx.application.Platform;
import javafx.concurrent.Task;
import javafx.embed.swing.SwingFXUtils;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.fxml.FXMLLoader;
import javafx.scene.Parent;
import javafx.scene.Scene;
import javafx.scene.canvas.Canvas;
import javafx.scene.control.CustomMenuItem;
import javafx.scene.control.Label;
import javafx.scene.control.MenuItem;
import javafx.scene.control.ScrollPane;
import javafx.scene.control.Slider;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.image.WritableImage;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyCodeCombination;
import javafx.scene.input.KeyCombination;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.StackPane;
import javafx.scene.layout.VBox;
import javafx.stage.FileChooser;
import javafx.stage.Modality;
import javafx.stage.Stage;
import javafx.stage.StageStyle;
import javafx.stage.WindowEvent;

import javax.imageio.ImageIO;

import model.experiment.ExperimentSimplePiston;
import model.physics.SimplePhysics;

import multimedia.PDFReport;
import multimedia.SplashScreen;
import multimedia.VTLMovie;

import settings.GlobalSettings;
import settings.Settings;
import settings.VTLLabels;

import visualization.gui.UtilsUI;
import visualization.gui.popup.DefaultPopups;
import visualization.main.GlobalClock;
import visualization.snapshots.ExperimentSnapshotCollector;

// JavaFX - main window view
public class MainStageController {
    /**
     * initialize dereferences this field to install the close handler, so it must be assigned
     * before the FXML load calls initialize.
     */
    public Stage mainStage;
    @FXML
    public MenuItem menuStartExperiment;
    @FXML
    public MenuItem menuStopExperiment;
    @FXML
    public MenuItem menuNewExperiment;
    public MenuItem menuModifyExperiment;
    public MenuItem menuNewGraph;
    public MenuItem menuExportImage;
    public MenuItem menuAbout;
    public MenuItem menuZoomOut;
    public MenuItem menuZoomIn;
    public MenuItem menuSpeedUp;
    public MenuItem menuSlowDown;
    public MenuItem menuReport;
    public Label simulationStatus;
    public MenuItem menuDeleteExperiment;
    public ScrollPane mainCanvasScrollPane;
    /**
     * initialize installs a Label as this item's content, and updateCurrentSpeedLabel casts the
     * content back to Label. initialize must therefore run before any speed update.
     */
    public CustomMenuItem menuSpeedLabel;
    @FXML
    private Canvas mainCanvas;
    @FXML
    private Slider animationSlider;
    @FXML
    private VBox experimentStats;
    @FXML
    private ImageView playButton;
    @FXML
    public MenuItem menuExportMovie;
    @FXML
    public Label lCalculatedFrames;
    public Label lNumberOfParticles;
    public Label lFramesPerCPUtime;
    public Label lCPUTime;
    public Label lETA;
    public Label lTime;
    public Label lTemperature;
    public Label lVolume;
    public Label lInternalPressure;
    public Label lExternalPressure;
    public Label lEnergy;
    public Label lWork;
    public Label lWorkChosen;
    public Label lWorkCurrent;
    public Label lHeat;
    public Label lHeatChosen;
    public Label lHeatCurrent;
    public Label lPVNRT;
    public Label lCalculatedFramesMovie;
    /**
     * Stays null until setExperiment is called, and deleteExperiment sets it back to null.
     * initExperiment does nothing while it is null.
     */
    private ExperimentSimplePiston experiment = null;
    /**
     * Is null before the first start and after a delete. updateFrame and updateMovie check for
     * null, because either can run in those periods.
     */
    private ExperimentSnapshotCollector snapshotCollector;
    private SimplePhysics simplePhysics;
    /**
     * Runs one physics step per tick on its own thread. startExperiment replaces it each time it
     * is called.
     */
    private ScheduledExecutorService engine_executor;
    /**
     * Runs updateFrame at the period chosen by GlobalSettings.movieUpdatePeriodIndex. speedUp and
     * slowDown replace it whenever that index changes.
     */
    private ScheduledExecutorService display_executor;
    /**
     * Toggled by play. While true, every display tick advances the slider by one frame.
     */
    boolean playAnimation = false;
    private boolean isRunning = false;
    /**
     * Either loop sets this flag when it throws, and nothing clears it. From then on both loops
     * skip their bodies for the life of this controller.
     */
    private boolean applicationCrash = false;

    // Update frame
    private Runnable updateFrame = () -> Platform.runLater(() -> {
        if (!applicationCrash) {
            try {
                if (snapshotCollector != null) {
                    // Rendered share of the movie, for example 50 images out of 200 frames gives
                    // 25.0, and the slider track is then coloured up to 25%.
                    double percent = 100d * snapshotCollector.lenImages() / Settings.numberOfFrames;
                    updateSliderGraphics(percent);

                    lCalculatedFrames.setText(String.format("Calculated time steps: %7d/%d",
                            (int) GlobalClock.t,
                            Settings.numberOfTimeSteps));

                    lCalculatedFramesMovie.setText(String.format("Rendered frames: %7d/%d",
                            snapshotCollector.lenImages(),
                            Settings.numberOfFrames));

                    lNumberOfParticles.setText(String.format("# particles: %d", experiment.numberParticles));

                    // Guards against an empty recording, where lenRecording() - 1 would be -1.
                    if (snapshotCollector.lenRecording() > 0) {
                        HashMap<String, Double> state = snapshotCollector.getSnapshot(snapshotCollector.lenRecording() - 1).getState();

                        lCPUTime.setText(String.format("Computation time elapsed [s]: %.0f", state.get("CPU total time [s]")));
                        // The ETA is the remaining steps multiplied by the CPU time per finished
                        // step. For example, at step 250 of 1000 with 50 s spent, it shows 750 ×
                        // 0.2 = 150 s.
                        lETA.setText(String.format("ETA [s]: %.0f", (Settings.numberOfTimeSteps - (int) GlobalClock.t) * (state.get("CPU total time [s]") / (int) GlobalClock.t)));
                    }

                    // Redraws only while paused and when the slider sits on the newest rendered
                    // image. For example, with the slider at 9 and 10 images rendered, image 9 is
                    // drawn as soon as it exists.
                    if (snapshotCollector.lenImages() == ((int) animationSlider.getValue() + 1) && !playAnimation) {
                        // current image
                        updateMovie();
                    }

                    if (playAnimation) {
                        // On the last frame the slider is set to 0, and the increment below then
                        // moves it to 1, so playback loops instead of stopping at the end.
                        if (animationSlider.getValue() == Settings.numberOfFrames - 1) {
                            animationSlider.setValue(0d);
                        }

                        // Changing the value fires the slider listener installed in initialize,
                        // which calls updateMovie to draw the new frame.
                        animationSlider.setValue(animationSlider.getValue() + 1d);
                    }
                }
            } catch (Exception e) {
                // Stops this display schedule. Because the flag is shared, the engine loop also
                // goes idle from here on.
                applicationCrash = true;
                System.err.println("An error has been thrown while updating the interface:");
                e.printStackTrace();
                display_executor.shutdown();
            }
        }
    });

    // Initialize
    @FXML
    public void initialize() {
        UtilsUI utils = UtilsUI.getInstance();

        Settings.makeTmpDir();

        // Scales to the screen relative to 1920×1080 and keeps the result between 0.5 and 1. For
        // example, 1366×768 gives about 0.711, 3840×2160 gives 2 which is capped to 1, and 800×600
        // gives 0.417 which is raised to 0.5.
        Settings.zoom = Math.min(Settings.screenArea.getWidth() / 1920d, Settings.screenArea.getHeight() / 1080d);
        Settings.zoom = Math.max(Math.min(Settings.zoom, 1d), 0.5d);

        // Sizes the canvas for the zoom. The redraw inside updateZoom does nothing yet, because
        // snapshotCollector is still null.
        updateZoom();

        menuExportMovie.setGraphic(utils.prepareIcon("/visualization/resources/buttons/movie.png"));
        menuExportMovie.setAccelerator(new KeyCodeCombination(KeyCode.E, KeyCombination.CONTROL_DOWN));

        menuStartExperiment.setAccelerator(new KeyCodeCombination(KeyCode.R, KeyCombination.CONTROL_DOWN));
        menuStopExperiment.setAccelerator(new KeyCodeCombination(KeyCode.T, KeyCombination.CONTROL_DOWN));

        menuNewExperiment.setGraphic(utils.prepareIcon("/visualization/resources/buttons/experiment_setup.png"));
        menuNewExperiment.setAccelerator(new KeyCodeCombination(KeyCode.N, KeyCombination.CONTROL_DOWN));

        menuModifyExperiment.setGraphic(utils.prepareIcon("/visualization/resources/buttons/experiment_setup.png"));
        menuModifyExperiment.setAccelerator(new KeyCodeCombination(KeyCode.B, KeyCombination.CONTROL_DOWN));

        menuNewGraph.setGraphic(utils.prepareIcon("/visualization/resources/buttons/graph.png"));
        menuNewGraph.setAccelerator(new KeyCodeCombination(KeyCode.G, KeyCombination.CONTROL_DOWN));

        menuReport.setGraphic(utils.prepareIcon("/visualization/resources/buttons/report.png"));
        menuReport.setAccelerator(new KeyCodeCombination(KeyCode.H, KeyCombination.CONTROL_DOWN));

        menuExportImage.setGraphic(utils.prepareIcon("/visualization/resources/buttons/snapshot.png"));
        menuExportImage.setAccelerator(new KeyCodeCombination(KeyCode.I, KeyCombination.CONTROL_DOWN));

        menuAbout.setGraphic(utils.prepareIcon("/visualization/resources/buttons/info.png"));
        menuAbout.setAccelerator(new KeyCodeCombination(KeyCode.A, KeyCombination.CONTROL_DOWN));
        menuZoomIn.setAccelerator(new KeyCodeCombination(KeyCode.P, KeyCombination.CONTROL_DOWN));
        menuZoomIn.setGraphic(utils.prepareIcon("/visualization/resources/buttons/zoom_in.png"));

        menuZoomOut.setAccelerator(new KeyCodeCombination(KeyCode.M, KeyCombination.CONTROL_DOWN));
        menuZoomOut.setGraphic(utils.prepareIcon("/visualization/resources/buttons/zoom_out.png"));

        menuSpeedUp.setAccelerator(new KeyCodeCombination(KeyCode.K, KeyCombination.CONTROL_DOWN));
        menuSlowDown.setAccelerator(new KeyCodeCombination(KeyCode.L, KeyCombination.CONTROL_DOWN));

        // The content is a disabled Label, so the item only shows text and cannot be clicked.
        // updateCurrentSpeedLabel rewrites that text.
        menuSpeedLabel.setContent(new Label("Current FPS: -"));
        menuSpeedLabel.setDisable(true);

        new SplashScreen(SplashScreen.SPLASH_SETUP_EXPERIMENT).drawOnCanvas(mainCanvas);

        // Until an experiment exists, only the new, modify, settings and about actions stay
        // usable. setExperiment and initExperiment re-enable the others step by step.
        menuExportImage.setDisable(true);
        menuReport.setDisable(true);
        menuNewGraph.setDisable(true);
        menuStartExperiment.setDisable(true);
        menuStopExperiment.setDisable(true);
        menuExportMovie.setDisable(true);
        menuZoomIn.setDisable(true);
        menuZoomOut.setDisable(true);
        menuSpeedUp.setDisable(true);
        menuSlowDown.setDisable(true);
        menuDeleteExperiment.setDisable(true);

        // The statistics panel stays hidden until startExperiment shows it, and deleteExperiment
        // hides it again.
        experimentStats.setVisible(false);

        try {
            // If the icon resource is missing, getResource returns null. The resulting exception
            // is only printed, and the button is left without an image.
            playButton.setImage(new Image(getClass().getResource("/visualization/resources/buttons/play.png").toURI().toString()));
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Safely close the app
        mainStage.setOnCloseRequest(new EventHandler<WindowEvent>() {
            @Override
            public void handle(WindowEvent we) {
                deleteExperiment(null);
                System.exit(0);
            }
        });

        // Fires for every value change, whether the user drags the slider or playback advances it,
        // so the canvas always shows the selected frame.
        animationSlider.valueProperty().addListener((observable, oldValue, newValue) -> {
            updateMovie();
        });
    }

    // Open settings window
    @FXML
    public void openGlobalSettingsWindow() {
        try {
            // The controller is set in code, so the FXML file must not also declare fx:controller,
            // or the loader refuses to load it.
            FXMLLoader fxmlLoader = new FXMLLoader(getClass().getResource("/visualization/gui/components/globalSettings.fxml"));
            fxmlLoader.setController(new GlobalSettingsController());
            Parent root1 = fxmlLoader.load();
            Stage stage = new Stage();

            stage.initModality(Modality.WINDOW_MODAL);
            stage.initStyle(StageStyle.DECORATED);
            stage.setTitle("Global Settings");
            stage.setScene(new Scene(root1));
            stage.getIcons().add(UtilsUI.getInstance().prepareIcon("/visualization/resources/buttons/settings.png").getImage());
            stage.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Open "new experiment window"
    @FXML
    public void newExperiment() {
        // Opens an empty setup form. The overload that takes a File does the same and then fills
        // the form from that file.
        try {
            FXMLLoader fxmlLoader = new FXMLLoader(getClass().getResource("/visualization/gui/components/simplePistonSettingsWindow.fxml"));
            SimplePistonSettingsWindowController controller = new SimplePistonSettingsWindowController(this);
            fxmlLoader.setController(controller);

            prepareNewExperimentWindow(fxmlLoader);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Edit current experiment
    @FXML
    public void modifyExperiment() {
        // Reopens the setup form filled from Settings.hiddenTemporaryExperimentFile.
        newExperiment(Settings.hiddenTemporaryExperimentFile);
    }

    // Edit existing experiment from the file
    public void newExperiment(File file) {
        try {
            FXMLLoader fxmlLoader = new FXMLLoader(getClass().getResource("/visualization/gui/components/simplePistonSettingsWindow.fxml"));
            SimplePistonSettingsWindowController controller = new SimplePistonSettingsWindowController(this);
            fxmlLoader.setController(controller);

            prepareNewExperimentWindow(fxmlLoader);

            // Runs after prepareNewExperimentWindow has called load, so the controller's FXML
            // fields are injected before data is put into them. That method catches its own load
            // errors, so this line runs even if the load failed.
            controller.loadData(file);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Prepare view
    private void prepareNewExperimentWindow(FXMLLoader fxmlLoader) {
        try {
            Parent root1 = fxmlLoader.load();
            Stage stage = new Stage();

            stage.initModality(Modality.WINDOW_MODAL);
            stage.initStyle(StageStyle.DECORATED);
            stage.setTitle("New experiment");
            stage.setScene(new Scene(root1));
            stage.getIcons().add(UtilsUI.getInstance().prepareIcon("/visualization/resources/buttons/experiment_setup.png").getImage());

            // The window takes the middle 44% of the usable width and 60% of the height. For
            // example, on a 1920×1080 area it is 844.8×648 and placed 537.6 and 216 px in from the
            // area's origin.
            double marginW = 0.28 * Settings.screenArea.getWidth();
            double marginH = 0.2 * Settings.screenArea.getHeight();

            stage.setX(Settings.screenArea.getMinX() + marginW);
            stage.setY(Settings.screenArea.getMinY() + marginH);

            stage.setWidth(Settings.screenArea.getWidth() - 2d * marginW);
            stage.setHeight(Settings.screenArea.getHeight() - 2d * marginH);

            stage.show();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Open graph popup window
    @FXML
    public void graph() {
        // A clock still at 0 means no step has been computed since the last reset, so there is
        // nothing to plot. The report, both exports and play use the same check.
        if (GlobalClock.t == 0) {
            DefaultPopups.showInfoPopup(VTLLabels.GRAPH_EXPERIMENT_NOT_RUNNING);
            return;
        }

        try {
            FXMLLoader fxmlLoader = new FXMLLoader(getClass().getResource("/visualization/gui/components/graph.fxml"));
            fxmlLoader.setController(new GraphController(snapshotCollector, this));
            Parent root1 = fxmlLoader.load();
            Stage stage = new Stage();

            stage.initModality(Modality.WINDOW_MODAL);
            stage.initStyle(StageStyle.DECORATED);
            stage.setTitle("Graph");
            stage.setScene(new Scene(root1));
            stage.getIcons().add(UtilsUI.getInstance().prepareIcon("/visualization/resources/buttons/graph.png").getImage());
            stage.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Open Report
    @FXML
    public void report() {
        if (GlobalClock.t == 0) {
            DefaultPopups.showInfoPopup(VTLLabels.REPORT_EXPERIMENT_NOT_RUNNING);
            return;
        }

        FileChooser fileChooser = new FileChooser();

        //Set extension filter
        fileChooser.setTitle("Save Report");
        // The chosen file is not written back to Settings.hiddenCurrentDirectoryResults here,
        // unlike in the two export methods.
        fileChooser.setInitialDirectory(Settings.getResultsDirectory());
        FileChooser.ExtensionFilter filter = new FileChooser.ExtensionFilter("PDF files (*.pdf)", "*.pdf");
        fileChooser.getExtensionFilters().add(filter);

        File file = fileChooser.showSaveDialog(mainCanvas.getScene().getWindow());

        if (file == null) {
            return;
        }

        // A LinkedHashMap keeps the entries in the order they are inserted. Each key is a snapshot
        // state name, the same names updateMovie reads, and each value is a shorter caption for
        // that quantity.
        LinkedHashMap<String, String> toReport = new LinkedHashMap<>();

        toReport.put("Average Temperature Particles [K]", "T (particles) [K]");
        toReport.put("Volume [m^3]", "V [m^3]");
        toReport.put("Internal Pressure (total) [Pa]", "p (internal) [Pa]");
        toReport.put("Internal Energy [J]", "U [J]");
        toReport.put("Heat/Temperature [J/K]", "Q/T [J/K]");
        toReport.put("Total Work by System [J]", "W [J]");
        toReport.put("Total Heat into System [J]", "Q [J]");
        toReport.put("pV/nRT", "pV/nRT");
        toReport.put("CPU total time [s]", "CPU-time [s]");

        // call runs on a new thread, sleeps 100 ms so the waiting window can appear, then queues
        // the PDF generation on the FX thread and returns. The task's success is also delivered on
        // the FX thread after that queued work, so the waiting window closes only once generation
        // has run.
        Task<Boolean> task = new Task<>() {
            @Override
            public Boolean call() {
                try {
                    Thread.sleep(100);
                } catch (Exception e) {
                }
                Platform.runLater(() -> {
                    try {
                        PDFReport pdf = new PDFReport(toReport, snapshotCollector);

                        pdf.generateReport(file);
                    } catch (Exception e) {
                        // Generation errors are only printed, so the task still succeeds and the
                        // waiting window still closes.
                        e.printStackTrace();
                    }
                });
                return true;
            }
        };
        WaitingWindow waitingWindow = new WaitingWindow(mainStage.getScene().getWindow(), "Preparing the report, please wait.");
        task.setOnRunning((e) -> waitingWindow.show());
        task.setOnFailed((e) -> waitingWindow.close());
        task.setOnSucceeded((e) -> waitingWindow.close());
        new Thread(task).start();
    }

    // Exit app
    @FXML
    public void exit() {
        // Performs the same cleanup as closing the main window.
        deleteExperiment(null);
        System.exit(0);
    }

    // Export movie
    @FXML
    public void exportMovie() {
        if (GlobalClock.t == 0) {
            DefaultPopups.showInfoPopup(VTLLabels.SAVEMOVIE_EXPERIMENT_NOT_RUNNING);
            return;
        }

        FileChooser fileChooser = new FileChooser();

        //Set extension filter
        fileChooser.setTitle("Save visualisation");
        fileChooser.setInitialDirectory(Settings.getResultsDirectory());
        FileChooser.ExtensionFilter filter = new FileChooser.ExtensionFilter("Movie (*.avi)", "*.avi");
        fileChooser.getExtensionFilters().add(filter);

        File file = fileChooser.showSaveDialog(mainCanvas.getScene().getWindow());

        if (file != null) {
            // Remembers the folder the user picked for the movie.
            Settings.hiddenCurrentDirectoryResults = file.getParentFile();

            // Uses the same sleep-then-queue pattern as report, so the waiting window stays open
            // while the movie renders on the FX thread.
            Task<Boolean> task = new Task<>() {
                @Override
                public Boolean call() {
                    try {
                        Thread.sleep(100);
                    } catch (Exception e) {
                    }
                    Platform.runLater(() -> {
                        try {
                            VTLMovie movie = new VTLMovie(snapshotCollector);
                            movie.renderMovie(file);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    });
                    return true;
                }
            };
            WaitingWindow waitingWindow = new WaitingWindow(mainStage.getScene().getWindow(), "Preparing the movie, please wait.");
            task.setOnRunning((e) -> waitingWindow.show());
            task.setOnFailed((e) -> waitingWindow.close());
            task.setOnSucceeded((e) -> waitingWindow.close());
            new Thread(task).start();
        }
    }

    // Export image
    @FXML
    public void exportImage() {
        if (GlobalClock.t == 0) {
            DefaultPopups.showInfoPopup(VTLLabels.SAVEIMAGE_EXPERIMENT_NOT_RUNNING);
            return;
        }

        FileChooser fileChooser = new FileChooser();

        //Set extension filter
        fileChooser.setTitle("Save visualisation");
        fileChooser.setInitialDirectory(Settings.getResultsDirectory());
        FileChooser.ExtensionFilter filter = new FileChooser.ExtensionFilter("Image (*.jpg)", "*.jpg");
        fileChooser.getExtensionFilters().add(filter);

        File file = fileChooser.showSaveDialog(mainCanvas.getScene().getWindow());
        // A cancelled dialog returns null, which the overload below ignores.
        exportImage(file);
    }

    // Export image to the given file
    public void exportImage(File file) {
        // The image is sized to the canvas, so it captures the frame at the current zoom.
        // Fractional sizes are truncated to whole pixels.
        WritableImage image = new WritableImage((int) mainCanvas.getWidth(), (int) mainCanvas.getHeight());

        if (file != null) {
            Settings.hiddenCurrentDirectoryResults = file.getParentFile();

            String path = file.getAbsolutePath();

            // The check is case-sensitive, so "run1" becomes "run1.jpg" and "run1.JPG" becomes
            // "run1.JPG.jpg".
            if (!path.endsWith(".jpg")) path += ".jpg";

            try {
                mainCanvas.snapshot(null, image);
                // An RGB buffer without alpha is used because the JPEG format cannot store
                // transparency.
                RenderedImage renderedImage = SwingFXUtils.fromFXImage(image, new BufferedImage((int) image.getWidth(), (int) image.getHeight(), BufferedImage.TYPE_INT_RGB));
                ImageIO.write(renderedImage, "jpg", new File(path));

            } catch (IOException e) {
                DefaultPopups.showInfoPopup("Can not save image in file:\n" + path);
                e.printStackTrace();
            }
        }
    }

    // Show popup with information about the program
    public void about(ActionEvent actionEvent) {
        try {
            FXMLLoader fxmlLoader = new FXMLLoader(getClass().getResource("/visualization/gui/components/about.fxml"));
            About aboutController = new About();
            fxmlLoader.setController(aboutController);
            Parent root1 = fxmlLoader.load();
            Stage stage = new Stage();

            stage.initModality(Modality.WINDOW_MODAL);
            stage.initStyle(StageStyle.DECORATED);
            stage.setTitle("About");
            Scene s = new Scene(root1);
            stage.setScene(s);
            stage.getIcons().add(UtilsUI.getInstance().prepareIcon("/visualization/resources/buttons/settings.png").getImage());

            // The stage is handed to the About controller before it is shown.
            aboutController.setStage(stage);

            stage.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Play action
    public void play(MouseEvent mouseEvent) {
        if (GlobalClock.t == 0) {
            DefaultPopups.showInfoPopup(VTLLabels.PLAY_EXPERIMENT_NOT_RUNNING);
            return;
        }

        // The icon shows "stop" while playback runs and "play" while paused. The actual advancing
        // is done by updateFrame.
        playAnimation = !playAnimation;

        try {
            if (playAnimation) {
                playButton.setImage(new Image(getClass().getResource("/visualization/resources/buttons/stop.png").toURI().toString()));
            } else {
                playButton.setImage(new Image(getClass().getResource("/visualization/resources/buttons/play.png").toURI().toString()));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Update label with current FPS
    public void updateCurrentSpeedLabel() {
        // FPS is 1000 divided by the current period in milliseconds, and the speed factor is FPS
        // divided by 20. For example, a 50 ms period shows 20 FPS at speed x1.
        String header = "Current FPS: " + 1000 / GlobalSettings.movieUpdatePeriodValues[GlobalSettings.movieUpdatePeriodIndex] + " (Speed: x" + (1000 / GlobalSettings.movieUpdatePeriodValues[GlobalSettings.movieUpdatePeriodIndex] / 20d) + ")";
        ((Label) menuSpeedLabel.getContent()).setText(header);

    }

    public ExperimentSimplePiston getExperiment() {
        return experiment;
    }

    // Initialize/setup experiment
    public void setExperiment(ExperimentSimplePiston exp) {
        // Only stores the experiment. The physics and the snapshot collector are built later, when
        // the run starts.
        experiment = exp;

        new SplashScreen(SplashScreen.SPLASH_START_EXPERIMENT).drawOnCanvas(mainCanvas);

        menuStartExperiment.setDisable(false);
        menuDeleteExperiment.setDisable(false);

        // Creating or modifying an experiment is locked until deleteExperiment releases it, so a
        // loaded experiment cannot be silently replaced.
        menuNewExperiment.setDisable(true);
        menuModifyExperiment.setDisable(true);
    }

    public Canvas getCanvas() {
        return mainCanvas;
    }

    public SimplePhysics getPhysics() {
        return simplePhysics;
    }

    /**
     * Returns the slider position, which is a frame index truncated to int.
     */
    public int getCurrentTime() {
        return (int) animationSlider.getValue();
    }

    public ExperimentSnapshotCollector getSnapshotCollector() {
        return snapshotCollector;
    }

    public boolean isRunning() {
        return isRunning;
    }

    // Zoom out
    public void zoomOut(ActionEvent actionEvent) {
        // Steps by 0.05 and never goes below 0.5. For example, 0.52 becomes 0.5.
        Settings.zoom = Math.max(0.5d, Settings.zoom - 0.05);
        updateZoom();
    }

    // Zoom in
    public void zoomIn(ActionEvent actionEvent) {
        // Steps by 0.05 up to 1.25. This ceiling is above the 1.0 cap that initialize applies to
        // the starting zoom.
        Settings.zoom = Math.min(1.25d, Settings.zoom + 0.05);
        updateZoom();
    }

    // Zoom
    public void updateZoom() {
        // The canvas size is the base visualization size times the zoom. For example, a base width
        // of 1000 px at zoom 0.75 gives 750 px.
        mainCanvas.setWidth(Settings.visualizationWidth * Settings.zoom);
        mainCanvas.setHeight(Settings.visualizationHeight * Settings.zoom);
        updateMovie();
    }

    // Speed up
    public void speedUp() {
        // Moves to the previous entry of movieUpdatePeriodValues and stops at index 0. The menu is
        // enabled only after initExperiment, and startExperiment creates display_executor right
        // after that, so the executor exists when this runs.
        if (GlobalSettings.movieUpdatePeriodIndex > 0) {
            GlobalSettings.movieUpdatePeriodIndex--;

            // Shutting down cancels the old periodic schedule. A new executor then restarts
            // updateFrame with no delay at the new period.
            display_executor.shutdown();

            display_executor = Executors.newSingleThreadScheduledExecutor();
            display_executor.scheduleAtFixedRate(updateFrame, 0,
                    GlobalSettings.movieUpdatePeriodValues[GlobalSettings.movieUpdatePeriodIndex], TimeUnit.MILLISECONDS);

            updateCurrentSpeedLabel();
        }
    }

    // Slow down
    public void slowDown() {
        // Mirrors speedUp, moving to the next entry and stopping at the last index of the array.
        if (GlobalSettings.movieUpdatePeriodIndex < GlobalSettings.movieUpdatePeriodValues.length - 1) {
            GlobalSettings.movieUpdatePeriodIndex++;

            display_executor.shutdown();

            display_executor = Executors.newSingleThreadScheduledExecutor();
            display_executor.scheduleAtFixedRate(updateFrame, 0,
                    GlobalSettings.movieUpdatePeriodValues[GlobalSettings.movieUpdatePeriodIndex],
                    TimeUnit.MILLISECONDS);

            updateCurrentSpeedLabel();
        }
    }

    // Delete the experiment
    @FXML
    public void deleteExperiment(ActionEvent actionEvent) {
        // The display schedule is stopped before the engine, so no new frame updates start while
        // the fields below are being cleared.
        isRunning = false;
        // This fires updateMovie, which may still draw from the old collector. The splash screen
        // drawn below paints over it.
        animationSlider.setValue(0);
        // Both executors may still be null, for example when the window is closed before any run
        // was started.
        if (display_executor != null) {
            display_executor.shutdown();
        }
        if (engine_executor != null) {
            engine_executor.shutdown();
            // let a running step end before the experiment is taken away from it
            try {
                engine_executor.awaitTermination(1, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

        new SplashScreen(SplashScreen.SPLASH_SETUP_EXPERIMENT).drawOnCanvas(mainCanvas);

        // A frame update already queued with runLater can run after this point, and its null check
        // on snapshotCollector covers that case.
        experiment = null;
        simplePhysics = null;
        snapshotCollector = null;

        GlobalClock.reset();

        // 0% gives an all-grey track.
        updateSliderGraphics(0);

        menuExportImage.setDisable(true);
        menuReport.setDisable(true);
        menuNewGraph.setDisable(true);
        menuStartExperiment.setDisable(true);
        menuStopExperiment.setDisable(true);
        menuExportMovie.setDisable(true);
        menuZoomIn.setDisable(true);
        menuZoomOut.setDisable(true);
        menuSpeedUp.setDisable(true);
        menuSlowDown.setDisable(true);
        menuDeleteExperiment.setDisable(true);

        menuNewExperiment.setDisable(false);
        menuModifyExperiment.setDisable(false);

        experimentStats.setVisible(false);
    }

    // Stop the experiment
    @FXML
    public void stopExperiment() {
        // shutdownNow interrupts a step in progress. Only the engine stops, so the display loop
        // keeps updating and the rendered frames can still be browsed.
        isRunning = false;
        if (engine_executor != null)
            engine_executor.shutdownNow();

        // Start stays disabled after stopping. setExperiment is the only method that enables it
        // again.
        menuStartExperiment.setDisable(true);
        menuStopExperiment.setDisable(true);
    }

    // Initialize ("new fresh") the experiment (+physics engine)
    public void initExperiment() {
        // Does nothing without an experiment. startExperiment is only reachable through a menu
        // that setExperiment enables.
        if (experiment != null) {
            // this shuts down the threads
            if (engine_executor != null)
                engine_executor.shutdownNow();

            if (display_executor != null)
                display_executor.shutdownNow();

            // Fresh physics and collector objects replace any earlier ones, so a restart never
            // mixes in old snapshots.
            simplePhysics = new SimplePhysics(this);

            // Frames are rendered at a fixed 1920×1080 and scaled by Settings.zoom when
            // updateMovie draws them.
            snapshotCollector = new ExperimentSnapshotCollector(experiment, 1920, 1080, this);

            // Slider positions 0 to numberOfFrames - 1 are the image indices passed to getImage.
            animationSlider.setMax(Settings.numberOfFrames - 1);

            // Reset clock and settings
            GlobalClock.reset();
            // This runs before updateCurrentSpeedLabel and before startExperiment reads the period
            // index, so both see the reset values.
            GlobalSettings.reset();

            menuExportImage.setDisable(false);
            menuReport.setDisable(false);
            menuNewGraph.setDisable(false);
            menuStartExperiment.setDisable(true);
            menuStopExperiment.setDisable(false);
            menuExportMovie.setDisable(false);
            menuZoomIn.setDisable(false);
            menuZoomOut.setDisable(false);
            menuSpeedUp.setDisable(false);
            menuSlowDown.setDisable(false);
            menuDeleteExperiment.setDisable(false);

            updateCurrentSpeedLabel();
        }
    }

    // Start the experiment
    @FXML
    public void startExperiment() {
        // Must run first, because the two loops scheduled below use the simplePhysics and
        // snapshotCollector it creates.
        initExperiment();

        new SplashScreen(SplashScreen.SPLASH_EXPERIMENT_RUNNING).drawOnCanvas(mainCanvas);

        menuNewExperiment.setDisable(true);
        menuModifyExperiment.setDisable(true);

        experimentStats.setVisible(true);

        isRunning = true;

        // Start threads
        // Physics engine
        engine_executor = Executors.newSingleThreadScheduledExecutor();
        // A 1 µs fixed rate runs the steps back to back. With a single thread a run never overlaps
        // the previous one, and late runs simply start as soon as the thread is free.
        engine_executor.scheduleAtFixedRate(() -> {
            if (!applicationCrash) {
                try {
                    // Each tick computes one step and then records a snapshot of the experiment.
                    // When the clock reaches numberOfTimeSteps, the loop ends itself.
                    if (GlobalClock.t < Settings.numberOfTimeSteps) {
                        simplePhysics.nextStep();
                        snapshotCollector.collectSnapshot(experiment);
                    } else {
                        // The menu is a JavaFX node and this code runs on the executor thread, so
                        // the change is passed to the FX thread.
                        Platform.runLater(() -> menuStopExperiment.setDisable(true));
                        engine_executor.shutdown();
                    }
                } catch (Exception e) {
                    applicationCrash = true;
                    System.err.println("An error has been thrown while calculating next simulation step:");
                    e.printStackTrace();
                    engine_executor.shutdown();
                }
            }
        }, 0, 1L, TimeUnit.MICROSECONDS);

        // Screen update
        display_executor = Executors.newSingleThreadScheduledExecutor();
        // The display loop starts with no delay, at the period selected in GlobalSettings.
        display_executor.scheduleAtFixedRate(updateFrame, 0,
                GlobalSettings.movieUpdatePeriodValues[GlobalSettings.movieUpdatePeriodIndex], TimeUnit.MILLISECONDS);
    }

    // Update slider (colours)
    public void updateSliderGraphics(double percent) {
        // Two colour stops at the same percentage give a hard edge. For example, 25 makes the
        // track blue up to 25% and grey from there on.
        String formatString = "-fx-background-color: linear-gradient(to right, #2D819D " + percent + "%, #969696 " + percent + "%);";
        // The ".track" node belongs to the slider's skin, so this lookup finds it only once the
        // slider has been skinned for display.
        StackPane trackPane = (StackPane) animationSlider.lookup(".track");
        trackPane.setStyle(formatString);
    }

    // Update movie on the canvas
    public void updateMovie() {
        // Called by the slider listener and by updateZoom even when no run exists, so a null
        // collector just skips drawing.
        if (snapshotCollector != null) {
            WritableImage image = snapshotCollector.getImage((int) animationSlider.getValue());

            mainCanvas.getGraphicsContext2D().drawImage(image, 0, 0,
                    image.getWidth() * Settings.zoom,
                    image.getHeight() * Settings.zoom);

            // Maps the frame index to a recording index, because frames and recordings are counted
            // separately. For example, with max 199 and 100 recordings, position 99 gives 99/199 ×
            // 99 ≈ 49.25, which is truncated to 49. A max of 0 gives NaN, which the int cast turns
            // into 0.
            int displayedFrameID = (int) ((animationSlider.getValue() / animationSlider.getMax()) * (Settings.numberOfRecordings - 1));

            // The selected recording may not exist yet while the run is still in progress. In that
            // case every statistic shows a dash.
            if (snapshotCollector.lenRecording() > displayedFrameID) {
                HashMap<String, Double> state = snapshotCollector.getSnapshot(displayedFrameID).getState();

                lTime.setText(String.format("Current Time [s]: %.3f", state.get("Simulation time [s]")));
                lTemperature.setText(String.format("Avg Temperature Particles [K]: %.3f", state.get("Average Temperature Particles [K]")));
                lVolume.setText(String.format("Volume [m^3]: %.3f", state.get("Volume [m^3]")));
                lInternalPressure.setText(String.format("Internal pressure [Pa]: %.3f", state.get("Internal Pressure (total) [Pa]")));
                lExternalPressure.setText(String.format("External pressure [Pa]: %.3f", state.get("External Pressure [Pa]")));
                lEnergy.setText(String.format("Total Energy [J]: %.3f", state.get("Total Energy [J]")));
                lWork.setText(String.format("Total Work (by System) [J]: %.3f", state.get("Total Work by System [J]")));
                lWorkChosen.setText(String.format("Total recorded work [J]: %.3f", state.get("Work for Efficiency [J]")));
                lWorkCurrent.setText(String.format("Work during current stage [J]: %.3f", state.get("Work during Current Stage [J]")));
                lHeat.setText(String.format("Total Heat (into System) [J]: %.3f", state.get("Total Heat into System [J]")));
                lHeatChosen.setText(String.format("Total recorded heat [J]: %.3f", state.get("Heat for Efficiency [J]")));
                lHeatCurrent.setText(String.format("Heat during current stage [J]: %.3f", state.get("Heat during Current Stage [J]")));
                lPVNRT.setText(String.format("pV/nRT: %.3f", state.get("pV/nRT")));
            } else {
                lTime.setText("Current Time [s]: -");
                lTemperature.setText("Avg Temperature Particles [K]: -");
                lVolume.setText("Volume [m^3]: -");
                lInternalPressure.setText("Internal pressure [Pa]: -");
                lExternalPressure.setText("External pressure [Pa]: -");
                lEnergy.setText("Total Energy [J]: -");
                lWork.setText("Total Work by System [J]: -");
                lWorkChosen.setText("Total recorded work [J]: -");
                lWorkCurrent.setText("Work during current stage [J]: -");
                lHeat.setText("Total Heat (into System) [J]: -");
                lHeatChosen.setText("Total recorded heat [J]: -");
                lHeatCurrent.setText("Heat during current stage [J]: -");
                lPVNRT.setText("pV/nRT: -");
            }

        }
    }
}
