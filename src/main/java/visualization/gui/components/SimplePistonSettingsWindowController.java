/*
 * Collects simulation settings and a list of stage boxes in a form, turns them into an
 * ExperimentSimplePiston with its schedulers, and hands that to the main controller.
 * textFieldArrayList and textFieldNameArrayList are parallel lists. saveFile writes each label
 * with its field's text by index, and loadData reads them back in the same order, so both lists
 * must keep the same order and length. addedSchedules mirrors schedulerHBox: each stage adds a box
 * and then a separator, so stage k is child 2k. initialize must run before saving or loading,
 * because it fills the field list.
 */
package visualization.gui.components;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.URL;
import java.text.DecimalFormat;
import java.text.ParsePosition;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.ResourceBundle;

import javafx.fxml.FXML;
import javafx.fxml.FXMLLoader;
import javafx.fxml.Initializable;
import javafx.geometry.Orientation;
import javafx.scene.Node;
import javafx.scene.Parent;
import javafx.scene.control.Button;
import javafx.scene.control.MenuItem;
import javafx.scene.control.Separator;
import javafx.scene.control.TextField;
import javafx.scene.control.TextFormatter;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyCodeCombination;
import javafx.scene.input.KeyCombination;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.VBox;
import javafx.stage.FileChooser;
import javafx.stage.Stage;

import model.components.advanced.PistonVertical;
import model.components.schedulers.PistonScheduler;
import model.components.schedulers.PressureScheduler;
import model.components.schedulers.RecordingScheduler;
import model.components.schedulers.StageScheduler;
import model.components.schedulers.TemperatureScheduler;
import model.experiment.ExperimentSimplePiston;

import settings.Settings;

import visualization.gui.UtilsUI;
import visualization.gui.popup.DefaultPopups;

/**
 * Controller class for the popup for entering experiment data
 *
 */
public class SimplePistonSettingsWindowController implements Initializable {

    ////////////////////////////////////////////////////////////////////////////
    //  FXML CONTENTS
    //
    @FXML
    public BorderPane root = new BorderPane();
    /**
     * Its scene's window is the owner of the file dialogs, and it is the window that done closes.
     */
    @FXML
    public Button doneButton = new Button();
    /**
     * Holds the stage boxes, each followed by a vertical separator, so its children alternate box,
     * separator, box, separator.
     */
    public HBox schedulerHBox = new HBox();
        @FXML
        public TextField stepSizeField = new TextField();
        public TextField animationFPSField = new TextField();
        public TextField reportsPerSecondField = new TextField();
        public TextField timeFactorField = new TextField();
        @FXML
        public TextField molesField = new TextField();
        public TextField particlesField = new TextField();
        public TextField particleMassField = new TextField();
        public TextField particleTemperatureField = new TextField();
        public TextField particleExchangeRateField = new TextField();
        @FXML
        public TextField chamberWidth = new TextField();
        public TextField chamberHeight = new TextField();
        public TextField chamberDepth = new TextField();
        public TextField pistonMassField = new TextField();
        @FXML
        public TextField externalPressureField = new TextField();
        /**
         * Used both as the suffix of each label when writing and as the split token when reading,
         * so the saved file format depends on it.
         */
        private final String separator = ": ";

    /**
     * Filled by initializeArrayList; its order must match textFieldNameArrayList, since index n of
     * one pairs with index n of the other.
     */
    public ArrayList<TextField> textFieldArrayList = new ArrayList<>();
    /**
     * Thirteen labels, one per field in initializeArrayList, padded to equal width; the value
     * follows the separator on the same line.
     */
    public ArrayList<String> textFieldNameArrayList = new ArrayList<>(Arrays.asList(
            "  Step size                    " + separator,
            "  Animation fps                " + separator,
            "  Reports per second           " + separator,
            "  Number of moles              " + separator,
            "  Number of particles          " + separator,
            "  Particle mass                " + separator,
            "  Initial particle temperature " + separator,
            "  Particle heat exchange rate  " + separator,
            "  Chamber width                " + separator,
            "  Chamber height               " + separator,
            "  Chamber depth                " + separator,
            "  Piston mass                  " + separator,
            "  External pressure            " + separator));

    @FXML
    MenuItem menuLoad;

    @FXML
    public Button returnButton = new Button();
    public Button runNewButton = new Button();
    public Button ignoreButton = new Button();
    ////////////////////////////////////////////////////////////////////////////

