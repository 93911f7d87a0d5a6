/*
 * Checks the DLL route by opening the window with comunicacaoDLL selected, pressing buttons and
 * comparing what reaches the socat pair against expected bytes. It reuses the direct route's
 * tables through the static import, so each test also shows where the two routes differ: four line
 * feeds before the cut, the EAN8 ending, the QR parameters and the status lines.
 */
package br.com.gallaria;

import static br.com.gallaria.ComunicacaoDiretaTest.*;
import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.util.Arrays;

import javax.imageio.ImageIO;

import org.junit.jupiter.api.Test;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.client.j2se.BufferedImageLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

/**
 * The DLL route: the controller's calls into miniImpressorasCIS.dll, built from stubs/, and the
 * bytes that the library writes to the port.
 */
class ComunicacaoDLLTest extends ComunicacaoBase
{
	/** CIS_ConfigurarGuilhotina(1, 4) and then CIS_AcionaGuilhotina(0). */
	static final byte[] CORTE_DLL = bytes(0x0A, 0x0A, 0x0A, 0x0A, 0x1D, 0x56, 0x30);
	
	@Test
	void estilosDeTextoPorTagsEComandosSemTexto() throws Exception
	{
		abre("comunicacaoDLL");
		tela.texto(" teste ");
		// The text holds spaces around it but the expected bytes hold only "teste", so the spaces
		// must be dropped before sending.
		confere(ESTILOS, CORTE_DLL);
		confere("buttonSaltaLinha", bytes(0x0A));
		// ESC p with pin '0' and two pulse times, the same bytes the direct route sends.
		confere("buttonGaveta", bytes(0x1B, 0x70, 0x30, 0x37, 0x79));
		confere("buttonGuilhotina", CORTE_DLL);
	}
	
	@Test
	void configuracaoECodigosDeBarras() throws Exception
	{
		abre("comunicacaoDLL");
		// Indices 2, 2 and 1 must give the same bytes as on the direct route, which
		// CONFIGURA_BARRAS holds.
		tela.escolhe("larguraBarras", 2);
		tela.escolhe("posicaoCaracteres", 2);
		tela.escolhe("fonteBarras", 1);
		confere("configuraCodigoBarras", CONFIGURA_BARRAS);
		for (Object[] codigo : CODIGOS)
		{
			// On this route EAN8 ends with a single 0x00, where the direct table expects 22 zero
			// bytes; every other code expects the direct bytes.
			byte[] esperado = codigo[0].equals("buttonEAN8") ? bytes(0x1D, 0x6B, 0x03, "12345678", 0x00) : (byte[]) codigo[1];
			confere((String) codigo[0], bytes(esperado, CORTE_DLL));
		}
	}
	
