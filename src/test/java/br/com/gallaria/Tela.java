package br.com.gallaria;

import static org.junit.jupiter.api.Assertions.assertFalse;

import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import javafx.application.Platform;
import javafx.scene.Scene;
import javafx.scene.control.ButtonBase;
import javafx.scene.control.ButtonType;
import javafx.scene.control.ComboBox;
import javafx.scene.control.DialogPane;
import javafx.scene.control.RadioButton;
import javafx.scene.control.TextArea;
import javafx.stage.Stage;
import javafx.stage.Window;

/**
 * The window as Main opens it, driven from the test thread through the JavaFX thread.
 */
class Tela
{
	static
	{
		// Startup runs once per JVM. Implicit exit is off, so closing windows and dialogs never
		// ends the JavaFX thread between tests.
		Platform.startup(() -> {});
		Platform.setImplicitExit(false);
	}
	
	final Scene cena;
	
	Tela() throws Exception
	{
		cena = naFX(() ->
		{
			Stage stage = new Stage();
			new Main().start(stage);
			return stage.getScene();
		});
	}
	
	/**
	 * Runs the task on the JavaFX thread and waits up to 60 s. The task's exceptions arrive
	 * wrapped in an ExecutionException.
	 */
	static <T> T naFX(Callable<T> tarefa) throws Exception
	{
		FutureTask<T> futuro = new FutureTask<>(tarefa);
		Platform.runLater(futuro);
		return futuro.get(60, TimeUnit.SECONDS);
	}
	
	@SuppressWarnings("unchecked")
	<T> T no(String id)
	{
		// The cast is unchecked, so a wrong type fails in the caller. An unknown id gives null.
		return (T) cena.lookup("#" + id);
	}
	
	/** Chooses the route, port and speed; null leaves a combo empty. */
	void configura(String rota, String porta, String velocidade) throws Exception
	{
		naFX(() ->
		{
			((RadioButton) no(rota)).setSelected(true);
			((ComboBox<String>) no("portaSerial")).setValue(porta);
			((ComboBox<String>) no("velocidadePorta")).setValue(velocidade);
			return null;
		});
	}
	
	void escolhe(String combo, int indice) throws Exception
	{
		naFX(() ->
		{
			((ComboBox<String>) no(combo)).getSelectionModel().select(indice);
			return null;
		});
	}
	
	void texto(String texto) throws Exception
	{
		naFX(() ->
		{
			((TextArea) no("textArea")).setText(texto);
			return null;
		});
	}
	
	String texto() throws Exception
	{
		return naFX(() -> ((TextArea) no("textArea")).getText());
	}
	
	/**
	 * Presses the status button and waits until the ten readings are in the text area, checking
	 * that only the JavaFX thread changes it.
	 */
	String status() throws Exception
	{
		AtomicBoolean foraDaFX = new AtomicBoolean();
		naFX(() ->
		{
			((TextArea) no("textArea")).textProperty().addListener((texto, antes, depois) -> foraDaFX.compareAndSet(false, !Platform.isFxApplicationThread()));
			return null;
		});
		clica("buttonStatusImpressora");
		// Waits up to 40 s (400 × 100 ms) for the last line.
		for (int i = 0; i < 400 && !texto().contains("Leitura concluída"); i++)
		{
			Thread.sleep(100);
		}
		assertFalse(foraDaFX.get(), "texto mudado fora da thread do JavaFX");
		return texto();
	}
	
	/** Presses the button; returns when its handler has ended or shows a message. */
	void clica(String id) throws Exception
	{
		// The press is queued, not awaited, because a handler showing a message with showAndWait
		// does not return until the message is closed. The empty task runs inside that nested
		// loop, so clica returns either way.
		Platform.runLater(() -> ((ButtonBase) no(id)).fire());
		naFX(() -> null);
	}
	
	/** The text of the message that is shown, which is then closed; null when none shows. */
	String alerta() throws Exception
	{
		// Polls for up to 5 s (50 × 100 ms).
		for (int i = 0; i < 50; i++)
		{
			String texto = naFX(() ->
			{
				for (Window janela : Window.getWindows())
				{
					// Any window whose root is a DialogPane is taken as the message. Pressing OK
					// closes it so that it cannot block later presses.
					if (janela.getScene().getRoot() instanceof DialogPane)
					{
						DialogPane painel = (DialogPane) janela.getScene().getRoot();
						((ButtonBase) painel.lookupButton(ButtonType.OK)).fire();
						return painel.getContentText();
					}
				}
				return null;
			});
			if (texto != null)
			{
				return texto;
			}
			Thread.sleep(100);
		}
		return null;
	}
}
