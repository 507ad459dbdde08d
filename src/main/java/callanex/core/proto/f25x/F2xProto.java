/*
 * Drives a radio over a serial link using framed commands. Each frame is FEND, an address byte (0
 * toward the device, 1 in replies), a command, a payload length, the payload, and a CRC8 over all
 * the unescaped bytes before it. Received bytes arrive one at a time through newByte, which
 * unescapes them and publishes a finished frame in answer. Each command writes its frame and then
 * calls waitAnswer, which polls and clears that field. run is a keep-alive loop that reopens the
 * port, sends an echo after a second without writes and refreshes info.
 */
package callanex.core.proto.f25x;

import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.Collection;
import java.util.LinkedList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import callanex.core.ProgressController;

public class F2xProto implements F2xInterface.Listener 
{
private static final Logger logger = Logger.getLogger("Main");
    /**
     * FEND opens every frame. Inside a payload, FEND is sent as FESC TFEND and FESC as FESC TFESC,
     * the same byte stuffing as SLIP, so a bare FEND on the wire always means a frame start.
     */
    public static final int FEND 	= 0xC0;
    public static final int FESC 	= 0xDB;
    public static final int TFEND 	= 0xDC;
    public static final int TFESC	= 0xDD;
 
    /**
     * Command codes go in byte 2 of a frame. The C_ERR_* values are the status byte a[4] of a
     * C_ERR reply.
     */
    public static final int C_ECHO	= 0;
    public static final int C_INFO	= 1;
    public static final int C_ERR	= 2;
	public static final int C_ERR_OK 	= 0;
	public static final int C_ERR_CRC	= 1;
	public static final int C_ERR_UNKNW	= 2;
    public static final int C_WRITE	= 3;
    public static final int C_READ	= 4;
    public static final int C_GEN_SETTINGS_GET = 0x30;
    public static final int C_GEN_SETTINGS_SAVE= 0x31;
    public static final int C_CH_SETTINGS_GET  = 0x32;
    public static final int C_CH_SETTINGS_SAVE = 0x33;
    public static final int C_PROG	= 5;
    public static final int C_RESET	= 6;
    
    /**
     * Holds the name from the last C_Info, or empty when the device did not answer. It is written
     * by the run thread and setSelectedPort and read by the getters, hence volatile.
     */
    private volatile String info = "";
    
    private static final F2xCRCCalculator crcCalculator;
    
    static {
    	crcCalculator = new F2xCRCCalculator();
    }
    
	public static final int ERR_OK 			= 0;
	public static final int ERR_CRC			= 1;
	public static final int ERR_UNKNOWN_CMD = 2;
	
	/**
	 * Cleared by deInit, which ends the run loop; the loop then deinitialises the interface.
	 */
	private volatile boolean work = true;
	
	private boolean connected = false;
	
	private String selectedPort;
	
	/**
	 * The last complete received frame. newByte sets it, and waitAnswer takes it and resets it to
	 * null, so each reply is consumed once.
	 */
	private volatile Integer[] answer = null;
	
	/**
	 * The frame being assembled. It is null between frames, so any bytes before the next FEND are
	 * dropped.
	 */
	private LinkedList<Integer> answerBuffer = null;
	
	/**
	 * Set after an FESC so that the following byte is decoded as an escape.
	 */
	private boolean fesc = false;
	
	/**
	 * Time of the last successful write. run sends an echo only when this is over 1000 ms old, so
	 * ongoing command traffic suppresses keep-alives.
	 */
	private long lastWriteMs = System.currentTimeMillis();
	
	private final F2xInterface f2xIf;
	
	public F2xProto() {
		f2xIf = new F2xInterfaceSerial();
		selectedPort = "COM1";
	}
	
	public void deInit() {
		work = false;
	}
	
	public boolean isReady() {
		return true;
	}
	
	/**
	 * A null port becomes "auto". Re-selecting the open port does nothing; any other value closes
	 * the interface, reopens it and probes with an echo, filling info only if the echo is
	 * answered.
	 */
	public void setSelectedPort(String port) {
		
		if(port == null) port = "auto";
		
		if(selectedPort.contentEquals(port) && f2xIf.isInited()) {
			return;
		}
		
		selectedPort = port;
		
		if(f2xIf.isInited()) {
			f2xIf.deInit();
		}
		
		f2xIf.init(port, this);
		
		boolean echo = C_Echo();
		if(echo) {
			info = C_Info();
		}
		else {
			info = "";
		}
	}

