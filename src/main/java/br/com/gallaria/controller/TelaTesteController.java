/*
 * Drives a JavaFX test screen for a receipt printer. initialize fills the port, speed and barcode
 * option combos. Each button handler checks the port settings, and for text commands the text
 * area, then passes a command code to imprimirComando, usually followed by a cut through
 * acionaGuilhotina. imprimirComando branches on the chosen communication mode. In direct mode it
 * builds ESC/POS byte sequences or reads coupon files and writes them with Serial, opening and
 * closing the port for each send; in DLL mode it calls JNAImpressoras functions between opening
 * and closing the port; with the spooler option it sends nothing. The status reading and the
 * two-printer challenge run on background threads and post text-area updates and error dialogs
 * back to the JavaFX thread through Platform.runLater.
 */
package br.com.gallaria.controller;

import br.com.gallaria.comunicacao.Serial;
import br.com.gallaria.jna.JNAImpressoras;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.net.URL;
import java.nio.ByteBuffer;
import java.util.Properties;
import java.util.ResourceBundle;

import javafx.application.Platform;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.control.Alert;
import javafx.scene.control.Button;
import javafx.scene.control.ComboBox;
import javafx.scene.control.RadioButton;
import javafx.scene.control.TextArea;

public class TelaTesteController implements Initializable 
{
	/**
	 * These three radio buttons pick the path taken by imprimirComando. This one builds raw
	 * ESC/POS bytes and writes them through Serial, comunicacaoDLL calls JNAImpressoras functions,
	 * and comunicacaoSpooler matches neither branch, so nothing is sent.
	 */
	@FXML
	private RadioButton comunicacaoDireta;
	
	@FXML
	private RadioButton comunicacaoDLL;
	
	@FXML
	private RadioButton comunicacaoSpooler;
	
	/**
	 * Filled in initialize from Serial.listPorts. Its value is the port name used by every send in
	 * direct and DLL mode, and verificaConfiguracoes lets no command through in those modes until
	 * one is chosen.
	 */
	@FXML
	private ComboBox<String> portaSerial;
	
	/**
	 * Holds baud rates as text. Each send parses the chosen value with Integer.parseInt, which is
	 * why verificaConfiguracoes rejects a null selection first.
	 */
	@FXML
	private ComboBox<String> velocidadePorta;
	
	// Guias comandos
	@FXML
	private Button buttonNegrito;
	
	@FXML
	private Button buttonDireita;
	
	@FXML
	private Button buttonSublinhado;
	
	@FXML
	private Button buttonExpandido;
	
	@FXML
	private Button buttonCondensado;
	
	@FXML
	private Button buttonPadrao;
	
	@FXML
	private Button buttonSaltaLinha;
	
	@FXML
	private Button buttonCentraliza;
	
	@FXML
	private Button buttonAltura;
	
	@FXML
	private Button buttonAlturaLargura;
	
	@FXML
	private Button buttonGaveta;
	
	@FXML
	private Button buttonGuilhotina;
	
	// Guia códigos de barra
	@FXML
	private ComboBox<String> larguraBarras;
	
	/**
	 * Each item of larguraBarras, posicaoCaracteres and fonteBarras starts with one digit, and
	 * both modes read only that first character, e.g. "2 – Imprime os caracteres abaixo" gives
	 * "2".
	 */
	@FXML
	private ComboBox<String> posicaoCaracteres;
	
	@FXML
	private ComboBox<String> fonteBarras;
	
	@FXML
	private Button configuraCodigoBarras;
	
	@FXML
	private Button imprimeTextoTAG;
	
	@FXML
	private RadioButton textoComprimido;
	
	@FXML
	private RadioButton textoNormal;
	
	@FXML
	private RadioButton desativaItalico;
	
	@FXML
	private RadioButton ativaItalico;
	
	@FXML
	private RadioButton desativaSublinhado;
	
	@FXML
	private RadioButton ativaSublinhado;
	
	@FXML
	private RadioButton desativaExpandido;
	
	@FXML
	private RadioButton ativaExpandido;
	
	@FXML
	private RadioButton desativaEnfatizado;
	
	@FXML
	private RadioButton ativaEnfatizado;
	
	@FXML
	private Button formataTX;
	
	@FXML
	private Button buttonUPCA;
	
	@FXML
	private Button buttonEAN8;
	
	@FXML
	private Button ImprimeCodigoQRCODE;
	
	@FXML
	private Button buttonCODABAR;
	
	@FXML
	private Button buttonCODE39;
	
	@FXML
	private Button GerarQRCodeArquivo;
	
	@FXML
	private Button buttonEAN13;
	
	@FXML
	private Button buttonCODE93;
	
	@FXML
	private Button ImprimeBitmap;
	
	@FXML
	private Button buttonCODE128;
	
	@FXML
	private Button buttonInterleave;
	
	@FXML
	private Button leModelo;
	
	// aba de copdigo 2d
	@FXML
	private Button ImprimeCodigoBarrasPDF417;
	
	// Códigos de barras
	@FXML
	private Button ImprimeCodigoBarrasUPCE;
	
	// SAT
	@FXML
	private Button ImprimirSAT;
	
	@FXML
	private Button ImprimirSAT_Cancelamento;
	
	/**
	 * Source of the text to print: every text command trims it and uses its bytes, and both status
	 * readers write their results back into it.
	 */
	@FXML
	private TextArea textArea;
	
	// outros
	@FXML
	private Button buttonDesafio;
	
	@FXML
	private Button buttonStatusImpressora;
	
	/**
	 * Port name and baud rate text for the second printer. desafio reads them from config.dat and
	 * only enviarComandoSerialSegundaPorta uses them. They are written before the print threads
	 * start, so Thread.start makes them visible to the second thread.
	 */
	private String portaSerialDesafio;
	private String velocidadePortaSerialDesafio;
	
	/**
	 * These codes only select a case in the two switches of imprimirComando; they are never
	 * written to the printer.
	 */
	private static final int COMANDO_GUILHOTINA = 		1;
	private static final int COMANDO_NEGRITO = 			2;
	private static final int COMANDO_ALINHAMENTO_DIREITA = 3;
	private static final int COMANDO_SUBLINHADO = 		4;
	private static final int COMANDO_EXPANDIDO = 		5;
	private static final int COMANDO_CONDENSADO = 		6;
	private static final int COMANDO_FONTE_PADRAO = 	7;
	private static final int COMANDO_SALTA_LINHA = 		8;
	private static final int COMANDO_CENTRALIZA = 		9;
	private static final int COMANDO_ALTURA_DUPLA = 	10;
	private static final int COMANDO_ALTURA_LARGURA_DUPLA = 11;
	private static final int COMANDO_GAVETA = 			12;
	private static final int COMANDO_CONFIGURA_CODIGO_BARRAS = 	13;
	private static final int COMANDO_IMPRIMIR_CODIGO_UPCA = 	14;
	private static final int COMANDO_IMPRIMIR_CODIGO_CODABAR = 	15;
	private static final int COMANDO_IMPRIMIR_CODIGO_EAN13 = 		16;
	private static final int COMANDO_IMPRIMIR_CODIGO_128 = 		17;
	private static final int COMANDO_IMPRIMIR_CODIGO_UPCE = 		18;
	private static final int COMANDO_IMPRIMIR_CODIGO_EAN8 = 		19;
	private static final int COMANDO_IMPRIMIR_CODIGO_39 = 		20;
	private static final int COMANDO_IMPRIMIR_CODIGO_93 = 		21;
	private static final int COMANDO_IMPRIMIR_CODIGO_ITF = 		22;
	private static final int COMANDO_IMPRIMIR_CODIGO_QRCODE = 	23;
	private static final int COMANDO_GERAR_CODIGO_QRCODE = 		24;
	private static final int COMANDO_IMPRIME_TEXTO_TAG = 		25;
	private static final int COMANDO_BUZZER = 					26;
	private static final int COMANDO_IMPRIMIR_SAT = 			27;
	private static final int COMANDO_DESAFIO = 					28;
	private static final int COMANDO_IMPRIMIR_SAT_CANCELAMENTO = 29;
	private static final int COMANDO_STATUS = 					30;
	
	/**
	 * Set in initialize and used only by the DLL branch, where every printing call sits between
	 * CIS_IniciaPorta and CIS_FechaPorta.
	 */
	private JNAImpressoras jnaImpressoras;
	
	/**
	 * Handshake flags for the two print threads; each thread sets its own and polls the other's
	 * every 10 ms, so they are volatile for each write to be seen by the other thread.
	 */
	private volatile boolean comecouPrimeira = false;
	private volatile boolean comecouSegunda = false;
	
	@Override
	public void initialize(URL location, ResourceBundle resources) 
	{
		// obtém a lista de portas seriais disponíveis 
		Serial serial = new Serial();
		// listPorts may return null, so the loop checks for it before reading the length. With no
		// ports the combo stays empty and verificaConfiguracoes blocks direct and DLL commands.
		String portas [] = serial.listPorts();
		for (int i = 0; portas != null && i < portas.length; i++) 
		{
			portaSerial.getItems().add(portas[i]);
		}
		
		// velocidade da porta serial
		velocidadePorta.getItems().add("1200");
		velocidadePorta.getItems().add("2400");
		velocidadePorta.getItems().add("4800");
		velocidadePorta.getItems().add("9600");
		velocidadePorta.getItems().add("14400");
		velocidadePorta.getItems().add("19200");
		velocidadePorta.getItems().add("38400");
		velocidadePorta.getItems().add("57600");
		velocidadePorta.getItems().add("115200");
		
		// Códigos de barras
		larguraBarras.getItems().add("0 – Barras finas");
		larguraBarras.getItems().add("1 – Barras médias");
		larguraBarras.getItems().add("2 – Barras grossas");
		larguraBarras.getItems().add("3 – Barras padrão");
		
		posicaoCaracteres.getItems().add("0 – Não imprime os caracteres");
		posicaoCaracteres.getItems().add("1 – Imprime os caracteres acima");
		posicaoCaracteres.getItems().add("2 – Imprime os caracteres abaixo");
		posicaoCaracteres.getItems().add("3 – Imprime os caracteres acima e abaixo");
		
		fonteBarras.getItems().add("0 – Normal");
		fonteBarras.getItems().add("1 – Condensada");
		
		jnaImpressoras = JNAImpressoras.INSTANCEWINDOWS;
		
		// The challenge button is shown only when both coupon files exist in the working directory
		// at startup. Its visibility is set nowhere else, but desafio checks the files again
		// before printing.
		if ( new File("cupom1.txt").exists() && new File("cupom2.txt").exists())
		{
			buttonDesafio.setVisible(true);
		}
		else
		{
			buttonDesafio.setVisible(false);
		}
	}
	
