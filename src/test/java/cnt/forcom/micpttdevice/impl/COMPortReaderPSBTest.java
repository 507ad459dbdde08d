/*
 * Connects COMPortReaderPSB through RXTXPort at 115200 baud to one end of a socat pseudo-terminal
 * pair, while the test writes to the other end as the device and reads the replies from it.
 * Packets the reader accepts land in a queue. Five-byte packets starting with 0xAA must be joined
 * from pieces and answered with F0 00 00 00 00, and the packet starting with 0x55 must not appear
 * in the queue.
 */
package cnt.forcom.micpttdevice.impl;

import gnu.io.RXTXPort;

import java.io.DataInputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import static org.junit.Assert.*;

public class COMPortReaderPSBTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test(timeout = 30000)
	public void handsOnAndAnswersPacketsStartingWithAA() throws Exception {
		try (PtyPair pair = new PtyPair(tmp.getRoot(), "psb");
				FileOutputStream device = new FileOutputStream(pair.b);
				FileInputStream answers = new FileInputStream(pair.b)) {
			COMPortReaderPSB reader = new COMPortReaderPSB();
			BlockingQueue<byte[]> received = new LinkedBlockingQueue<byte[]>();
			// Each accepted packet is cloned, so the queued copy stays fixed even if the array
			// passed in is later reused.
			reader.setPortReceiveListener(bytes -> received.add(bytes.clone()));
			reader.connect(new RXTXPort(pair.a), 115200);

			byte[] other = {0x55, 1, 2, 3, 4};
			byte[] packet = {(byte) 0xAA, 5, 6, 7, 8};
			device.write(other);
			// the packet comes in two pieces, which are joined
			device.write(packet, 0, 2);
			// The pause makes the two pieces arrive in separate reads.
			Thread.sleep(500);
			device.write(packet, 2, 3);
			assertArrayEquals(packet, received.poll(5, TimeUnit.SECONDS));
			DataInputStream replies = new DataInputStream(answers);
			byte[] answer = new byte[5];
			replies.readFully(answer);
			assertArrayEquals(new byte[]{(byte) 0xF0, 0, 0, 0, 0}, answer);
			// a stray byte costs at most the packet that it comes with
			device.write(new byte[]{1, (byte) 0xAA, 3, 3, 3, 3});
			Thread.sleep(500);
			byte[] whole = {(byte) 0xAA, 4, 4, 4, 4};
			device.write(whole);
			byte[] got;
			// Skips any packets that come before the whole one, reading one five-byte answer for
			// each so the reply stream stays in step.
			while ((got = received.poll(5, TimeUnit.SECONDS)) != null && !Arrays.equals(whole, got)) {
				replies.readFully(answer);
			}
			assertArrayEquals(whole, got);
			replies.readFully(answer);
			assertArrayEquals(new byte[]{(byte) 0xF0, 0, 0, 0, 0}, answer);
			reader.close();
		}
	}
}
