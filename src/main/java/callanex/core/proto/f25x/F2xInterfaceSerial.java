package callanex.core.proto.f25x;

import gnu.io.CommPortIdentifier;
import gnu.io.SerialPort;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * The radio on a serial port through gnu.io, 8N1 at BAUD_RATE. A thread reads the port and hands
 * each byte to the listener.
 */
public class F2xInterfaceSerial implements F2xInterface {

    private static final Logger logger = Logger.getLogger("Main");
    public static final int BAUD_RATE = 9600;
    /** Port lists, opens and closes go one at a time through gnu.io's shared native state. */
    private static final Object GNU_IO = new Object();
    /** The ports open here: gnu.io does not list a port in use. */
    private static final Set<String> OPEN = new HashSet<>();

    private volatile SerialPort port = null;
    private volatile boolean reading = false;
    private Thread reader = null;
    /** The list place of the port "auto" opens next. */
    private int autoIdx = 0;

    /**
     * The serial ports gnu.io lists, including those named in -Dgnu.io.rxtx.SerialPorts, and
     * those open here; sorted.
     */
    public static List<String> getPortNames() {
        Set<String> ret = new TreeSet<>();
        synchronized (GNU_IO) {
            Enumeration<?> ids = CommPortIdentifier.getPortIdentifiers();
            while (ids.hasMoreElements()) {
                CommPortIdentifier id = (CommPortIdentifier) ids.nextElement();
                if (id.getPortType() == CommPortIdentifier.PORT_SERIAL) {
                    ret.add(id.getName());
                }
            }
            ret.addAll(OPEN);
        }
        return new ArrayList<>(ret);
    }

    @Override
    public synchronized void init(String portName, Listener l) {
        deInit();
        if ("auto".equals(portName)) {
            List<String> ports = getPortNames();
            if (ports.isEmpty()) {
                return;
            }
            portName = ports.get(autoIdx++ % ports.size());
        }
        InputStream in;
        try {
            synchronized (GNU_IO) {
                port = (SerialPort) CommPortIdentifier.getPortIdentifier(portName).open("CallaNex", 1000);
                OPEN.add(portName);
            }
            SerialPort p = port;
            p.setSerialPortParams(BAUD_RATE, SerialPort.DATABITS_8, SerialPort.STOPBITS_1, SerialPort.PARITY_NONE);
            p.enableReceiveTimeout(100);
            in = p.getInputStream();
        } catch (Exception ex) {
            logger.log(Level.FINE, "Port " + portName + ": " + ex);
            deInit();
            return;
        }
        reading = true;
        reader = new Thread(() -> {
            byte[] buf = new byte[512];
            try {
                while (reading) {
                    int n = in.read(buf);
                    if (n < 0) {
                        break;
                    }
                    for (int i = 0; i < n; i++) {
                        l.newByte(buf[i] & 0xFF);
                    }
                }
            } catch (IOException ex) {
                logger.log(Level.WARNING, ex.getMessage());
            }
            // A port that fails stays open until the next init or deInit, but counts as not inited.
            reading = false;
        }, "F2x " + portName);
        reader.setDaemon(true);
        reader.start();
    }

    @Override
    public boolean isInited() {
        return reading;
    }

    @Override
    public synchronized void deInit() {
        reading = false;
        if (reader != null) {
            try {
                reader.join(1000);
            } catch (InterruptedException ex) {
            }
            reader = null;
        }
        if (port != null) {
            synchronized (GNU_IO) {
                OPEN.remove(port.getName());
                port.close();
            }
            port = null;
        }
    }

    @Override
    public void write(byte[] data) throws IOException {
        SerialPort p = port;
        if (p == null) {
            throw new IOException("Port is not open");
        }
        p.getOutputStream().write(data);
    }
}