	public String getInfo() {
		return info;
	}
	
	/**
	 * Writes are skipped when the interface is not open, and IOExceptions are only logged. Callers
	 * learn of a failure only through a missing reply.
	 */
	private void write(byte[] data) {
		try {
			if(f2xIf.isInited()) {
				f2xIf.write(data);
				lastWriteMs = System.currentTimeMillis(); 
			}
		} catch (IOException ex) {
			logger.log(Level.SEVERE, ex.getMessage());
		}
	}

	@Override
	public boolean checkConnecion() {
		return true;
	}

	public String getStationInfo() {
		return info;
	}

	/**
	 * While set and connected, run waits in 100 ms steps after its sleep, so no echo or info
	 * exchange is sent.
	 */
	private volatile boolean pauseKa = false;

	public void setPauseKa(boolean pauseKa) {
		this.pauseKa = pauseKa;
	}

	/**
	 * Each pass sleeps about one second, so the keep-alive check runs at most once per second.
	 */
	public void run() {
		
		while(work) {
			
			// The keep-alive exchange and C_Prog hold this lock, so neither takes the other's reply.
			if(f2xIf.isInited()) synchronized(this) {
				long now = System.currentTimeMillis();
				if(now - lastWriteMs > 1000) {
					boolean echo = C_Echo();
					if(!echo) {
						logger.log(Level.WARNING, "C_Echo not received!");
					}
					
					if(echo != connected) {
						connected = echo;
					}
					
					if(connected) {
						info = C_Info();
					}
					else {
						// On a lost echo with the "auto" port the interface is closed, so the next
						// pass takes the else branch and reopens it.
						info = "";
						if(selectedPort.contentEquals("auto")) {
							f2xIf.deInit();
						}
					}
				}
			}
			else {
				// While the interface is closed, each pass retries init on the selected port.
				f2xIf.init(selectedPort, this);
			}
			
			try {
				Thread.sleep(1000);
				while(pauseKa && connected) {
					Thread.sleep(100);
				}
			} catch (InterruptedException ex) {
				logger.log(Level.SEVERE, ex.getMessage());
			}
		}
		
		f2xIf.deInit();
	}
	
	/**
	 * Sends a fixed frame with a precomputed CRC. Returns true only for the exact reply FEND, 1,
	 * C_ECHO, 0, 94.
	 */
	public boolean C_Echo() {
		byte    echo[] = {(byte)FEND, 0, C_ECHO, 0, 93};
		
		if(f2xIf.isInited()) {
			write(echo);
			Integer[] reply = waitAnswer();
			
			if(reply != null && reply[0] == FEND && reply[1] == 1 && reply[2] == C_ECHO 
					&& reply[3] == 0 && reply[4] == 94 ) {
				return true;
			}
		}
		
		return false;
	}

	/**
	 * Maps the device id byte to a model string. Unknown ids give an empty string, the same result
	 * as no reply.
	 */
	private String idToName(int id) {
		switch (id) {
			case 0 : 
				return "F24K";
			case 0x10 : 
				return "F25H";
		}
		return "";
	}

	/**
	 * Unlike C_Echo, the request CRC is computed at run time over the four header bytes. The
	 * reply's CRC is checked over all but its last byte, and a[4], the first payload byte, is the
	 * device id.
	 */
	public String C_Info() {
    	Integer[] header = {FEND, 0, C_INFO, 0};
    	int crc = crcCalculator.CalcCRC8(header);
    	byte c_info[] = {(byte)FEND, 0, (byte)C_INFO, 0, (byte)crc};
    	write(c_info);
    	Integer[] a = waitAnswer();

    	if(a == null)
    		return "";

    	if(a[0] == FEND && a[1] == 1 && a[2] == C_INFO) {
    		crc = crcCalculator.CalcCRC8(a, a.length - 1);
    		
    		if(crc != a[a.length - 1]) {
    			return "";
    		}
    		
    		return idToName(a[4]);
    	}
    	return "";
    }
    
