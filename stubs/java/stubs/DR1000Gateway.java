/*
 * Stand-in for the DR-1000 gateway of the DR-25 DMR radio (it replaces the gateway hardware) that
 * ParametersReaderDR25DMR and ParametersWriterDR25DMR talk to: a TCP server on 127.0.0.1:2323 only.
 * It greets with 3 bytes (telnet IAC WILL ECHO), waits for a line, asks "login:" and "pwd:", then
 * answers "Ok", or "login:" again on a wrong user or password. Then one command a line: channels dump,
 * gensets dump, roip dump, lic serial, "channels ch=..", "gensets addr=..", "roip num=..", conf save.
 * State is in memory, in the gateway's numbering: channels 0..7, colour codes 1..16, NW:0 narrow (set
 * by rxf=, rxfn= sets NW:1), RoIP nodes "roip num=1..10" dumped as ROIP:0..9. The login and password
 * are LOGIN and PWD of gensets, so writing them changes them.
 * By hand: mvn -q test-compile && java -cp target/test-classes stubs.DR1000Gateway [user [password]]
 * (default admin admin, the program's default user and password; Ctrl+C ends it)
 */
package stubs;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class DR1000Gateway implements Closeable {

	public static final int PORT = 2323;
	/** Command key -> dump key. */
	private static final Map<String, String> CH_KEYS = keys("mode MODE rpl RPL tpl TPL rcc RCC tcc TCC rxf RXF rxfn RXF txf TXF pwr PW rptr RPTR");
	private static final Map<String, String> GS_KEYS = keys("addr ADDR gw GW mask MASK dhcp DHCP login LOGIN pwd PWD dname DEVICE_NAME voip_retr VOIP_RETR sql SQL");

	private final List<Map<String, String>> channels = new ArrayList<>();
	private final Map<String, String> gensets;
	private final List<Map<String, String>> nodes = new ArrayList<>();
	private String workCh = "1";
	private final String serial = "DR1000-00012323";
	private ServerSocket server;
	private Thread thread;

	public DR1000Gateway(String user, String pwd) {
		for (int n = 0; n < 8; n++) {
			int f = 446006250 + 12500 * n;
			channels.add(line("CH", n, "ON", 1, "RXF", f, "TXF", f, "RPL", 0, "RCC", 1, "TPL", 0, "TCC", 1, "PW", 0, "NW", 0, "MODE", 1, "RPTR", 0));
		}
		gensets = line("ADDR", "127.0.0.1", "GW", "127.0.0.1", "MASK", "255.0.0.0", "DHCP", 0, "LOGIN", user, "PWD", pwd,
				"DEVICE_NAME", "DR1000", "VOIP_RETR", 2, "SQL", 3);
		for (int n = 0; n < 10; n++) {
			nodes.add(line("ROIP", n, "ADDR", "127.0.0.1", "PORT", 5000 + n, "MODE", 0));
		}
	}

	private static Map<String, String> keys(String pairs) {
		String[] s = pairs.split(" ");
		Map<String, String> m = new HashMap<>();
		for (int i = 0; i < s.length; i += 2) {
			m.put(s[i], s[i + 1]);
		}
		return m;
	}

	private static Map<String, String> line(Object... kv) {
		Map<String, String> m = new LinkedHashMap<>();
		for (int i = 0; i < kv.length; i += 2) {
			m.put((String) kv[i], String.valueOf(kv[i + 1]));
		}
		return m;
	}

	private static String dump(Map<String, String> m) {
		StringBuilder sb = new StringBuilder();
		m.forEach((k, v) -> sb.append(sb.length() > 0 ? "," : "").append(k).append(':').append(v));
		return sb.append("\r\n").toString();
	}

	/** Binds 127.0.0.1:2323 and serves one connection after another on its own thread. */
	public DR1000Gateway start() throws IOException {
		server = new ServerSocket();
		server.setReuseAddress(true);
		server.bind(new InetSocketAddress(InetAddress.getLoopbackAddress(), PORT));
		thread = new Thread(() -> {
			while (!server.isClosed()) {
				try (Socket s = server.accept()) {
					serve(s);
				} catch (IOException ex) {
					// connection ended; the next one is served
				}
			}
		}, "DR1000Gateway");
		thread.start();
		return this;
	}

	/** Stops listening; the port is free on return unless a client still holds its connection. */
	@Override
	public void close() throws IOException {
		server.close();
		try {
			thread.join(2000);
		} catch (InterruptedException ex) {
			Thread.currentThread().interrupt();
		}
	}

	private static void send(OutputStream out, String s) throws IOException {
		out.write(s.getBytes(StandardCharsets.ISO_8859_1));
		out.flush();
	}

	private void serve(Socket s) throws IOException {
		s.setTcpNoDelay(true);
		s.setSoTimeout(60000);
		// ISO-8859-1 both ways gives back the very bytes received.
		BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.ISO_8859_1));
		OutputStream out = s.getOutputStream();
		// Each prompt answers a line of the client, so the 3-byte greeting and each prompt arrive alone.
		send(out, "\u00ff\u00fb\u0001");
		if (in.readLine() == null) {
			return;
		}
		while (true) {
			send(out, "login: ");
			String user = in.readLine();
			if (user == null) {
				return;
			}
			send(out, "pwd: ");
			String pwd = in.readLine();
			if (pwd == null) {
				return;
			}
			if (user.equals(gensets.get("LOGIN")) && pwd.equals(gensets.get("PWD"))) {
				break;
			}
		}
		send(out, "Ok\r\n");
		for (String cmd; (cmd = in.readLine()) != null; ) {
			System.out.println("> " + cmd);
			send(out, answer(cmd.trim()));
		}
	}

	private String answer(String cmd) {
		StringBuilder sb = new StringBuilder();
		switch (cmd) {
			case "channels dump":
				channels.forEach(c -> sb.append(dump(c)));
				return sb.append("WORK_CH:").append(workCh).append("\r\nchannels:Ok\r\n").toString();
			case "gensets dump":
				return dump(gensets) + "gensets:Ok\r\n";
			case "roip dump":
				nodes.forEach(n -> sb.append(dump(n)));
				return sb.append("roip:Ok\r\n").toString();
			case "lic serial":
				return serial + "\r\n";
			case "conf save":
				return "conf:Ok\r\n";
			default:
				break;
		}
		String[] t = cmd.split("\\s+");
		Map<String, String> a = new HashMap<>();
		for (int i = 1; i < t.length; i++) {
			String[] kv = t[i].split("=", 2);
			a.put(kv[0], kv.length == 2 ? kv[1] : "");
		}
		try {
			switch (t[0]) {
				case "channels":
					Map<String, String> c = channels.get(Integer.parseInt(a.get("ch")));
					Map<String, String> set = new HashMap<>();
					a.forEach((k, v) -> {
						if (CH_KEYS.containsKey(k)) {
							set.put(CH_KEYS.get(k), Integer.toString(Integer.parseInt(v)));
						}
					});
					if (a.containsKey("rxf") || a.containsKey("rxfn")) {
						set.put("NW", a.containsKey("rxf") ? "0" : "1");
					}
					c.putAll(set);
					break;
				case "gensets":
					Map<String, String> g = new HashMap<>();
					a.forEach((k, v) -> {
						if (GS_KEYS.containsKey(k)) {
							g.put(GS_KEYS.get(k), v);
						}
					});
					int w = Integer.parseInt(a.getOrDefault("w_ch", workCh));
					if (w < 0 || w > 7 || g.containsValue("")) {
						throw new IllegalArgumentException(cmd);
					}
					gensets.putAll(g);
					workCh = Integer.toString(w);
					break;
				case "roip":
					Map<String, String> n = nodes.get(Integer.parseInt(a.get("num")) - 1);
					String sock = a.get("sock");
					int colon = sock.lastIndexOf(':');
					n.putAll(line("ADDR", sock.substring(0, colon), "PORT", Integer.parseInt(sock.substring(colon + 1)),
							"MODE", Integer.parseInt(a.getOrDefault("mode", n.get("MODE")))));
					break;
				default:
					return "Error: unknown command\r\n";
			}
			return t[0] + ":Ok\r\n";
		} catch (RuntimeException ex) {
			return t[0] + ":Error\r\n";
		}
	}

	public static void main(String[] args) throws IOException {
		new DR1000Gateway(args.length > 0 ? args[0] : "admin", args.length > 1 ? args[1] : "admin").start();
		System.out.println("DR-1000 gateway stand-in on 127.0.0.1:" + PORT);
	}
}
