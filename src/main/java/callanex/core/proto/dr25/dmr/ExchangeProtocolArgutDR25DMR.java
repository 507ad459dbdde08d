/*
 * Connection entry point for the DR-25 DMR radio. The constructor schedules one delayed
 * `newConnectionState` notification. A single lazily built settings frame supplies the socket
 * address, user name and password to every reader and writer this object creates. The station
 * configuration is one static instance, shared by all objects of this class. The port, `deInit`
 * and readiness calls do nothing, because the link details come from the settings frame.
 */
package callanex.core.proto.dr25.dmr;

import java.util.Timer;
import java.util.TimerTask;

import javax.swing.ImageIcon;
import javax.swing.JFrame;

import callanex.core.ExchangeProtocol;
import callanex.core.ParametersReader;
import callanex.core.ParametersWriter;
import callanex.core.StationConfiguration;
import callanex.core.proto.dr25.DR1000ConnectionSettingsJFrame;

public class ExchangeProtocolArgutDR25DMR implements ExchangeProtocol {

    /**
     * Static, so every instance and every `getNewStationConfiguration` call return the same
     * configuration object.
     */
    private static StationConfigurationArgutDR25DMR sc = null;
    /**
     * Created on first use by any of the three getters and then kept, so the reader, the writer
     * and the caller all see the same entered connection settings.
     */
    private DR1000ConnectionSettingsJFrame additionalSettingsFrame = null;
    private final Listener l;
    private Timer timer;

    /**
     * Fires newConnectionState once, 1000 ms later, on the Timer's own thread rather than the
     * Swing event thread; the Timer then ends.
     */
    private void newConnectionStateCaller() {
        timer = new Timer();
        TimerTask action = new TimerTask() {
            @Override
            public void run() {
                l.newConnectionState();
                timer.cancel();
            }
        };
        timer.schedule(action, 1000);
    }

    public ExchangeProtocolArgutDR25DMR(Listener l) {
        this.l = l;
        // `l` is assigned before the timer starts, so the task never sees a null listener.
        newConnectionStateCaller();
    }

    @Override
    public ParametersReader getParametersReader(String reader) {
        if (additionalSettingsFrame == null) {
            additionalSettingsFrame = new DR1000ConnectionSettingsJFrame();
        }
        // The `reader` argument is ignored; the address and credentials are read from the frame at
        // each call, so edits in the frame apply to the next reader.
        return new ParametersReaderDR25DMR(additionalSettingsFrame.getSocketAddr(), 
                                    additionalSettingsFrame.getUserName(),
                                    additionalSettingsFrame.getPwd());
        
    }

    @Override
    public ParametersWriter getParametersWriter(String writer) {
        if (additionalSettingsFrame == null) {
            additionalSettingsFrame = new DR1000ConnectionSettingsJFrame();
        }
        return new ParametersWriterDR25DMR(additionalSettingsFrame.getSocketAddr(), 
                                    additionalSettingsFrame.getUserName(),
                                    additionalSettingsFrame.getPwd());
    }

    @Override
    public String getRadioName() {
        return "Argut DR-25 - DMR";
    }

    @Override
    public void setExchangePort(String port) {}

    @Override
    public void deInit() {}

    @Override
    public StationConfiguration getStationConfiguration() {
        if (sc==null)
            sc = new StationConfigurationArgutDR25DMR();
        return sc;
    }

    @Override
    public StationConfiguration getNewStationConfiguration(String radioType) {
        // `radioType` is ignored, and no new object is made; this returns the shared static
        // configuration.
        return getStationConfiguration();
    }

    @Override
    public boolean isReady() {
        return true;
    }

    @Override
    public ImageIcon getImage() {
        return new ImageIcon(getClass().getResource("/callanex/core/proto/dr25/dr1000.png"));
    }

    @Override
    public JFrame getAdditionalSettingsFrame() {
          if (additionalSettingsFrame==null)
              additionalSettingsFrame = new DR1000ConnectionSettingsJFrame();
          return additionalSettingsFrame;
    }
    
}
