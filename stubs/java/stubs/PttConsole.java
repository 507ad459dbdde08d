/*
 * Stand-in for the push-to-talk console that KD01PTTSource reads on a serial port (it replaces the
 * console hardware). Run it on one end of a socat pseudo-terminal pair and give KD01PTTSource the
 * other end. Each line it sends is one XStream map of strings: KEEP_ALIVE every 2 s, and BUTTON with
 * STATE PRESSED or RELEASED on request. It shows each LED line ("LED:n,0|1") it receives.
 * By hand: java -cp <test classpath> stubs.PttConsole /tmp/ptt/ttyB, then type p (press),
 * r (release) or q (quit).
 */
package stubs;

import com.thoughtworks.xstream.XStream;
import com.thoughtworks.xstream.io.xml.CompactWriter;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentHashMap;

public class PttConsole {

	private final FileOutputStream out;
	private final XStream xstream = new XStream();
	private final Timer timer = new Timer("PttConsole", true);
	private final Map<Integer, Boolean> leds = new ConcurrentHashMap<Integer, Boolean>();
	private volatile int ledLines = 0;

	public PttConsole(String port) throws IOException {
		out = new FileOutputStream(port);
		final FileInputStream in = new FileInputStream(port);
		Thread reader = new Thread("PttConsole reader") {
			@Override
			public void run() {
				readLeds(in);
			}
		};
		reader.setDaemon(true);
		reader.start();
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				send("KEEP_ALIVE", "1");
			}
		}, 0, 2000);
	}

	private void readLeds(FileInputStream in) {
		try {
			BufferedReader r = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8));
			String line;
			while ((line = r.readLine()) != null) {
				line = line.trim();
				System.out.println("<- " + line);
				if (line.matches("LED:\\d+,[01]")) {
					String[] f = line.substring(4).split(",");
					leds.put(Integer.valueOf(f[0]), f[1].equals("1"));
					ledLines++;
				}
			}
		} catch (IOException e) {
			// the pseudo-terminal is gone
		}
	}

	private synchronized void send(String... keysAndValues) {
		Map<String, String> map = new HashMap<String, String>();
		for (int i = 0; i < keysAndValues.length; i += 2) {
			map.put(keysAndValues[i], keysAndValues[i + 1]);
		}
		StringWriter xml = new StringWriter();
		xstream.marshal(map, new CompactWriter(xml));
		try {
			out.write((xml + "\n").getBytes(StandardCharsets.UTF_8));
			out.flush();
		} catch (IOException e) {
			timer.cancel();
		}
	}

	public void press() {
		send("BUTTON", "PTT", "STATE", "PRESSED");
	}

	public void release() {
		send("BUTTON", "PTT", "STATE", "RELEASED");
	}

	/** The state the console's LED n was last set to, or null before any line for it. */
	public Boolean led(int n) {
		return leds.get(n);
	}

	/** How many LED lines have come so far. */
	public int ledLines() {
		return ledLines;
	}

	public void stop() throws IOException {
		timer.cancel();
		out.close();
	}

	public static void main(String[] args) throws IOException {
		PttConsole console = new PttConsole(args[0]);
		BufferedReader stdin = new BufferedReader(new InputStreamReader(System.in));
		String cmd;
		while ((cmd = stdin.readLine()) != null && !cmd.startsWith("q")) {
			if (cmd.startsWith("p")) {
				console.press();
			} else if (cmd.startsWith("r")) {
				console.release();
			}
		}
		System.exit(0);
	}
}