	@Test
	void qrCodeImpressoEGravadoEmArquivo() throws Exception
	{
		abre("comunicacaoDLL");
		tela.texto("abc");
		// Against the direct route only the 'C' value (10 instead of 4) and the 'E' value ('3'
		// instead of '0') change; the store length 6 is 3 for "1P0" plus 3 for "abc".
		confere("ImprimeCodigoQRCODE", bytes(0x1D, 0x28, 0x6B, 3, 0, '1', 'C', 10, 0x1D, 0x28, 0x6B, 3, 0, '1', 'E', '3', 0x1D, 0x28, 0x6B, 4, 0, '1', 'A', '2', 0,
				0x1B, 0x61, 0x01, 0x1D, 0x28, 0x6B, 6, 0, '1', 'P', '0', "abc", 0x1D, 0x28, 0x6B, 3, 0, '1', 'Q', '0', CORTE_DLL));
		
		tela.texto("Teste do QR code");
		// The image is written as qrcode.bmp in the working directory, and ZXing must read the
		// same text back from it.
		tela.clica("GerarQRCodeArquivo");
		BufferedImageLuminanceSource imagem = new BufferedImageLuminanceSource(ImageIO.read(new File("qrcode.bmp")));
		assertEquals("Teste do QR code", new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(imagem))).getText());
	}
	
	@Test
	void textoComTagsComoEscritoOuOExemplo() throws Exception
	{
		abre("comunicacaoDLL");
		tela.texto("<ce>a</ce>\n<ean8>12345678</ean8>");
		// <ce> becomes ESC a '1' ... LF ESC a '0', the newline between tags passes through, and
		// <ean8> becomes GS k 3 with a closing NUL.
		confere("imprimeTextoTAG", bytes(0x1B, 0x61, 0x31, "a", 0x0A, 0x1B, 0x61, 0x30, "\n", 0x1D, 0x6B, 0x03, "12345678", 0x00, CORTE_DLL));
		
		// With an empty text area the button fills it with a sample and prints that sample, so
		// only its first lines and its last barcode are compared.
		tela.texto("");
		tela.clica("imprimeTextoTAG");
		assertTrue(tela.texto().startsWith("<b>Teste negrito</b>\n<ad>Alinhamento a direita</ad>\n"));
		byte[] recebidos = porta.recebe(200);
		byte[] inicio = bytes(0x1B, 0x45, 0x01, "Teste negrito", 0x1B, 0x45, 0x00, "\n", 0x1B, 0x61, 0x32, "Alinhamento a direita", 0x0A, 0x1B, 0x61, 0x30, "\n");
		byte[] fim = bytes(0x1D, 0x6B, 0x49, 0x0E, 0x7B, 0x42, DIGITOS, 0x00, CORTE_DLL);
		assertArrayEquals(inicio, Arrays.copyOf(recebidos, inicio.length));
		assertArrayEquals(fim, Arrays.copyOfRange(recebidos, recebidos.length - fim.length, recebidos.length));
		// No '<' may reach the port, so every tag in the sample has to be turned into bytes.
		assertFalse(new String(recebidos).contains("<"));
	}
	
	@Test
	void cupomECancelamentoSATDosArquivosXML() throws Exception
	{
		abre("comunicacaoDLL");
		escreve(SAT, "<CFe>venda</CFe>");
		escreve(CANCELAMENTO, "<CFeCanc>cancelada</CFeCanc>");
		for (String[] caso : new String[][] { { "ImprimirSAT", "<CFe>venda</CFe>" }, { "ImprimirSAT_Cancelamento", "<CFeCanc>cancelada</CFeCanc>" } })
		{
			tela.clica(caso[0]);
			// The expected length adds 3 for the GS V '0' tail, so the read waits for the content
			// plus at least part of the cut.
			String recebidos = new String(porta.recebe(caso[1].length() + 3));
			assertTrue(recebidos.startsWith(caso[1]) && recebidos.endsWith("\n\u001DV0"), recebidos);
		}
	}
	
	@Test
	void statusEscreveDezLeiturasDaImpressoraEDaGaveta() throws Exception
	{
		abre("comunicacaoDLL");
		// 0x16 is 22, which the printer line must show; the drawer line shows 1 on this route
		// whatever byte is answered.
		porta.resposta = 0x16;
		String texto = tela.status();
		for (int i = 1; i <= 10; i++)
		{
			assertTrue(texto.contains(i + "- status impressora: 22\n" + i + "- status gaveta: 1\n"), texto);
		}
	}
	
	@Test
	void errosDaPortaEComandosQueADLLNaoTem() throws Exception
	{
		abre("comunicacaoDLL");
		// Both buttons must fail at opening when the path does not exist.
		tela.configura("comunicacaoDLL", "/nao/existe", "9600");
		for (String botao : new String[] { "buttonGaveta", "buttonStatusImpressora" })
		{
			tela.clica(botao);
			assertEquals("Não foi possível abrir a porta serial.", tela.alerta(), botao);
		}
		// 14400 is in the speed combo, yet this route must report that the port could not be
		// configured.
		tela.configura("comunicacaoDLL", porta.caminho, "14400");
		tela.clica("buttonGaveta");
		assertEquals("Não foi possível configurar a porta serial.", tela.alerta());
		
		// The port, speed, coupon files and config.dat are all valid here, so the messages that
		// follow can only come from the commands themselves.
		tela.configura("comunicacaoDLL", porta.caminho, "9600");
		escreve("cupom1.txt", "1");
		escreve("cupom2.txt", "2");
		escreve("config.dat", "PORTA_SERIAL=" + porta.caminho + "\nVELOCIDADE_PORTA_SERIAL=9600\n");
		for (String botao : new String[] { "buzzer", "buttonDesafio" })
		{
			tela.clica(botao);
			assertEquals("Comando não implementado para dll.", tela.alerta(), botao);
		}
	}
}
