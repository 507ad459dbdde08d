package cnt.forcom.micpttdevice.impl;

import cnt.forcom.micpttdevice.PTTSource;

import com.codeminders.hidapi.HIDDevice;
import com.codeminders.hidapi.HIDDeviceInfo;
import com.codeminders.hidapi.HIDManager;

import java.io.IOException;
import java.util.Collection;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * PTT source for a HID device matched by vendor ID. A background thread polls it and reports press
 * and release edges to listeners.
 */
public class ImtradexPTTSource implements PTTSource {

// <editor-fold desc="JNI">
	    private static boolean jniLoaded = false;	// </editor-fold>

	// <editor-fold defaultstate="collapsed" desc="Logger">
	private static final Logger logger = Logger.getLogger("Main");// </editor-fold>

	// <editor-fold defaultstate="collapsed" desc="Настройка устройства">
	private static final long READ_UPDATE_DELAY_MS = 50;
	private static final int VENDOR_ID = 0x22b6;
	private static int PRODUCT_ID = 0x0000;
	private static String PRODUCT_PATH = "";// </editor-fold>

	// <editor-fold defaultstate="collapsed" desc="Работа с буфером, массивом и пр. extends">
	private static final int BUFSIZE = 2048;    // </editor-fold>

	// <editor-fold desc="Листинг устройств">
	private static void listDevices() {
		String property = System.getProperty("java.library.path");
		System.err.println(property);
		try {
			HIDManager hid_mgr = HIDManager.getInstance();
			HIDDeviceInfo[] devs = hid_mgr.listDevices();
			logger.log(Level.INFO, "Devices:\n\n");
			for (int i = 0; i < devs.length; i++) {
				if (devs[i].getVendor_id() == VENDOR_ID) {
					// These fields are static and overwritten on each match, so the last device
					// with this vendor ID wins and all instances share it.
					PRODUCT_ID = devs[i].getProduct_id();
					PRODUCT_PATH = devs[i].getPath();
				}
				logger.log(Level.INFO, "{0}.\t{1}\n", new Object[]{i, devs[i]});
			}
			System.gc();
		} catch (IOException e) {
			logger.log(Level.SEVERE, e.getMessage());
		}
	}    // </editor-fold>

	// <editor-fold desc="Проверка доступности тангенты">
	private static boolean pttSourceIsConnected() {
		    // Without the native library HIDManager cannot be used, so the device counts as
		    // absent.
		    if (!jniLoaded)return false;
			try {
			HIDManager hid_mgr = HIDManager.getInstance();
			HIDDeviceInfo[] devs = hid_mgr.listDevices();
			for (int i = 0; i < devs.length; i++) {
				if (devs[i].getVendor_id() == VENDOR_ID) {
					return true;
				}
			}
			System.gc();
		} catch (IOException e) {
			logger.log(Level.SEVERE, e.getMessage());
		}
		return false;
	}    // </editor-fold>

	// <editor-fold defaultstate="collapsed" desc="Чтение HID устройства">
	private volatile boolean isStopped = false;
	private boolean ptt = false;
	private final Collection<PTTSourceListener> listeners;	// </editor-fold>

	// <editor-fold desc="Взаимодействие с окружением через слушатели">
	private void pressed() {
		for (PTTSourceListener listener : listeners) {
			listener.pressed();
		}
	}

	private void released() {
		for (PTTSourceListener listener : listeners) {
			listener.released();
		}
	}    // </editor-fold>

	// <editor-fold desc="Выполнение цикла чтения состояния устройства">
	private HIDDevice dev = null;

	static{
					try {
				// Calling this first initializes KD01MPTTSource, whose static block already tries
				// the load. This call then returns at once if that worked, or retries and lets the
				// error reach the catch below.
				KD01MPTTSource.loadHIDLibrary();
		jniLoaded = true;
			} catch (UnsatisfiedLinkError ex) {
				logger.log(Level.WARNING, "Can't load hidapi-jni.");
				System.err.println("Can't load hidapi-jni.");
			}
	}
	
