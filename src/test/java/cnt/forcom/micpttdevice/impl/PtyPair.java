/*
 * Starts socat to link two raw pseudo-terminals at dir/nameA and dir/nameB. The constructor waits
 * up to 5 s, in 50 ms steps, for both links to appear; close stops socat, waits for it to exit and
 * deletes the links.
 */
package cnt.forcom.micpttdevice.impl;

import java.io.File;
import java.io.IOException;

/**
 * Two linked pseudo-terminals made by socat: what is written to a is read from b, and back.
 */
class PtyPair implements AutoCloseable {

	final String a;
	final String b;
	private final Process socat;

	PtyPair(File dir, String name) throws IOException, InterruptedException {
		a = new File(dir, name + "A").getPath();
		b = new File(dir, name + "B").getPath();
		socat = new ProcessBuilder("socat", "pty,raw,echo=0,link=" + a, "pty,raw,echo=0,link=" + b)
				.redirectErrorStream(true).redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
		for (int i = 0; i < 100 && !(new File(a).exists() && new File(b).exists()); i++) {
			Thread.sleep(50);
		}
		// Fails if link b has not appeared by the end of the wait.
		if (!new File(b).exists()) {
			throw new IOException("socat made no pseudo-terminals");
		}
	}

	@Override
	public void close() throws InterruptedException {
		socat.destroy();
		socat.waitFor();
		new File(a).delete();
		new File(b).delete();
	}
}
