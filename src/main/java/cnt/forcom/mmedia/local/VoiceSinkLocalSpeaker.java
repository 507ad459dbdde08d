/*
 * Plays audio on a local output line from a background thread. write() pushes bytes into a pipe,
 * and run() reads them back in frames and writes each frame to a SourceDataLine. run() opens the
 * line itself, retrying if it fails, so the thread must be started for written data to be heard.
 * Once the pipe's buffer fills, write() blocks until run() drains it. Closing the write end ends
 * the read loop, after which run() drains and closes both the line and the pipe.
 */
package cnt.forcom.mmedia.local;

import cnt.forcom.mmedia.RoIPAudioFormat;
import cnt.forcom.mmedia.VoiceSink;

import java.io.IOException;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.DataLine;
import javax.sound.sampled.LineUnavailableException;
import javax.sound.sampled.Mixer;
import javax.sound.sampled.SourceDataLine;

public class VoiceSinkLocalSpeaker extends Thread implements VoiceSink
{
    private static final Logger logger = Logger.getLogger("Main");
    private boolean needPause = true;
    private final String audioOutDevice;
    private final PipedInputStream rawDataInput;
    private final PipedOutputStream outStream;

    public VoiceSinkLocalSpeaker(String audioOutDevice) throws IOException
    {
        this.outStream = new PipedOutputStream();
        // AudioWriteBufferSize must be a multiple of 160, otherwise 160 is used. The pipe holds
        // two frames, so a value of 320 gives a 640-byte pipe.
        Integer pipe_buff_size = Integer.getInteger("AudioWriteBufferSize");

        if (pipe_buff_size == null || pipe_buff_size % 160 != 0)
            pipe_buff_size = 160;
        this.rawDataInput = new PipedInputStream(this.outStream, pipe_buff_size * 2);
        String os = System.getProperty("os.name");
        // On Linux, pause() only flushes the pipe and leaves the line's queued audio alone.
        if (os.contains("linux") || os.contains("Linux")) {
            this.needPause = false;
        }
        this.audioOutDevice = audioOutDevice;
    }

    /**
     * run() sets this once a line opens and clears it after the line closes. pause() reads it from
     * other threads.
     */
    protected SourceDataLine line = null;

    /**
     * If audioOutDevice is not "auto", this uses the mixer whose name matches it exactly. It falls
     * back to the system default line when no such mixer supports the format. It returns an
     * opened, started line, or null when the format is unsupported or opening fails.
     */
    private SourceDataLine getOutLine() throws LineUnavailableException
    {
        SourceDataLine l = null;
        javax.sound.sampled.DataLine.Info outSourceLineInfo =
                new javax.sound.sampled.DataLine.Info(SourceDataLine.class, getAudioFormat());

        if(!AudioSystem.isLineSupported(outSourceLineInfo))
        {
            logger.log(Level.SEVERE, "ERROR: SourceLineInfo not supported by this System.");
            return l;
        }

        try
        {
            if (!audioOutDevice.contentEquals("auto"))
            {
                Mixer.Info[] infos = AudioSystem.getMixerInfo();
                Mixer mixer;
                for (Mixer.Info info : infos) 
                {
                    if (audioOutDevice.contentEquals(info.getName())) 
                    {
                        mixer = AudioSystem.getMixer(info);
                        if (mixer.isLineSupported(outSourceLineInfo)) 
                        {
                            l = (SourceDataLine) mixer.getLine(outSourceLineInfo);
                            break;
                        }
                    }
                }
            }
            
            if( l== null)
            {
                l = (SourceDataLine) AudioSystem.getLine(outSourceLineInfo);
            }
            l.open(getAudioFormat());
            l.start();
        } 
        catch (LineUnavailableException ex) 
        {
            logger.log(Level.WARNING, "Can''t open SourceLineInfo {0} {1}", new Object[]{ getName(), ex.getMessage() });
            l = null;
        }
        return l;
    }