	/**
	 * Returns true when the text area holds anything other than whitespace. Otherwise it shows an
	 * error and puts focus back on the area.
	 */
	private boolean verificaTexto()
	{
		if ( !textArea.getText().trim().equals(""))
		{
			return true;
		}
		
		mensagemErro("Informe o texto a ser impresso.");
		textArea.requestFocus();
		
		return false;
	}
	
	/**
	 * showAndWait blocks until the user closes the dialog, so a caller on the JavaFX thread
	 * continues only after that; a call from another thread returns at once.
	 */
	private void mensagemErro( String texto )
	{
		// The status and two-printer threads hand the message to the JavaFX thread, the only one
		// that may build and show a dialog.
		if ( !Platform.isFxApplicationThread())
		{
			Platform.runLater(() -> mensagemErro(texto));
			return;
		}
		
		Alert alert = new Alert(Alert.AlertType.ERROR);
		alert.setTitle("Aviso");
		alert.setContentText(texto);
		alert.setHeaderText("");
		alert.showAndWait();
	}
	
	/**
	 * Only direct and DLL mode need a port and baud rate; with the spooler button selected this
	 * always returns true. On a missing value it shows the error and opens that combo's dropdown,
	 * checking the port before the speed.
	 */
	private boolean verificaConfiguracoes()
	{
		if ( comunicacaoDireta.isSelected() || comunicacaoDLL.isSelected())
		{
			if ( portaSerial.getValue() == null)
			{
				mensagemErro("Informe a porta serial.");
				portaSerial.show();
				return false;
			}
			
			if ( velocidadePorta.getValue() == null)
			{
				mensagemErro("Informe a velocidade da porta serial.");
				velocidadePorta.show();
				return false;
			}
		}
		
		return true;
	}
	