    /**
     * Sends the error frame without waiting for a reply and always returns ERR_OK. C_ChSettingsGet
     * and C_Read send it after failing.
     */
    public int C_Err() {
    	byte err[] = {(byte)FEND, 0, (byte)C_ERR, 0, (byte)10};
    	write(err);
    	return ERR_OK;
    }
    
    /**
     * Expects a C_ERR reply with a one-byte status. Returns true only for C_ERR_OK with a matching
     * CRC.
     */
    private boolean send_C_Prog() {
    	byte c_prog[] = {(byte)FEND, 0, (byte)C_PROG, 0, (byte)0x60};
    	write(c_prog);
    	Integer[] a = waitAnswer();
		
		if(a != null && a[0] == FEND && a[1] == 1 && a[2] == C_ERR && a[3] == 1) {
			int crc = crcCalculator.CalcCRC8(a, a.length - 1);
			
			if(crc != a[a.length - 1]) {
				return false;
			}
			
			return (a[4] == C_ERR_OK);
		}
		
		return false;
    }

	/**
	 * The do-while makes one attempt, then retries while retrys-- != 0 (values 5 to 1): six
	 * attempts at most, ending at the first success.
	 */
	public synchronized boolean C_Prog() {
		int retrys = 5;
		boolean ret = false;
		do {
			ret = send_C_Prog();
			if(ret) break;
		} while(retrys-- != 0);
		return ret;
	}
    
    /**
     * No reply is awaited; the result is always true.
     */
    public boolean C_Reset() {
    	byte c_reset[] = {(byte)FEND, 0, (byte)C_RESET, 0, (byte)0xA4};
    	write(c_reset);
    	return true;
    }
    
    /**
     * a[3] must equal a.length - 5, the payload length without the four header bytes and the CRC.
     * The payload a[4..length-2] is handed to the parser; a bad header or CRC gives null.
     */
    private RadioSettingsParser.GeneralSettings C_GenSettingsGetParseAnswer(RadioSettingsParser parser, Integer[] a) {
		if(a != null && a[0] == FEND && a[1] == 1 && a[2] == C_GEN_SETTINGS_GET 
		&& (a.length - 5) == a[3]) {

			int crc = a[a.length - 1];
			int crcNew = crcCalculator.CalcCRC8(a, a.length - 1);
			
			if(crc == crcNew) {

				byte[] set = new byte[a.length - 5];
				int i = 4;
				if((i + set.length) <= a.length) {
					for(int j = 0; j < set.length; j++) {
						set[j] = a[i + j].byteValue();
					}
				
					return parser.parseGeneralSettings(set);
				}
			}
		}
		
		return null;
	}
    
    public RadioSettingsParser.GeneralSettings C_GenSettingsGet(RadioSettingsParser parser) {
    	byte    genSettingsGet[] = {(byte)FEND, 0, C_GEN_SETTINGS_GET, 0, (byte)0xB3};
    	write(genSettingsGet);
    	
    	return C_GenSettingsGetParseAnswer(parser, waitAnswer());
    }
    
