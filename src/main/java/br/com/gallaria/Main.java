/*
 * Loads the TelaTeste.fxml layout into a scene, titles the stage and shows it; main hands control
 * to JavaFX, which calls start.
 */
package br.com.gallaria;

import javafx.application.Application;
import javafx.fxml.FXMLLoader;
import javafx.scene.Parent;
import javafx.scene.Scene;
import javafx.stage.Stage;

public class Main extends Application
{
	@Override
	public void start(Stage stage) throws Exception
	{
		// The path starts with a slash, so it is resolved from the classpath root rather than from
		// this package.
		Parent tela = FXMLLoader.load(getClass().getResource("/br/com/gallaria/view/TelaTeste.fxml"));
		stage.setTitle("Teste da impressora");
		stage.setScene(new Scene(tela));
		stage.show();
	}
	
	public static void main(String[] args)
	{
		launch(args);
	}
}