	/**
	 * Dispatches one command code by the selected mode. In direct mode most cases only fill
	 * dadosComando and break, and the single enviarComandoSerial call after the switch sends it.
	 * Cases that return (status, challenge, SAT errors, default) do their own sending or none. In
	 * DLL mode each case opens, uses and closes the port itself. With neither mode selected the
	 * method does nothing.
	 */
	private void imprimirComando( int comando )
	{
		byte dadosComando[] = null;
		
		if ( comunicacaoDireta.isSelected())
		{
			switch ( comando )
			{
				case COMANDO_GUILHOTINA:
					// Feed + ESC/POS Cut
					dadosComando = new byte[8];
					dadosComando[0] = 0x0A;
					dadosComando[1] = 0x0A;
					dadosComando[2] = 0x0A;
					dadosComando[3] = 0x0A;
					dadosComando[4] = 0x0A;
					dadosComando[5] = 0x1D;
					dadosComando[6] = 0x56;
					dadosComando[7] = 0x30;
					
					break;
					
				// Text cases put the on-command before the text and the off-command after it, so
				// the style does not stay on for later prints. The buffer size is the header, the
				// text's byte count and the trailer, for example 3 + 5 + 3 = 11 bytes for "teste".
				case COMANDO_NEGRITO:
					dadosComando = new byte[3 + textArea.getText().trim().getBytes().length + 3];
					// ESC E 1 turns emphasis on and the trailer ESC E 0 turns it off. getBytes
					// uses the platform default charset, so an accented letter may count as more
					// than one byte. The size is taken from the same byte array, so the header and
					// trailer still fit.
					dadosComando[0] = 0x1B;		
					dadosComando[1] = 0x45;
					dadosComando[2] = 0x01;
					
					System.arraycopy(textArea.getText().trim().getBytes(), 0, dadosComando, 3, textArea.getText().trim().getBytes().length);
					
					dadosComando[ dadosComando.length - 3] = 0x1B;		
					dadosComando[ dadosComando.length - 2] = 0x45;
					dadosComando[ dadosComando.length - 1] = 0x00;
					
					break;
					
				case COMANDO_ALINHAMENTO_DIREITA:
					// This case has four trailer bytes. A line feed ends the text line while right
					// alignment (ESC a '2') is set, then ESC a '0' goes back to left alignment.
					// For "abc" the array is 3 + 3 + 4 = 10 bytes.
					dadosComando = new byte[3 + textArea.getText().trim().getBytes().length + 4];
					
					dadosComando[0] = 0x1B;
					dadosComando[1] = 0x61;
					dadosComando[2] = 0x32;
					
					System.arraycopy(textArea.getText().trim().getBytes(), 0, dadosComando, 3, textArea.getText().trim().getBytes().length);
					
					dadosComando[dadosComando.length - 4] = 0x0A;
					dadosComando[dadosComando.length - 3] = 0x1B;
					dadosComando[dadosComando.length - 2] = 0x61;
					dadosComando[dadosComando.length - 1] = 0x30;
					break;
				
				case COMANDO_SUBLINHADO:
					// ESC - '2' selects the thicker underline and ESC - '0' turns underlining off
					// after the text.
					dadosComando = new byte[3 + textArea.getText().trim().getBytes().length + 3];
					
					dadosComando[0] = 0x1B;
					dadosComando[1] = 0x2D;
					dadosComando[2] = 0x32;
					
					System.arraycopy(textArea.getText().trim().getBytes(), 0, dadosComando, 3, textArea.getText().trim().getBytes().length);
					
					dadosComando[dadosComando.length - 3] = 0x1B;
					dadosComando[dadosComando.length - 2] = 0x2D;
					dadosComando[dadosComando.length - 1] = 0x30;
					break;
				
				// ESC ! 0x20 selects double width (expanded); ESC ! 0 goes back to normal print.
				case COMANDO_EXPANDIDO:
					dadosComando = new byte[3 + textArea.getText().trim().getBytes().length + 3];
					
					dadosComando[0] = 0x1B;
					dadosComando[1] = 0x21;
					dadosComando[2] = 0x20;
					
					System.arraycopy(textArea.getText().trim().getBytes(), 0, dadosComando, 3, textArea.getText().trim().getBytes().length);
					 
					dadosComando[dadosComando.length - 3] = 0x1B;
					dadosComando[dadosComando.length - 2] = 0x21;
					dadosComando[dadosComando.length - 1] = 0x00;
					break;
				
				case COMANDO_CONDENSADO:
					// ESC M '1' switches to the second, smaller font and ESC M '0' returns to the
					// first font after the text.
					dadosComando = new byte[3 + textArea.getText().trim().getBytes().length + 3];
					
					dadosComando[0] = 0x1B;
					dadosComando[1] = 0x4D;
					dadosComando[2] = 0x31;
					
					System.arraycopy(textArea.getText().trim().getBytes(), 0, dadosComando, 3, textArea.getText().trim().getBytes().length);
					
					dadosComando[dadosComando.length - 3] = 0x1B;
					dadosComando[dadosComando.length - 2] = 0x4D;
					dadosComando[dadosComando.length - 1] = 0x30;
					break;
				
				case COMANDO_FONTE_PADRAO:
					// No trailer here: ESC M '0' selects the first font and the text follows, so
					// the array is 3 plus the text's byte count.
					dadosComando = new byte[3 + textArea.getText().trim().getBytes().length];
					
					dadosComando[0] = 0x1B;
					dadosComando[1] = 0x4D;
					dadosComando[2] = 0x30;
					
					System.arraycopy(textArea.getText().trim().getBytes(), 0, dadosComando, 3, textArea.getText().trim().getBytes().length);
					
					break;
				
				case COMANDO_SALTA_LINHA:
					// A single LF; this command needs no text and its handler adds no cut.
					dadosComando = new byte[1];
					dadosComando[0] = 0x0A;
					break;
				
				case COMANDO_CENTRALIZA:
					// Same layout as right alignment but with ESC a '1' for centring; the LF ends
					// the line before ESC a '0' restores left alignment.
					dadosComando = new byte[3 + textArea.getText().trim().getBytes().length + 4];
					
					dadosComando[0] = 0x1B;
					dadosComando[1] = 0x61;
					dadosComando[2] = 0x31;
					
					System.arraycopy(textArea.getText().trim().getBytes(), 0, dadosComando, 3, textArea.getText().trim().getBytes().length);
					 
					dadosComando[dadosComando.length - 4] = 0x0A;
					dadosComando[dadosComando.length - 3] = 0x1B;
					dadosComando[dadosComando.length - 2] = 0x61;
					dadosComando[dadosComando.length - 1] = 0x30;
					break;
				
				// GS ! 0x01 selects double height. The trailer GS ! 0 goes back to normal size
				// after the line feed has printed the text.
				case COMANDO_ALTURA_DUPLA:
					dadosComando = new byte[3 + textArea.getText().trim().getBytes().length + 4];
					
					dadosComando[0] = 0x1D;
					dadosComando[1] = 0x21;
					dadosComando[2] = 0x01;
					
					System.arraycopy(textArea.getText().trim().getBytes(), 0, dadosComando, 3, textArea.getText().trim().getBytes().length);
					 
					dadosComando[dadosComando.length - 4] = 0x0A;
					dadosComando[dadosComando.length - 3] = 0x1D;
					dadosComando[dadosComando.length - 2] = 0x21;
					dadosComando[dadosComando.length - 1] = 0x00;
					break;
				
				case COMANDO_ALTURA_LARGURA_DUPLA:
					
					// GS ! 0x11 sets double width and double height together; the trailer is the
					// same as in the double-height case.
					dadosComando = new byte[3 + textArea.getText().trim().getBytes().length + 4];
					
					dadosComando[0] = 0x1D;
					dadosComando[1] = 0x21;
					dadosComando[2] = 0x11;
					
					System.arraycopy(textArea.getText().trim().getBytes(), 0, dadosComando, 3, textArea.getText().trim().getBytes().length);
					
					dadosComando[dadosComando.length - 4] = 0x0A;
					dadosComando[dadosComando.length - 3] = 0x1D;
					dadosComando[dadosComando.length - 2] = 0x21;
					dadosComando[dadosComando.length - 1] = 0x00;
					
					break;
				
				case COMANDO_GAVETA:
					// ESC p sends a pulse to the cash drawer: 0x30 picks the connector pin and the
					// last two bytes set the on and off times.
					dadosComando = new byte[5];
					dadosComando[0] = 0x1B;
					dadosComando[1] = 0x70;
					dadosComando[2] = 0x30;
					dadosComando[3] = 0x37;
					dadosComando[4] = 0x79;
					break;
				
				case COMANDO_CONFIGURA_CODIGO_BARRAS:
					// Five GS commands fill 16 bytes: GS h sets bar height to 0x64 (100 dots), GS
					// w the module width, GS H where the readable digits go, GS f their font, and
					// GS L 0 0 a zero left margin. The handler calls verificaConfiguracoesBarras
					// first, because each getValue below is used without a null check.
					dadosComando = new byte[16];
					
					dadosComando[0] = 0x1D;
					dadosComando[1] = 0x68;
					dadosComando[2] = 0x64;
					
					dadosComando[3] = 0x1D;
					dadosComando[4] = 0x77;
					
					// largura das barras
					if ( larguraBarras.getValue().substring(0, 1).equals("0"))
					{
						dadosComando[5] = 0x02;
					}
					else
					if ( larguraBarras.getValue().substring(0, 1).equals("1"))
					{
						dadosComando[5] = 0x04;
					} 
					else
					if (larguraBarras.getValue().substring(0, 1).equals("2"))
					{
						dadosComando[5] = 0x06;
					}
					else
					if ( larguraBarras.getValue().substring(0, 1).equals("3"))
					{
						dadosComando[5] = 0x03;
					}
					
					// posição dos carcteres
					dadosComando[6] = 0x1D;
					dadosComando[7] = 0x48;
					// The position digit is sent as its ASCII code, '0'..'3' as 0x30..0x33, so "2
					// – Imprime os caracteres abaixo" sends 0x32.
					if ( posicaoCaracteres.getValue().substring(0, 1).equals("0"))
					{
						dadosComando[8] = 0x30;
					}
					else
					if ( posicaoCaracteres.getValue().substring(0, 1).equals("1"))
					{
						dadosComando[8] = 0x31;
					}
					else
					if ( posicaoCaracteres.getValue().substring(0, 1).equals("2"))
					{
						dadosComando[8] = 0x32;
					}
					else
					if ( posicaoCaracteres.getValue().substring(0, 1).equals("3"))
					{
						dadosComando[8] = 0x33;
					}
					
					
					// fonte de caracteres barras
					dadosComando[9] = 0x1D;
					dadosComando[10] = 0x66;
					
					// Font digit 0 or 1 is sent as '0' or '1'.
					if ( fonteBarras.getValue().substring(0, 1).equals("0"))
					{
						dadosComando[11] = 0x30;
					}
					else
					if ( fonteBarras.getValue().substring(0, 1).equals("1"))
					{
						dadosComando[11] = 0x31;
					}
					
					// Stand Comando
					dadosComando[12] = 0x1D;
					dadosComando[13] = 0x4C;
					dadosComando[14] = 0x00;
					dadosComando[15] = 0x00; 
					
					break;
				
				case COMANDO_IMPRIMIR_CODIGO_UPCA:
					// GS k with m = 0 is the zero-terminated form. The literal digits
					// 123456789012, not the text area, go to indexes 3–14, and index 15 holds the
					// closing zero: 3 + 12 + 1 = 16 bytes. CODABAR (m = 6) and EAN13 (m = 2) below
					// use the same layout.
					dadosComando = new byte[16];
					
					dadosComando[0] = 0x1D;
					dadosComando[1] = 0x6B;
					dadosComando[2] = 0x00;
					
					System.arraycopy("123456789012".getBytes(), 0, dadosComando, 3, 12);
					dadosComando[dadosComando.length -1] = 0x00;
					
					break;
				
				case COMANDO_IMPRIMIR_CODIGO_CODABAR:
					dadosComando = new byte[16];
					dadosComando[0] = 0x1D;
					dadosComando[1] = 0x6B;
					dadosComando[2] = 0x06;
					
					System.arraycopy("123456789012".getBytes(), 0, dadosComando, 3, 12);
					
					dadosComando[dadosComando.length -1] = 0x00;
					
					break;
				
				case COMANDO_IMPRIMIR_CODIGO_EAN13:
					dadosComando = new byte[16];
					dadosComando[0] = 0x1D;
					dadosComando[1] = 0x6B;
					dadosComando[2] = 0x02;
					
					System.arraycopy("123456789012".getBytes(), 0, dadosComando, 3, 12);
					
					dadosComando[dadosComando.length -1] = 0x00;
					
					break;
				
				case COMANDO_IMPRIMIR_CODIGO_128:
					// GS k 0x49 is the CODE128 form with a length byte. 0x0E = 14 covers the bytes
					// '{' 'B', which select code set B, plus the 12 digits. The command takes 6 +
					// 12 = 18 bytes and the array has one more, zero, at the end.
					dadosComando = new byte[19];
					dadosComando[0] = 0x1D;
					dadosComando[1] = 0x6B;
					dadosComando[2] = 0x49;
					dadosComando[3] = 0x0E;
					dadosComando[4] = 0x7B;
					dadosComando[5] = 0x42;
					
					System.arraycopy("123456789012".getBytes(), 0, dadosComando, 6, 12);
					
					dadosComando[dadosComando.length -1] = 0x00;
					
					break;
				
				case COMANDO_IMPRIMIR_CODIGO_UPCE:
					
					// Length-prefixed GS k forms: 0x42 here, then 0x45 for CODE39, 0x48 for CODE93
					// and 0x46 for ITF below. Each uses n = 0x0C for the 12 digits, so 4 + 12 + 1
					// = 17 bytes with a zero last.
					dadosComando = new byte[17];
					dadosComando[0] = 0x1D;
					dadosComando[1] = 0x6B;
					dadosComando[2] = 0x42;
					dadosComando[3] = 0x0C;
					
					System.arraycopy("123456789012".getBytes(), 0, dadosComando, 4, 12);
					
					dadosComando[dadosComando.length -1] = 0x00;
					break;
					
				case COMANDO_IMPRIMIR_CODIGO_EAN8:
					
					// Only 11 of the 33 bytes are filled: the three command bytes and the 8 digits
					// at indexes 3–10. Index 11 onward stays zero, and the zero-terminated form
					// ends at the first zero.
					dadosComando = new byte[33];
					dadosComando[0] = 0x1D;
					dadosComando[1] = 0x6B;
					dadosComando[2] = 0x03;
					
					System.arraycopy("12345678".getBytes(), 0, dadosComando, 3, 8);
					dadosComando[dadosComando.length -1] = 0x00;
					break;
					
				case COMANDO_IMPRIMIR_CODIGO_39:
					
					// When none of the three barcode combos has a value, default settings go ahead
					// of the barcode in the same write: height 100, width 2, no readable digits,
					// first font, zero margin. That is 16 setup bytes, 4 header bytes, 12 digits
					// and a final zero, 33 in all. If any combo has a value, only the barcode
					// command is sent.
					if ( larguraBarras.getValue() == null && posicaoCaracteres.getValue() == null && fonteBarras.getValue() == null)
					{
						dadosComando = new byte[33];
						dadosComando[0] = 0x1D;
						dadosComando[1] = 0x68;
						dadosComando[2] = 0x64;
						
						dadosComando[3] = 0x1D;
						dadosComando[4] = 0x77;
						dadosComando[5] = 0x02;
						
						dadosComando[6] = 0x1D;
						dadosComando[7] = 0x48;
						dadosComando[8] = 0x30;
						
						dadosComando[9] = 0x1D;
						dadosComando[10] = 0x66;
						dadosComando[11] = 0x30;
						
						dadosComando[12] = 0x1D;
						dadosComando[13] = 0x4C;
						dadosComando[14] = 0x00;
						dadosComando[15] = 0x00;
						
						dadosComando[16] = 0x1D;
						dadosComando[17] = 0x6B;
						dadosComando[18] = 0x45;
						dadosComando[19] = 0x0C; 
						
						System.arraycopy("123456789012".getBytes(), 0, dadosComando, 20, 12);
						dadosComando[dadosComando.length -1] = 0x00;
					}
					else
					{
						dadosComando = new byte[17];
						dadosComando[0] = 0x1D;
						dadosComando[1] = 0x6B;
						dadosComando[2] = 0x45;
						dadosComando[3] = 0x0C;
						
						System.arraycopy("123456789012".getBytes(), 0, dadosComando, 4, 12);
						
						dadosComando[dadosComando.length -1] = 0x00;
					}
					break;
				
				case COMANDO_IMPRIMIR_CODIGO_93:
					
					dadosComando = new byte[17];
					dadosComando[0] = 0x1D;
					dadosComando[1] = 0x6B;
					dadosComando[2] = 0x48;
					dadosComando[3] = 0x0C;
					
					System.arraycopy("123456789012".getBytes(), 0, dadosComando, 4, 12);
					
					dadosComando[dadosComando.length -1] = 0x00;
					break;
				
				case COMANDO_IMPRIMIR_CODIGO_ITF:
					dadosComando = new byte[17];
					dadosComando[0] = 0x1D;
					dadosComando[1] = 0x6B;
					dadosComando[2] = 0x46;
					dadosComando[3] = 0x0C; 
					
					System.arraycopy("123456789012".getBytes(), 0, dadosComando, 4, 12);
					
					dadosComando[dadosComando.length -1] = 0x00;
					break;
				
				case COMANDO_IMPRIMIR_CODIGO_QRCODE:
					
					// PH - quantidade de dados com 3 bytes a mais
					ByteBuffer buffer = ByteBuffer.allocate(2);
					buffer.putShort((short) (textArea.getText().trim().getBytes().length + 3));
					byte plPH[] = buffer.array();
					
					byte dadosQRCode[] = new byte[8+ textArea.getText().trim().getBytes().length];
					dadosQRCode[0] = 0x1D;
					dadosQRCode[1] = 0x28;
					dadosQRCode[2] = 0x6B;
					dadosQRCode[3] = plPH[1];
					dadosQRCode[4] = plPH[0];
					
					// cn '1' addresses the QR code symbol, fn 'P' stores the data that follows,
					// and m is '0'.
					dadosQRCode[5] = '1';
					dadosQRCode[6] = 'P';
					dadosQRCode[7] = '0';
					
					System.arraycopy(textArea.getText().trim().getBytes(), 0, dadosQRCode, 8, textArea.getText().trim().getBytes().length);
					
					// Function 'A' chooses the model (0x32 for model 2), 'C' below sets the module
					// size to 4 dots, 'E' sets error correction with '0' as level L, and 'Q'
					// prints the stored symbol.
					byte selectQRCode[] =
					{
							0x1D,
							0x28,
							0x6B,
							4,
							0,
							'1',
							'A',
							0x32,
							0
					};
					
					byte modQRCode[] = 
					{
							0x1D,
							0x28,
							0x6B,
							3,
							0,
							'1',
							'C',
							0x04
					};
					
					byte errosQRCode[] = 
					{
							0x1D,
							0x28,
							0x6B,
							3,
							0,
							'1',
							'E',
							'0'
					};
					
					byte printQRCode[] = 
					{
							0x1D,
							0x28,
							0x6B,
							3,
							0,
							'1',
							'Q',
							'0'
					};
					
					byte centerPrint[] = new byte[3];
					centerPrint[0] = 0x1B;
					centerPrint[1] = 0x61;
					centerPrint[2] = 0x01;
					
					// The pieces are joined in this order: module size, error correction, model,
					// centring, stored data, print. The print command must come after the data is
					// stored. For "abc": 8 + 8 + 9 + 3 + 11 + 8 = 47 bytes.
					dadosComando = new byte[ dadosQRCode.length + errosQRCode.length + modQRCode.length + selectQRCode.length + centerPrint.length + printQRCode.length];
					System.arraycopy( modQRCode, 0, dadosComando, 0, modQRCode.length);
					System.arraycopy( errosQRCode, 0, dadosComando, modQRCode.length, errosQRCode.length);
					System.arraycopy( selectQRCode, 0, dadosComando, modQRCode.length + errosQRCode.length, selectQRCode.length);
					System.arraycopy( centerPrint, 0, dadosComando, modQRCode.length + errosQRCode.length + selectQRCode.length, centerPrint.length);
					System.arraycopy( dadosQRCode, 0, dadosComando, modQRCode.length + errosQRCode.length + selectQRCode.length + centerPrint.length, dadosQRCode.length);
					System.arraycopy( printQRCode, 0, dadosComando, modQRCode.length + errosQRCode.length + selectQRCode.length + centerPrint.length + dadosQRCode.length, printQRCode.length);
					
					break;
				
				case COMANDO_BUZZER:
					// Four fixed bytes; this command needs no text, and its handler adds no cut.
					dadosComando = new byte[4];
					dadosComando[0] = 0x1B;
					dadosComando[1] = 0x42;
					dadosComando[2] = 0x09;
					dadosComando[3] = 0x05;
					break;
				
				case COMANDO_IMPRIMIR_SAT:
					try
					{
						// Reads the whole of cupom.txt in 512-byte chunks and sends it in one
						// write. When qrcode.txt also exists, it waits, reads that file into
						// dadosComando and breaks, so the shared send after the switch writes it
						// as a second transmission. Without that file it returns after the first
						// send.
						if ( !new File("cupom.txt").exists())
						{
							mensagemErro("Arquivo cupom.txt não foi encontrado");
							return;
						}
						
						ByteArrayOutputStream bao = new ByteArrayOutputStream();
						
						FileInputStream fis = new FileInputStream(new File("cupom.txt"));
						
						byte bufferArquivo[] = new byte[512];
						
						int bytesLidos = 0;
						
						// read returns -1 at end of file, which ends the loop; the > 0 test would
						// also stop on a zero-length read.
						while ( (bytesLidos = fis.read(bufferArquivo)) > 0 )
						{
							bao.write(bufferArquivo, 0, bytesLidos);
						}
						
						dadosComando = bao.toByteArray();
						
						bao.close();
						fis.close();
						
						enviarComandoSerial(dadosComando);
						
						// se o qrcode foi gerado faz a leitura do qrcode
						if (new File("qrcode.txt").exists() == false )
						{
							return;
						}
						
						// This six-second pause between the coupon and the QR file runs on the
						// JavaFX thread, so the window does not respond during it.
						Thread.sleep(6000);
						
						bao = new ByteArrayOutputStream();
						fis = new FileInputStream(new File("qrcode.txt"));
						bufferArquivo = new byte[512];
						bytesLidos = 0;
						
						while ( (bytesLidos = fis.read(bufferArquivo)) > 0 )
						{
							bao.write(bufferArquivo, 0, bytesLidos);
						}
						
						dadosComando = bao.toByteArray();
						
						bao.close();
						fis.close();
					}
					catch(Exception e)
					{
						// Any failure in this case, including an interrupted sleep or an error
						// reading qrcode.txt, reports that cupom.txt was not found and sends
						// nothing more.
						mensagemErro("Arquivo cupom.txt não foi encontrado");
						return;
					}
					
					
					break;
				
				case COMANDO_DESAFIO:
					{
						// Both flags are cleared before either thread starts, so a value left true
						// by an earlier run cannot let a thread skip its wait.
						comecouPrimeira = false;
						comecouSegunda = false;
						
						// inicia thread com cupom1
						Thread threadPrimeiraImp = new Thread()
						{
							// First printer: reads cupom1.txt fully, sets its flag, waits for the
							// second thread's flag, then sends on the port from the combos. If
							// qrcode.txt exists, that file is sent too on the same port.
							public void run()
							{
								try
								{
									ByteArrayOutputStream bao = new ByteArrayOutputStream();
									
									FileInputStream fis = new FileInputStream(new File("cupom1.txt"));
									
									byte bufferArquivo[] = new byte[512];
									
									int bytesLidos = 0;
									
									while ( (bytesLidos = fis.read(bufferArquivo)) > 0 )
									{
										bao.write(bufferArquivo, 0, bytesLidos);
									}
									
									byte dadosComando[] = bao.toByteArray();
									
									bao.close();
									fis.close();
									
									// demarca que a primeira thread começou
									comecouPrimeira = true;
									
									// aguarda a segunda thread começar
									while ( comecouSegunda == false )
									{
										// Polls every 10 ms. Each thread reads its whole file
										// before setting its flag, so the two sends start close
										// together and neither waits on the other's file read.
										Thread.sleep(10);
									}
									
									enviarComandoSerial(dadosComando);
									
									// The QR file goes only to the first printer's port.
									if (new File("qrcode.txt").exists() == false )
									{
										return;
									}
									
									bao = new ByteArrayOutputStream();
									
									fis = new FileInputStream(new File("qrcode.txt"));
									
									bufferArquivo = new byte[512];
									
									bytesLidos = 0;
									
									while ( (bytesLidos = fis.read(bufferArquivo)) > 0 )
									{
										bao.write(bufferArquivo, 0, bytesLidos);
									}
									
									dadosComando = bao.toByteArray();
									
									bao.close();
									fis.close();
									
									enviarComandoSerial( dadosComando);
								}
								catch(Exception ex)
								{
									// Errors in either thread only show a dialog, which
									// mensagemErro hands to the JavaFX thread.
									mensagemErro("Arquivo cupom.txt não foi encontrado");
									return;
								}
							}
						};
						threadPrimeiraImp.start();
						
						// inicia thread com cupom2
						Thread threadSegundaImp = new Thread()
						{
							// Second printer: reads cupom2.txt, sets its flag, waits for the first
							// thread's flag, then writes to the port and speed loaded from
							// config.dat. A speed that is not a number makes parseInt throw inside
							// enviarComandoSerialSegundaPorta; that lands in the catch below and
							// shows the cupom.txt message.
							public void run()
							{
								try
								{
									ByteArrayOutputStream bao = new ByteArrayOutputStream();
									
									FileInputStream fis = new FileInputStream(new File("cupom2.txt"));
									
									byte bufferArquivo[] = new byte[512];
									
									int bytesLidos = 0;
									
									while ( (bytesLidos = fis.read(bufferArquivo)) > 0)
									{
										bao.write(bufferArquivo, 0, bytesLidos);
									}
									
									byte dadosComando[] = bao.toByteArray();
									
									bao.close();
									fis.close();
									
									// demarca para primeira thread que a segunda começou
									comecouSegunda = true;
									
									// aguarda a primeira thread para imprimir
									while ( comecouPrimeira == false )
									{
										Thread.sleep(10);
									}
									
									enviarComandoSerialSegundaPorta( dadosComando);
								}
								catch(Exception ex)
								{
									mensagemErro("Arquivo cupom.txt não foi encontrado");
									return;
								}
							}
						};
						threadSegundaImp.start();
						
						// aguarda a finalização das duas threads
						try
						{
							// join blocks the calling JavaFX thread until both prints end. The
							// window does not respond meanwhile, and error dialogs posted by the
							// threads appear only after this returns.
							threadPrimeiraImp.join();
							threadSegundaImp.join();
						}
						catch(Exception ex )
						{
						}
					}
					
					// Returns instead of breaking so the shared send after the switch does not
					// run; dadosComando is still null here.
					return;
					
				case COMANDO_STATUS:
					{
						// Runs on its own thread because each of the ten readings takes at least a
						// second. The JavaFX thread stays free, and every change to the text area
						// goes through Platform.runLater.
						Thread thread = new Thread()
						{
							public void run()
							{
								// desativa todos os status
								byte dadosComando[] = new byte[5];
								dadosComando[0] = 0x1B;
								dadosComando[1] = 'C';
								dadosComando[2] = 0x01;
								dadosComando[3] = 0x01;
								dadosComando[4] = 0x00;
								
								enviarComandoSerial(dadosComando);
								
								// This first message replaces what was in the area, and each
								// reading is then added after it.
								Platform.runLater(() -> textArea.setText("Leitura de 10 status da impressora e gaveta. Aguarde\n"));
								
								StringBuilder text = new StringBuilder();
								
								dadosComando = new byte[3];
								// verifica status e gaveta
								for ( int i = 0; i < 10; ++i )
								{
									dadosComando[0] = 0x10;
									dadosComando[1] = 0x04;
									dadosComando[2] = 0x01;
									
									// DLE EOT 1 asks for real-time status. enviarLerComandoSerial
									// waits a second, reads for up to 1000 ms and returns only the
									// last byte received. When nothing comes back the reading is
									// shown as 0.
									byte retornoGaveta[] = enviarLerComandoSerial( dadosComando, 1000);
									
									int statusGaveta = 0;
									if ( retornoGaveta != null)
									{
										statusGaveta = retornoGaveta[0];
									}
									
									// The text is rebuilt from the area's current content each
									// time so every reading is added below the earlier ones; the
									// JavaFX thread does it, the only one that may touch the area.
									final int leitura = i + 1;
									// Copied into final locals because the lambda runs later on
									// the JavaFX thread, when i and statusGaveta have moved on.
									final int status = statusGaveta;
									Platform.runLater(() ->
									{
										text.setLength(0);
										text.append(textArea.getText());
										text.append(leitura + "- status gaveta: " + status).append("\n");
										
										textArea.setText(text.toString());
									});
								}
								
								// Posted after the ten readings. runLater runs tasks in the order
								// posted, so text then holds the last rebuilt content and the
								// closing line goes below it.
								Platform.runLater(() ->
								{
									text.append("Leitura concluída\n");
									textArea.setText(text.toString());
								});
							}
						};
						thread.start();
					}
					
					// Returns so nothing is sent after the switch; the thread does its own sends.
					return;
					
					// Reached by the QR file, tag text and SAT cancellation commands, which direct
					// mode does not build; returning keeps the null dadosComando from being sent.
					default:
						mensagemErro("Comando não implementado para comunicação direta.");
						return;
			}
			
			// Single send point for every direct case that breaks.
			enviarComandoSerial(dadosComando);
		}
		else
		if ( comunicacaoDLL.isSelected())
		{
			switch ( comando )
			{
				case COMANDO_GUILHOTINA:
					// Every DLL case follows the same order: set the baud rate, open the port
					// named in the combo, do the work, close. A failed rate or open shows which
					// step failed and skips the rest; the result of the work call itself is not
					// checked.
					if ( jnaImpressoras.CIS_ConfiguraTaxaSerial(Integer.parseInt(velocidadePorta.getValue())) == JNAImpressoras.CIS_SUCESSO)
					{
						if ( jnaImpressoras.CIS_IniciaPorta(portaSerial.getValue() ) == JNAImpressoras.CIS_SUCESSO)
						{
							jnaImpressoras.CIS_ConfigurarGuilhotina(1, 4);
							jnaImpressoras.CIS_AcionaGuilhotina(0);
							jnaImpressoras.CIS_FechaPorta();
						}
						else
						{
							mensagemErro("Não foi possível abrir a porta serial.");
						}
					}
					else
					{
						mensagemErro("Não foi possível configurar a porta serial.");
					}
					break;
					
				case COMANDO_NEGRITO:
					
					if ( jnaImpressoras.CIS_ConfiguraTaxaSerial(Integer.parseInt(velocidadePorta.getValue())) == JNAImpressoras.CIS_SUCESSO)
					{
						if ( jnaImpressoras.CIS_IniciaPorta(portaSerial.getValue() ) == JNAImpressoras.CIS_SUCESSO)
						{
							// The text-style cases wrap the trimmed text in a tag for
							// CIS_ImprimeTextoTag, e.g. "abc" becomes "<b>abc</b>". The bold,
							// right, underline, expanded, condensed and centre tags match those in
							// the sample text set by imprimeTextoTag.
							StringBuilder sb = new StringBuilder();
							sb.append("<b>");
							sb.append(textArea.getText().trim());
							sb.append("</b>");
							
							jnaImpressoras.CIS_ImprimeTextoTag(sb.toString());
							
							jnaImpressoras.CIS_FechaPorta();
						}
						else
						{
							mensagemErro("Não foi possível abrir a porta serial.");
						}
					}
					else
					{
						mensagemErro("Não foi possível configurar a porta serial.");
					}
					
					break;
				
				case COMANDO_ALINHAMENTO_DIREITA:
					if ( jnaImpressoras.CIS_ConfiguraTaxaSerial(Integer.parseInt(velocidadePorta.getValue())) == JNAImpressoras.CIS_SUCESSO)
					{
						if ( jnaImpressoras.CIS_IniciaPorta(portaSerial.getValue() ) == JNAImpressoras.CIS_SUCESSO)
						{
							StringBuilder sb = new StringBuilder();
							sb.append("<ad>"); 
							sb.append(textArea.getText().trim());
							sb.append("</ad>");
							
							jnaImpressoras.CIS_ImprimeTextoTag(sb.toString());
							jnaImpressoras.CIS_FechaPorta();
						}
						else
						{
							mensagemErro("Não foi possível abrir a porta serial.");
						}
					}
					else
					{
						mensagemErro("Não foi possível configurar a porta serial.");
					}
					break;
				
				case COMANDO_SUBLINHADO:
					
					if ( jnaImpressoras.CIS_ConfiguraTaxaSerial(Integer.parseInt(velocidadePorta.getValue())) == JNAImpressoras.CIS_SUCESSO)
					{
						if ( jnaImpressoras.CIS_IniciaPorta(portaSerial.getValue() ) == JNAImpressoras.CIS_SUCESSO)
						{
							StringBuilder sb = new StringBuilder();
							sb.append("<s>");
							sb.append(textArea.getText().trim());
							sb.append("</s>");
							
							jnaImpressoras.CIS_ImprimeTextoTag( sb.toString());
							jnaImpressoras.CIS_FechaPorta();
						}
						else
						{
							mensagemErro("Não foi possível abrir a porta serial.");
						}
					}
					else
					{
						mensagemErro("Não foi possível configurar a porta serial.");
					}
					break;
				
				case COMANDO_EXPANDIDO:
					if ( jnaImpressoras.CIS_ConfiguraTaxaSerial(Integer.parseInt(velocidadePorta.getValue())) == JNAImpressoras.CIS_SUCESSO)
					{
						if ( jnaImpressoras.CIS_IniciaPorta(portaSerial.getValue() ) == JNAImpressoras.CIS_SUCESSO)
						{
							StringBuilder sb = new StringBuilder();
							sb.append("<e>");
							sb.append(textArea.getText().trim());
							sb.append("</e>");
							
							jnaImpressoras.CIS_ImprimeTextoTag(sb.toString());
							jnaImpressoras.CIS_FechaPorta();
						}
						else
						{
							mensagemErro("Não foi possível abrir a porta serial.");
						}
					}
					else
					{
						mensagemErro("Não foi possível configurar a porta serial.");
					}
					break;
				
				case COMANDO_CONDENSADO:
					if ( jnaImpressoras.CIS_ConfiguraTaxaSerial(Integer.parseInt(velocidadePorta.getValue())) == JNAImpressoras.CIS_SUCESSO)
					{
						if ( jnaImpressoras.CIS_IniciaPorta(portaSerial.getValue() ) == JNAImpressoras.CIS_SUCESSO)
						{
							StringBuilder sb = new StringBuilder();
							sb.append("<c>");
							sb.append(textArea.getText().trim());
							sb.append("</c>");
							
							jnaImpressoras.CIS_ImprimeTextoTag( sb.toString());
							jnaImpressoras.CIS_FechaPorta();
						}
						else
						{
							mensagemErro("Não foi possível abrir a porta serial.");
						}
					}
					else
					{
						mensagemErro("Não foi possível configurar a porta serial.");
					}
					break;
				
				case COMANDO_FONTE_PADRAO:
					if ( jnaImpressoras.CIS_ConfiguraTaxaSerial(Integer.parseInt(velocidadePorta.getValue())) == JNAImpressoras.CIS_SUCESSO)
					{
						if ( jnaImpressoras.CIS_IniciaPorta(portaSerial.getValue() ) == JNAImpressoras.CIS_SUCESSO)
						{
							StringBuilder sb = new StringBuilder();
							sb.append("<n>");
							sb.append(textArea.getText().trim());
							sb.append("</n>");
							
							jnaImpressoras.CIS_ImprimeTextoTag( sb.toString());
							
							
							jnaImpressoras.CIS_FechaPorta();
						}
						else
						{
							mensagemErro("Não foi possível abrir a porta serial.");
						}
					}
					else
					{
						mensagemErro("Não foi possível configurar a porta serial.");
					}
					break;
				
				case COMANDO_SALTA_LINHA:
					if ( jnaImpressoras.CIS_ConfiguraTaxaSerial(Integer.parseInt(velocidadePorta.getValue())) == JNAImpressoras.CIS_SUCESSO)
					{
						if ( jnaImpressoras.CIS_IniciaPorta(portaSerial.getValue() ) == JNAImpressoras.CIS_SUCESSO)
						{
							// Sends one LF and its length, 1.
							jnaImpressoras.CIS_ComandoTX("\n", 1);
							jnaImpressoras.CIS_FechaPorta();
						}
						else
						{
							mensagemErro("Não foi possível abrir a porta serial.");
						}
					}
					else
					{
						mensagemErro("Não foi possível configurar a porta serial.");
					}
					break;
				
				case COMANDO_CENTRALIZA:
					if ( jnaImpressoras.CIS_ConfiguraTaxaSerial(Integer.parseInt(velocidadePorta.getValue())) == JNAImpressoras.CIS_SUCESSO)
					{
						if ( jnaImpressoras.CIS_IniciaPorta(portaSerial.getValue() ) == JNAImpressoras.CIS_SUCESSO)
						{
							StringBuilder sb = new StringBuilder();
							sb.append("<ce>");
							sb.append(textArea.getText().trim());
							sb.append("</ce>");
							
							jnaImpressoras.CIS_ImprimeTextoTag(sb.toString());
							jnaImpressoras.CIS_FechaPorta();
						}
						else
						{
							mensagemErro("Não foi possível abrir a porta serial.");
						}
					}
					else
					{
						mensagemErro("Não foi possível configurar a porta serial.");
					}
					break;
				
				case COMANDO_ALTURA_DUPLA:
					if ( jnaImpressoras.CIS_ConfiguraTaxaSerial(Integer.parseInt(velocidadePorta.getValue())) == JNAImpressoras.CIS_SUCESSO)
					{
						if ( jnaImpressoras.CIS_IniciaPorta(portaSerial.getValue() ) == JNAImpressoras.CIS_SUCESSO)
						{
							StringBuilder sb = new StringBuilder();
							sb.append("<da>");
							sb.append(textArea.getText().trim());
							sb.append("</da>");
							
							jnaImpressoras.CIS_ImprimeTextoTag(sb.toString());
							jnaImpressoras.CIS_FechaPorta();
						}
						else
						{
							mensagemErro("Não foi possível abrir a porta serial.");
						}
					}
					else
					{
						mensagemErro("Não foi possível configurar a porta serial.");
					}
					break;
				
				case COMANDO_ALTURA_LARGURA_DUPLA:
					if ( jnaImpressoras.CIS_ConfiguraTaxaSerial(Integer.parseInt(velocidadePorta.getValue())) == JNAImpressoras.CIS_SUCESSO)
					{
						if ( jnaImpressoras.CIS_IniciaPorta(portaSerial.getValue() ) == JNAImpressoras.CIS_SUCESSO)
						{
							StringBuilder sb = new StringBuilder();
							sb.append("<xl>");
							sb.append(textArea.getText().trim());
							sb.append("</xl>");
							
							
							jnaImpressoras.CIS_ImprimeTextoTag(sb.toString() );
							jnaImpressoras.CIS_FechaPorta();
						}
						else
						{
							mensagemErro("Não foi possível abrir a porta serial.");
						}
					}
					else
					{
						mensagemErro("Não foi possível configurar a porta serial.");
					}
					break;
				
				case COMANDO_GAVETA:
					if ( jnaImpressoras.CIS_ConfiguraTaxaSerial(Integer.parseInt(velocidadePorta.getValue())) == JNAImpressoras.CIS_SUCESSO)
					{
						if ( jnaImpressoras.CIS_IniciaPorta(portaSerial.getValue() ) == JNAImpressoras.CIS_SUCESSO)
						{
							jnaImpressoras.CIS_AcionaGaveta();
							jnaImpressoras.CIS_FechaPorta();
						}
						else
						{
							mensagemErro("Não foi possível abrir a porta serial.");
						}
					}
					else
					{
						mensagemErro("Não foi possível configurar a porta serial.");
					}
					break;
				
				case COMANDO_CONFIGURA_CODIGO_BARRAS:
					if ( jnaImpressoras.CIS_ConfiguraTaxaSerial(Integer.parseInt(velocidadePorta.getValue())) == JNAImpressoras.CIS_SUCESSO)
					{
						if ( jnaImpressoras.CIS_IniciaPorta(portaSerial.getValue() ) == JNAImpressoras.CIS_SUCESSO)
						{
							// The leading digit of each combo is passed as an int, so "2 – Barras
							// grossas" gives 2; unlike direct mode, the width digit is not mapped
							// to another value. As there, verificaConfiguracoesBarras must run
							// first, or substring is called on a null value.
							jnaImpressoras.CIS_ConfiguraCodigoBarras(100, Integer.parseInt(larguraBarras.getValue().substring(0, 1)), Integer.parseInt(posicaoCaracteres.getValue().substring(0, 1)), Integer.parseInt(fonteBarras.getValue().substring(0, 1)), 0);
							jnaImpressoras.CIS_FechaPorta();
						}
						else
						{
							mensagemErro("Não foi possível abrir a porta serial.");
						}
					}
					else
					{
						mensagemErro("Não foi possível configurar a porta serial.");
					}
					break;
				
				case COMANDO_IMPRIMIR_CODIGO_UPCA:
					if ( jnaImpressoras.CIS_ConfiguraTaxaSerial(Integer.parseInt(velocidadePorta.getValue())) == JNAImpressoras.CIS_SUCESSO)
					{
						if ( jnaImpressoras.CIS_IniciaPorta(portaSerial.getValue() ) == JNAImpressoras.CIS_SUCESSO)
						{
							jnaImpressoras.CIS_ImprimeCodigoBarrasUPCA("123456789012");
							jnaImpressoras.CIS_FechaPorta();
						}
						else
						{
							mensagemErro("Não foi possível abrir a porta serial.");
						}
					}
					else
					{
						mensagemErro("Não foi possível configurar a porta serial.");
					}
					break;
				
				case COMANDO_IMPRIMIR_CODIGO_CODABAR:
					if ( jnaImpressoras.CIS_ConfiguraTaxaSerial(Integer.parseInt(velocidadePorta.getValue())) == JNAImpressoras.CIS_SUCESSO)
					{
						if ( jnaImpressoras.CIS_IniciaPorta(portaSerial.getValue() ) == JNAImpressoras.CIS_SUCESSO)
						{
							jnaImpressoras.CIS_ImprimeCodigoBarrasCODABAR("123456789012");
							jnaImpressoras.CIS_FechaPorta();
						}
						else
						{
							mensagemErro("Não foi possível abrir a porta serial.");
						}
					}
					else
					{
						mensagemErro("Não foi possível configurar a porta serial.");
					}
					break;
				
				case COMANDO_IMPRIMIR_CODIGO_EAN13:
					if ( jnaImpressoras.CIS_ConfiguraTaxaSerial(Integer.parseInt(velocidadePorta.getValue())) == JNAImpressoras.CIS_SUCESSO)
					{
						if ( jnaImpressoras.CIS_IniciaPorta(portaSerial.getValue() ) == JNAImpressoras.CIS_SUCESSO)
						{
							jnaImpressoras.CIS_ImprimeCodigoBarrasEAN13("123456789012");
							jnaImpressoras.CIS_FechaPorta();
						}
						else
						{
							mensagemErro("Não foi possível abrir a porta serial.");
						}
					}
					else
					{
						mensagemErro("Não foi possível configurar a porta serial.");
					}
					break;
				
				case COMANDO_IMPRIMIR_CODIGO_128:
					if ( jnaImpressoras.CIS_ConfiguraTaxaSerial(Integer.parseInt(velocidadePorta.getValue())) == JNAImpressoras.CIS_SUCESSO)
					{
						if ( jnaImpressoras.CIS_IniciaPorta(portaSerial.getValue() ) == JNAImpressoras.CIS_SUCESSO)
						{
							jnaImpressoras.CIS_ImprimeCodigoBarrasCODE128("123456789012");
							jnaImpressoras.CIS_FechaPorta();
						}
						else
						{
							mensagemErro("Não foi possível abrir a porta serial.");
						}
					}
					else
					{
						mensagemErro("Não foi possível configurar a porta serial.");
					}
					break;
				
				case COMANDO_IMPRIMIR_CODIGO_UPCE:
					if ( jnaImpressoras.CIS_ConfiguraTaxaSerial(Integer.parseInt(velocidadePorta.getValue())) == JNAImpressoras.CIS_SUCESSO)
					{
						if ( jnaImpressoras.CIS_IniciaPorta(portaSerial.getValue() ) == JNAImpressoras.CIS_SUCESSO)
						{
							
							jnaImpressoras.CIS_ImprimeCodigoBarrasUPCE("123456789012");
							jnaImpressoras.CIS_FechaPorta();
						}
						else
						{
							mensagemErro("Não foi possível abrir a porta serial.");
						}
					}
					else
					{
						mensagemErro("Não foi possível configurar a porta serial.");
					}
					break;
				
				case COMANDO_IMPRIMIR_CODIGO_EAN8:
					if ( jnaImpressoras.CIS_ConfiguraTaxaSerial(Integer.parseInt(velocidadePorta.getValue())) == JNAImpressoras.CIS_SUCESSO)
					{
						if ( jnaImpressoras.CIS_IniciaPorta(portaSerial.getValue() ) == JNAImpressoras.CIS_SUCESSO)
						{
							jnaImpressoras.CIS_ImprimeCodigoBarrasEAN8("12345678");
							jnaImpressoras.CIS_FechaPorta();
						}
						else
						{
							mensagemErro("Não foi possível abrir a porta serial.");
						}
					}
					else
					{
						mensagemErro("Não foi possível configurar a porta serial.");
					}
					break;
				
				case COMANDO_IMPRIMIR_CODIGO_39:
					if ( jnaImpressoras.CIS_ConfiguraTaxaSerial(Integer.parseInt(velocidadePorta.getValue())) == JNAImpressoras.CIS_SUCESSO)
					{
						if ( jnaImpressoras.CIS_IniciaPorta(portaSerial.getValue() ) == JNAImpressoras.CIS_SUCESSO)
						{
							jnaImpressoras.CIS_ImprimeCodigoBarrasCODE39("123456789012");
							jnaImpressoras.CIS_FechaPorta();
						}
						else
						{
							mensagemErro("Não foi possível abrir a porta serial.");
						}
					}
					else
					{
						mensagemErro("Não foi possível configurar a porta serial.");
					}
					break;
				
				case COMANDO_IMPRIMIR_CODIGO_93:
					if ( jnaImpressoras.CIS_ConfiguraTaxaSerial(Integer.parseInt(velocidadePorta.getValue())) == JNAImpressoras.CIS_SUCESSO)
					{
						if ( jnaImpressoras.CIS_IniciaPorta(portaSerial.getValue() ) == JNAImpressoras.CIS_SUCESSO)
						{
							jnaImpressoras.CIS_ImprimeCodigoBarrasCODE93("123456789012");
							jnaImpressoras.CIS_FechaPorta();
						}
						else
						{
							mensagemErro("Não foi possível abrir a porta serial.");
						}
					}
					else
					{
						mensagemErro("Não foi possível configurar a porta serial.");
					}
					break;
				
				case COMANDO_IMPRIMIR_CODIGO_ITF:
					if ( jnaImpressoras.CIS_ConfiguraTaxaSerial(Integer.parseInt(velocidadePorta.getValue())) == JNAImpressoras.CIS_SUCESSO)
					{
						if ( jnaImpressoras.CIS_IniciaPorta(portaSerial.getValue() ) == JNAImpressoras.CIS_SUCESSO)
						{
							jnaImpressoras.CIS_ImprimeCodigoBarrasITF("123456789012");
							jnaImpressoras.CIS_FechaPorta();
						}
						else
						{
							mensagemErro("Não foi possível abrir a porta serial.");
						}
					}
					else
					{
						mensagemErro("Não foi possível configurar a porta serial.");
					}
					break;
				
				case COMANDO_IMPRIMIR_CODIGO_QRCODE:
					if ( jnaImpressoras.CIS_ConfiguraTaxaSerial(Integer.parseInt(velocidadePorta.getValue())) == JNAImpressoras.CIS_SUCESSO)
					{
						if ( jnaImpressoras.CIS_IniciaPorta(portaSerial.getValue() ) == JNAImpressoras.CIS_SUCESSO)
						{
							jnaImpressoras.CIS_ImprimeCodigoBarrasQRCODE(1, 4, 0, 10, 1, textArea.getText().trim());
							jnaImpressoras.CIS_FechaPorta();
						}
						else
						{
							mensagemErro("Não foi possível abrir a porta serial.");
						}
					}
					else
					{
						mensagemErro("Não foi possível configurar a porta serial.");
					}
					break;
				
				case COMANDO_GERAR_CODIGO_QRCODE:
					if ( jnaImpressoras.CIS_ConfiguraTaxaSerial(Integer.parseInt(velocidadePorta.getValue())) == JNAImpressoras.CIS_SUCESSO)
					{
						if ( jnaImpressoras.CIS_IniciaPorta(portaSerial.getValue() ) == JNAImpressoras.CIS_SUCESSO)
						{
							// Writes the QR image to qrcode.bmp in the working directory; nothing
							// is printed and the handler adds no cut.
							jnaImpressoras.CIS_GerarQRCodeArquivo(textArea.getText().trim(), "./qrcode.bmp");
							jnaImpressoras.CIS_FechaPorta();
						}
						else
						{
							mensagemErro("Não foi possível abrir a porta serial.");
						}
					}
					else
					{
						mensagemErro("Não foi possível configurar a porta serial.");
					}
					break;
				
				case COMANDO_IMPRIME_TEXTO_TAG:
					if ( jnaImpressoras.CIS_ConfiguraTaxaSerial(Integer.parseInt(velocidadePorta.getValue())) == JNAImpressoras.CIS_SUCESSO)
					{
						if ( jnaImpressoras.CIS_IniciaPorta(portaSerial.getValue() ) == JNAImpressoras.CIS_SUCESSO)
						{
							// The text goes through as typed, tags included, so the user sets all
							// formatting.
							jnaImpressoras.CIS_ImprimeTextoTag(textArea.getText().trim());
							jnaImpressoras.CIS_FechaPorta();
						}
						else
						{
							mensagemErro("Não foi possível abrir a porta serial.");
						}
					}
					else
					{
						mensagemErro("Não foi possível configurar a porta serial.");
					}
					break;
				
				case COMANDO_IMPRIMIR_SAT:
					if ( jnaImpressoras.CIS_ConfiguraTaxaSerial(Integer.parseInt(velocidadePorta.getValue())) == JNAImpressoras.CIS_SUCESSO)
					{
						if ( jnaImpressoras.CIS_IniciaPorta(portaSerial.getValue() ) == JNAImpressoras.CIS_SUCESSO)
						{
							// The XML path is relative to the working directory.
							jnaImpressoras.CIS_ImprimeSAT("./35160911111111111111591234567890010908904680-cfe-env.xml", "C");
							jnaImpressoras.CIS_FechaPorta();
						}
						else
						{
							mensagemErro("Não foi possível abrir a porta serial.");
						}
					}
					else
					{
						mensagemErro("Não foi possível configurar a porta serial.");
					}
					break;
				
				case COMANDO_IMPRIMIR_SAT_CANCELAMENTO:
					if ( jnaImpressoras.CIS_ConfiguraTaxaSerial(Integer.parseInt(velocidadePorta.getValue())) == JNAImpressoras.CIS_SUCESSO)
					{
						if ( jnaImpressoras.CIS_IniciaPorta(portaSerial.getValue() ) == JNAImpressoras.CIS_SUCESSO)
						{
							jnaImpressoras.CIS_ImprimeSAT_Cancelamento("./35160914200166000166599000051280000728177893-canc.xml", "E6vPF407hJvOf3xSv8/dgE2o1arcosFMH9DOHzD3iadsFzUaDrQ2gbJFpZZdzj+omJIAjWKzrSk/Vr6bmhJlQ7PBBrbCP5Mx8KW2D0fHNsPRxBZr/jXLP5NB4ApDH4dZl2l3BAGTN6IZCV3wFfgROeoGVTkz9I82Op9ouHVHXeZoITGVF+wd/Cl7cUVm/N2b1+BosOEr0zkQIjhvtM41Tm0Z5LV+Yy9ZO9/TOJmQBOJ7T5XV2dw1EeTfsSofxom9J7yRfL86SvbZd7vMklxMi5Tmrjomvro21+pBwAzFJNKEYYGcIzIU6oAsZgzoSIfKwTEw0VZvh8slSNojXKdvJA==", "N");
							jnaImpressoras.CIS_FechaPorta();
						}
						else
						{
							mensagemErro("Não foi possível abrir a porta serial.");
						}
					}
					else
					{
						mensagemErro("Não foi possível configurar a porta serial.");
					}
					break;
				
				case COMANDO_STATUS:
				{
					// Threading as in the direct status reader. Here the port stays open for all
					// ten readings, each reading asks the library for both printer and drawer
					// status, and the one-second pause is explicit. The port closes only after the
					// loop.
					Thread thread = new Thread()
					{
						public void run()
						{
							Platform.runLater(() -> textArea.setText("Leitura de 10 status da impressora e gaveta. Aguarde\n"));
							StringBuilder text = new StringBuilder();
							
							if ( jnaImpressoras.CIS_ConfiguraTaxaSerial(Integer.parseInt(velocidadePorta.getValue())) == JNAImpressoras.CIS_SUCESSO)
							{
								if ( jnaImpressoras.CIS_IniciaPorta(portaSerial.getValue() ) == JNAImpressoras.CIS_SUCESSO)
								{
									jnaImpressoras.CIS_ModoGaveta(1);
									
									for ( int i = 0; i < 10; ++i )
									{
										// Both values are read before the lambda is posted, so
										// each line shows the values from that round.
										int statusImpressora = jnaImpressoras.CIS_Le_Status();
										int statusGaveta = jnaImpressoras.CIS_Le_Status_Gaveta();
										final int leitura = i + 1;
										Platform.runLater(() ->
										{
											text.setLength(0);
											text.append(textArea.getText());
											text.append(leitura + "- status impressora: " + statusImpressora).append("\n");
											text.append(leitura + "- status gaveta: " + statusGaveta).append("\n");
											
											textArea.setText(text.toString());
										});
										
										try
										{
											// Pauses a second between readings; an interrupt only
											// cuts the pause short.
											Thread.sleep(1000);
										}
										catch(Exception ex){}
									}
									
									Platform.runLater(() ->
									{
										text.append("Leitura concluída\n");
										
										textArea.setText(text.toString());
									});
									
									jnaImpressoras.CIS_FechaPorta();
								}
								else
								{
									mensagemErro("Não foi possível abrir a porta serial.");
								}
							}
							else
							{
								mensagemErro("Não foi possível configurar a porta serial.");
							}
						}
					};
					thread.start();
				}
					
					// Returns at once; the thread does the work.
					return;
				
				// Reached by the buzzer and challenge commands, which have no DLL case.
				default:
					mensagemErro("Comando não implementado para dll.");
					break;
			}
			
		}
	}
	
