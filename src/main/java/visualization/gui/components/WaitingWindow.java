/*
 * Shows a small transparent, non-modal window, owned by a parent window, with a message and a
 * waiting image. The constructor loads the FXML with this object as its controller, then builds
 * and shows the stage. show fills the label and image and shows the stage, and close closes it.
 * The message reaches the label only through show. If loading fails, the trace is printed.
 */
package visualization.gui.components;

import java.net.URL;
import java.util.ResourceBundle;

import javafx.fxml.FXML;
import javafx.fxml.FXMLLoader;
import javafx.fxml.Initializable;
import javafx.scene.Scene;
import javafx.scene.control.Label;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.stage.Modality;
import javafx.stage.Stage;
import javafx.stage.StageStyle;
import javafx.stage.Window;

import visualization.gui.UtilsUI;

public class WaitingWindow implements Initializable {
    private Stage stage;
    private String text;
    @FXML
    private Label waitlabel;
    @FXML
    private ImageView imagePlaceholder;

    public WaitingWindow(Window parent, String text){
        this.text = text;
        try {
            FXMLLoader fxmlLoader = new FXMLLoader(this.getClass().getResource("/visualization/gui/components/waitingWindow.fxml"));
            // Needed so the label and image view are injected into this instance.
            fxmlLoader.setController(this);
            Scene s = new Scene(fxmlLoader.load());
            stage = new Stage();
            stage.initModality(Modality.NONE);
            stage.initStyle(StageStyle.TRANSPARENT);
            stage.initOwner(parent);

            stage.setScene(s);
            stage.getIcons().add(UtilsUI.getInstance().prepareIcon("/visualization/resources/buttons/settings.png").getImage());
            stage.show();
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void initialize(URL url, ResourceBundle resourceBundle) {
    }

    public void show(){
        waitlabel.setText(text);
        imagePlaceholder.setImage(new Image(this.getClass().getResourceAsStream("/visualization/resources/splashscreen/waiting.png")));
        stage.show();
    }

    @FXML
    public void close(){
        stage.close();
    }
}
