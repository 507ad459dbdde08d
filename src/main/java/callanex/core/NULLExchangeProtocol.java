package callanex.core;

import java.util.Collection;
import java.util.Collections;

import javax.swing.ImageIcon;
import javax.swing.JFrame;

import callanex.Language;

/**
 * The protocol of no radio, which the view starts with: never ready, no reader or writer, a
 * configuration without panels. Radios whose protocol is not written extend it with their name
 * and picture.
 */
public class NULLExchangeProtocol implements ExchangeProtocol {

    private static final StationConfiguration emptyConfiguration = new StationConfiguration() {
        @Override
        public Collection getPanelList() {
            return Collections.emptyList();
        }

        @Override
        public Collection getParameters(String p) {
            return null;
        }
    };

    private final String radioName;
    private final String picture;

    public NULLExchangeProtocol() {
        radioName = "Нет радиостанции";
        picture = null;
    }

    /**
     * @param radioId the radio's id in ExchangeProtocolFactory, the key of its display name
     * @param picture resource path of the radio's picture
     */
    protected NULLExchangeProtocol(String radioId, String picture) {
        radioName = Language.getResourceBundle().getString(radioId);
        this.picture = picture;
    }

    @Override
    public ParametersReader getParametersReader(String reader) {
        return null;
    }

    @Override
    public ParametersWriter getParametersWriter(String writer) {
        return null;
    }

    @Override
    public String getRadioName() {
        return radioName;
    }

    @Override
    public void setExchangePort(String port) {}

    @Override
    public void deInit() {}

    @Override
    public StationConfiguration getStationConfiguration() {
        return emptyConfiguration;
    }

    @Override
    public StationConfiguration getNewStationConfiguration(String radioType) {
        return emptyConfiguration;
    }

    @Override
    public boolean isReady() {
        return false;
    }

    @Override
    public ImageIcon getImage() {
        return picture == null ? null : new ImageIcon(getClass().getResource(picture));
    }

    @Override
    public JFrame getAdditionalSettingsFrame() {
        return null;
    }
}