	/**
	 * Opens the port, writes the request, sleeps one second to give the printer time to answer,
	 * reads for up to timeout milliseconds and closes. Returns a one-element array holding the
	 * last byte read, e.g. a reply {0x12, 0x14} gives {0x14}, or null when the port will not open
	 * or read returns null. A failed write still goes on to the read.
	 */
	private byte [] enviarLerComandoSerial( byte dadosComando[], int timeout )
	{
		byte dados[] = null;
		byte retornoStatus[] = null;
		
		Serial serial = new Serial();
		if ( serial.open(portaSerial.getValue(), Integer.parseInt(velocidadePorta.getValue())) == false)
		{
			mensagemErro("Não foi possível abrir a porta serial.");
			return dados;
		}
		
		if ( serial.write(dadosComando, 2000) == false)
		{
			mensagemErro("Não foi possível escrever na porta serial.");
		}
		
		try
		{
			Thread.sleep(1000);
		}catch(Exception ex){}
		
		dados = serial.read(timeout);
		serial.close();
		
		if ( dados != null)
		{
			retornoStatus = new byte[1];
			retornoStatus[0] = dados[ dados.length - 1];
		}
		
		return retornoStatus;
	}
	
	/**
	 * Opens, writes and closes the port for every call, so two sends never share one open port. A
	 * write that fails shows a message, but the port is still closed.
	 */
	@SuppressWarnings("deprecation")
	private void enviarComandoSerial( byte dadosComando[] )
	{
		Serial serial = new Serial();
		// parseInt depends on verificaConfiguracoes having ensured that a speed is chosen.
		if ( serial.open(portaSerial.getValue(), Integer.parseInt(velocidadePorta.getValue())) == false)
		{
			mensagemErro("Não foi possível abrir a porta serial.");
			return;
		}
		
		if ( serial.write(dadosComando, 2000) == false)
		{
			mensagemErro("Não foi possível escrever na porta serial.");
		}
		
		serial.close();
	}

