/*
 * Stand-in for the radios F24K and F25H on their serial port (it replaces the radio hardware).
 * Run it on one end of a socat pseudo-terminal pair; the program opens the other end. It answers
 * the F2x frames (FEND, address, command, length, payload, CRC-8) with address 1: ECHO, INFO (model
 * id 0 = F24K, 0x10 = F25H), PROG and RESET; F25H: READ/WRITE of its memory; F24K: CH_SETTINGS_GET
 * (the next 8 channel records, a 255-byte payload), CH_SETTINGS_SAVE, GEN_SETTINGS_GET/SAVE. Frames
 * with a bad CRC get C_ERR CRC. It keeps bytes only, so what is written reads back; it starts with
 * a value in every channel and setting.
 * By hand: socat pty,raw,echo=0,link=/tmp/f2x/ttyA pty,raw,echo=0,link=/tmp/f2x/ttyB &
 *          java -cp <test classpath> stubs.F2xRadio F24K /tmp/f2x/ttyB      (or F25H)
 */
package stubs;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.charset.Charset;
import java.util.Arrays;

public class F2xRadio {

	static final int FEND = 0xC0, FESC = 0xDB, TFEND = 0xDC, TFESC = 0xDD;
	static final int ERR = 2, ERR_OK = 0, ERR_CRC = 1, ERR_UNKNOWN = 2;
	static final int GEN = 96 * 32;

	private final boolean f24k;
	/** F24K: 96 channel records of 32 bytes, then the 16-byte general block; F25H: its memory. */
	private final byte[] mem;
	private int nextCh = 0;
	private final InputStream in;
	private final OutputStream out;

	F2xRadio(boolean f24k, InputStream in, OutputStream out) {
		this.f24k = f24k;
		this.in = in;
		this.out = out;
		ByteBuffer b = ByteBuffer.wrap(mem = new byte[f24k ? GEN + 16 : 1088]);
		for (int c = 1; c <= (f24k ? 96 : 126); c++) {
			int rx = 150000000 + c * 12500, tx = rx + 500000, tone = c % 51, scan = new int[]{0, 1, 4, 5, 6, 7}[c % 6];
			if (f24k) {
				byte[] label = Arrays.copyOf(String.format("КАН%02d", c).getBytes(Charset.forName("windows-1251")), 8);
				b.put((byte) c).putInt(rx).putInt(tx).put((byte) tone).put((byte) (c * 3 % 51)).put((byte) (c % 4))
						.put((byte) (c % 10)).put((byte) scan)
						.put((byte) (c % 2 | (c / 2 % 2) << 1 | 4 | (tone != 0 ? 8 : 0))).put(label).put(label).put((byte) 0);
			} else {
				long w = (c - 1) % 16;
				for (int[] f : new int[][]{{18, (rx - 140000000) / 250 + 1}, {18, (tx - 140000000) / 250 + 1}, {6, tone},
						{6, c * 3 % 51}, {2, c % 4}, {4, c % 10}, {3, scan}, {1, tone != 0 ? 1 : 0}, {1, c % 2}, {1, c / 2 % 2}}) {
					w = w << f[0] | f[1];
				}
				b.putLong(w);
			}
		}
		if (f24k) {
			b.position(GEN);
			b.put(new byte[]{1, 2, 3, 4, 5, 60}).putShort((short) 1500).put((byte) 2).put((byte) 1).putInt(5);
		} else {
			b.position(1024);
			b.put(new byte[]{1, 2, 3, 30}).putShort((short) 500).put(new byte[]{1, 2, 1}).putInt(7);
		}
	}

	static int crc(byte[] d, int len) {
		int crc = 0;
		for (int i = 0; i < len; i++) {
			crc ^= d[i] & 0xFF;
			for (int k = 0; k < 8; k++) {
				crc = (crc & 1) != 0 ? (crc >>> 1) ^ 0xB8 : crc >>> 1;
			}
		}
		return crc;
	}

	private int next() throws IOException {
		int b = in.read();
		if (b < 0) {
			throw new EOFException();
		}
		return b;
	}

