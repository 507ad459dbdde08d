package callanex.core;

import java.util.Collection;

import javax.swing.ImageIcon;
import javax.swing.JFrame;

/**
 * The link to one kind of radio: its configuration, its readers and writers and its port.
 */
public interface ExchangeProtocol {

    /**
     * Told of a changed connection and of the ports that can be chosen; called from other threads.
     */
    interface Listener {

        void newConnectionState();

        void portListUpdated(Collection<String> comPortList);
    }

    ParametersReader getParametersReader(String reader);

    ParametersWriter getParametersWriter(String writer);

    String getRadioName();

    void setExchangePort(String port);

    void deInit();

    StationConfiguration getStationConfiguration();

    StationConfiguration getNewStationConfiguration(String radioType);

    boolean isReady();

    ImageIcon getImage();

    /** A frame of the radio's own settings for the File menu, or null. */
    JFrame getAdditionalSettingsFrame();
}