    MainStageController overlord;
    /**
     * One controller per stage box, in display order; entry k belongs to the box at child index 2k
     * of schedulerHBox.
     */
    ArrayList<NewExperimentSchedulerBoxController> addedSchedules = new ArrayList<>();



    /**
     * The order of the adds defines the order of values in saved files and the positions the
     * old-format loaders use, where index 12 is external pressure.
     */
    private void initializeArrayList() {
        textFieldArrayList.add(stepSizeField);
            UtilsUI.attachNumericalValidator(stepSizeField,0.00001,0.0001,UtilsUI.VALID_ONLY_NUMBERS,true,true);
        textFieldArrayList.add(animationFPSField);
            UtilsUI.attachNumericalValidator(animationFPSField,20,20,UtilsUI.VALID_ONLY_INTEGERS,true,true);
        textFieldArrayList.add(reportsPerSecondField);
            UtilsUI.attachNumericalValidator(reportsPerSecondField,100,10000,UtilsUI.VALID_ONLY_INTEGERS,true,true);
        textFieldArrayList.add(molesField);
            UtilsUI.attachNumericalValidator(molesField,0.000001,1000000,UtilsUI.VALID_ONLY_NUMBERS,true,true);
        textFieldArrayList.add(particlesField);
            UtilsUI.attachNumericalValidator(particlesField,5000,30000,UtilsUI.VALID_ONLY_INTEGERS,true,true);
        textFieldArrayList.add(particleMassField);
            UtilsUI.attachNumericalValidator(particleMassField,0.000001,1000000,UtilsUI.VALID_ONLY_NUMBERS,true,true);
        textFieldArrayList.add(particleTemperatureField);
            UtilsUI.attachNumericalValidator(particleTemperatureField,0.000001,1000,UtilsUI.VALID_ONLY_NUMBERS,true,true);
        textFieldArrayList.add(particleExchangeRateField);
            UtilsUI.attachNumericalValidator(particleExchangeRateField,0.000001,1000000,UtilsUI.VALID_ONLY_NUMBERS,true,true);
        textFieldArrayList.add(chamberWidth);
            UtilsUI.attachNumericalValidator(chamberWidth,0.1,1000000,UtilsUI.VALID_ONLY_NUMBERS,true,true);
        textFieldArrayList.add(chamberHeight);
            UtilsUI.attachNumericalValidator(chamberHeight,0.1,1000000,UtilsUI.VALID_ONLY_NUMBERS,true,true);
        textFieldArrayList.add(chamberDepth);
            UtilsUI.attachNumericalValidator(chamberDepth,0.1,1000000,UtilsUI.VALID_ONLY_NUMBERS,true,true);
        textFieldArrayList.add(pistonMassField);
            UtilsUI.attachNumericalValidator(pistonMassField,0.000001,1000000,UtilsUI.VALID_ONLY_NUMBERS,true,true);
        textFieldArrayList.add(externalPressureField);
            UtilsUI.attachNumericalValidator(externalPressureField,3000,20000,UtilsUI.VALID_ONLY_NUMBERS,true,true);
    }

    /**
     * With no no-argument constructor, FXMLLoader cannot create this controller itself, so the
     * caller has to supply this instance to the loader.
     */
    public SimplePistonSettingsWindowController(MainStageController mainStageControllerIn) {
        overlord = mainStageControllerIn;
    }

    public void buttonDone() {
        done();
    }

    /**
     * done only runs when a file was picked and written; cancelling the dialog or a write error
     * returns false and leaves the form open.
     */
    public void buttonDoneAndSave() {
        if (save()) done();
    }

    public void buttonSave() {
        save();
    }

    /**
     * showSaveDialog returns null on cancel, and saveFile then returns false without writing.
     */
    public boolean save() {
        FileChooser fileChooser = new FileChooser();
        fileChooser.setTitle("Save Experiment");
        fileChooser.setInitialDirectory(Settings.getExperimentsDirectory());

        File file = fileChooser.showSaveDialog(doneButton.getScene().getWindow());

        return saveFile(file, true);
    }