    /**
     * wr holds the unescaped frame so the CRC covers the raw payload. Only the payload is escaped;
     * the header and CRC are copied as they are, and the length byte keeps the raw count. For
     * example, payload 0x12 0xC0 is sent as 0x12 0xDB 0xDC with length 2.
     */
    public boolean C_GenSettingsSave(RadioSettingsParser.GeneralSettings s) {
    	byte[] data = s.getData();
    	
    	Integer[] wr = new Integer[data.length + 5];
    	Arrays.fill(wr, new Integer(0));
    	wr[0] = FEND;
    	wr[1] = 0;
    	wr[2] = C_GEN_SETTINGS_SAVE;
    	wr[3] = data.length;
    	
    	int k = 4;
    	for(byte b : data) {
    		wr[k++] = b & 0xFF;
    	}
    	
    	wr[wr.length - 1] = crcCalculator.CalcCRC8(wr, wr.length - 1);
    	
    	List<Integer> l = new LinkedList<>();
    	l.add(wr[0]);
    	l.add(wr[1]);
    	l.add(wr[2]);
    	l.add(wr[3]);
    	
    	// escape FEND/FESC in the payload
    	for(int i = 4; i < wr.length - 1; i++) {
    		if(wr[i] == FEND) {
    			l.add(FESC);
    			l.add(TFEND);
    		}
    		else if (wr[i] == FESC){
        		l.add(FESC);
    			l.add(TFESC);
    		}
    		else {
    			l.add(wr[i]);
    		}
    	}
    	
    	l.add(wr[wr.length - 1]);
    	
    	data = new byte[l.size()];
    	Integer[] tmp = new Integer[l.size()];
    	tmp = l.toArray(tmp);
    	
    	for(int i = 0; i < data.length; i++) {
    		data[i] = tmp[i].byteValue();
    	}
    	
    	write(data);
    	
    	// A copy of the escaped frame goes to debug/gs.bin. Errors are ignored, so this copy never
    	// affects the save.
    	try {
    		FileOutputStream fos = new FileOutputStream("debug/gs.bin");
    		fos.write(data);
    		fos.flush();
    		fos.close();
    	} catch (IOException ex) {}
    	
    	// The reply is checked field by field. The first mismatch prints a message and returns
    	// false, and the CRC is checked last.
    	Integer[] a = waitAnswer();
		
		if(a == null) {
			System.out.println("GEN: /a == null");
			return false;
		}
		
		if(a[0] != FEND) {
			System.out.println("GEN: /Frame start not found.");
			return false;
		}
		
		if(a[1] != 1) {
			System.out.println("GEN: /Not for me.");
			return false;
		}
		
		if(a[2] != C_ERR) {
			System.out.println("GEN: /Pkt type error: " + a[2]);
			return false;
		}
		
		if(a[3] != 1) {
			System.out.println("GEN: /Pkt len error: " + a[3]);
			return false;
		}
		
		switch (a[4].intValue()) {
			case C_ERR_OK:
				break;
			case C_ERR_CRC:
				System.out.println("GEN:  /C_ERR = CRC error");
				return false;
			case C_ERR_UNKNW:
				System.out.println("GEN: /C_ERR = Unknown CMD");
				return false;
			default:
				System.out.println("GEN: /C_ERR = Unknown answer: " + a[4]);
				return false;
		}
		
		int crc = crcCalculator.CalcCRC8(a, a.length - 1);
		if(crc == a[a.length - 1]) {
			return true;
		}
		
		System.out.println("GEN: /CRC error");
		return false;
    }
    
    /**
     * Splits the payload into 32-byte records starting at a[4]. For example, a 64-byte payload
     * gives a.length 69, so records start at 4 and 36; then 68 + 32 > 69 stops the loop. Records
     * the parser rejects with IllegalArgumentException are skipped. A bad frame yields an empty
     * list, never null.
     */
    private Collection<RadioSettingsParser.ChSettings> C_ChSettingsGetParseAnswer(RadioSettingsParser parser, Integer[] a) {
    	LinkedList<RadioSettingsParser.ChSettings> ret = new LinkedList<>();
    	
		if(a != null && a[0] == FEND && a[1] == 1 && a[2] == C_CH_SETTINGS_GET 
		&& (a.length - 5) == a[3]) {

			int crc = a[a.length - 1];
			int crcNew = crcCalculator.CalcCRC8(a, a.length - 1);
			
			if(crc == crcNew) {

				byte[] set = new byte[32];
				for(int i = 4; (i + set.length) <= a.length; i+=set.length) {
					for(int j = 0; j < set.length; j++) {
						set[j] = a[i + j].byteValue();
					}
				
					try {
						ret.add(parser.parseChSettings(set));
					} catch (IllegalArgumentException e) {
					}
				}
			}
		}
		
		return ret;
	}

