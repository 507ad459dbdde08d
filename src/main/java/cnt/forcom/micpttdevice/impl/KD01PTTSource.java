/*
 * Drives a serial PTT console that sends XML-encoded maps, turning its button messages into
 * pressed and released callbacks and watching its keep-alive messages. The constructor sets up the
 * XML decoder, opens a port (the named one, or with "Auto" the first listed one that answers) and
 * starts an 8000 ms timer. Each received string goes from stringReceived to parseString, which
 * either records a keep-alive time or passes a button state to the listeners. When keep-alives
 * stop for more than 8000 ms, the timer task closes the port, reopens it by the same name and
 * restores the listeners.
 */
package cnt.forcom.micpttdevice.impl;

import cnt.forcom.micpttdevice.PTTSource;
import cnt.forcom.utils.TimerPool;

import com.thoughtworks.xstream.XStream;
import com.thoughtworks.xstream.security.NoTypePermission;
import com.thoughtworks.xstream.security.NullPermission;
import com.thoughtworks.xstream.security.PrimitiveTypePermission;

import gnu.io.CommPort;
import gnu.io.CommPortIdentifier;
import gnu.io.NoSuchPortException;
import gnu.io.PortInUseException;
import gnu.io.RXTXPort;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Enumeration;
import java.util.Map;
import java.util.TimerTask;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.logging.Level;
import java.util.logging.Logger;

public class KD01PTTSource implements PTTSource, RXTXSerial.PortListener {

	// <editor-fold desc="Переменные">
	// <editor-fold defaultstate="collapsed" desc="Logger">
	private final static Logger logger = Logger.getLogger("Main"); // </editor-fold>

	// <editor-fold defaultstate="collapsed" desc="Переменные">
	private static final int HC_SPEED = 57600;
	/**
	 * Kept so the keep-alive task can reopen the same port, including "Auto".
	 */
	private final String portName;
	/**
	 * Replaced on each connect and set to null by close(); setPttLED checks it.
	 */
	private RXTXSerial port;    // </editor-fold>

	// <editor-fold desc="Получатель/распределитель событий">
	private final Collection<PTTSourceListener> listeners;
	private final XStream xstream;	// </editor-fold>

	// <editor-fold desc="keep alive">
	private volatile long hConsoleLastKeepAlive = 0; // </editor-fold>

	// <editor-fold desc="Создание списка COM-портов">
	public static String[] getPortList() {
		Enumeration portEnum = CommPortIdentifier.getPortIdentifiers();
		ArrayList<String> portList = new ArrayList();

		String portName;
		while (portEnum.hasMoreElements()) {
			CommPortIdentifier cPort = (CommPortIdentifier) portEnum.nextElement();
			// Only serial identifiers are kept, each name once even if the enumeration repeats it.
			if (cPort.getPortType() == CommPortIdentifier.PORT_SERIAL) {
				portName = cPort.getName();
				if (portList.contains(portName) == false) {
					portList.add(portName);
				}
			}
		}
		String osName = System.getProperty("os.name");
		// On Linux the /dev/serial/by-path entries, when that directory exists, replace the RXTX
		// names entirely; they are file paths, which initComPort opens as RXTXPort on non-Windows
		// systems.
		if (osName.contains("linux") || osName.contains("Linux")) {
			File dir = new File(File.separator + "dev" + File.separator + "serial" + File.separator + "by-path");
			if (dir.exists()) {
				portList.clear();
				File[] fs = dir.listFiles();
				for (File f : fs) {
					portList.add(f.getPath());
				}
			}
		}
		return portList.toArray(new String[0]);
	}	// </editor-fold>