	private void run() {
		int rtrs = 10;
		listDevices();
		try {
			HIDManager hid_mgr = HIDManager.getInstance();
		    // listDevices found no device with this vendor ID, so there is nothing to open and no
		    // retry.
		    if(PRODUCT_PATH.isEmpty()){
				logger.log(Level.SEVERE, "Can''t open HID device PRODUCT_PATH is empty\n");
			    return;
		    }
			while (true) {
				if (dev != null) {
					logger.log(Level.INFO, "Manufacturer: {0}\n", dev.getManufacturerString());
					logger.log(Level.INFO, "Product: {0}\n", dev.getProductString());
					logger.log(Level.INFO, "Serial Number: {0}\n", dev.getSerialNumberString());
					try {
						byte[] buf = new byte[BUFSIZE];
						dev.enableBlocking();
						while (!isStopped) {
							// Waits up to 1000 ms for a report, then sleeps 50 ms. A timeout
							// returns 0 and leaves the state unchanged.
							if (dev.readTimeout(buf, 1000) > 0) {
								logger.log(Level.INFO, "Imtradex PTT polling: {0}, {1}\n", new Object[]{buf[0], buf[1]});
								// A first report byte of 0x01 means pressed and any other value
								// means released. Listeners are called only when the state flips.
								if (buf[0] == 0x01) {
									if (!ptt) {
										ptt = true;
										pressed();
									}
								} else {
									if (ptt) {
										ptt = false;
										released();
									}
								}
							}
							try {
								Thread.sleep(READ_UPDATE_DELAY_MS);
							} catch (InterruptedException e) {
								logger.log(Level.SEVERE, e.getMessage());
							}
						}
					} finally {
						dev.close();
						dev = null;
						hid_mgr.release();
						System.gc();
					}
					return;
				}
				// Up to 10 attempts one second apart; after the tenth failure the thread ends.
				dev = hid_mgr.openByPath(PRODUCT_PATH);
				if (dev == null) {
					// MessageFormat turns the doubled apostrophe into a single one.
					logger.log(Level.SEVERE,
							   "Can''t open HID device with VENDOR_ID = {0}, PRODUCT_ID = {1} and PRODUCT_PATH = {2}\n",
							   new Object[]{VENDOR_ID, PRODUCT_ID, PRODUCT_PATH});
				}
				// A device just opened is read at once, inside the try that closes it.
				if (dev == null) Thread.sleep(1000);
				rtrs--;
				if (rtrs == 0) {
					return;
				}
			}
		} catch (IOException e) {
			logger.log(Level.SEVERE, e.getMessage());
		} catch (InterruptedException e) {
			logger.log(Level.SEVERE, e.getMessage());
		}
	}
	
	private Thread readThread = new Thread() {

		@Override
		public void run() {
			ImtradexPTTSource.this.run();
		}
	};	// </editor-fold>

	public ImtradexPTTSource() {
		isStopped = false;
		listeners = new CopyOnWriteArrayList<PTTSourceListener>();
	}

	@Override
	public void addPTTSourceListener(PTTSourceListener l) {
		// The reader starts on the first registration only: a Thread can be started once, so a later
		// call, also one after the reader has ended, starts none.
		if (readThread.getState() == Thread.State.NEW) {
			readThread.start();
		}
		if (l == null) {
			throw new IllegalArgumentException("l == null");
		}
		listeners.add(l);
	}

	@Override
	public void close() {
		// The reader sees the flag after its current read and sleep; the interrupt cuts a pending
		// sleep short. A running reader closes the device itself, so it is not closed here under
		// a pending read.
		isStopped = true;
		if (!readThread.isAlive() && dev != null) {
			try {
				dev.close();
			} catch (IOException ex) {
				logger.log(Level.SEVERE, null, ex);
			}
		}
		listeners.clear();
		readThread.interrupt();
	}

	@Override
	public void removePTTSourceListener(PTTSourceListener l) {
		if (l == null) {
			throw new IllegalArgumentException("l == null");
		}
		listeners.remove(l);
	}

	@Override
	public void setPttLED(boolean state) {
	}

	  public static String []getAvailablePTTSources(){
                    // Returns one display name when any device with the vendor ID is present,
                    // otherwise an empty array.
                    if(pttSourceIsConnected())return new String[]{"КД-01I"};
                    else return new String[]{};
	}

}
