/*
 * Controller for a dialog with no setup of its own: the opener must pass its Stage to setStage,
 * because close only closes that stored stage.
 */
package visualization.gui.components;

import java.net.URL;
import java.util.ResourceBundle;

import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.stage.Stage;

public class About implements Initializable {
    private Stage stage;

    public void setStage(Stage s){
        stage = s;
    }

    public void initialize(URL url, ResourceBundle resourceBundle) {}

    @FXML
    public void close(){
        stage.close();
    }
}