	@SuppressWarnings("deprecation")
	private void enviarComandoSerialSegundaPorta( byte dadosComando[] )
	{
		// Same open, write and close order as enviarComandoSerial, but on the port and speed from
		// config.dat, so it works only after desafio has loaded them.
		Serial serial = new Serial();
		if ( serial.open(portaSerialDesafio, Integer.parseInt(velocidadePortaSerialDesafio)) == false)
		{
			mensagemErro("Não foi possível abrir a porta serial.");
			return;
		}
		
		if ( serial.write(dadosComando, 2000) == false)
		{
			mensagemErro("Não foi possível escrever na porta serial.");
		}
		
		serial.close();
	}
	
	
	@FXML
	private void saida()
	{
		Platform.exit();
	}
	
	/**
	 * Text handlers share one order: port settings, then non-blank text, then the styled print,
	 * then a cut through acionaGuilhotina. That call checks the settings again and sends its own
	 * command, so in DLL mode the port is opened twice.
	 */
	@FXML
	private void imprimirNegrito()
	{
		if ( verificaConfiguracoes() == false)
		{
			return;
		}
		
		if ( verificaTexto() == false)
		{
			return;
		}
	
		imprimirComando( COMANDO_NEGRITO);
		acionaGuilhotina();
		
	}

	@FXML
	private void alinhamentoDireita()
	{
		if ( verificaConfiguracoes() == false)
		{
			return;
		}
		
		if ( verificaTexto() == false)
		{
			return;
		}
	
		imprimirComando( COMANDO_ALINHAMENTO_DIREITA);
		acionaGuilhotina();
	}

