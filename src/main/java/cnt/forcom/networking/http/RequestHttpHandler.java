/*
 * Serves static files from a site folder to an embedded HTTP server behind HTTP Basic
 * authentication. handle checks the Authorization header against the credentials a subclass
 * supplies and answers 401 when they are absent or wrong. Otherwise it passes to
 * handleAuthorizedExchange, which maps the request path to a file, using the "m" subfolder for
 * mobile browsers. The file must stay inside that folder and pass the subclass's isValidFilename
 * check, or a 404 is sent. sendOkFile then streams the file with a MIME type chosen from its
 * extension.
 */
package cnt.forcom.networking.http;

import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URLDecoder;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.StringTokenizer;
import java.util.TreeMap;
import java.util.logging.Level;

/**
 * Request Handler
 * Default Handler for Embedded Web-server
 *
 */
public abstract class RequestHttpHandler implements HttpHandler {

    protected final static java.util.logging.Logger logger = java.util.logging.Logger.getLogger("Main");
    /**
     * The Path to Web Site directory
     */
    private final String fullPath;

    /**
     * A null path is stored as the empty string so the path concatenations below never produce the
     * text "null".
     */
    public RequestHttpHandler(String path) {
        if (path != null) {
            fullPath = path;
        } else {
            fullPath = "";
        }
    }

    /**
     * Second gate after the folder check: returning false turns the request into a 404 even for a
     * file that exists.
     */
    protected abstract boolean isValidFilename(String filename, File file);

    /**
     * Must return the exact "login:password" text that the decoded Basic credentials are compared
     * with.
     */
    protected abstract String getUsernamePassword();

    /**
     * Get query string parameters from URL to Map
     *
     * @param url - query url
     * @return query parameter map
     * @throws UnsupportedEncodingException
     */
    protected static Map<String, String> parseQueryString(URI url) throws UnsupportedEncodingException {
        // The TreeMap keeps names sorted; a repeated name keeps its last value.
        Map<String, String> qps = new TreeMap<>();
        String query = url.getQuery();
        if (query == null) {
            return qps;
        }
        StringTokenizer pairs = new StringTokenizer(query, "&");
        while (pairs.hasMoreTokens()) {
            try {
                // A pair with no "=" or nothing after it makes nextToken throw, and the catch
                // below skips it; text after a second "=" is dropped. For "a=1&b&c=2=3" the result
                // is {a=1, c=2}.
                String pair = pairs.nextToken();
                StringTokenizer parts = new StringTokenizer(pair, "=");
                String token = parts.nextToken();
                if (token == null) {
                    continue;
                }
                // Each part is URL-decoded with ISO-8859-1, so "+" turns into a space.
                String name = URLDecoder.decode(token, "ISO-8859-1");
                token = parts.nextToken();
                if (token == null) {
                    continue;
                }
                String value = URLDecoder.decode(token, "ISO-8859-1");
                qps.put(name, value);
            } catch (NoSuchElementException e) {
            }
        }
        return qps;
    }

    /**
     * Check the HTTP Request header for Mobile users<br> 
     * @param exchange request
     * @return true if mobile
     */
    protected boolean isMobile(HttpExchange exchange) {
        Headers hdrs = exchange.getRequestHeaders();
        String ua = hdrs.getFirst("User-agent");
        if (ua == null) {
            ua = hdrs.getFirst("User-Agent");
        }
        if (ua == null) {
            ua = hdrs.getFirst("user-agent");
        }
        if (ua != null) {
            // iPad is tested first, so an iPad agent is treated as desktop even if it also
            // contains "Mobile".
            if (ua.contains("iPad")) {
                return false;
            }
            if (ua.contains("iPhone")) {
                return true;
            }
            if (ua.contains("Mobile")) {
                return true;
            }
        }
        return false;
    }

    /**
     * Setting MIME type according to filename extension
     */
    private String getMimeType(String filename) {
        // Matching is case-sensitive on the name's ending. ".img" is served as GIF, and unknown
        // endings, including ".html" and ".PNG", fall back to text/html.
        if (filename.endsWith(".gif")) {
            return "image/gif";
        } else if (filename.endsWith(".jpg")) {
            return "image/jpeg";
        } else if (filename.endsWith(".img")) {
            return "image/gif";
        } else if (filename.endsWith(".wav")) {
            return "audio/x-wav";
        } else if (filename.endsWith(".png")) {
            return "image/png";
        } else if (filename.endsWith(".js")) {
            return "application/x-javascript";
        } else if (filename.endsWith(".css")) {
            return "text/css";
        } else if (filename.endsWith(".tar.gz")) {
            return "application/x-gzip";
        } else if (filename.endsWith(".zip")) {
            return "application/zip";
        }
        return "text/html";
    }

    /**
     * Send NOT FOUND HTTP header
     * @param exchange
     * @throws IOException 
     */
    protected void sendNotFound(HttpExchange exchange) throws IOException {
        StringBuilder resp = new StringBuilder();
        resp.append("Not found!");
        // The body is ASCII, so its character count equals the byte count sent as Content-Length.
        exchange.sendResponseHeaders(404, resp.length());
        OutputStream os = exchange.getResponseBody();
        os.write(resp.toString().getBytes());
        os.close();
    }

