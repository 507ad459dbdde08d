/*
 * Detects a USB HID push-to-talk handset by vendor id and turns its input reports into pressed and
 * released callbacks. The static block loads the hidapi JNI library, and the static lookup reports
 * the handset only when that load succeeded. The first listener registration starts a reader
 * thread. It lists HID devices, opens the match with up to ten tries, then polls reports until
 * close() sets the stop flag, closing the device and releasing the HID manager as it ends.
 * Callbacks fire only when the tracked button state changes.
 */
package cnt.forcom.micpttdevice.impl;

import cnt.forcom.micpttdevice.PTTSource;
import cnt.forcom.utils.LibraryExtractor;

import com.codeminders.hidapi.HIDDevice;
import com.codeminders.hidapi.HIDDeviceInfo;
import com.codeminders.hidapi.HIDManager;

import java.io.File;
import java.io.IOException;
import java.util.Collection;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.logging.Level;
import java.util.logging.Logger;

public class KD01MPTTSource implements PTTSource {
    private static boolean isInited = false;


    // <editor-fold desc="JNI">
	    private static boolean jniLoaded = false;	// </editor-fold>

	    	/**
	    	 * Returns at once after a successful load, so the Imtradex source's call, which first
	    	 * runs this class's static block, loads nothing twice.
	    	 */
	    	public static void loadHIDLibrary() {
				if(jniLoaded) return;
	    		String OS = System.getProperty("os.name");
	    		String arch = System.getProperty("os.arch");
	    	    // An OS name with neither "linux" nor "mac os x" in it, in any letter case, takes
	    	    // the branch that extracts a bundled DLL; the arch check picks the 64- or 32-bit
	    	    // file, e.g. "amd64" selects hidapi-jni-64.dll.
	    	    if (OS.toLowerCase().indexOf("linux")==-1
	    	  		  && OS.toLowerCase().indexOf("mac os x")==-1) {
						File f;
	    	  	  if(arch != null && arch.contains("64"))  {
											f = LibraryExtractor.extract(null,
											   "cnt/forcom/micpttdevice/impl/hidapi-jni-64.dll",
											   LibraryExtractor.LIBRARY_PATH + File.separator + "hidapi-jni-64.dll");
											// When extraction yields no file, the library is
											// looked up by name on java.library.path, first the
											// width-specific one, then plain hidapi-jni; a failure
											// of that last lookup propagates as
											// UnsatisfiedLinkError.
											if (f != null)
												System.load(f.getAbsolutePath());
						else try {System.loadLibrary("hidapi-jni-64");}catch(UnsatisfiedLinkError e) {System.loadLibrary("hidapi-jni");}
	    	    } else {
									f = LibraryExtractor.extract(null,
																 "cnt/forcom/micpttdevice/impl/hidapi-jni-32.dll",
																 LibraryExtractor.LIBRARY_PATH + File.separator + "hidapi-jni-32.dll");
									if (f != null)
										System.load(f.getAbsolutePath());
									else try {System.loadLibrary("hidapi-jni-32");}catch(UnsatisfiedLinkError e) {System.loadLibrary("hidapi-jni");}
	    	            }
	    	    }
	    	  else {
	    	  	  // On Linux and macOS the same two-step name lookup runs without extraction.
	    	  	  logger.log(Level.INFO, "Load hidapi-jni");
	    	  	  if(arch != null && arch.contains("64"))  {
	    	  	  	  try{
	    	  	  	  	  logger.log(Level.INFO, "Loading hidapi-jni-64...");
	    	  	  	      System.loadLibrary("hidapi-jni-64");
	    }catch(UnsatisfiedLinkError e){
	    	  	  	  	  logger.log(Level.WARNING,"Can't load hidapi-jni-64, loading hidapi-jni...");
	    	  	  	      System.loadLibrary("hidapi-jni");}
	    	    } else {
	    	        try{logger.log(Level.INFO, "Loading hidapi-jni-32...");
	    	                    System.loadLibrary("hidapi-jni-32");
	      }catch(UnsatisfiedLinkError e){
	    	  	  	  	  logger.log(Level.WARNING,"Can't load hidapi-jni-32, loading hidapi-jni...");
	    	  	  	      System.loadLibrary("hidapi-jni");}
	    	  	  }}jniLoaded = true;
	    	 }

	// <editor-fold defaultstate="collapsed" desc="Logger">
	private static final Logger logger = Logger.getLogger("Main");// </editor-fold>