	/**
	 * Sends the same request repeatedly, and each non-empty reply counts as one block. At most 12
	 * blocks are read, with progress 8 * i, reaching 96. Four failed replies in a row end the
	 * loop, and each success restores the four tries. A 100 ms pause comes before every request.
	 */
	public RadioSettingsParser.ChSettings[] C_ChSettingsGet(RadioSettingsParser parser, ProgressController pc) {
		LinkedList<RadioSettingsParser.ChSettings> list = new LinkedList<>();
    	byte    chSettingsGet[] = {(byte)FEND, 0, C_CH_SETTINGS_GET, 0, (byte)0xE4};
		long step = 8;
		int i = 0;
		int rtr = 4;
		while( i < 12 && rtr > 0 && !pc.isStopped()) {
			try {
				Thread.sleep(100);
 				write(chSettingsGet);
				Integer[] a = waitAnswer();
				Collection<RadioSettingsParser.ChSettings> chnls = C_ChSettingsGetParseAnswer(parser, a);
				if(chnls != null && !chnls.isEmpty()) {
					list.addAll(chnls);
					i++;
					rtr = 4;
					pc.updateProgress((int)(step * i));
				}
				else {
					rtr--;
				}
			} catch (InterruptedException ex) {
			}
		}
		
		// If any channels were read they are copied into an array; otherwise C_Err is sent and
		// null returned.
		if(list.size() != 0) {
			RadioSettingsParser.ChSettings[] ret = new RadioSettingsParser.ChSettings[list.size()];
			int i1 = 0;
			for(RadioSettingsParser.ChSettings s : list) {
				ret[i1++] = s;
			}
			return ret;
		}
		
		C_Err();
		
		return null;
    }
    
	/**
	 * Returns true or throws IllegalStateException naming the first failed check, including a null
	 * reply after a timeout. C_Write relies on this exception to retry.
	 */
	private boolean C_WaitAck() {
		Integer[] a = waitAnswer();
		
		if(a == null) {
			throw new IllegalStateException("a == null");
		}
		
		if(a[0] != FEND) {
			throw new IllegalStateException("Frame start not found.");
		}
		
		if(a[1] != 1) {
			throw new IllegalStateException("Not for me.");
		}
		
		if(a[2] != C_ERR) {
			throw new IllegalStateException("Pkt type error: " + a[2]);
		}
		
		if(a[3] != 1) {
			throw new IllegalStateException("Pkt len error: " + a[3]);
		}
		
		switch (a[4].intValue()) {
			case C_ERR_OK:
				break;
			case C_ERR_CRC:
			throw new IllegalStateException("C_ERR = CRC error.");
			case C_ERR_UNKNW:
			throw new IllegalStateException("C_ERR = Unknown CMD.");
			default:
			throw new IllegalStateException("C_ERR = Unknown answer: " + a[4]);
		}
		
		int crc = crcCalculator.CalcCRC8(a, a.length - 1);
		if(crc == a[a.length - 1]) {
			return true;
		}
		
		throw new IllegalStateException("CRC error.");
	}
	
	/**
	 * Framing is the same as C_GenSettingsSave, but a bad acknowledgement surfaces as an
	 * IllegalStateException from C_WaitAck rather than false.
	 */
	public boolean C_ChSettingsSave(RadioSettingsParser.ChSettings s) {
    	byte[] data = s.getData();
    	
    	Integer[] wr = new Integer[data.length + 5];
    	Arrays.fill(wr, new Integer(0));
    	wr[0] = FEND;
    	wr[1] = 0;
    	wr[2] = C_CH_SETTINGS_SAVE;
    	wr[3] = data.length;
    	
    	int k = 4;
    	for(byte b : data) {
    		wr[k++] = b & 0xFF;
    	}
    	
    	wr[wr.length - 1] = crcCalculator.CalcCRC8(wr, wr.length - 1);
    	
    	List<Integer> l = new LinkedList<>();
    	l.add(wr[0]);
    	l.add(wr[1]);
    	l.add(wr[2]);
    	l.add(wr[3]);
    	
    	for(int i = 4; i < wr.length - 1; i++) {
    		if(wr[i] == FEND) {
    			l.add(FESC);
    			l.add(TFEND);
    		}
    		else if (wr[i] == FESC){
        		l.add(FESC);
    			l.add(TFESC);
    		}
    		else {
    			l.add(wr[i]);
    		}
    	}
    	
    	l.add(wr[wr.length - 1]);
    	
    	data = new byte[l.size()];
    	Integer[] tmp = new Integer[l.size()];
    	tmp = l.toArray(tmp);
    	
    	for(int i = 0; i < data.length; i++) {
    		data[i] = tmp[i].byteValue();
    	}
    	
    	write(data);
    	
    	return C_WaitAck();
    }
	