	@FXML
	private void sublinhado()
	{
		if ( verificaConfiguracoes() == false)
		{
			return;
		}
		
		if ( verificaTexto() == false)
		{
			return;
		}
	
		imprimirComando( COMANDO_SUBLINHADO);
		acionaGuilhotina();
	}

	@FXML
	private void expandido()
	{
		if ( verificaConfiguracoes() == false)
		{
			return;
		}
		
		if ( verificaTexto() == false)
		{
			return;
		}
	
		imprimirComando( COMANDO_EXPANDIDO);
		acionaGuilhotina();
	}

	@FXML
	private void condensado()
	{
		if ( verificaConfiguracoes() == false)
		{
			return;
		}
		
		if ( verificaTexto() == false)
		{
			return;
		}
	
		imprimirComando( COMANDO_CONDENSADO);
		acionaGuilhotina();
	}

	@FXML
	private void fontePadrao()
	{
		if ( verificaConfiguracoes() == false)
		{
			return;
		}
		
		if ( verificaTexto() == false)
		{
			return;
		}
	
		imprimirComando( COMANDO_FONTE_PADRAO);
		acionaGuilhotina();
	}

	@FXML
	private void saltaLinha()
	{
		if ( verificaConfiguracoes() == false)
		{
			return;
		}
		
		imprimirComando( COMANDO_SALTA_LINHA);
	}