	// <editor-fold desc="Разбор и распределение по получателям строки данных">
	private void parseString(String str) {
			// XML that decodes to anything other than a Map throws here and is logged by
			// stringReceived.
			Map<String, String> content = (Map<String, String>)xstream.fromXML(str);
			// A keep-alive takes precedence: a map holding KEEP_ALIVE and BUTTON is handled only
			// as a keep-alive.
			if (content.get("KEEP_ALIVE") != null) {
					hConsoleLastKeepAlive = System.currentTimeMillis();
			        port.writeln("LED:1,1");
				return;
			}
			String button = content.get("BUTTON");
			String state = content.get("STATE");
			// Both keys must be present; the button name itself is not used, and the state must
			// match PRESSED or RELEASED exactly, case included.
			if (button != null && state != null) {
					if (state.contentEquals("PRESSED")) {
						for (PTTSource.PTTSourceListener e : listeners)
							e.pressed();
					}
					else if (state.contentEquals("RELEASED")) {
							for (PTTSource.PTTSourceListener e : listeners)
								e.released();
					}
					else
					logger.log(Level.WARNING, "Button state unknown: {0}", state);
				return;
			}
			else
		    		logger.log(Level.WARNING, "Malformed message: {0}", str);
	}	// </editor-fold>

	// <editor-fold desc="activeList">
	public static String[] getAvailablePTTSources() {
		return getPortList();
	}	// </editor-fold>

	// <editor-fold desc="Поток для контроля keep alive сообщений">
	private class KATimerTask extends TimerTask {

		@Override
		public void run() {
			// Example: a last keep-alive at 10000 ms gives expTime 18000, so a run at 18001
			// reconnects. With an 8000 ms period, detection can take up to about 16 s after the
			// last keep-alive.
			long expTime = hConsoleLastKeepAlive;
			expTime += 8000;
			if (expTime < System.currentTimeMillis()) {
				// disconnected
				logger.log(Level.SEVERE, "HConsole disconnected.");
				// close() also removes this timer and the listeners (as does a failed "Auto" check):
				// both are added again after the reopen attempt.
				Collection<PTTSourceListener> kept = new ArrayList<PTTSourceListener>(listeners);
				close();
				try {
					// A failed reopen is logged and the timer is still restarted, so later runs
					// keep checking the keep-alive time.
					initComPort(portName);
				} catch (Exception ex) {
					logger.log(Level.SEVERE, null, ex);
				}
				listeners.addAll(kept);
				initKATimer();
			}
		}
	}

	private void initKATimer() {
		try {
			// Keyed by this instance, which close() uses to remove it; the first run comes after
			// 8000 ms, then every 8000 ms.
			TimerPool.addTimer(this, new KATimerTask(), 8000, 8000);
		} catch (IllegalStateException ise) {
			logger.log(Level.SEVERE, ise.getMessage());
		}
	}	// </editor-fold>

	// <editor-fold desc="Подключение к порту">
	private void doConnect(CommPort commPort, boolean check) throws Exception {
		// Assigned before connecting, so the failed-check path below can close it.
		port = new RXTXSerial();
		port.setPortReceiveListener(this);
		port.connect(commPort, HC_SPEED);
        port.writeln("LED:4,0");
		// Starting the clock now gives a new connection a full timer period before it counts as
		// lost.
		hConsoleLastKeepAlive = System.currentTimeMillis();

		if (check) {
			// The port is right when its console sends a keep-alive within 2500 ms.
			long connected = hConsoleLastKeepAlive;
			// Polls every 100 ms and stops as soon as parseString stores a new time; 25 rounds
			// make the limit.
			for (int i = 0; i < 25 && hConsoleLastKeepAlive == connected; i++) {
				Thread.sleep(100);
			}
			if (hConsoleLastKeepAlive == connected) {
				// The exception lets initComPort move on to the next listed port.
				close();
				throw new NotRightPortException("Not right port.");
			}
		}
        port.writeln("LED:1,1");
	}