	/**
	 * Polls every 100 ms. tmt-- is tested after each sleep, so the loop gives up after the
	 * eleventh sleep, about 1.1 s. An interrupt returns null unless a frame was already taken.
	 */
	private Integer[] waitAnswer() {
		Integer[] ret = null;
		try {
			int tmt = 10;
			while(answer == null) {
				Thread.sleep(100);
				if(tmt-- == 0) break;
			}
			
			ret = answer;
			answer = null;
		} catch (InterruptedException ex) {
		}
		
		return ret;
	}
	
	/**
	 * The reply payload starts with two bytes, a[4] and a[5], followed by the data. Sixteen bytes
	 * from a[6] are returned. A CRC mismatch throws IllegalStateException, which C_Read does not
	 * catch; any other mismatch gives null.
	 */
	private byte[] C_ReadParseAnswer(Integer[] a)
	{
		if(a != null && a[0] == FEND && a[1] == 1 && a[2] == C_READ 
		&& (a.length - 5) == a[3]) {

			int crc = a[a.length - 1];
			int crcNew = crcCalculator.CalcCRC8(a, a.length - 1);
			
			if(crc == crcNew) {

				byte[] set = new byte[16];
				for(int i = 0, j = 6; i < set.length; i++, j++) {
					set[i] = a[j].byteValue();
				}
				
				return set;
			}
			else {
				throw new IllegalStateException("calculated crc (" + crcNew + ") != received crc(" + crc + ")");
			}
		}
		
		return null;
	}
	
	/**
	 * Offsets above 1072 return without sending. The length byte counts the two offset bytes plus
	 * the data, and the offset is big-endian: 300 becomes 0x01, 0x2C.
	 */
	public void C_Write(byte[] data, int offset, ProgressController pc) throws IOException {
		
    	if(offset > 1072) return;
    	
    	Integer[] wr = new Integer[data.length + 7];
    	Arrays.fill(wr, new Integer(0));
    	wr[0] = FEND;
    	wr[1] = 0;
    	wr[2] = C_WRITE;
    	wr[3] = data.length + 2;
    	
    	wr[4] = (offset >> 8) & 0xFF;
    	wr[5] =  offset       & 0xFF;
    	
    	for(int j = 0; j < data.length; j++) {
    		wr[j + 6] = data[j] & 0xFF;
    	}
    	
    	wr[wr.length - 1] = crcCalculator.CalcCRC8(wr, wr.length - 1);
    	
    	List<Integer> l = new LinkedList<>();
    	l.add(wr[0]);
    	l.add(wr[1]);
    	l.add(wr[2]);
    	l.add(wr[3]);
    	
    	for(int i = 4; i < wr.length - 1; i++) {
    		if(wr[i] == FEND) {
    			l.add(FESC);
    			l.add(TFEND);
    		}
    		else if (wr[i] == FESC){
        		l.add(FESC);
    			l.add(TFESC);
    		}
    		else {
    			l.add(wr[i]);
    		}
    	}
    	
    	l.add(wr[wr.length - 1]);
    	
    	byte[] c_write = new byte[l.size()];
    	Integer[] tmp = new Integer[l.size()];
    	tmp = l.toArray(tmp);
    	
    	for(int i = 0; i < c_write.length; i++) {
    		c_write[i] = tmp[i].byteValue();
    	}
    	
		int rtr = 4;
		// Up to four attempts are made, 10 ms apart. A failed acknowledgement is logged and the
		// frame is sent again; after the last one the write ends with an IOException.
		while( rtr > 0 && !pc.isStopped()) {
			try {
				Thread.sleep(10);
 				write(c_write);
				C_WaitAck();
				return;
			} catch (InterruptedException ex) {
				Logger.getLogger(F2xProto.class.getName()).log(Level.SEVERE, null, ex);
			} catch (IllegalStateException ex) {
				Logger.getLogger(F2xProto.class.getName()).log(Level.SEVERE, null, ex);
				if(rtr == 1) {
					throw new IOException("Ошибка соединения с радиостанцией!");
				}
			}
			// An interrupt or a failed acknowledgement each use up one try. If pc is stopped
			// first, the loop ends and the method returns normally with nothing confirmed.
			rtr--;
		}
    }
	