	@FXML
	private void centralizaTexto()
	{
		if ( verificaConfiguracoes() == false)
		{
			return;
		}
		
		if ( verificaTexto() == false)
		{
			return;
		}
	
		imprimirComando( COMANDO_CENTRALIZA);
		acionaGuilhotina();
	}

	@FXML
	private void alturaDupla()
	{
		if ( verificaConfiguracoes() == false)
		{
			return;
		}
		
		if ( verificaTexto() == false)
		{
			return;
		}
	
		imprimirComando( COMANDO_ALTURA_DUPLA);
		acionaGuilhotina();
	}

	@FXML
	private void alturaLarguraDupla()
	{
		if ( verificaConfiguracoes() == false)
		{
			return;
		}
		
		if ( verificaTexto() == false)
		{
			return;
		}
	
		imprimirComando( COMANDO_ALTURA_LARGURA_DUPLA);
		acionaGuilhotina();
	}

	@FXML
	private void acionaGaveta()
	{
		if ( verificaConfiguracoes() == false)
		{
			return;
		}
		
		imprimirComando( COMANDO_GAVETA);
	}

	@FXML
	private void acionaGuilhotina()
	{
		if ( verificaConfiguracoes() == false)
		{
			return;
		}
		
		imprimirComando( COMANDO_GUILHOTINA);
	}

