/*
 * Checks the direct route, where the program writes ESC/POS bytes straight to the port: each test
 * drives the window through Tela and reads what reaches the socat pair through Porta. The tables
 * here (ESTILOS, CODIGOS, CORTE, CONFIGURA_BARRAS, DIGITOS) are shared with the DLL test through a
 * static import. OrderAnnotation runs sairEncerraOPrograma last in this class, because once it
 * ends the JavaFX thread the naFX calls of the other tests can no longer run.
 */
package br.com.gallaria;

import static org.junit.jupiter.api.Assertions.*;

import java.util.Arrays;

import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

import br.com.gallaria.comunicacao.Serial;
import javafx.application.Platform;
import javafx.scene.control.Button;
import javafx.scene.control.ComboBox;

/**
 * The direct route: the ESC/POS bytes that the controller writes to the port.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class ComunicacaoDiretaTest extends ComunicacaoBase
{
	/**
	 * Twelve digits used by every sample code except EAN8, which takes eight.
	 */
	static final String DIGITOS = "123456789012";
	
	/** Each text style button with the bytes it sends around the text "teste". */
	static final Object[][] ESTILOS =
	{
		{ "buttonNegrito", bytes(0x1B, 0x45, 0x01, "teste", 0x1B, 0x45, 0x00) },
		{ "buttonDireita", bytes(0x1B, 0x61, 0x32, "teste", 0x0A, 0x1B, 0x61, 0x30) },
		{ "buttonSublinhado", bytes(0x1B, 0x2D, 0x32, "teste", 0x1B, 0x2D, 0x30) },
		{ "buttonExpandido", bytes(0x1B, 0x21, 0x20, "teste", 0x1B, 0x21, 0x00) },
		{ "buttonCondensado", bytes(0x1B, 0x4D, 0x31, "teste", 0x1B, 0x4D, 0x30) },
		{ "buttonPadrao", bytes(0x1B, 0x4D, 0x30, "teste") },
		{ "buttonCentraliza", bytes(0x1B, 0x61, 0x31, "teste", 0x0A, 0x1B, 0x61, 0x30) },
		{ "buttonAltura", bytes(0x1D, 0x21, 0x01, "teste", 0x0A, 0x1D, 0x21, 0x00) },
		{ "buttonAlturaLargura", bytes(0x1D, 0x21, 0x11, "teste", 0x0A, 0x1D, 0x21, 0x00) },
	};
	
	/** Each sample barcode button with the bytes it sends once the barcode setup is done. */
	static final Object[][] CODIGOS =
	{
		{ "buttonUPCA", bytes(0x1D, 0x6B, 0x00, DIGITOS, 0x00) },
		{ "ImprimeCodigoBarrasUPCE", bytes(0x1D, 0x6B, 0x42, 0x0C, DIGITOS, 0x00) },
		{ "buttonEAN13", bytes(0x1D, 0x6B, 0x02, DIGITOS, 0x00) },
		{ "buttonEAN8", bytes(0x1D, 0x6B, 0x03, "12345678", new byte[22]) },
		{ "buttonCODE39", bytes(0x1D, 0x6B, 0x45, 0x0C, DIGITOS, 0x00) },
		{ "buttonCODE93", bytes(0x1D, 0x6B, 0x48, 0x0C, DIGITOS, 0x00) },
		{ "buttonCODE128", bytes(0x1D, 0x6B, 0x49, 0x0E, 0x7B, 0x42, DIGITOS, 0x00) },
		{ "buttonCODABAR", bytes(0x1D, 0x6B, 0x06, DIGITOS, 0x00) },
		{ "buttonInterleave", bytes(0x1D, 0x6B, 0x46, 0x0C, DIGITOS, 0x00) },
	};
	
	/**
	 * Five line feeds and then GS V '0'; the DLL route sends four line feeds.
	 */
	static final byte[] CORTE = bytes(0x0A, 0x0A, 0x0A, 0x0A, 0x0A, 0x1D, 0x56, 0x30);
	/**
	 * GS h 0x64 (height 100), then GS w, GS H, GS f and GS L 0 0, with the values the combo
	 * indices 2, 2 and 1 must produce.
	 */
	static final byte[] CONFIGURA_BARRAS = bytes(0x1D, 0x68, 0x64, 0x1D, 0x77, 0x06, 0x1D, 0x48, 0x32, 0x1D, 0x66, 0x31, 0x1D, 0x4C, 0x00, 0x00);
	
	@Test
	void inicioPreencheCombosEMostraDesafioSoComOsCupons() throws Exception
	{
		Tela tela = new Tela();
		String[] portas = new Serial().listPorts();
		// listPorts may return null, which must leave the port combo empty.
		assertEquals(portas == null ? Arrays.asList() : Arrays.asList(portas), ((ComboBox<?>) tela.no("portaSerial")).getItems());
		assertEquals(Arrays.asList("1200", "2400", "4800", "9600", "14400", "19200", "38400", "57600", "115200"), ((ComboBox<?>) tela.no("velocidadePorta")).getItems());
		assertEquals(4, ((ComboBox<?>) tela.no("larguraBarras")).getItems().size());
		assertEquals(4, ((ComboBox<?>) tela.no("posicaoCaracteres")).getItems().size());
		assertEquals(2, ((ComboBox<?>) tela.no("fonteBarras")).getItems().size());
		// The challenge button stays hidden unless both cupom1.txt and cupom2.txt exist when the
		// window is built.
		assertFalse(((Button) tela.no("buttonDesafio")).isVisible());
		
		escreve("cupom1.txt", "1");
		escreve("cupom2.txt", "2");
		// A new window is needed, since the first one was built before the files existed.
		assertTrue(((Button) new Tela().no("buttonDesafio")).isVisible());
	}
	
	@Test
	void estilosDeTextoEnviamOsComandosEmVoltaDoTextoEDepoisOCorte() throws Exception
	{
		abre("comunicacaoDireta");
		tela.texto("  teste  ");
		confere(ESTILOS, CORTE);
	}
	
	@Test
	void faltaDeTextoPortaOuVelocidadeMostraMensagemENadaEnvia() throws Exception
	{
		abre("comunicacaoDireta");
		// Only spaces count as no text.
		tela.texto("   ");
		tela.clica("buttonNegrito");
		assertEquals("Informe o texto a ser impresso.", tela.alerta());
		
		tela.texto("teste");
		tela.configura("comunicacaoDireta", null, "9600");
		tela.clica("buttonNegrito");
		assertEquals("Informe a porta serial.", tela.alerta());
		
		tela.configura("comunicacaoDireta", porta.caminho, null);
		// The drawer needs no text, so the speed check is reached even though the text is still
		// set.
		tela.clica("buttonGaveta");
		assertEquals("Informe a velocidade da porta serial.", tela.alerta());
		// recebe(0) returns after its 300 ms wait, so any byte sent by the three failed presses
		// would show up here.
		assertEquals(0, porta.recebe(0).length);
	}
	
	@Test
	void comandosSemTexto() throws Exception
	{
		abre("comunicacaoDireta");
		Object[][] comandos =
		{
			{ "buttonSaltaLinha", bytes(0x0A) },
			{ "buttonGaveta", bytes(0x1B, 0x70, 0x30, 0x37, 0x79) },
			{ "buttonGuilhotina", CORTE },
			{ "buzzer", bytes(0x1B, 0x42, 0x09, 0x05) },
		};
		for (Object[] comando : comandos)
		{
			confere((String) comando[0], (byte[]) comando[1]);
		}
	}
	
	@Test
	void codigosDeBarras() throws Exception
	{
		abre("comunicacaoDireta");
		
		// sem configuração, o CODE39 envia antes a configuração padrão
		confere("buttonCODE39", bytes(0x1D, 0x68, 0x64, 0x1D, 0x77, 0x02, 0x1D, 0x48, 0x30, 0x1D, 0x66, 0x30, 0x1D, 0x4C, 0x00, 0x00, 0x1D, 0x6B, 0x45, 0x0C, DIGITOS, 0x00, CORTE));
		
		// Each press names the first value still empty, in the order width, position, font.
		tela.clica("configuraCodigoBarras");
		assertEquals("Informe a largura do código de barras.", tela.alerta());
		tela.escolhe("larguraBarras", 2);
		tela.clica("configuraCodigoBarras");
		assertEquals("Informe a posição do código de barras.", tela.alerta());
		tela.escolhe("posicaoCaracteres", 2);
		tela.clica("configuraCodigoBarras");
		assertEquals("Informe a fonte do código de barras.", tela.alerta());
		tela.escolhe("fonteBarras", 1);
		confere("configuraCodigoBarras", CONFIGURA_BARRAS);
		
		// Once the setup has been sent, each code sends only its own bytes and the cut, without
		// the default prefix seen before.
		confere(CODIGOS, CORTE);
	}
	
	@Test
	void qrCodeDoTexto() throws Exception
	{
		abre("comunicacaoDireta");
		tela.texto("abc");
		// Module size 4 and level '0'; the store length 6 is 3 for "1P0" plus 3 for "abc".
		confere("ImprimeCodigoQRCODE", bytes(0x1D, 0x28, 0x6B, 3, 0, '1', 'C', 4, 0x1D, 0x28, 0x6B, 3, 0, '1', 'E', '0', 0x1D, 0x28, 0x6B, 4, 0, '1', 'A', 0x32, 0,
				0x1B, 0x61, 0x01, 0x1D, 0x28, 0x6B, 6, 0, '1', 'P', '0', "abc", 0x1D, 0x28, 0x6B, 3, 0, '1', 'Q', '0', CORTE));
	}
	
	@Test
	void cupomSATEnviaCupomEDepoisQRCode() throws Exception
	{
		abre("comunicacaoDireta");
		// Without cupom.txt in the working directory only a message appears.
		tela.clica("ImprimirSAT");
		assertEquals("Arquivo cupom.txt não foi encontrado", tela.alerta());
		
		escreve("cupom.txt", "CUPOM\n");
		escreve("qrcode.txt", "QRCODE\n");
		tela.clica("ImprimirSAT");
		// 13 bytes: "CUPOM\n" (6) then "QRCODE\n" (7), in that order.
		assertArrayEquals(bytes("CUPOM\nQRCODE\n"), porta.recebe(13));
	}
	
	@Test
	void statusEscreveDezLeiturasComOByteRespondido() throws Exception
	{
		abre("comunicacaoDireta");
		porta.resposta = 0x16;
		String texto = tela.status();
		for (int i = 1; i <= 10; i++)
		{
			assertTrue(texto.contains(i + "- status gaveta: 22\n"), texto);
		}
		// One ESC 'C' 1 1 0 first, then ten DLE EOT 1 requests, each answered by Porta after its
		// third byte with 22, which every reading must show.
		byte[] esperado = bytes(0x1B, 'C', 0x01, 0x01, 0x00);
		for (int i = 0; i < 10; i++)
		{
			esperado = bytes(esperado, 0x10, 0x04, 0x01);
		}
		assertArrayEquals(esperado, porta.recebe(esperado.length));
	}
	
	@Test
	void desafioImprimeOsDoisCuponsNasDuasPortas() throws Exception
	{
		abre("comunicacaoDireta");
		// A second pair stands for the port named in config.dat, while the window's port receives
		// the first coupon.
		try (Porta segunda = new Porta("segunda"))
		{
			tela.clica("buttonDesafio");
			// The checks run in this order: coupon files, config.dat, its port, then its speed;
			// each message appears only once the earlier ones are satisfied.
			assertEquals("Para efetuar o desafio deve ter o cupom1.txt e cupom2.txt no diretório", tela.alerta());
			escreve("cupom1.txt", "PRIMEIRO\n");
			escreve("cupom2.txt", "SEGUNDO\n");
			tela.clica("buttonDesafio");
			assertEquals("Arquivo de configuração não encontrado no diretório", tela.alerta());
			escreve("config.dat", "VELOCIDADE_PORTA_SERIAL=9600\n");
			tela.clica("buttonDesafio");
			assertEquals("Informe a porta no arquivo config.dat", tela.alerta());
			escreve("config.dat", "PORTA_SERIAL=" + segunda.caminho + "\n");
			tela.clica("buttonDesafio");
			assertEquals("Informe a velocidade da porta no arquivo config.dat", tela.alerta());
			
			escreve("config.dat", "PORTA_SERIAL=" + segunda.caminho + "\nVELOCIDADE_PORTA_SERIAL=9600\n");
			tela.clica("buttonDesafio");
			// cupom1.txt goes to the window's port and cupom2.txt to the port in config.dat.
			assertArrayEquals(bytes("PRIMEIRO\n"), porta.recebe(9));
			assertArrayEquals(bytes("SEGUNDO\n"), segunda.recebe(8));
		}
	}
	
	@Test
	void comandosSemBytesNaRotaDiretaMostramMensagem() throws Exception
	{
		abre("comunicacaoDireta");
		tela.texto("teste");
		// All three must show the same message.
		for (String botao : new String[] { "GerarQRCodeArquivo", "imprimeTextoTAG", "ImprimirSAT_Cancelamento" })
		{
			tela.clica(botao);
			assertEquals("Comando não implementado para comunicação direta.", tela.alerta(), botao);
		}
		// o texto com tags ainda aciona a guilhotina
		assertArrayEquals(CORTE, porta.recebe(CORTE.length));
	}
	
	@Test
	@Order(Integer.MAX_VALUE)
	void sairEncerraOPrograma() throws Exception
	{
		Tela tela = new Tela();
		// Captures the JavaFX thread so the test can wait for it to end.
		Thread fx = Tela.naFX(Thread::currentThread);
		// Fired with runLater instead of clica, because clica waits for another task on that
		// thread, which no longer runs after the exit.
		Platform.runLater(() -> ((Button) tela.no("sair")).fire());
		fx.join(10000);
		// The thread must have ended within the 10 s join.
		assertFalse(fx.isAlive());
	}
}