	private void initComPort(String portName) throws Exception {
		String[] portList;
		boolean auto = false;
			
		// "Auto", in any letter case, tries the listed ports with the check and keeps the first
		// right one; a named port is opened without it.
		if (portName.equalsIgnoreCase("Auto")) {
			portList = getPortList();
			auto = true;
		} else {
			getPortList();
			portList = new String[1];
			portList[0] = portName;
		}

		// Windows opens ports by identifier, waiting up to 2000 ms for ownership; other systems
		// need an existing device file and open it directly.
		String osName = System.getProperty("os.name");
		boolean isWindows = false;
		if (osName.contains("Windows") || osName.contains("windows")) {
			isWindows = true;
		}
		Exception lastException = null;

		// The first port that connects ends the method; each failure is logged and the next name
		// tried, and when all fail the method returns without throwing.
		for (String name : portList) {

			try {
				if (isWindows) {
					CommPortIdentifier portIdentifier = CommPortIdentifier.getPortIdentifier(name);
					CommPort commPort = portIdentifier.open(this.getClass().getName(), 2000);
					doConnect(commPort, auto);
				} else {
					File dev = new File(name);
					if (!dev.exists()) {
						throw new NoSuchPortException();
					}
					CommPort commPort = new RXTXPort(name);
					doConnect(commPort, auto);
				}
				return;
			} catch (NoSuchPortException e) {
				logger.log(Level.SEVERE, "No such port: {0}.", name);
				lastException = e;
			} catch (PortInUseException e) {
				logger.log(Level.SEVERE, "Port in use.");
				lastException = e;
			} catch (Exception e) {
				logger.log(Level.SEVERE, e.getMessage());
				lastException = e;
			}
		}

	}	// </editor-fold>

	// <editor-fold desc="Конструктор">
	protected KD01PTTSource(String portName) throws Exception {
		// Permissions start from none and allow only null, primitives, String and the Map
		// hierarchy, so XStream rejects other types named in received XML.
		xstream = new XStream();
		xstream.addPermission(NoTypePermission.NONE);
		xstream.addPermission(NullPermission.NULL);
		xstream.addPermission(PrimitiveTypePermission.PRIMITIVES);
		xstream.allowTypes(new Class[]{String.class});
		xstream.allowTypeHierarchy(Map.class);
		listeners = new CopyOnWriteArrayList<PTTSource.PTTSourceListener>();
		this.portName = portName;
		// A port that fails to open still gets the timer, whose later runs try to reopen it.
		initComPort(portName);
		initKATimer();
	}	// </editor-fold>

	// <editor-fold desc="Добавление/удаление слушателей">
	public void addPTTSourceListener(PTTSourceListener l) {
		if (l == null) {
			throw new IllegalArgumentException("l == null");
		}

		listeners.add(l);
	}

	public void removePTTSourceListener(PTTSourceListener l) {
		if (l == null) {
			throw new IllegalArgumentException("l == null");
		}

		listeners.remove(l);
	}	// </editor-fold>

	// <editor-fold desc="Управление диодом на тангенте">
	public void setPttLED(boolean state) {
		// No command is sent while no port is open, e.g. after close().
		if (port == null) {
			return;
		}
		if (state) {
			port.writeln("LED:2,1");
		} else {
			port.writeln("LED:2,0");
		}
	}	// </editor-fold>

	// <editor-fold desc="Закрытие">
	public void close() {
		TimerPool.delTimer(this);
		if (port != null) {
	            // Written while the port is still open, before it is closed.
	            port.writeln("LED:1,0");
			port.close();
		}
		listeners.clear();
		port = null;
	}	// </editor-fold>

	// <editor-fold desc="Получатель данных в реальном времени">
	public void stringReceived(String str) {
		// Called for each string the port delivers; an exception from decoding or from a listener
		// is logged with the string instead of propagating to the caller.
		try {
			parseString(str);
		} catch (Exception e) {
	    	logger.log(Level.WARNING, "Button msg parsing error: {0}", str);
		}
	}	// </editor-fold>

}
