/*
 * Exchanges newline-ended text over a serial port. connect sets the port to 8 data bits, 1 stop
 * bit and no parity, and registers an event listener that runs readLines. readLines gathers bytes
 * across events and passes each finished line to the listener. writeln and close share the
 * object's lock, and close drops the output stream first, so any write after it does nothing.
 */
package cnt.forcom.micpttdevice.impl;

import gnu.io.CommPort;
import gnu.io.SerialPort;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * A serial port that exchanges text lines: each received line goes to the listener, without its
 * line end.
 */
public class RXTXSerial {

	// <editor-fold desc="Logger">
	private static final Logger logger = Logger.getLogger("Main");    // </editor-fold>

	// <editor-fold desc="Коммуникации с внешним миром">
	public interface PortListener {

		public void stringReceived(String str);
	}
	/**
	 * May stay null, in which case lines are still read and then dropped.
	 */
	private PortListener portReceiveListener = null;

	public void setPortReceiveListener(PortListener portReceiveListener) {
		this.portReceiveListener = portReceiveListener;
	}    // </editor-fold>

	// <editor-fold desc="COM-порт">
	private SerialPort serialPort = null;
	private OutputStream out;
	/**
	 * Holds the bytes of an unfinished line from one data event to the next.
	 */
	private final ByteArrayOutputStream line = new ByteArrayOutputStream();    // </editor-fold>

	// <editor-fold desc="Установка соединения">
	public void connect(CommPort commPort, int speed) throws Exception {
		// A port of another kind is closed before the throw, so the caller need not close it.
		if (!(commPort instanceof SerialPort)) {
			commPort.close();
			throw new NotRightPortException("Not a serial port: " + commPort.getName());
		}
		serialPort = (SerialPort) commPort;
		serialPort.setSerialPortParams(speed, SerialPort.DATABITS_8, SerialPort.STOPBITS_1, SerialPort.PARITY_NONE);
		out = serialPort.getOutputStream();
		final InputStream in = serialPort.getInputStream();
		serialPort.addEventListener(e -> readLines(in));
		serialPort.notifyOnDataAvailable(true);
	}    // </editor-fold>

	// <editor-fold desc="Вычитывание строк">
	private void readLines(InputStream in) {
		byte[] buffer = new byte[256];
		try {
			int n;
			// Reads at most what is available, up to 256 bytes at a time, and stops once nothing
			// is left.
			while (in.available() > 0 && (n = in.read(buffer, 0, Math.min(buffer.length, in.available()))) > 0) {
				for (int i = 0; i < n; i++) {
					if (buffer[i] != '\n') {
						line.write(buffer[i]);
						continue;
					}
					// trim also removes the '\r' of a CRLF line end, and a line that is empty
					// after trimming is not passed on.
					String str = new String(line.toByteArray(), StandardCharsets.UTF_8).trim();
					line.reset();
					if (!str.isEmpty() && portReceiveListener != null) {
						portReceiveListener.stringReceived(str);
					}
				}
			}
		} catch (IOException e) {
			logger.log(Level.WARNING, "Serial read error: {0}", e.getMessage());
		}
	}    // </editor-fold>

	// <editor-fold desc="Запись строки">
	public synchronized void writeln(String str) {
		// Before connect or after close there is no stream, and the line is dropped.
		if (out == null) {
			return;
		}
		try {
			out.write((str + "\r\n").getBytes(StandardCharsets.UTF_8));
			out.flush();
		} catch (IOException e) {
			logger.log(Level.WARNING, "Serial write error: {0}", e.getMessage());
		}
	}    // </editor-fold>

	// <editor-fold desc="Закрытие">
	public synchronized void close() {
		out = null;
		if (serialPort != null) {
			try {
				serialPort.removeEventListener();
				serialPort.close();
			} catch (RuntimeException e) {
				logger.log(Level.WARNING, "Serial close error: {0}", e.getMessage());
			}
			serialPort = null;
		}
	}    // </editor-fold>
}