	// <editor-fold defaultstate="collapsed" desc="Настройка устройства">
	private static final long READ_UPDATE_DELAY_MS = 50;
	private static final int VENDOR_ID = 0x0d8c;
	private static int PRODUCT_ID = 0x0000;
	/**
	 * Set by listDevices; while it stays null, run() opens nothing and gives up after its ten
	 * tries.
	 */
	private static HIDDeviceInfo deviceInfo = null;// </editor-fold>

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
			// A match does not stop the loop: with two matching handsets, the later one in the
			// list is kept in deviceInfo and PRODUCT_ID.
			for (int i = 0; i < devs.length; i++) {
				if (devs[i].getVendor_id() == VENDOR_ID) {
					PRODUCT_ID = devs[i].getProduct_id();
					deviceInfo = devs[i];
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
		    // Without the native library no HID call is made and the handset counts as absent; an
		    // IOException from listing also yields false.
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
	/**
	 * Last reported button state, touched only by the reader thread, so each change fires exactly
	 * one round of callbacks.
	 */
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
		loadHIDLibrary();
		jniLoaded = true;
			} catch (UnsatisfiedLinkError ex) {
			    	logger.log(Level.WARNING, "Can't load hidapi-jni.");
					System.err.println("Can't load hidapi-jni.");
			}
	}
					
	private void run() {
		// Each loop pass spends one try. Example: a first successful open takes rtrs from 10 to 9
		// and the next pass reads; ten failed opens, each followed by a 1000 ms sleep, reach 0 and
		// end the thread.
		int rtrs = 10;
		listDevices();
		try {
			HIDManager hid_mgr = HIDManager.getInstance();		    
			while (true) {
		                               									
				if (dev != null) {
	    logger.log(Level.INFO, "Manufacturer: {0}\n", dev.getManufacturerString());
					logger.log(Level.INFO, "Product: {0}\n", dev.getProductString());
					logger.log(Level.INFO, "Serial Number: {0}\n", dev.getSerialNumberString());

					try {
						byte[] buf = new byte[BUFSIZE];
						dev.enableBlocking();
						while (!isStopped) {
														// A timeout reads 0 bytes and leaves the state as it
														// is, so with the sleep below one poll cycle lasts
														// up to about 1050 ms.
														if (dev.readTimeout(buf, 1000) > 0) {
								// A second report byte of 0 counts as pressed, any other value as
								// released: reports with buf[1] of 0, 0, 5 give one pressed() then
								// one released().
								if (buf[1] == 0) {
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

							// An interrupt from close() ends this sleep early and is only logged;
							// the loop then stops because isStopped was set before the interrupt.
							try {
								Thread.sleep(READ_UPDATE_DELAY_MS);
							} catch (InterruptedException e) {
								logger.log(Level.SEVERE, e.getMessage());
							}
						}
					} finally {
						// Runs both on a normal stop and on an IOException from a read; the
						// exception then reaches the outer catch.
						dev.close();
						dev = null;
						hid_mgr.release();
						System.gc();
					}
					return;
				}
												if(deviceInfo!=null) dev = deviceInfo.open();
                                if (dev == null) {
				    logger.log(Level.SEVERE,
				           "Can''t open HID device with VENDOR_ID = {0} and PRODUCT_ID = {1}\n",
				           new Object[] {VENDOR_ID, PRODUCT_ID});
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
			KD01MPTTSource.this.run();
		}
	};	// </editor-fold>

	public KD01MPTTSource() {
	    isStopped = false;
	    listeners = new CopyOnWriteArrayList<PTTSourceListener>();
	}

	/**
	 * The thread starts before the null check, so a null listener still starts reading but is
	 * rejected.
	 */
	@Override
	public void addPTTSourceListener(PTTSourceListener l) {
		// The reader starts on the first registration only; a finished Thread cannot be started again.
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
		isStopped = true;
		// A running reader closes the device itself, so it is not closed here under a pending read.
		if(!readThread.isAlive() && dev!=null)try{
			dev.close();
		}catch(IOException ex){logger.log(Level.SEVERE,null, ex);}
		// Clearing listeners before the interrupt leaves a report handled after this point with no
		// listeners to call.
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

	/**
	 * Returns the handset's display name when any device with the vendor id is present, otherwise
	 * an empty array, without opening the device.
	 */
	public static String[] getAvailablePTTSources() {
		if(pttSourceIsConnected()) return new String[]{"КД-01М"};
        else return new String[]{};
	}


}
