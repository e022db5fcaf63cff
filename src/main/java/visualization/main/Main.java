/*
 * Starts the JavaFX application. main prints the command-line arguments and the OS name, then
 * launch calls start. start picks the visual bounds of the widest screen and stores them in
 * Settings.screenArea. It then loads the main stage layout from FXML with a MainStageController
 * and fits a new window to those bounds.
 */
package visualization.main;

import java.util.Locale;

import javafx.application.Application;
import javafx.fxml.FXMLLoader;
import javafx.geometry.Rectangle2D;
import javafx.scene.Scene;
import javafx.stage.Screen;
import javafx.stage.Stage;

import settings.Settings;

import visualization.gui.components.MainStageController;

public class Main extends Application{
	
	@Override
	public void start(Stage primaryStage) throws Exception {
		try {
			//set default locale to US.
			Locale.setDefault( new Locale.Builder().setLanguage("en").setRegion("US").build());

			//pick the visual bounds of the widest screen
			Rectangle2D rec = null;
			// The comparison is strict, so when screens tie in width the first one found is kept;
			// for example, widths 1920 and 1920 keep the first.
			for(Screen s : Screen.getScreens()){
				Rectangle2D r = s.getVisualBounds();
				if(rec == null || r.getWidth() > rec.getWidth()){
					rec = r;
				}
			}

			//save screen bounds for later use
			Settings.screenArea = rec;
			MainStageController controller = new MainStageController();

			FXMLLoader fxmlLoader = new FXMLLoader(getClass().getResource("/visualization/gui/components/mainStage.fxml"));
			// The controller must be set before load() so the FXML binds to this instance.
			fxmlLoader.setController(controller);
			Stage stage = new Stage();
			controller.mainStage = stage; //add main stage object to stage controller. 
			stage.setTitle("Carnot software");
			stage.setScene(new Scene(fxmlLoader.load(), 1900, 1000));
			stage.setX(rec.getMinX());
			stage.setY(rec.getMinY());
			stage.setWidth(rec.getWidth());
			stage.setHeight(rec.getHeight());
			stage.show();
			
		}catch(Exception e) {
			e.printStackTrace();
			// Rethrowing after printing passes the failure on to the JavaFX runtime.
			throw e;
		}
	}
	
	public static void main(String[] args) {
		System.out.println("Application started with following commandline arguments: ");
		for(int i=0;i<args.length;i++) System.out.println(args[i]);
		System.out.println("Name of detected operating system: "+System.getProperty("os.name"));
		launch(args);
		}

}