    /**
     * Send Unauthorized HTTP header
     * @param exchange 
     */
    protected void sendUnauthorized(HttpExchange exchange) throws IOException {
        StringBuilder resp = new StringBuilder();
        Headers responseHeaders = exchange.getResponseHeaders();
        resp.append("Unauthorized.");
        // This challenge header is what makes a browser prompt for a login; it has to be added
        // before sendResponseHeaders writes the headers.
        responseHeaders.add("WWW-Authenticate", "Basic realm=\"Secure Area\"");
        exchange.sendResponseHeaders(401, resp.length());
        OutputStream os = exchange.getResponseBody();
        os.write(resp.toString().getBytes());
        os.close();
    }

    /**
     * Handler for authorized HTTP requsts
     * @param exchange
     * @throws IOException 
     */
    protected void handleAuthorizedExchange(HttpExchange exchange) throws IOException {
        // Only the leading "/" is removed, so "/img/a.png" becomes "img/a.png". The query part is
        // left out and percent escapes are decoded.
        String fileName = exchange.getRequestURI().getPath().replaceFirst("/", "");
        // A request for "/" yields an empty name and is served index.html.
        if (fileName.isEmpty()) {
            fileName = "index.html";
        }
        File file;
        File baseFolder;
        // Mobile clients get files from the "m" subfolder, and the containment check uses that
        // subfolder as its root.
        if (isMobile(exchange)) {
            baseFolder = new File(fullPath + File.separator + "m");
            file = new File(fullPath + File.separator + "m" + File.separator + fileName);
        } else {
            baseFolder = new File(fullPath + File.separator);
            file = new File(fullPath + File.separator + fileName);
        }
        // The containment check runs first, so isValidFilename only sees files that resolve inside
        // the base folder.
        if (!isInsideFolder(baseFolder, file) || !isValidFilename(fileName, file)) {
            sendNotFound(exchange);
            logger.log(Level.INFO, "File not found: {0}", file.getPath());
            return;
        }
        sendOkFile(exchange, file);
    }

    /**
     * Check that a file lies inside the given folder
     */
    private static boolean isInsideFolder(File folder, File file) throws IOException {
        // Canonical paths resolve ".." and symbolic links. Appending the separator stops a sibling
        // prefix from matching: with folder /site, /site-old/x is rejected while /site/x is
        // accepted.
        String folderPath = folder.getCanonicalPath();
        if (!folderPath.endsWith(File.separator)) {
            folderPath = folderPath + File.separator;
        }
        return file.getCanonicalPath().startsWith(folderPath);
    }

    /**
     * Pipe from local File to HTTP response
     */
    protected void sendOkFile(HttpExchange exchange, File file) throws IOException {
        OutputStream os = exchange.getResponseBody();
        // Opening the file before the headers means a missing file throws here and no 200 is sent.
        FileInputStream fis = new FileInputStream(file);
        Headers responseHeaders = exchange.getResponseHeaders();
        responseHeaders.add("Content-type", getMimeType(file.getName()));
        try {
            // The byte count from available() is used as Content-Length. If sending the headers
            // fails, the stream and exchange are closed and the error is rethrown.
            exchange.sendResponseHeaders(200, fis.available());
        } catch (IOException e) {
            fis.close();
            exchange.close();
            throw e;
        }
        byte[] readArray = new byte[1024];
        try {
            int bytesRead;
            // Copies in 1024-byte chunks until read returns -1 at end of file.
            while ((bytesRead = fis.read(readArray)) > 0) {
                os.write(readArray, 0, bytesRead);                
            }
        } catch (IOException e) {
            // a failed transfer just ends the response
        }
        fis.close();
        os.close();
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        try {
            Headers hdrs = exchange.getRequestHeaders();
            if (!hdrs.containsKey("Authorization")) {
                sendUnauthorized(exchange);
                logger.log(Level.INFO, "Unauthorized");
                return;
            }
            // The header value is "Basic " followed by base64 text; removing the prefix and
            // decoding gives the "login:password" text.
            String auth = hdrs.getFirst("Authorization");
            auth = auth.replace("Basic ", "");
            String credentials = new String(Base64Coder.decode(auth));
            // The whole decoded text must match, so login and password are checked together.
            if (!credentials.contentEquals(getUsernamePassword())) {
                sendUnauthorized(exchange);
                // only the login part is logged, never the password
                String login = credentials.split(":", 2)[0];
                logger.log(Level.WARNING, "Login or password incorrect: {0} from {1}.", new Object[]{login, exchange.getRemoteAddress().toString()});
                return;
            }
            handleAuthorizedExchange(exchange);
        } catch (IOException ex) {
            // I/O errors are logged and rethrown to the server.
            logger.log(Level.WARNING, "HttpHandler error, err = {0}, stack = {1}", new Object[]{ex.getMessage(), ex.getStackTrace()});
            throw ex;

        } catch (Exception ex) {
            StackTraceElement[] ste = ex.getStackTrace();
            StringBuilder sb = new StringBuilder();
            for (StackTraceElement item : ste) {
                sb.append(item.toString());
                sb.append("\r\n");
            }
            logger.log(Level.WARNING, "HttpHandler error, err = {0}, stack:\r\n {1}", new Object[]{ex.getMessage(), sb.toString()});
            // Any other exception ends the request with a 404 once its stack trace is logged.
            sendNotFound(exchange);

        }

    }
}
