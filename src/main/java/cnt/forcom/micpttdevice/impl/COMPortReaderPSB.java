package cnt.forcom.micpttdevice.impl;

import gnu.io.CommPort;
import gnu.io.SerialPort;
import gnu.io.SerialPortEvent;
import gnu.io.SerialPortEventListener;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Reads fixed five-byte packets from a serial port and answers each one that starts with 0xAA.
 */
public class COMPortReaderPSB {

	// <editor-fold desc="Logger">
	private static final Logger logger = Logger.getLogger("Main");    // </editor-fold>

	// <editor-fold desc="Коммуникации с внешним миром">
	public interface ComPortReceiveListener {

		public void byteArrayReceived(byte[] byteArray);
	}
	private ComPortReceiveListener portReceiveListener = null;

	public void setPortReceiveListener(ComPortReceiveListener portReceiveListener) {
		this.portReceiveListener = portReceiveListener;
	}    // </editor-fold>

	// <editor-fold desc="COM-порт">
	private SerialPort serialPort = null;
	private OutputStream out;    	// </editor-fold>

	// <editor-fold desc="Установка соединения">
	void connect(CommPort commPort, int speed) throws Exception {
		if (commPort instanceof SerialPort) {
			serialPort = (SerialPort) commPort;
			// The port is always set to 115200 baud, 8 data bits, 1 stop bit and no parity; the
			// speed argument is not applied.
			serialPort.setSerialPortParams(115200, SerialPort.DATABITS_8, SerialPort.STOPBITS_1, SerialPort.PARITY_NONE);
			// A read gives up after 100 ms without bytes, so the reader returns and close() can run.
			serialPort.enableReceiveTimeout(100);
			out = serialPort.getOutputStream();
			InputStream in = serialPort.getInputStream();
			serialPort.addEventListener(new SerialReader(in));
			serialPort.notifyOnDataAvailable(true);
		}
	}    // </editor-fold>

	// <editor-fold desc="Вычитывание данных из порта">
	public class SerialReader implements SerialPortEventListener {

		// <editor-fold desc="Переменные">
		private byte[] buffer = new byte[5];
		private int filled = 0;
		private InputStream in;

		public SerialReader(InputStream in) {
			this.in = in;
		}    // </editor-fold>

		// <editor-fold desc="Вычитывание">
		public void serialEvent(SerialPortEvent event) {
			try {
				int count;
				while ((count = in.read(buffer, filled, buffer.length - filled)) > 0) {
					// 0xAA marks the start of a packet. A piece that begins with it and holds fewer
					// than five bytes is kept and completed by the next reads, also those of a
					// later event; any other piece is dropped.
					filled += count;
					if (buffer[0] != -86) {
						filled = 0;
					} else if (filled == 5) {
						filled = 0;
						// The listener gets the shared read buffer, which is overwritten with the
						// reply right after it returns, so it must copy any bytes it keeps.
						portReceiveListener.byteArrayReceived(buffer);
						buffer[0] = -16;
						buffer[1] = 0;
						buffer[2] = 0;
						buffer[3] = 0;
						buffer[4] = 0;
						// The reply is 0xF0 followed by four zero bytes.
						out.write(buffer);
					}
				}
			} catch (IOException e) {
				logger.log(Level.SEVERE, e.getMessage());
			} finally {
				// This is logged on every return, including a normal one when no more bytes are
				// waiting.
				logger.log(Level.WARNING, "{0} - stopped", COMPortReaderPSB.class.getCanonicalName());
			}
		}
	}    // </editor-fold>    // <editor-fold desc="Закрытие">

	public void close() {
		if (serialPort != null) {
			serialPort.close();
		}
	}    // </editor-fold>
}
