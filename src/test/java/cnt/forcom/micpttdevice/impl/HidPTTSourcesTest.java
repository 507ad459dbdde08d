package cnt.forcom.micpttdevice.impl;

import cnt.forcom.micpttdevice.PTTSource;

import org.junit.Test;

import static org.junit.Assert.*;

/**
 * No HID bus here: both HID sources list nothing, and a source made anyway keeps no reader, also
 * when a listener comes after the reader ended.
 */
public class HidPTTSourcesTest {

	private static boolean readerAlive() {
		for (Thread t : Thread.getAllStackTraces().keySet()) {
			Class<?> owner = t.getClass().getEnclosingClass();
			if (t.isAlive() && (owner == KD01MPTTSource.class || owner == ImtradexPTTSource.class)) {
				return true;
			}
		}
		return false;
	}

	@Test(timeout = 10000)
	public void withoutHidDevicesNothingIsListedAndNoReaderStays() throws Exception {
		assertEquals(0, KD01MPTTSource.getAvailablePTTSources().length);
		assertEquals(0, ImtradexPTTSource.getAvailablePTTSources().length);
		PTTSource.PTTSourceListener none = new PTTSource.PTTSourceListener() {
			public void pressed() {
				fail("pressed");
			}

			public void released() {
				fail("released");
			}
		};
		PTTSource[] sources = {new KD01MPTTSource(), new ImtradexPTTSource()};
		for (PTTSource source : sources) {
			source.addPTTSourceListener(none);
		}
		long end = System.currentTimeMillis() + 3000;
		while (readerAlive() && System.currentTimeMillis() < end) {
			Thread.sleep(50);
		}
		assertFalse(readerAlive());
		for (PTTSource source : sources) {
			// a listener added after the reader ended is taken without starting it again
			source.addPTTSourceListener(none);
			source.close();
		}
	}
}
