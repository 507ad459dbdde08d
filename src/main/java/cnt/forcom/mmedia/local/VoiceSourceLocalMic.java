/*
 * Captures audio from a local input line, passes each chunk through MicIIRFilter, and copies it to
 * the pipe of every connected framer. The line is chosen per operating system from the
 * AudioInDevice property and is reopened every 30 seconds. While no framers are connected, the
 * thread closes the line and waits on pauseMutex. connectFramer and disconnectFramer set the pause
 * flag and wake the thread. startSource starts the thread, and capture begins with the first
 * connectFramer.
 */
package cnt.forcom.mmedia.local;

import cnt.forcom.mmedia.RoIPAudioFormat;
import cnt.forcom.mmedia.VoiceSource;

import java.io.IOException;
import java.io.PipedOutputStream;
import java.io.UnsupportedEncodingException;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.DataLine;
import javax.sound.sampled.LineUnavailableException;
import javax.sound.sampled.Mixer;
import javax.sound.sampled.TargetDataLine;

public class VoiceSourceLocalMic extends Thread implements VoiceSource {

    private static final Logger logger = Logger.getLogger("Main");
    /**
     * Holds the write ends of the connected framers' pipes. It is copy-on-write so that run() can
     * iterate it while framers connect or disconnect.
     */
    private final List<PipedOutputStream> outs;
    private final int LINE_RESET_TIMEOUT = 30000; // in ms
    private final int BUFFER_SIZE = 320;
    private final Object pauseMutex = new Object();
    /**
     * Starts paused, so no line is held until a framer connects. It is volatile because setPause
     * runs on the callers' threads.
     */
    private volatile Boolean isPause = true;
    /**
     * Records when the current line was opened. run() compares it against LINE_RESET_TIMEOUT.
     */
    private long lineInitTime = 0;
    private TargetDataLine inLine = null;
    private boolean alive = false;

    /**
     * Returns false without doing anything if a line is already held. Each mixer name is re-read
     * from its Windows-1252 bytes as Windows-1251 text before logging and before the exact
     * comparison. Only the first matching mixer is tried: if it does not support the format, the
     * method returns false without checking later mixers.
     */
    private boolean initInLineWindowsNotAuto(String audioInDevice) {
        try {
            if (this.inLine != null) {
                return false;
            }
            javax.sound.sampled.DataLine.Info info = new javax.sound.sampled.DataLine.Info(TargetDataLine.class, RoIPAudioFormat.getInstance());
            if (!AudioSystem.isLineSupported(info)) {
                return false;
            }

            Mixer mixer;
            Mixer.Info[] infos = AudioSystem.getMixerInfo();
            for (Mixer.Info localInfo : infos) {
                String name = new String(localInfo.getName().getBytes("Windows-1252"), "Windows-1251");
                logger.log(Level.INFO, "Mixer.Info: \n\tname={0}\n\tdescription={1}", new Object[]{name, localInfo.getDescription()});
            }

            for (Mixer.Info localInfo : infos) {
                String name = new String(localInfo.getName().getBytes("Windows-1252"), "Windows-1251");
                if (audioInDevice.contentEquals(name)) {
                    mixer = AudioSystem.getMixer(localInfo);
                    if (mixer.isLineSupported(info)) {
                        this.inLine = (TargetDataLine) mixer.getLine(info);
                        // Opens with a 640-byte buffer, which is two 320-byte reads.
                        this.inLine.open(RoIPAudioFormat.getInstance(),640);
                        this.lineInitTime = System.currentTimeMillis();
                        return true;
                    } else {
                        return false;
                    }
                }
            }
        } catch (UnsupportedEncodingException | LineUnavailableException ex) {
            // Clears a line that was obtained but failed to open, so the next retry starts over.
            this.inLine = null;
            return false;
        }
        return false;
    }

    private boolean initInLineLinux(String audioInDevice) {
        try {
            if (this.inLine != null) {
                return false;
            }
            DataLine.Info info = new javax.sound.sampled.DataLine.Info(TargetDataLine.class, RoIPAudioFormat.getInstance());
            if (!AudioSystem.isLineSupported(info)) {
                return false;
            } else {
                Mixer mixer;
                Mixer.Info[] infos = AudioSystem.getMixerInfo();

                for (Mixer.Info localInfo : infos) {
                    logger.log(Level.INFO, "Mixer.Info: \n\tname={0}\n\tdescription={1}", new Object[]{localInfo.getName(), localInfo.getDescription()});
                }

                for (Mixer.Info localInfo : infos) {
                    boolean doInit = false;
                    // The value "auto" picks the first mixer whose description contains "Direct
                    // Audio Device". Any other value must equal a mixer name exactly.
                    if (audioInDevice.contentEquals("auto")) {
                        if (localInfo.getDescription().contains("Direct Audio Device")) {
                            doInit = true;
                        }
                    } else {
                        if (audioInDevice.contentEquals(localInfo.getName())) {
                            doInit = true;
                        }
                    }
                    if (doInit) {
                        mixer = AudioSystem.getMixer(localInfo);
                        if (mixer.isLineSupported(info)) {
                            this.inLine = (TargetDataLine) mixer.getLine(info);
                            this.inLine.open(RoIPAudioFormat.getInstance(),640);
                            this.lineInitTime = System.currentTimeMillis();
                            return true;
                        } else {
                            return false;
                        }
                    }
                }
            }
        } catch (LineUnavailableException ex) {
            this.inLine = null;
            return false;
        }
        return false;
    }