	/**
	 * The request is FEND, 0, C_READ, 2, offset high, offset low, and a last byte that is
	 * overwritten with the CRC. Offset bytes are escaped too: offset 192 has low byte 0xC0 and is
	 * sent as FESC TFEND.
	 */
	public byte[] C_Read(int offset, ProgressController pc) {
    	if(offset > 1072) return null;
    	
		byte[] c_read =	{(byte)FEND, 0, C_READ, 2, 0, 0, 0 }; // 0, 0 - offset
		c_read[4] = (byte)((offset >> 8) & 0xFF);
		c_read[5] = (byte)( offset & 0xFF);
		
    	Integer[] wr = new Integer[c_read.length];
    	Arrays.fill(wr, new Integer(0));
    	
    	int j = 0;
    	for(byte b : c_read) {
    		wr[j++] = b & 0xFF;
    	}
    	
    	wr[wr.length - 1] = crcCalculator.CalcCRC8(wr, wr.length - 1);
    	
    	List<Integer> l = new LinkedList<>();
    	l.add(wr[0]);
    	l.add(wr[1]);
    	l.add(wr[2]);
    	l.add(wr[3]);
    	
    	for(int i = 4; i < wr.length - 1; i++) {
    		if(wr[i] == FEND) {
    			l.add(FESC);
    			l.add(TFEND);
    		}
    		else if (wr[i] == FESC){
        		l.add(FESC);
    			l.add(TFESC);
    		}
    		else {
    			l.add(wr[i]);
    		}
    	}
    	
    	l.add(wr[wr.length - 1]);
    	
    	c_read = new byte[l.size()];
    	Integer[] tmp = new Integer[l.size()];
    	tmp = l.toArray(tmp);
    	
    	for(int i = 0; i < c_read.length; i++) {
    		c_read[i] = tmp[i].byteValue();
    	}
    	
		// Up to four tries on a timeout or empty reply. The first non-empty reply is parsed and
		// returned even if parsing gives null. An interrupt stops retrying, and any failure sends
		// C_Err and returns null.
		int rtr = 4;
		while( rtr > 0 && !pc.isStopped()) {
			try {
				Thread.sleep(10);
 				write(c_read);
				Integer[] a = waitAnswer();
				if(a != null && a.length != 0) {
 					return C_ReadParseAnswer(a);
				}
				rtr--;
			} catch (InterruptedException ex) {
				break;
			}
		}
		
		C_Err();
		
		return null;
	}
    
    @Override
	public void newByte(int data) {
		data &= 0xFF;
		// FEND starts a new frame
		if(data == FEND) {
			answerBuffer = new LinkedList<>();
			answerBuffer.add(data);
			return;
		}
		
		if(answerBuffer == null) return;
		
		// TFEND or TFESC without a preceding FESC are stored as ordinary data bytes.
		switch(data) {
			case FESC : 
				fesc = true;
				return;
			case TFEND :
				if(fesc) {
					data = FEND;
					fesc = false;
				}
			break;
			
			case TFESC : 
				if(fesc) {
					data = FESC;
					fesc = false;
				}
			break;
		}

		answerBuffer.add(data);
		int size = answerBuffer.size();
		
		// size counts unescaped bytes, which is what the length byte a[3] describes. A frame is
		// complete at 5 + len bytes; with len 0 it completes at 5 bytes, the header plus the CRC.
		// Publishing it replaces any unread answer.
		if(size < 5) return;
		
		Integer len = answerBuffer.get(3);
		if(len == 0 || len == size - 5 ) {
			Integer[] d = new Integer[size];
			d = answerBuffer.toArray(d);
			answer = d;
			answerBuffer = null;
			if(fesc == true) {
				fesc = false;
				System.err.println("fesc == true!");
			}
		}
	}
    
}
