/*
 * Runs KD01PTTSource against the PttConsole stub over socat pseudo-terminals. Button presses on
 * the console must reach a listener as pressed and released events. LED 1 must turn on once the
 * source is connected and LED 2 must follow setPttLED. After the port goes away and comes back at
 * the same path, the source must connect again. With "Auto", it must take only the listed port
 * whose console sends keep-alives.
 */
package cnt.forcom.micpttdevice.impl;

import cnt.forcom.micpttdevice.PTTSource;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import static org.junit.Assert.*;

import stubs.PttConsole;

public class KD01PTTSourceTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private static class Events implements PTTSource.PTTSourceListener {

		/**
		 * Listener calls may come from another thread. next() waits up to 5 s and returns null on
		 * timeout, so an assertEquals fails instead of hanging.
		 */
		final BlockingQueue<String> queue = new LinkedBlockingQueue<String>();

		public void pressed() {
			queue.add("pressed");
		}

		public void released() {
			queue.add("released");
		}

		String next() throws InterruptedException {
			return queue.poll(5, TimeUnit.SECONDS);
		}
	}

	/**
	 * Checks the condition every 50 ms and fails with the message given once ms milliseconds have
	 * passed.
	 */
	private static void waitFor(String what, long ms, BooleanSupplier done) throws InterruptedException {
		long end = System.currentTimeMillis() + ms;
		while (!done.getAsBoolean()) {
			assertTrue(what, System.currentTimeMillis() < end);
			Thread.sleep(50);
		}
	}

	@Test(timeout = 60000)
	public void namedPortReportsButtonsDrivesLedsAndReconnects() throws Exception {
		PtyPair pair = new PtyPair(tmp.getRoot(), "ptt");
		PttConsole console = new PttConsole(pair.b);
		KD01PTTSource source = new KD01PTTSource(pair.a);
		try {
			Events events = new Events();
			source.addPTTSourceListener(events);
			console.press();
			assertEquals("pressed", events.next());
			console.release();
			assertEquals("released", events.next());

			final PttConsole first = console;
			waitFor("connected", 5000, () -> Boolean.TRUE.equals(first.led(1)));
			// A growing count of LED lines shows that the source keeps answering the console's
			// keep-alives after it connects.
			final int lines = console.ledLines();
			waitFor("keep-alive answered", 5000, () -> first.ledLines() > lines);
			assertEquals(Boolean.TRUE, console.led(1));

			source.setPttLED(true);
			waitFor("LED 2 on", 5000, () -> Boolean.TRUE.equals(first.led(2)));
			source.setPttLED(false);
			waitFor("LED 2 off", 5000, () -> Boolean.FALSE.equals(first.led(2)));

			// the console restarts: its port is gone for a while, then comes back
			console.stop();
			pair.close();
			Thread.sleep(1000);
			// The new pair uses the same name and so the same paths, which means pair.a is still
			// the port the source was given.
			pair = new PtyPair(tmp.getRoot(), "ptt");
			final PttConsole second = new PttConsole(pair.b);
			console = second;
			waitFor("reconnected", 25000, () -> Boolean.TRUE.equals(second.led(1)));
			console.press();
			assertEquals("pressed", events.next());
		} finally {
			// Closes whichever pair and console are current, which after a reconnect are the
			// second ones.
			source.close();
			console.stop();
			pair.close();
		}
	}

	@Test(timeout = 60000)
	public void autoTakesOnlyThePortWhoseConsoleSendsKeepAlives() throws Exception {
		try (PtyPair silent = new PtyPair(tmp.getRoot(), "silent");
				PtyPair pair = new PtyPair(tmp.getRoot(), "ptt");
				PtyPair silent2 = new PtyPair(tmp.getRoot(), "silent2")) {
			// RXTX lists only these three ports, and just the middle one has a console behind it.
			System.setProperty("gnu.io.rxtx.SerialPorts", silent.a + ":" + pair.a + ":" + silent2.a);
			PttConsole console = new PttConsole(pair.b);
			KD01PTTSource source = new KD01PTTSource("Auto");
			try {
				Events events = new Events();
				source.addPTTSourceListener(events);
				console.press();
				assertEquals("pressed", events.next());
				source.setPttLED(true);
				waitFor("LED 2 on", 5000, () -> Boolean.TRUE.equals(console.led(2)));
			} finally {
				source.close();
				console.stop();
			}
		}
	}
}
