/*
 * Controls one experiment-scheduler box in a JavaFX form: it saves the box's settings to text,
 * loads them back, and shows or hides its piston, heater and pressure panes to match what is
 * ticked. writeScheduler prints fourteen lines, each a label, the separator and a value.
 * readScheduler reads the same fourteen values in the same order, either from those labelled lines
 * (format 0) or as bare values one per line (format 1). It then runs the three checkbox handlers
 * so the panes match the loaded state. initialize hides every pane and attaches numeric validators
 * to the text fields.
 */
package visualization.gui.components;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.PrintWriter;
import java.net.URL;
import java.util.ResourceBundle;

import javafx.event.ActionEvent;
import javafx.scene.control.Button;
import javafx.scene.control.CheckBox;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Label;
import javafx.scene.control.TextField;
import javafx.scene.control.TitledPane;
import javafx.scene.layout.VBox;

import model.components.advanced.PistonVertical;

import visualization.gui.UtilsUI;

public class NewExperimentSchedulerBoxController implements javafx.fxml.Initializable {

    public VBox root = new VBox();

    /**
     * volumeBox is shown or hidden by selectPistonMode, and the two heater boxes by
     * selectHeatersMode, depending on the selected combo index.
     */
    public VBox volumeBox = new VBox();
    public VBox volumeTimeBox = new VBox();
    public VBox heatersTemperatureBox = new VBox();
    public VBox heatersRateBox = new VBox();
    public VBox pressureBox = new VBox();
    public VBox schedulerTimeBox = new VBox();

    @javafx.fxml.FXML
    public TextField schedulerNameField = new TextField();
    public TextField schedulerTimeField = new TextField();

    public CheckBox addPistonSchedulerTickBox = new CheckBox();
    public CheckBox addTemperatureSchedulerTickBox = new CheckBox();
    public CheckBox addPressureSchedulerTickBox = new CheckBox();
    public CheckBox reportHeatTickBox = new CheckBox();
    public CheckBox reportWorkTickBox = new CheckBox();

    @javafx.fxml.FXML
    public TitledPane pistonPane = new TitledPane();
    public CheckBox fixPistonCheckBox = new CheckBox();
    public CheckBox fixVolumeCheckBox = new CheckBox();
    public Label volumeLabel = new Label();
    public TextField volumeField = new TextField();
    public TextField volumeTimeField = new TextField();

    @javafx.fxml.FXML
    public TitledPane heatersPane = new TitledPane();
    public CheckBox heatersCheckBoxSchedule = new CheckBox();
    public TextField heatersTemperatureField = new TextField();
    public TextField heatersRateField = new TextField();

    @javafx.fxml.FXML
    public TitledPane pressurePane = new TitledPane();
    public CheckBox smoothPressureTickBox = new CheckBox();
    public TextField pressureField = new TextField();

    @javafx.fxml.FXML
    public Button deleteButton = new Button();

    /**
     * Numeric fields go through readValue, so they are written as doubles, for example text "2"
     * becomes "2.0". A non-numeric field throws NumberFormatException partway through, after the
     * earlier lines are already printed. Mode lines hold the selected combo index, which is -1
     * when nothing is selected.
     */
    public void writeScheduler(PrintWriter printWriterIn) {
        printWriterIn.println("  scheduler name     " + separator + schedulerNameField.getText());

        printWriterIn.println("  scheduler duration " + separator + readValue(schedulerTimeField));

        printWriterIn.println("  schedule piston?   " + separator + addPistonSchedulerTickBox.isSelected());
        printWriterIn.println("  schedule heaters?  " + separator + addTemperatureSchedulerTickBox.isSelected());
        printWriterIn.println("  schedule pressure? " + separator + addPressureSchedulerTickBox.isSelected());

        printWriterIn.println("  report heat?       " + separator + reportHeatTickBox.isSelected());
        printWriterIn.println("  report work?       " + separator + reportWorkTickBox.isSelected());

        printWriterIn.println("  piston mode        " + separator + pistonModeCombo.getSelectionModel().getSelectedIndex());
        printWriterIn.println("  chamber volume     " + separator + readValue(volumeField));

        printWriterIn.println("  heater mode        " + separator + heatersModeCombo.getSelectionModel().getSelectedIndex());
        printWriterIn.println("  heater temperature " + separator + readValue(heatersTemperatureField));
        printWriterIn.println("  heater rate        " + separator + readValue(heatersRateField));

        printWriterIn.println("  pressure mode      " + separator + pressureModeCombo.getSelectionModel().getSelectedIndex());
        printWriterIn.println("  pressure           " + separator + readValue(pressureField));

    }

