package br.com.gallaria;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;

import org.junit.jupiter.api.AfterEach;

/**
 * The window on a socat pair of its own, and the files that the jobs read from the working
 * directory, deleted after each test.
 */
abstract class ComunicacaoBase
{
	/**
	 * File names that the SAT jobs read from the working directory; fecha deletes them after each
	 * test.
	 */
	static final String SAT = "35160911111111111111591234567890010908904680-cfe-env.xml";
	static final String CANCELAMENTO = "35160914200166000166599000051280000728177893-canc.xml";
	
	Porta porta;
	Tela tela;
	
	/** Joins numbers and characters (one byte each), strings and byte arrays. */
	static byte[] bytes(Object... partes)
	{
		ByteArrayOutputStream saida = new ByteArrayOutputStream();
		for (Object parte : partes)
		{
			if (parte instanceof Character)
			{
				// Only the low eight bits are written, so a character or number above 255 loses
				// its upper bits.
				saida.write((Character) parte);
			}
			else
			if (parte instanceof Integer)
			{
				saida.write((Integer) parte);
			}
			else
			{
				// Strings are encoded with the platform default charset. Any other part must be a
				// byte[], or the cast throws.
				saida.writeBytes(parte instanceof String ? ((String) parte).getBytes() : (byte[]) parte);
			}
		}
		return saida.toByteArray();
	}
	
	static void escreve(String arquivo, String texto) throws Exception
	{
		Files.writeString(new File(arquivo).toPath(), texto);
	}
	
	/** Opens the window with the route chosen and its port set to a new socat pair, at 9600. */
	void abre(String rota) throws Exception
	{
		porta = new Porta(rota);
		tela = new Tela();
		tela.configura(rota, porta.caminho, "9600");
	}
	
	/** Presses the button and checks the bytes that arrive on the other end of the port. */
	void confere(String botao, byte[] esperado) throws Exception
	{
		tela.clica(botao);
		assertArrayEquals(esperado, porta.recebe(esperado.length), botao);
	}
	
	/** Presses each button of the table and checks its bytes, followed by the cut. */
	void confere(Object[][] botoes, byte[] corte) throws Exception
	{
		for (Object[] botao : botoes)
		{
			confere((String) botao[0], bytes(botao[1], corte));
		}
	}
	
	@AfterEach
	void fecha()
	{
		// porta stays null in tests that never call abre.
		if (porta != null)
		{
			porta.close();
		}
		// These relative names resolve against the working directory, where the controller reads
		// them.
		for (String arquivo : new String[] { "cupom.txt", "qrcode.txt", "cupom1.txt", "cupom2.txt", "config.dat", SAT, CANCELAMENTO, "qrcode.bmp" })
		{
			new File(arquivo).delete();
		}
	}
}