	/**
	 * Checks width, position and font in that order and opens the first empty combo. Only
	 * configuraCodigoBarras calls it, so the barcode print handlers run even with empty combos.
	 */
	private boolean verificaConfiguracoesBarras()
	{
		if ( larguraBarras.getValue() == null)
		{
			mensagemErro("Informe a largura do código de barras.");
			larguraBarras.show();
			return false;
		}
		
		if ( posicaoCaracteres.getValue() == null)
		{
			mensagemErro("Informe a posição do código de barras.");
			posicaoCaracteres.show();
			return false;
		}
		
		if ( fonteBarras.getValue() == null)
		{
			mensagemErro("Informe a fonte do código de barras.");
			fonteBarras.show();
			return false;
		}
		
		return true;
	}
	
	@FXML
	private void configuraCodigoBarras()
	{
		if ( verificaConfiguracoes() == false)
		{
			return;
		}
		
		if ( verificaConfiguracoesBarras() == false)
		{
			return;
		}
	
		imprimirComando( COMANDO_CONFIGURA_CODIGO_BARRAS);
	}

	@FXML
	private void imprimirCodigoUPCA()
	{
		if ( verificaConfiguracoes() == false)
		{
			return;
		}
		
		imprimirComando( COMANDO_IMPRIMIR_CODIGO_UPCA);
		acionaGuilhotina();
	}

	@FXML
	private void imprimirCodigoCODABAR()
	{
		if ( verificaConfiguracoes() == false)
		{
			return;
		}
		
		imprimirComando( COMANDO_IMPRIMIR_CODIGO_CODABAR);
		acionaGuilhotina();
	}

	@FXML
	private void imprimirCodigoEAN13()
	{
		if ( verificaConfiguracoes() == false)
		{
			return;
		}
	
		imprimirComando( COMANDO_IMPRIMIR_CODIGO_EAN13);
		acionaGuilhotina();
	}

	@FXML
	private void imprimirCodigo128()
	{
		if ( verificaConfiguracoes() == false)
		{
			return;
		}
		
		imprimirComando( COMANDO_IMPRIMIR_CODIGO_128);
		acionaGuilhotina();
	}

	@FXML
	private void imprimirCodigoUPCE()
	{
		if ( verificaConfiguracoes() == false)
		{
			return;
		}
		
		imprimirComando( COMANDO_IMPRIMIR_CODIGO_UPCE);
		acionaGuilhotina();
	}

	@FXML
	private void imprimirCodigoEAN8()
	{
		if ( verificaConfiguracoes() == false)
		{
			return;
		}
		
		imprimirComando( COMANDO_IMPRIMIR_CODIGO_EAN8);
		acionaGuilhotina();
	}

	@FXML
	private void imprimirCodigo39()
	{
		if ( verificaConfiguracoes() == false)
		{
			return;
		}
		
		imprimirComando( COMANDO_IMPRIMIR_CODIGO_39);
		acionaGuilhotina();
	}

	@FXML
	private void imprimirCodigo93()
	{
		if ( verificaConfiguracoes() == false)
		{
			return;
		}
		
		imprimirComando( COMANDO_IMPRIMIR_CODIGO_93);
		acionaGuilhotina();
	}

	@FXML
	private void imprimirCodigoITF()
	{
		if ( verificaConfiguracoes() == false)
		{
			return;
		}
		
		imprimirComando( COMANDO_IMPRIMIR_CODIGO_ITF);
		acionaGuilhotina();
	}

	@FXML
	private void imprimirCodigoQRCODE()
	{
		if ( verificaConfiguracoes() == false)
		{
			return;
		}
		
		if ( verificaTexto() == false)
		{
			return;
		}
	
		imprimirComando( COMANDO_IMPRIMIR_CODIGO_QRCODE);
		acionaGuilhotina();
	}

	@FXML
	private void gerarQRCode()
	{
		if ( verificaConfiguracoes() == false)
		{
			return;
		}
		
		if ( verificaTexto() == false)
		{
			return;
		}
	
		imprimirComando( COMANDO_GERAR_CODIGO_QRCODE);
	}

	@FXML
	private void imprimeTextoTag()
	{
		if ( textArea.getText().trim().length() == 0)
		{
			textArea.setText("<b>Teste negrito</b>\n<ad>Alinhamento a direita</ad>\n<s>Sublinhado</s>\n<e>Expandido</e>\n<c>Condensado</c>\n<ce>Centralizado</ce>\n<upc-a>123456789012</upc-a>\n<ean13>123456789012</ean13>\n<ean8>12345678</ean8>\n<code39>123456789012</code39>\n<code93>123456789012</code93>\n<codabar>123456789012</codabar>\n<i2of5>123456789012</i2of5>\n<code128>123456789012</code128>");
		}
		
		if ( verificaConfiguracoes() == false)
		{
			return;
		}
		
		imprimirComando( COMANDO_IMPRIME_TEXTO_TAG);
		acionaGuilhotina();
	}

	@FXML
	private void buzzer()
	{
		if ( verificaConfiguracoes() == false)
		{
			return;
		}
	
		imprimirComando( COMANDO_BUZZER);
	}

	@FXML
	private void imprimirCupomSAT()
	{
		if ( verificaConfiguracoes() == false)
		{
			return;
		}
	
		imprimirComando( COMANDO_IMPRIMIR_SAT);
	}

	@FXML
	private void imprimirCancelamentoCupomSAT()
	{
		if ( verificaConfiguracoes() == false)
		{
			return;
		}
	
		imprimirComando( COMANDO_IMPRIMIR_SAT_CANCELAMENTO);
		return;
	}

	@FXML
	private void leituraStatus()
	{
		if ( verificaConfiguracoes() == false)
		{
			return;
		}
	
		// solicita leitura de 10 status
		imprimirComando( COMANDO_STATUS);
	
	}
	
	@FXML
	private void desafio()
	{
		try
		{
			File arquivo1 = new File("cupom1.txt");
			File arquivo2 = new File("cupom2.txt");
			File arquivoConfig = new File("config.dat");
			
			if ( arquivo1.exists() == false || arquivo2.exists() == false)
			{
				mensagemErro("Para efetuar o desafio deve ter o cupom1.txt e cupom2.txt no diretório");
				return;
			}
			
			if ( arquivoConfig.exists() == false)
			{
				mensagemErro("Arquivo de configuração não encontrado no diretório");
				return;
			}
			
			// carrega as propriedades do arquivo
			Properties prop = new Properties();
			// try-with-resources closes config.dat even when load fails; the failure then goes to
			// the outer catch, which only prints the stack trace.
			try (FileInputStream fis = new FileInputStream(arquivoConfig))
			{
				prop.load(fis);
			}
			
			// Kept in fields because the second print thread reads them later through
			// enviarComandoSerialSegundaPorta. The speed is only checked for blank here and is
			// parsed when used.
			portaSerialDesafio = prop.getProperty("PORTA_SERIAL");
			if ( portaSerialDesafio == null || portaSerialDesafio.trim().equals(""))
			{
				mensagemErro("Informe a porta no arquivo config.dat");
				return;
			}
			
			velocidadePortaSerialDesafio = prop.getProperty("VELOCIDADE_PORTA_SERIAL");
			if ( velocidadePortaSerialDesafio == null || velocidadePortaSerialDesafio.trim().equals(""))
			{
				mensagemErro("Informe a velocidade da porta no arquivo config.dat");
				return;
			}
			
			// Checked after config.dat because the first printer still uses the combo settings.
			if ( verificaConfiguracoes() == false)
			{
				return;
			}
			
			imprimirComando( COMANDO_DESAFIO);
		}
		catch(Exception ex )
		{
			ex.printStackTrace();
		}
		
	}
}