    public void done() {
        // Runs before any check, so even a form that fails validation is stored as the latest
        // experiment for loadLatest.
        saveTemporary();

        // With no stages the total time would be zero, so the form stays open.
        if (addedSchedules.size() == 0){
            DefaultPopups.showInfoPopup("The form contains no stages. Add a stage to set the experiment.");
            return;
        }

        //check for consecutive identical names
        for (int n = 0; n < addedSchedules.size() - 1; n++) {
            // Only adjacent pairs are compared: names A, B, A pass, while A, A is rejected.
            if (addedSchedules.get(n).schedulerNameField.getText().equals(addedSchedules.get(n+1).schedulerNameField.getText())) {
                DefaultPopups.showInfoPopup("The form contains two consecutive stages with identical names. Please change one of the names.");
                return;
            }
        }

        // Any exception below that is not caught more narrowly, including a NumberFormatException
        // from readValue, ends in the generic popup at the bottom.
        try {

            ExperimentSimplePiston experimentObj = new ExperimentSimplePiston();

            ////////////////////////////////////////////////////////////////////
            //advanced settings
            double totalTimeDummy = 0;
            // The total time is the sum of all stage durations; stages of 5 and 10 give 15.
            for (NewExperimentSchedulerBoxController scheduleToAdd : addedSchedules) {
                totalTimeDummy += readValue(scheduleToAdd.schedulerTimeField);
            }
            Settings.totalTime = totalTimeDummy;

            Settings.timePerStep = readValue(stepSizeField);
            // intValue truncates, so 20.9 becomes 20.
            Settings.animationFPS = readValue(animationFPSField).intValue();
            Settings.recordingsPerSecond = readValue(reportsPerSecondField).intValue();

            experimentObj.numberMoles = readValue(molesField);
            experimentObj.numberParticles = readValue(particlesField).intValue();
            experimentObj.atomMassInUnits = readValue(particleMassField);
            experimentObj.tempParticles = readValue(particleTemperatureField);
            experimentObj.particleExchangeRate = readValue(particleExchangeRateField);

            Settings.chamberWidth = readValue(chamberWidth);
            Settings.chamberHeight = readValue(chamberHeight);
            Settings.chamberDepth = readValue(chamberDepth);

            experimentObj.pistonMass = readValue(pistonMassField);
            experimentObj.pistonMode = PistonVertical.MODE_FREE_MOVEMENT;

            Settings.allowHeating = false;
            experimentObj.particleExchangeRate = 1E2;

            experimentObj.pressure = readValue(externalPressureField);

            ////////////////////////////////////////////////////////////////////
            //scheduler addition
            try {
                // Settings.update derives values from the statics set above; a throw here aborts
                // before any scheduler is built.
                Settings.update();
            } catch (Exception e) {
                DefaultPopups.showInfoPopup("New experiment can not be created, because the settings are incompatible.\nThe issue is most likely located in the time-control and stages-tab of your experiment and related to a division by 0.\nIf the time interval between movie frames or between experiment reports or between physics steps is larger than the total duration of the experiment, increase the corresponding number of frames, or decrease the time-step and try again.\nOtherwise, please report the log file to the developers.");
                return;
            }

            // Equal values are rejected too: 20 fps with 20 reports per second fails.
            if (Settings.animationFPS >= Settings.recordingsPerSecond) {
                DefaultPopups.showInfoPopup("New experiment can not be created, because the settings are incompatible.\nThe number of reports per second must be larger than the animation frames per second.");
                return;
            }


            // Running start and stop times: durations 5 and 10 give stage windows 0 to 5 and 5 to
            // 15.
            double timeStartDummy = 0, timeStopDummy = 0;

            for (NewExperimentSchedulerBoxController scheduleToAdd : addedSchedules) {
                timeStopDummy += readValue(scheduleToAdd.schedulerTimeField);

                //stage scheduler 
                StageScheduler schedulerStage = new StageScheduler(scheduleToAdd.schedulerNameField.getText(), timeStartDummy, timeStopDummy, overlord);
                // Each stage always gets a stage scheduler and a recording scheduler; the piston,
                // temperature and pressure schedulers are added only when their tick box is set.
                experimentObj.addScheduler(schedulerStage);

                //heat and work recording scheduler
                RecordingScheduler schedulerRecording = new RecordingScheduler(scheduleToAdd.reportHeatTickBox.isSelected(), scheduleToAdd.reportWorkTickBox.isSelected(), timeStartDummy, overlord);
                experimentObj.addScheduler(schedulerRecording);

                //piston scheduler
                if (scheduleToAdd.addPistonSchedulerTickBox.isSelected()) {
                    // The combo's selected index is passed on as the piston mode number.
                    PistonScheduler scheduler = new PistonScheduler(scheduleToAdd.schedulerNameField.getText(), scheduleToAdd.pistonModeCombo.getSelectionModel().getSelectedIndex(), readValue(scheduleToAdd.volumeField), timeStartDummy, overlord);
                    experimentObj.addScheduler(scheduler);
                }

                //temperature scheduler
                if (scheduleToAdd.addTemperatureSchedulerTickBox.isSelected()) {
                    // Index 1 of the heaters combo becomes true and every other index false.
                    TemperatureScheduler scheduler = new TemperatureScheduler(scheduleToAdd.schedulerNameField.getText(), scheduleToAdd.heatersModeCombo.getSelectionModel().getSelectedIndex() == 1, readValue(scheduleToAdd.heatersTemperatureField), readValue(scheduleToAdd.heatersRateField), timeStartDummy, overlord);
                    experimentObj.addScheduler(scheduler);
                }

                //pressure scheduler
                if (scheduleToAdd.addPressureSchedulerTickBox.isSelected()) {
                    // Here the flag is true for index 0 of the pressure combo.
                    PressureScheduler scheduler = new PressureScheduler(scheduleToAdd.schedulerNameField.getText(), readValue(scheduleToAdd.pressureField), timeStartDummy, timeStopDummy, overlord, scheduleToAdd.pressureModeCombo.getSelectionModel().getSelectedIndex() == 0);
                    experimentObj.addScheduler(scheduler);
                }

                // The start advances only after this stage's schedulers are built, so they all
                // receive this stage's start time.
                timeStartDummy += readValue(scheduleToAdd.schedulerTimeField);
            }

            // The experiment is set up and registered before this window closes; startExperiment
            // runs last.
            experimentObj.setup();
            overlord.setExperiment(experimentObj);

            Stage stage = (Stage) doneButton.getScene().getWindow();
            stage.close();
            overlord.startExperiment();
        } catch (Exception e) {
            // This also catches failures from setup or from scheduler construction, not only bad
            // number text.
            DefaultPopups.showInfoPopup("New experiment can not be created, because the form contains at least one invalid value.\nPlease correct it and try again.");
        }

    }