    /**
     * Unlike the named-device variants, this first closes any line already held, then opens the
     * system default capture line.
     */
    private boolean initInLineWindows() {
        try {
            if (this.inLine != null) {
                this.inLine.flush();
                this.inLine.stop();
                this.inLine.close();
                this.inLine = null;
            }
            DataLine.Info info = new javax.sound.sampled.DataLine.Info(TargetDataLine.class, RoIPAudioFormat.getInstance());
            if (!AudioSystem.isLineSupported(info)) {
                return false;
            }

            this.inLine = (TargetDataLine) AudioSystem.getLine(info);
            this.inLine.open(RoIPAudioFormat.getInstance(),640);
            this.lineInitTime = System.currentTimeMillis();

        } catch (LineUnavailableException ex) {
            return false;
        }
        return true;
    }

    /**
     * The device name is ignored, and macOS always gets the default line.
     */
    private boolean initInLineMac(String audioInDevice) {
        return initInLineWindows();
    }

    /**
     * Dispatches on os.name. On Windows, either of two auto keywords selects the default device.
     * An unrecognised OS returns false every time, so run() keeps retrying every 2 seconds.
     */
    private boolean initInLine(String audioInDevice) {
        String os = System.getProperty("os.name");
        if (os.contains("linux") || os.contains("Linux")) {
            return initInLineLinux(audioInDevice);
        } else if (os.contains("Windows") || os.contains("windows")) {
            if (audioInDevice.contentEquals("auto") || audioInDevice.contentEquals("авто")) {
                return initInLineWindows();
            } else {
                return initInLineWindowsNotAuto(audioInDevice);
            }
        } else if (os.contains("Mac OS X")) {
            return initInLineMac(audioInDevice);
        } else {
            System.err.println("Unknown OS " + os);
        }
        return false;
    }

    /**
     * Unchanged values return early to avoid needless wake-ups. The notify happens under
     * pauseMutex because run() waits on that object.
     */
    private void setPause(boolean isPause) {
        if (this.isPause == isPause) {
            return;
        }
        this.isPause = isPause;
        synchronized (pauseMutex) {
            pauseMutex.notify();
        }
    }

    public VoiceSourceLocalMic() {
        this.outs = new CopyOnWriteArrayList<>();
    }

    /**
     * Connecting the same framer twice has no effect. The pause is always lifted, because the list
     * is never empty afterwards.
     */
    public synchronized void connectFramer(VoiceFramer vf) {
        if (!outs.contains(vf.getOutStream())) {
            outs.add(vf.getOutStream());
        }
        setPause(outs.isEmpty());
    }

    @Override
    public synchronized void disconnectFramer(VoiceFramer vf) 
    {
        outs.remove(vf.getOutStream());
        // Removing the last framer pauses capture, which makes run() close the line.
        setPause(outs.isEmpty());
    }

    public void startSource()
    {
        this.alive = true;
        start();
    }

    /**
     * The interrupt breaks the thread out of sleep or the pause wait. A line read that is blocking
     * returns first, and then the cleared flag ends the loop. join waits at most one second.
     */
    public void stopSource() {
        try {
            this.alive = false;
            this.interrupt();
            join(1000);
        } catch (InterruptedException ex) {
            logger.log(Level.SEVERE, null, ex);
        }
    }

    @Override
    public void run()
    {
        try
        {
            MicIIRFilter filter = new MicIIRFilter();
            String audioInDevice = System.getProperty("AudioInDevice", "auto");
            // Retries every 2 seconds until a line opens.
            while (!initInLine(audioInDevice))
            {
                sleep(2000);
            }
            this.inLine.start();
            byte[] buffer = new byte[this.BUFFER_SIZE];
            while (alive) 
            {
                int numBytesRead = 0;
                long nowTime = System.currentTimeMillis();
                // For example, a line opened at time t is closed and reopened on the first pass
                // after t + 30000 ms.
                if (this.lineInitTime + this.LINE_RESET_TIMEOUT < nowTime) 
                {
                    logger.log(Level.INFO, "Capture line reinit.");
                    this.inLine.flush();
                    this.inLine.stop();
                    this.inLine.close();
                    this.inLine = null;
                    while (!initInLine(audioInDevice)) 
                    {
                        sleep(2000);
                    }
                    this.inLine.start();

                }

                // When paused, the line is closed while waiting and reopened once a framer
                // connects. numBytesRead stays 0, so that pass sends a zero-length chunk.
                if (!this.isPause) {
                    numBytesRead = this.inLine.read(buffer, 0, buffer.length);
                    filter.work(buffer);

                } else {
                    synchronized (pauseMutex) {
                        this.inLine.flush();
                        this.inLine.stop();
                        this.inLine.close();
                        this.inLine = null;
                        while (isPause) {
                            pauseMutex.wait();
                        }
                    }
                    while (!initInLine(audioInDevice)) {
                        sleep(2000);
                    }
                    this.inLine.start();
                }

                byte[] data;
                // A short read is copied into an array of exact size. A full read sends buffer
                // itself, which is reused on the next pass because the pipe write has already
                // copied the bytes.
                if (numBytesRead != buffer.length)
                {
                    data = new byte[numBytesRead];
                    System.arraycopy(buffer, 0, data, 0, numBytesRead);
                } else {
                    data = buffer;
                }

                // putting into out streams
                for (PipedOutputStream dest : outs) {
                    // A full pipe blocks this write, which stalls capture for every output. The
                    // copy-on-write list lets framers connect or disconnect during this loop. A
                    // pipe that fails misses this chunk; the others still get it.
                    try {
                        dest.write(data, 0, data.length);
                    } catch (IOException ex) {
                    }
                }
            }
        } catch (InterruptedException ex) {
            // Reached when stopSource interrupts the thread during sleep or the pause wait.
            logger.log(Level.SEVERE, "AudioReader stopped!");
        }
        // The line is closed when the thread ends, so the device is not held.
        if (this.inLine != null) {
            this.inLine.stop();
            this.inLine.close();
            this.inLine = null;
        }
    }
}
