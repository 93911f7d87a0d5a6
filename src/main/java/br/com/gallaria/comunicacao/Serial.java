/*
 * Wraps one jSerialComm port so callers can open it with fixed framing, write a byte array, poll
 * for a reply and list the ports on the system. The port is held in a field that only open sets,
 * so open must succeed before write or read, and close nulls it again.
 */
package br.com.gallaria.comunicacao;

import com.fazecast.jSerialComm.SerialPort;

import java.io.ByteArrayOutputStream;

public class Serial {
	private SerialPort comPort;
	private int timeoutEscrita;
	private int timeoutLeitura;
	
	/**
	 * Configures 8 data bits, one stop bit, no parity and RTS/CTS/DSR flow control before opening,
	 * and resets the timeouts to 2000 and 5000 ms; returns false if opening fails or anything
	 * throws.
	 */
	public boolean open(String port, int velocidade) {
		try {
			long time = System.currentTimeMillis();
			
			comPort = SerialPort.getCommPort(port);
			timeoutEscrita = 2000;
			timeoutLeitura = 5000;
			comPort.setComPortParameters(velocidade, 8, SerialPort.ONE_STOP_BIT, SerialPort.NO_PARITY);
			comPort.setFlowControl(SerialPort.FLOW_CONTROL_RTS_ENABLED | SerialPort.FLOW_CONTROL_CTS_ENABLED | SerialPort.FLOW_CONTROL_DSR_ENABLED);
			
			if (!comPort.openPort()) {
				return false;
			}
			System.out.println("Tempo de open port: "+(System.currentTimeMillis() - time) / 1000.0);
			return true; //OK PORT
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}
	
	public void close() {
		try {
			if (comPort != null) {
				comPort.closePort();
				comPort = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Succeeds only when writeBytes reports every byte of data as written; a short or failed write
	 * returns false.
	 */
	public boolean write(byte[] data, int timeout) {
		long time = System.currentTimeMillis();
		if (comPort.writeBytes(data, data.length) != data.length) {
			return false;
		}
		System.out.println("Tempo de data write: "+(System.currentTimeMillis() - time) / 1000.0);
		return true; //OK WRITE
	}
	
	/**
	 * Returns null when nothing arrived or an exception occurred, never an empty array; an
	 * interrupt while waiting also returns null and leaves the thread's interrupt status set.
	 */
	public byte[] read(int timeout) {
		byte[] retorno = null;
		try {
			if (this.timeoutLeitura != timeout) {
				this.timeoutLeitura = timeout;
			}
			// Waits in 5 ms steps for the first byte, so a timeout of 1000 allows up to 200
			// checks, about one second; a timeout below 5 gives zero checks and no wait.
			int totalIterChecagem = timeout / 5;
			if (comPort.bytesAvailable() == 0) {
				for (int i = 0; comPort.bytesAvailable() == 0 && i < totalIterChecagem; i++) {
					Thread.sleep(5);
				}
			}
			long timeoutLocal = System.currentTimeMillis();
			ByteArrayOutputStream bao = new ByteArrayOutputStream();
			// Drains in chunks sized to what is available, stopping once the port is empty or
			// timeout ms have passed since draining began, so a pause between chunks ends the read
			// early.
			while (comPort.bytesAvailable() > 0 && (System.currentTimeMillis() - timeoutLocal) < timeout) {
				// TimeOut interno
				byte[] buffer = new byte[comPort.bytesAvailable()];
				comPort.readBytes(buffer, buffer.length);
				bao.write(buffer); // Escreve tudo no BAO
			}
			if (bao != null && bao.size() > 0) {
				retorno = bao.toByteArray();
			}
			bao.close();
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return retorno;
	}
	
	/**
	 * Returns null rather than an empty array when no ports are found.
	 */
	public String[] listPorts() {
		String[] portas = null;
		SerialPort[] listaSeriais = SerialPort.getCommPorts();
		if (listaSeriais != null && listaSeriais.length > 0) {
			portas = new String[listaSeriais.length];
			for (int i = 0; (listaSeriais != null) && (i < listaSeriais.length); i++) {
				portas[i] = listaSeriais[i].getSystemPortName();
			}
		}
		return portas;
	}
}