    /**
     * A null file means the dialog was cancelled. Otherwise the chosen folder is remembered before
     * loading.
     */
    public void loadFromFile() {
        FileChooser fileChooser = new FileChooser();
        fileChooser.setTitle("Load Experiment");
        fileChooser.setInitialDirectory(Settings.getExperimentsDirectory());

        File file = fileChooser.showOpenDialog(doneButton.getScene().getWindow());
        if (file != null) {
            Settings.hiddenCurrentDirectoryExperiment = file.getParentFile();
            loadData(file);
        }
    }

    /**
     * Reads the copy that saveTemporary writes on every done.
     */
    public void loadLatest() {
        loadData(Settings.hiddenTemporaryExperimentFile);
    }

    public void loadExample0() {
        loadPredefinedExperiment("equilibrium");
    }

    public void loadFromFile(String filePath) {
        loadData(new File(filePath));
    }

    /**
     * A missing resource gives a null stream, which loadData ignores, so the form stays unchanged.
     */
    public void loadPredefinedExperiment(String experimentName) {
        try {
            loadData(this.getClass().getResourceAsStream("/experiments/" + experimentName + ".txt"));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A missing file is only printed; the form stays unchanged.
     */
    public void loadData(File file) {
        try {
            loadData(new FileInputStream(file));
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
    }

    //TODO: normal pattern matching here
    public void loadData(InputStream file) {
        // Three formats are told apart by the first line: the 2.0 header, the older header, or no
        // header, where the first line is already the first value.
        if (file != null) {
            try {
                BufferedReader experimentStream = new BufferedReader(new InputStreamReader(file));

                String line = experimentStream.readLine();

                // Skips the three lines saveFile writes after the header: the file name, a blank
                // line and #Settings.
                if (line.equals("#Carnot experiment file 2.0")) {   //new version

                    experimentStream.readLine();//filename
                    experimentStream.readLine();
                    experimentStream.readLine();//Settings

                    for (TextField textField : textFieldArrayList) {
                        // The limit of -1 keeps a trailing empty string, so a line ending in the
                        // separator gives an empty field instead of a missing index. For example,
                        // "  Step size ...: 0.0001" yields "0.0001".
                        textField.setText(experimentStream.readLine().split(separator, -1)[1]);
                    }

                    // The box container and the controller list are cleared together so they stay
                    // aligned.
                    schedulerHBox.getChildren().clear();
                    addedSchedules.clear();
                    // Each pass consumes the blank line and then the #Scheduler line that saveFile
                    // writes before every stage; readScheduler reads the rest of that stage. The
                    // loop ends at end of stream.
                    while (experimentStream.readLine() != null) {
                        experimentStream.readLine();//#scheduler
                        newStage();
                        NewExperimentSchedulerBoxController currentScheduleController = addedSchedules.get(addedSchedules.size() - 1);
                        currentScheduleController.readScheduler(experimentStream, 0);
                    }

                } else if (line.equals("#Carnot experiment file")) {//old file version

                    experimentStream.readLine();//filename
                    experimentStream.readLine();
                    experimentStream.readLine();//Settings

                    // This format stores only the first twelve fields in order, then two lines to
                    // skip, then external pressure at index 12.
                    for (int n = 0; n < 12; n++) {
                        textFieldArrayList.get(n).setText(experimentStream.readLine().split(separator)[1]);
                    }

                    experimentStream.readLine();
                    experimentStream.readLine();

                    textFieldArrayList.get(12).setText(experimentStream.readLine().split(separator)[1]);

                    schedulerHBox.getChildren().clear();
                    addedSchedules.clear();

                    while (experimentStream.readLine() != null) {
                        experimentStream.readLine();//#scheduler
                        newStage();
                        NewExperimentSchedulerBoxController currentScheduleController = addedSchedules.get(addedSchedules.size() - 1);
                        currentScheduleController.readScheduler(experimentStream, 0);
                    }

                } else {//even older version

                    // The oldest format holds bare values one per line; the first was already read
                    // as line.
                    for (int n = 0; n < 12; n++) {
                        if (n == 0) {
                            textFieldArrayList.get(n).setText(line);
                        } else {
                            textFieldArrayList.get(n).setText(experimentStream.readLine());
                        }
                    }

                    experimentStream.readLine();
                    experimentStream.readLine();

                    textFieldArrayList.get(12).setText(experimentStream.readLine());

                    schedulerHBox.getChildren().clear();
                    addedSchedules.clear();

                    // This format has no #Scheduler line, so only one line is skipped per stage
                    // and readScheduler gets mode 1.
                    while (experimentStream.readLine() != null) {
                        newStage();
                        NewExperimentSchedulerBoxController currentScheduleController = addedSchedules.get(addedSchedules.size() - 1);
                        currentScheduleController.readScheduler(experimentStream, 1);
                    }
                }
                experimentStream.close();
            } catch (IOException e) {
                System.out.println("Error reading file");
                e.printStackTrace();
            }
        }
    }

    public void newStage() {
        try {
            // Each call loads a fresh box with its own controller, which getController finds
            // through the userData of the box or one of its ancestors.
            VBox newStageVBox = FXMLLoader.load(this.getClass().getResource("/visualization/gui/components/newExperimentSchedulerBox.fxml"));
            schedulerHBox.getChildren().add(newStageVBox);
            addedSchedules.add((NewExperimentSchedulerBoxController) getController(newStageVBox));

            // A separator is added after every box, which makes the box-then-separator pairs the
            // delete handler relies on.
            schedulerHBox.getChildren().add(new Separator(Orientation.VERTICAL));

            // The handler looks up the button's direct parent in schedulerHBox, so it relies on
            // the delete button sitting directly in the box root.
            addedSchedules.get(addedSchedules.size() - 1).deleteButton.setOnAction(e -> {
                if (e.getSource() instanceof Button) {
                    int index = schedulerHBox.getChildren().indexOf(((Button) e.getTarget()).getParent());
                    // Removing at the same index twice drops the box and then the separator that
                    // moved into its place. For the third box, index 4 is removed twice and stage
                    // 4 / 2 = 2 is dropped.
                    schedulerHBox.getChildren().remove(index);
                    schedulerHBox.getChildren().remove(index);
                    addedSchedules.remove(index / 2);
                }
            });

        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Walks from the node up through its ancestors and returns the first non-null userData, or
     * null if no node on the path has any.
     */
    public static Object getController(Node node) {
        Object controller;
        do {
            controller = node.getUserData();
            node = node.getParent();
        } while (controller == null && node != null);
        return controller;
    }

    /**
     * Called after FXML injection, so the menu item and the fields already exist when the icon,
     * the Ctrl+O shortcut and the field list are set up.
     */
    @Override
    public void initialize(URL url, ResourceBundle resourceBundle) {
        menuLoad.setGraphic(UtilsUI.getInstance().prepareIcon("/visualization/resources/buttons/open.png"));
        menuLoad.setAccelerator(new KeyCodeCombination(KeyCode.O, KeyCombination.CONTROL_DOWN));

        initializeArrayList();
    }

    /**
     * Gives every TextField under root a filter. An edit that leaves the text empty is kept.
     * Otherwise the edit is rejected unless DecimalFormat parses the whole new text: "12a" stops
     * at position 2 of 3 and is refused.
     */
    public void initializeFields() {
        ArrayList<TextField> textFields = getAllFields(root);
        for (TextField field : textFields) {
            DecimalFormat format = new DecimalFormat("#");
            TextFormatter<Object> decimalTextFormatter = new TextFormatter<>(
                    (change) -> {
                        if (change.getControlNewText().isEmpty()) {
                            return change;
                        }

                        ParsePosition parsePosition = new ParsePosition(0);
                        Object object = format.parse(change.getControlNewText(), parsePosition);

                        if (object == null || parsePosition.getIndex() < change.getControlNewText().length()) {
                            return null;
                        } else {
                            return change;
                        }
                    });

            field.setTextFormatter(decimalTextFormatter);
        }
    }

    //get all fields in the form
    private static ArrayList<TextField> getAllFields(Parent rootIn) {
        // Searches depth first. A TextField is also a Parent, so its own children are searched as
        // well.
        ArrayList<TextField> fieldsOut = new ArrayList<>();

        for (Node node : rootIn.getChildrenUnmodifiable()) {
            if (node instanceof TextField) {
                fieldsOut.add(((TextField) node));
            }

            if (node instanceof Parent) {
                fieldsOut.addAll(getAllFields((Parent) node));
            }
        }

        return fieldsOut;
    }

    /**
     * Double.parseDouble throws on empty or non-numeric text; done turns that into the
     * invalid-value popup.
     */
    private static Double readValue(TextField textFieldIn) {
        return Double.parseDouble(textFieldIn.getText());
    }

    /**
     * Not user-driven, so it shows no popup and does not change the remembered directory.
     */
    private void saveTemporary() {
        File file = Settings.hiddenTemporaryExperimentFile;
        saveFile(file, false);
    }

    /**
     * Writes the header lines that loadData's 2.0 branch skips, then one label-and-value line per
     * field, then one block per stage. A null file returns false.
     */
    private boolean saveFile(File file, boolean userDriven) {
        if (file != null) {
            try {
                // try-with-resources closes both writers, also on the return inside it.
                try (FileWriter experimentFile = new FileWriter(file); PrintWriter experimentWriter = new PrintWriter(experimentFile)) {
                    if (userDriven) {
                        Settings.hiddenCurrentDirectoryExperiment = file.getParentFile();
                    }

                    experimentWriter.println("#Carnot experiment file 2.0");
                    experimentWriter.println("#" + file.getName());
                    experimentWriter.println();
                    experimentWriter.println("#Settings");

                    for (int n = 0; n < textFieldArrayList.size(); n++) {
                        experimentWriter.println(textFieldNameArrayList.get(n) + textFieldArrayList.get(n).getText());
                    }

                    // Each block starts with a blank line and #Scheduler, the two lines loadData
                    // consumes before calling readScheduler.
                    for (NewExperimentSchedulerBoxController controller : addedSchedules) {
                        experimentWriter.println("");
                        experimentWriter.println("#Scheduler");
                        controller.writeScheduler(experimentWriter);
                    }

                    return true;
                }
            } catch (IOException e) {
                // Only user-driven saves show a popup; the silent temporary save just prints the
                // trace.
                if (userDriven) {
                    DefaultPopups.showInfoPopup("Can not save experiment file. It might be caused by incorrect values in the form, or by problems with access to computer HDD");
                }
                e.printStackTrace();
                return false;
            }
        }

        return false;
    }
}
