package visualization.gui.components;

import java.net.URL;
import java.util.ResourceBundle;

import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.control.TextField;
import javafx.stage.Stage;

import settings.Settings;
import settings.VTLLabels;

import visualization.gui.popup.DefaultPopups;

public class GlobalSettingsController implements Initializable {
    @FXML
    TextField simulationTime, simulationStep;

    /**
     * Initializes the controller class implementing the interface {@link Initializable}.
     * This method is automatically called after the FXML file has been loaded.
     *
     * @param url            The location used to resolve relative paths for the root object, or
     *                       null if the location is not known.
     * @param resourceBundle The resources used to localize the root object, or null if
     *                       the root object was not localized.
     */
    public void initialize(URL url, ResourceBundle resourceBundle) {
        simulationTime.setText(String.valueOf(Settings.totalTime));
        simulationStep.setText(String.valueOf(Settings.timePerStep));
    }

    @FXML
    public void apply(){
        try{
            // Both fields are parsed before any setting is assigned, so unparsable input leaves
            // Settings untouched and shows the popup instead.
            double sTime = Double.valueOf(simulationTime.getText());
            double sStep = Double.valueOf(simulationStep.getText());

            Settings.totalTime = sTime;
            Settings.timePerStep = sStep;

            // Called only after both values are stored. If it throws, the new values stay assigned
            // and the window stays open.
            Settings.update();

            ((Stage) simulationTime.getScene().getWindow()).close();
        } catch (Exception e){
            DefaultPopups.showInfoPopup(VTLLabels.INVALID_SETTING_VALUE);
        }
    }

    @FXML
    public void cancel(){
        ((Stage) simulationTime.getScene().getWindow()).close();
    }
}