    public void pause()
    {
        try {
            outStream.flush();
        } catch (IOException ex) {
        }
        SourceDataLine l = line;
        if( l != null && needPause)
        {
            // This blocks until the line has played what it had queued, then flushes it.
            l.drain();
            l.flush();
        }
    }

    /**
     * Closing the write end makes run()'s read return -1 once the pipe is empty, which ends
     * playback.
     */
    public void close()
    {
        try {
            outStream.close();
        } catch (IOException ex) {
        }
    }

    @Override
    public int write(byte[] data, int offset, int len)
    {
        try {
            outStream.write(data, offset, len);
            try {
                outStream.flush();
            } catch (IOException ignoring) {}
        } catch (IOException ex) {
            return -1;
        }
        return len;
    }

    /**
     * Because of the post-decrement, the check passes for values 10 down to 1 and throws on the
     * eleventh failed attempt, after about 1.1 s of sleeps. Any failure before success leaves the
     * counter below 10, which logs a warning.
     */
    private void try_to_open_line() throws Exception
    {
        int lineOpenRetrys = 10; // line open retries
        while ((line = getOutLine()) == null) {
            logger.log(Level.INFO, "We are waiting for the line and try again.");
            sleep(100);
            if (lineOpenRetrys-- == 0) {
                logger.log(Level.SEVERE, "SourceLine for {0} unavailable!", getName());
                throw new Exception("SourceLine unavailable!");
            }
        }

        if (lineOpenRetrys != 10)
            logger.log(Level.WARNING, "Line in {0} opened with problem...", getName());
    }

    /**
     * Applies the same rule as the constructor, so a frame is always half the pipe's capacity.
     */
    private byte[] allocate_frame_buff()
    {
        byte[] frame;
        Integer framesize = Integer.getInteger("AudioWriteBufferSize");

        if (framesize == null || framesize % 160 != 0)
            frame = new byte[160];
        else
            frame = new byte[framesize];
        
        return frame;
    }

    @Override
    public void run()
    {
        // This optional delay is applied once after the line opens, and again whenever the line
        // has nothing queued.
        Long bufferUnderrunDelay = Long.getLong("AudioWriteBufferUnderrunDelay");

        byte[] frame = allocate_frame_buff();
        try
        {
            try_to_open_line();

            if (bufferUnderrunDelay != null && bufferUnderrunDelay != 0)
                sleep(bufferUnderrunDelay);

            logger.log(Level.INFO, "{0} for {1} started.", new Object[]{VoiceSinkLocalSpeaker.class.getName(), getName()});
            while (line != null)
            {
                int readed = rawDataInput.read(frame, 0, frame.length);

                // read returns -1 only after the write end is closed and the pipe is empty.
                if (readed <= 0)
                    break;

                // When available equals the buffer size, the line has nothing queued, so the
                // thread waits before writing this frame.
                if (line.available() == line.getBufferSize() && (bufferUnderrunDelay != null && bufferUnderrunDelay != 0))
                    sleep(bufferUnderrunDelay);

                write_to_line(frame, readed);
            }

        } catch (Exception e) {
            logger.log(Level.SEVERE, "{0} in line {1}", new Object[]{  e.getMessage(), getName()});
        }

        // Reached both after a normal end and after any exception, so the line is released either
        // way.
        if (line != null)
        {
            line.drain();
            line.stop();
            line.close();
            line = null;
        }

        try {
            rawDataInput.close();
        } catch (IOException ex) {
            logger.log(Level.INFO, "{0} for {1}.", new Object[]{ex.getMessage(), getName()});
        }
        logger.log(Level.INFO, "{0} for {1} stopped.", new Object[]{VoiceSinkLocalSpeaker.class.getName(), getName()});
    }

    /**
     * Subclasses may override the format and the write step.
     */
    protected AudioFormat getAudioFormat() {
        return RoIPAudioFormat.getInstance();
    }

    protected void write_to_line(byte[] frame, int readed)
    {
        line.write(frame, 0, readed);
    }

}