    /**
     * The values must arrive in exactly the order writeScheduler prints them, because each
     * readLine call is tied to a specific control. Only IOException is caught and printed. A parse
     * failure, or a null line at end of stream, propagates to the caller.
     */
    public void readScheduler(BufferedReader readerIn, int format) {

        try {
            // Each labelled line is split on the separator and element 1 is kept, for example "
            // report heat?       : true" yields "true".
            if (format == 0) {
                // Limit -1 keeps a trailing empty string, so an empty name line "  scheduler name
                // : " gives element 1 as "" instead of a one-element array and an index exception.
                schedulerNameField.setText(readerIn.readLine().split(separator, -1)[1]);
                schedulerTimeField.setText(readerIn.readLine().split(separator)[1]);

                addPistonSchedulerTickBox.setSelected(Boolean.parseBoolean(readerIn.readLine().split(separator)[1]));
                addTemperatureSchedulerTickBox.setSelected(Boolean.parseBoolean(readerIn.readLine().split(separator)[1]));
                addPressureSchedulerTickBox.setSelected(Boolean.parseBoolean(readerIn.readLine().split(separator)[1]));

                reportHeatTickBox.setSelected(Boolean.parseBoolean(readerIn.readLine().split(separator)[1]));
                reportWorkTickBox.setSelected(Boolean.parseBoolean(readerIn.readLine().split(separator)[1]));

                // Mode values are parsed as double and then truncated to int, so both "1" and
                // "1.0" select index 1.
                pistonModeCombo.getSelectionModel().select((int) Double.parseDouble(readerIn.readLine().split(separator)[1]));
                volumeField.setText(readerIn.readLine().split(separator)[1]);

                heatersModeCombo.getSelectionModel().select((int) Double.parseDouble(readerIn.readLine().split(separator)[1]));
                heatersTemperatureField.setText(readerIn.readLine().split(separator)[1]);
                heatersRateField.setText(readerIn.readLine().split(separator)[1]);

                pressureModeCombo.getSelectionModel().select((int) Double.parseDouble(readerIn.readLine().split(separator)[1]));
                pressureField.setText(readerIn.readLine().split(separator)[1]);
            } else if (format == 1) {
                schedulerNameField.setText(readerIn.readLine());
                schedulerTimeField.setText(readerIn.readLine());

                addPistonSchedulerTickBox.setSelected(Boolean.parseBoolean(readerIn.readLine()));
                addTemperatureSchedulerTickBox.setSelected(Boolean.parseBoolean(readerIn.readLine()));
                addPressureSchedulerTickBox.setSelected(Boolean.parseBoolean(readerIn.readLine()));

                reportHeatTickBox.setSelected(Boolean.parseBoolean(readerIn.readLine()));
                reportWorkTickBox.setSelected(Boolean.parseBoolean(readerIn.readLine()));

                pistonModeCombo.getSelectionModel().select((int) Double.parseDouble(readerIn.readLine()));
                volumeField.setText(readerIn.readLine());

                heatersModeCombo.getSelectionModel().select((int) Double.parseDouble(readerIn.readLine()));
                heatersTemperatureField.setText(readerIn.readLine());
                heatersRateField.setText(readerIn.readLine());

                pressureModeCombo.getSelectionModel().select((int) Double.parseDouble(readerIn.readLine()));
                pressureField.setText(readerIn.readLine());
            }
            // This runs for any format value, including one that matched neither branch and read
            // nothing, so pane visibility always reflects the current tickboxes.
            pressureCheckbox();
            pistonCheckbox();
            heaterCheckbox();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }


    /**
     * Panes start hidden and collapsed; the tickbox handlers are what reveal them. Each validator
     * gets the lower and upper bound passed here, for example 3000 to 20000 for pressure. The
     * remaining arguments are interpreted by UtilsUI.
     */
    public void initialize(URL url, ResourceBundle resourceBundle) {

        pistonPane.setVisible(false);
        pistonPane.setExpanded(false);

        heatersPane.setVisible(false);
        heatersPane.setExpanded(false);

        pressurePane.setVisible(false);
        pressurePane.setExpanded(false);

        UtilsUI.attachNumericalValidator(schedulerTimeField, 0.1, 10, UtilsUI.VALID_ONLY_NUMBERS, true, true);
        UtilsUI.attachNumericalValidator(volumeField, 0.001, 1000000, UtilsUI.VALID_ONLY_NUMBERS, true, true);
        UtilsUI.attachNumericalValidator(heatersRateField, 0.000001, 1000000, UtilsUI.VALID_ONLY_NUMBERS, true, true);
        UtilsUI.attachNumericalValidator(heatersTemperatureField, 0.000001, 1000, UtilsUI.VALID_ONLY_NUMBERS, true, true);
        UtilsUI.attachNumericalValidator(pressureField, 3000, 20000, UtilsUI.VALID_ONLY_NUMBERS, true, true);
    }

    /**
     * Returns a boxed Double. Empty or non-numeric text throws NumberFormatException, because no
     * default is substituted.
     */
    private static Double readValue(TextField textFieldIn) {
        return Double.parseDouble(textFieldIn.getText());
    }


    /**
     * These combo and label fields have no initializer, so they must be assigned (for example by
     * FXML loading) before the checkbox handlers, writeScheduler or readScheduler run. Otherwise
     * those methods throw NullPointerException.
     */
    public ComboBox pistonModeCombo;
    public Label pistonModeLabel;
    public VBox pistonMode;

    /**
     * The pane, combo and label all follow the tickbox. selectPistonMode then brings volumeBox in
     * line with the current mode, since the mode may have been set while the pane was hidden.
     */
    public void pistonCheckbox() {
        pistonPane.setVisible(addPistonSchedulerTickBox.isSelected());
        pistonPane.setExpanded(addPistonSchedulerTickBox.isSelected());
        pistonModeCombo.setVisible(addPistonSchedulerTickBox.isSelected());
        pistonModeLabel.setVisible(addPistonSchedulerTickBox.isSelected());
        selectPistonMode();
    }

    /**
     * Only the three PistonVertical mode constants change volumeBox. An index matching none of
     * them, such as -1, leaves its previous visibility unchanged.
     */
    public void selectPistonMode() {
        int pistonMode = pistonModeCombo.getSelectionModel().getSelectedIndex();
        if ((pistonMode == PistonVertical.MODE_FREE_MOVEMENT) || (pistonMode == PistonVertical.MODE_FIXED_POSITION)) {
            volumeBox.setVisible(false);
        }
        if (pistonMode == PistonVertical.MODE_FIXED_VOLUME) {
            volumeBox.setVisible(true);
        }
    }

    public ComboBox heatersModeCombo;

    /**
     * The event argument of selectHeatersMode is never read, which is why null is passed here.
     */
    public void heaterCheckbox() {
        heatersPane.setVisible(addTemperatureSchedulerTickBox.isSelected());
        heatersPane.setExpanded(addTemperatureSchedulerTickBox.isSelected());
        heatersModeCombo.setVisible(addTemperatureSchedulerTickBox.isSelected());
        selectHeatersMode(null);
    }

    /**
     * Index 0 hides both the temperature and rate boxes, and index 1 shows both. Any other index
     * leaves them unchanged.
     */
    public void selectHeatersMode(ActionEvent actionEvent) {
        int heaterMode = heatersModeCombo.getSelectionModel().getSelectedIndex();
        if (heaterMode == 0) {
            heatersTemperatureBox.setVisible(false);
            heatersRateBox.setVisible(false);
        }
        if (heaterMode == 1) {
            heatersTemperatureBox.setVisible(true);
            heatersRateBox.setVisible(true);
        }

    }

    public ComboBox pressureModeCombo;


    /**
     * Unlike the piston and heater handlers, this toggles only the pane itself.
     * pressureModeCombo's visibility is not touched, and there is no follow-up mode handler.
     */
    public void pressureCheckbox() {
        pressurePane.setVisible(addPressureSchedulerTickBox.isSelected());
        pressurePane.setExpanded(addPressureSchedulerTickBox.isSelected());
    }



    /**
     * Shared by writeScheduler and the format 0 branch of readScheduler, where it is also used as
     * a split regex. ": " contains no regex metacharacters. Changing it changes both sides, so
     * text written with the old separator would no longer split into two parts.
     */
    String separator = ": ";
}
