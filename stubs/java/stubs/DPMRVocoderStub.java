/*
 * Stand-in for the DPMR vocoder device that DPMRDecoder_impl reaches on serial port "COM6".
 * It is no DPMR vocoder. It sits on one end of a socat pseudo-terminal pair (the other end is
 * linked as COM6 in the program's working directory) and answers each 37-byte request
 * 'V' + 36 payload bytes with 640 little-endian 16-bit samples, each payload byte in turn taken
 * as a signed level (x256) held for 640/36 samples, and 2 more bytes: the payload's byte sum.
 * Start: java -cp target/test-classes stubs.DPMRVocoderStub <pty end not named COM6>
 */
package stubs;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class DPMRVocoderStub implements Runnable {

    private final InputStream in;
    private final OutputStream out;

    /** Opens the pseudo-terminal end; run() then answers the requests. */
    public DPMRVocoderStub(String port) throws IOException {
        in = new FileInputStream(port);
        out = new FileOutputStream(port);
    }

    public static void main(String[] args) throws IOException {
        new DPMRVocoderStub(args[0]).run();
    }

    @Override
    public void run() {
        try (in; out) {
            byte[] req = new byte[37];
            int n = 0;
            for (int r; (r = in.read(req, n, req.length - n)) >= 0; ) {
                n += r;
                // a request starts with 'V': drop what comes before it
                int v = 0;
                while (v < n && req[v] != 'V') v++;
                System.arraycopy(req, v, req, 0, n - v);
                n -= v;
                if (n < 37) continue;
                byte[] reply = new byte[1282];
                int sum = 0;
                for (int i = 0; i < 640; i++) {
                    reply[i * 2 + 1] = req[1 + i * 36 / 640];
                }
                for (int i = 1; i < 37; i++) sum += req[i] & 0xFF;
                reply[1280] = (byte) sum;
                reply[1281] = (byte) (sum >> 8);
                out.write(reply);
                out.flush();
                n = 0;
            }
        } catch (IOException ex) {
            System.out.println("DPMR stand-in: " + ex.getMessage());
        }
    }
}
