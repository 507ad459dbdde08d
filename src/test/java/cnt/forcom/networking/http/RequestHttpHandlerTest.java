/*
 * Serves a temporary folder through a RequestHttpHandler subclass on a local JDK HTTP server and
 * sends raw requests over a socket. The requests check Basic credentials, content type,
 * percent-decoding and query stripping, refusal of a path outside the folder, and choice of page
 * by User-Agent. The server is stopped even when an assertion fails.
 */
package cnt.forcom.networking.http;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Base64;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import static org.junit.Assert.*;

public class RequestHttpHandlerTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Set once the server is bound and read by get.
	 */
	private int port;

	/** Sends one HTTP/1.0 GET as written (no path clean-up) and gives the whole answer. */
	private String get(String path, String credentials, String agent) throws Exception {
		try (Socket s = new Socket("127.0.0.1", port)) {
			StringBuilder req = new StringBuilder("GET " + path + " HTTP/1.0\r\n");
			if (credentials != null) {
				req.append("Authorization: Basic ")
						.append(Base64.getEncoder().encodeToString(credentials.getBytes(StandardCharsets.UTF_8))).append("\r\n");
			}
			if (agent != null) {
				req.append("User-Agent: ").append(agent).append("\r\n");
			}
			OutputStream out = s.getOutputStream();
			out.write(req.append("\r\n").toString().getBytes(StandardCharsets.UTF_8));
			out.flush();
			InputStream in = s.getInputStream();
			// readAllBytes returns once the server closes the connection. ISO-8859-1 maps each
			// byte to one char, so bodies compare exactly.
			return new String(in.readAllBytes(), StandardCharsets.ISO_8859_1);
		}
	}

	@Test
	public void servesItsFolderOnlyWithTheRightCredentials() throws Exception {
		File www = tmp.newFolder("www");
		new File(www, "m").mkdir();
		Files.writeString(new File(www, "index.html").toPath(), "desktop page");
		Files.writeString(new File(www, "m/index.html").toPath(), "mobile page");
		Files.writeString(new File(www, "logo.png").toPath(), "png bytes");
		Files.writeString(new File(www, "my page.css").toPath(), "css bytes");
		// secret.txt lies in the parent of www, where "/../" points.
		Files.writeString(tmp.newFile("secret.txt").toPath(), "secret");

		// Port 0 lets the system pick a free port, read back below.
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", new RequestHttpHandler(www.getPath()) {
			// Any existing regular file counts as valid here, so only the path checks decide what
			// is served.
			protected boolean isValidFilename(String filename, File file) {
				return file.isFile();
			}

			protected String getUsernamePassword() {
				return "user:pw";
			}
		});
		server.start();
		port = server.getAddress().getPort();
		try {
			assertTrue(get("/logo.png", null, null).startsWith("HTTP/1.1 401"));
			assertTrue(get("/logo.png", "user:bad", null).startsWith("HTTP/1.1 401"));

			String png = get("/logo.png", "user:pw", null);
			assertTrue(png, png.startsWith("HTTP/1.1 200"));
			assertTrue(png, png.toLowerCase().contains("content-type: image/png"));
			assertTrue(png, png.endsWith("\r\n\r\npng bytes"));

			// %20 must be decoded to a space and "?v=2" dropped before the file is looked up.
			assertTrue(get("/my%20page.css?v=2", "user:pw", null).endsWith("\r\n\r\ncss bytes"));

			// The raw socket sends ".." as written, so the handler itself must refuse it.
			String outside = get("/../secret.txt", "user:pw", null);
			assertTrue(outside, outside.startsWith("HTTP/1.1 404"));
			assertFalse(outside, outside.contains("secret"));

			assertTrue(get("/", "user:pw", "Mozilla/5.0 (X11; Linux x86_64)").endsWith("desktop page"));
			// An iPhone agent gets m/index.html, a desktop agent the index.html at the top.
			assertTrue(get("/", "user:pw", "Mozilla/5.0 (iPhone; CPU iPhone OS 17_0) Mobile").endsWith("mobile page"));
		} finally {
			server.stop(0);
		}
	}
}
