/*
 * Writes 320-byte frames of zeros to each connected framer's pipe about every 20 ms. The first
 * getInstance call creates and starts a shared instance. Like the microphone source, it waits on
 * pauseMutex while no framer is connected, and connectFramer wakes it.
 */
package cnt.forcom.mmedia.local;

import cnt.forcom.mmedia.VoiceSource;

import java.io.IOException;
import java.io.PipedOutputStream;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.logging.Level;
import java.util.logging.Logger;

public class VoiceSourceSilence extends Thread implements VoiceSource {
    private static VoiceSourceSilence instance = null;

    /**
     * Creates the shared instance and starts its thread on first use. Later calls return the same
     * object.
     */
    public static VoiceSourceSilence getInstance()
    {
        if (instance == null)
        {
            instance = new VoiceSourceSilence();
            instance.startSource();
        }
        return instance;
    }

    private static final Logger logger = Logger.getLogger("Main");
    private final List<PipedOutputStream> outs;
    private final int BUFFER_SIZE = 320;
    private final Object pauseMutex = new Object();
    /**
     * Starts paused, so no frames are sent until a framer connects.
     */
    private volatile Boolean isPause = true;
    private boolean alive = false;

    private void setPause(boolean isPause) {
        if (this.isPause == isPause) {
            return;
        }
        this.isPause = isPause;
        synchronized (pauseMutex) {
            pauseMutex.notify();
        }
    }

    public VoiceSourceSilence() {
        this.outs = new CopyOnWriteArrayList<>();
    }

    /**
     * Connecting the same framer twice has no effect. Connecting always lifts the pause.
     */
    public synchronized void connectFramer(VoiceFramer vf) {
        if (!outs.contains(vf.getOutStream())) {
            outs.add(vf.getOutStream());
        }
        setPause(outs.isEmpty());
    }

    @Override
    public synchronized void disconnectFramer(VoiceFramer vf) {
        outs.remove(vf.getOutStream());
        setPause(outs.isEmpty());
    }

    public void startSource() {
        this.alive = true;
        start();
    }

    /**
     * The interrupt ends the sleep or the pause wait, and with it run().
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
    public void run() {
        try {
            // 20ms PCM frame
            byte[] buffer = new byte[this.BUFFER_SIZE];
            Arrays.fill(buffer, (byte) 0);

            // Each cycle takes 20 ms plus the time spent writing, because the sleep comes after
            // the writes. A full pipe therefore stretches the period for every output.
            while (alive) {
                if (this.isPause) {
                    synchronized (pauseMutex) {
                        while (isPause) {
                            pauseMutex.wait();
                        }
                    }
                }

                // putting into out streams
                for (PipedOutputStream dest : outs) {
                    // A full pipe blocks this write and delays every later output. A pipe that
                    // fails misses this frame; the others still get it.
                    try {
                        dest.write(buffer, 0, buffer.length);
                    } catch (IOException ex) {
                    }
                }
                sleep(20);
            }
        } catch (InterruptedException ex) {
            logger.log(Level.SEVERE, "VoiceSourceSilence stopped!");
        }
    }
}
