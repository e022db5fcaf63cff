/*
 * Builds and shows small JavaFX dialog windows for informing the user and for reporting a crash.
 * Each static method makes a new Stage, stacks a message (plus, for a crash, a read-only text area
 * with the stack trace) above an OK button in a centred VBox, adds a window icon and shows the
 * dialog. The crash dialog's button can also end the whole program, depending on a settings flag.
 */
package visualization.gui.popup;

import java.net.URISyntaxException;

import javafx.event.EventHandler;
import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.Node;
import javafx.scene.Scene;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.TextArea;
import javafx.scene.image.Image;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.VBox;
import javafx.stage.Modality;
import javafx.stage.Stage;

import settings.Settings;
import settings.VTLLabels;

public class DefaultPopups {


    public static void showInfoPopup(String message){
        Stage dialogStage = new Stage();
        dialogStage.initModality(Modality.WINDOW_MODAL);

        Button button = new Button("OK");
        button.setPrefWidth(120);
        button.setPrefHeight(25);
        Label label = new Label(message);
        label.setMaxWidth(400);
        // With a 400 pixel maximum width, long messages wrap onto more lines instead of widening
        // the dialog.
        label.setWrapText(true);
        label.setPadding(new Insets(20,10,30,10));


        VBox vbox = new VBox(label,button);
        vbox.setAlignment(Pos.CENTER);
        vbox.setPadding(new Insets(30));
        vbox.setSpacing(10);
        button.setOnMouseClicked(new EventHandler<MouseEvent>() {
            @Override
            public void handle(MouseEvent event) {
                dialogStage.close();
            }
        });

        Scene s = new Scene(vbox);
        dialogStage.setScene(s);
        try {
            // The classpath resource is turned into a URI string because the Image constructor
            // takes a URL string; if the URI is malformed the trace is printed and the dialog
            // still opens without an icon.
            dialogStage.getIcons().add(new Image(DefaultPopups.class.getResource("/visualization/resources/buttons/information.png").toURI().toString()));
        } catch (URISyntaxException e) {
            e.printStackTrace();
        }
        // show() returns at once, unlike showAndWait(), so the caller keeps running while the
        // dialog is open.
        dialogStage.show();
    }

    public static void showApplicationCrashPopup(StackTraceElement[] stackTrace){
        Stage dialogStage = new Stage();
        dialogStage.initModality(Modality.WINDOW_MODAL);

        Button button = new Button("OK");
        button.setPrefWidth(100);
        button.setPrefHeight(25);

        StringBuilder sb = new StringBuilder();
        // Each stack frame goes on its own line, so the text area lists one frame per row.
        for (StackTraceElement s:stackTrace){
            sb.append(s.toString()+"\n");
        }

        Label label = new Label(VTLLabels.CRITICAL_ERROR);
        label.setPadding(new Insets(20,10,30,10));
        label.setAlignment(Pos.TOP_LEFT);
        TextArea stackTraceArea = new TextArea(sb.toString());
        stackTraceArea.setWrapText(true);
        stackTraceArea.setPadding(new Insets(20,10,30,10));
        stackTraceArea.setEditable(false);

        VBox vbox = new VBox(label,stackTraceArea,button);
        vbox.setAlignment(Pos.CENTER);
        vbox.setPadding(new Insets(30));
        vbox.setSpacing(10);
        button.setOnMouseClicked(new EventHandler<MouseEvent>() {
            @Override
            public void handle(MouseEvent event) {
                dialogStage.close();
                // The dialog is closed first, then the JVM exits with status 10 only when the
                // setting asks for it; otherwise the program continues.
                if (Settings.stopProgramExecutionOnException){
                    System.exit(10);
                }
            }
        });

        Scene s = new Scene(vbox);
        dialogStage.setScene(s);
        // getWindow() returns the stage only once the scene is attached, which is why the width is
        // set after setScene.
        s.getWindow().setWidth(800);
        try {
            dialogStage.getIcons().add(new Image(DefaultPopups.class.getResource("/visualization/resources/buttons/information.png").toURI().toString()));
        } catch (URISyntaxException e) {
            e.printStackTrace();
        }
        dialogStage.show();
    }


    /**
     * Starts as null; nothing in this class assigns or shows it.
     */
    public static Stage waitingPopup = null;
}