	/** Everything after FEND is escaped, the CRC too, as the program's receiver takes it. */
	private void reply(int cmd, byte[] payload) throws IOException {
		byte[] f = new byte[payload.length + 4];
		f[0] = (byte) FEND;
		f[1] = 1;
		f[2] = (byte) cmd;
		f[3] = (byte) payload.length;
		System.arraycopy(payload, 0, f, 4, payload.length);
		ByteArrayOutputStream o = new ByteArrayOutputStream();
		o.write(FEND);
		for (int i = 1; i <= f.length; i++) {
			int v = (i == f.length) ? crc(f, f.length) : f[i] & 0xFF;
			if (v == FEND || v == FESC) {
				o.write(FESC);
				o.write(v == FEND ? TFEND : TFESC);
			} else {
				o.write(v);
			}
		}
		out.write(o.toByteArray());
		out.flush();
	}

	/**
	 * A request: FEND, address, command, length, the payload with its escapes, and the CRC byte
	 * unescaped, as the program sends it.
	 */
	void serve() throws IOException {
		while (true) {
			if (next() != FEND) {
				continue;
			}
			byte[] f = new byte[4];
			f[0] = (byte) FEND;
			for (int i = 1; i < 4; i++) {
				f[i] = (byte) next();
			}
			f = Arrays.copyOf(f, 4 + (f[3] & 0xFF));
			for (int i = 4; i < f.length; i++) {
				int v = next();
				f[i] = (byte) (v != FESC ? v : next() == TFEND ? FEND : FESC);
			}
			if (next() != crc(f, f.length)) {
				reply(ERR, new byte[]{ERR_CRC});
				continue;
			}
			byte[] p = Arrays.copyOfRange(f, 4, f.length);
			int cmd = f[2], off = p.length >= 2 ? (p[0] & 0xFF) << 8 | (p[1] & 0xFF) : 0;
			if (cmd == 0) {
				reply(0, new byte[0]);
			} else if (cmd == 1) {
				reply(1, new byte[]{(byte) (f24k ? 0 : 0x10)});
			} else if (cmd == 5) {
				nextCh = 0;
				reply(ERR, new byte[]{ERR_OK});
			} else if (cmd == 6 || cmd == ERR) {
				nextCh = 0;
			} else if (!f24k && cmd == 4 && p.length == 2 && off + 16 <= mem.length) {
				byte[] r = Arrays.copyOf(p, 18);
				System.arraycopy(mem, off, r, 2, 16);
				reply(4, r);
			} else if (!f24k && cmd == 3 && p.length > 2 && off + p.length - 2 <= mem.length) {
				System.arraycopy(p, 2, mem, off, p.length - 2);
				reply(ERR, new byte[]{ERR_OK});
			} else if (f24k && cmd == 0x32) {
				reply(cmd, Arrays.copyOfRange(mem, nextCh * 32, nextCh * 32 + 255));
				nextCh = (nextCh + 8) % 96;
			} else if (f24k && cmd == 0x33 && p.length == 32 && p[0] >= 1 && p[0] <= 96) {
				System.arraycopy(p, 0, mem, (p[0] - 1) * 32, 32);
				reply(ERR, new byte[]{ERR_OK});
			} else if (f24k && cmd == 0x30) {
				reply(cmd, Arrays.copyOfRange(mem, GEN, GEN + 16));
			} else if (f24k && cmd == 0x31 && p.length == 16) {
				System.arraycopy(p, 0, mem, GEN, 16);
				reply(ERR, new byte[]{ERR_OK});
			} else {
				reply(ERR, new byte[]{ERR_UNKNOWN});
			}
		}
	}

	public static void main(String[] args) throws IOException {
		if (args.length != 2 || !args[0].matches("F24K|F25H")) {
			System.err.println("usage: F2xRadio F24K|F25H <pseudo-terminal>");
			System.exit(2);
		}
		try (InputStream in = new BufferedInputStream(new FileInputStream(args[1]));
				OutputStream out = new FileOutputStream(args[1])) {
			// It ends with the process that started it (a test that dies leaves no radio behind).
			ProcessHandle.current().parent().ifPresent(p -> p.onExit().thenRun(() -> System.exit(0)));
			F2xRadio radio = new F2xRadio(args[0].equals("F24K"), in, out);
			System.out.println("F2xRadio " + args[0] + " on " + args[1]);
			radio.serve();
		} catch (EOFException ex) {
		}
	}
}
