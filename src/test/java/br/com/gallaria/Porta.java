package br.com.gallaria;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * A pseudo serial pair made with socat: the program opens the path, the test reads what arrives
 * on the other end and answers each status request DLE EOT n with the byte in resposta.
 */
class Porta implements AutoCloseable
{
	final String caminho;
	/**
	 * The byte sent back after each DLE EOT n. It is volatile because the reader thread reads it.
	 */
	volatile byte resposta = 0x12;
	private final Process socat;
	private final ByteArrayOutputStream recebidos = new ByteArrayOutputStream();
	
	Porta(String nome) throws Exception
	{
		// The link lives under target/, as an absolute path the program can open from any
		// directory.
		caminho = new File("target/" + nome).getAbsolutePath();
		// raw,echo=0 passes bytes unchanged and echoes nothing back. STDIO connects the other end
		// to this process's streams.
		socat = new ProcessBuilder("socat", "pty,raw,echo=0,link=" + caminho, "STDIO").start();
		Thread leitor = new Thread(this::le);
		leitor.setDaemon(true);
		leitor.start();
		// Waits up to 5 s (50 × 100 ms) for socat to create the link, and goes on even if it has
		// not.
		for (int i = 0; i < 50 && !new File(caminho).exists(); i++)
		{
			Thread.sleep(100);
		}
	}
	
	private void le()
	{
		try
		{
			InputStream entrada = socat.getInputStream();
			OutputStream saida = socat.getOutputStream();
			int b, anterior = -1, antepenultimo = -1;
			while ((b = entrada.read()) >= 0)
			{
				recebidos.write(b);
				// b is the n that follows DLE EOT, so the answer is sent only once the whole
				// request has arrived.
				if (antepenultimo == 0x10 && anterior == 0x04)
				{
					saida.write(resposta);
					saida.flush();
				}
				antepenultimo = anterior;
				anterior = b;
			}
		}
		catch (Exception ex)
		{
		}
	}
	
	/** Waits until at least tamanho bytes have arrived, then a little longer for any extra bytes. */
	byte[] recebe(int tamanho) throws Exception
	{
		// Waits at most 10 s (100 × 100 ms), then 300 ms more for trailing bytes.
		for (int i = 0; i < 100 && recebidos.size() < tamanho; i++)
		{
			Thread.sleep(100);
		}
		Thread.sleep(300);
		// ByteArrayOutputStream's methods lock on itself. Holding that lock keeps the reader from
		// writing between the copy and the reset.
		synchronized (recebidos)
		{
			byte[] dados = recebidos.toByteArray();
			recebidos.reset();
			return dados;
		}
	}
	
	@Override
	public void close()
	{
		socat.destroy();
	}
}
