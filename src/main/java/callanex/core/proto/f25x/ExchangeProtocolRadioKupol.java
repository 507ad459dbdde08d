package callanex.core.proto.f25x;

import java.util.ArrayList;
import java.util.List;
import java.util.ResourceBundle;
import java.util.Timer;
import java.util.TimerTask;

import javax.swing.ImageIcon;
import javax.swing.JFrame;

import callanex.Language;
import callanex.core.ExchangeProtocol;
import callanex.core.ParametersReader;
import callanex.core.ParametersWriter;
import callanex.core.StationConfiguration;

/**
 * The radios F24K and F25H over F2xProto. The protocol loop runs on its own thread; a timer reports
 * each change of the radio answering and of the serial ports ("auto" first) to the listener.
 */
public class ExchangeProtocolRadioKupol implements ExchangeProtocol {

    private static final ResourceBundle strings = Language.getResourceBundle();

    private final Listener l;
    private final F2xProto proto = new F2xProto();
    private final Timer timer = new Timer("F2x state", true);
    private final Thread loop = new Thread(proto::run, "F2xProto");
    /** The id of the selected configuration, "F24K" or "F25H". */
    private String radioId = "F24K";
    private StationConfiguration sc = new StationConfigurationRadioKupolF24K();
    private String lastInfo = null;
    private List<String> lastPorts = null;
    private int ticks = 0;

    public ExchangeProtocolRadioKupol(Listener l) {
        this.l = l;
        loop.setDaemon(true);
        loop.start();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                checkState();
            }
        }, 0, 500);
    }

    /**
     * The port list is looked at every 3 s, the radio every 0.5 s.
     */
    private void checkState() {
        if (ticks++ % 6 == 0) {
            List<String> ports = new ArrayList<>();
            ports.add("auto");
            ports.addAll(F2xInterfaceSerial.getPortNames());
            if (!ports.equals(lastPorts)) {
                lastPorts = ports;
                l.portListUpdated(ports);
            }
        }
        String info = proto.getInfo();
        if (!info.equals(lastInfo)) {
            lastInfo = info;
            l.newConnectionState();
        }
    }

    @Override
    public ParametersReader getParametersReader(String reader) {
        switch (reader) {
            case "VHFMobileRadioF140T174":
                return new VHFMobileRadioParametersReader(proto);
            case "VHFHandheldRadioF140T175":
                return new VHFHandheldRadioParametersReader(proto);
        }
        return null;
    }

    @Override
    public ParametersWriter getParametersWriter(String writer) {
        switch (writer) {
            case "VHFMobileRadioF140T174":
                return new VHFMobileRadioParametersWriter(proto);
            case "VHFHandheldRadioF140T175":
                return new VHFHandheldRadioParametersWriter(proto);
        }
        return null;
    }

    /**
     * The name of the radio that answers, or of the selected one while none does.
     */
    @Override
    public String getRadioName() {
        String info = proto.getInfo();
        return strings.getString(info.isEmpty() ? radioId : info);
    }

    @Override
    public synchronized void setExchangePort(String port) {
        proto.setSelectedPort(port);
    }

    /**
     * Waits for the loop to close the port (at most 3 s), so that no other port is opened while
     * it is still open: gnu.io's native code does not bear that when the port's device goes away.
     */
    @Override
    public void deInit() {
        timer.cancel();
        proto.deInit();
        try {
            loop.join(3000);
        } catch (InterruptedException ex) {
        }
    }

    @Override
    public StationConfiguration getStationConfiguration() {
        return sc;
    }

    /**
     * Takes the radio's display name (or its id): F25H, else F24K.
     */
    @Override
    public StationConfiguration getNewStationConfiguration(String radioType) {
        if ("F25H".equals(radioType) || strings.getString("F25H").equals(radioType)) {
            radioId = "F25H";
            sc = new StationConfigurationRadioKupolF25H();
        } else {
            radioId = "F24K";
            sc = new StationConfigurationRadioKupolF24K();
        }
        return sc;
    }

    /**
     * Ready while a radio answers the keep-alive.
     */
    @Override
    public boolean isReady() {
        return !proto.getInfo().isEmpty();
    }

    @Override
    public ImageIcon getImage() {
        return new ImageIcon(getClass().getResource("/callanex/core/proto/f25x/" + radioId.toLowerCase() + ".png"));
    }

    @Override
    public JFrame getAdditionalSettingsFrame() {
        return null;
    }
}
