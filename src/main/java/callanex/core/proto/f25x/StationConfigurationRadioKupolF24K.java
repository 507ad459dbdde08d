/*
 * Builds, for the mobile radio, a map from panel or setting key to an ordered set of names;
 * callers read panels and parameters through the two getters, and the F25H subclass replaces each
 * entry by calling put again.
 */
package callanex.core.proto.f25x;

import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;

import callanex.core.StationConfiguration;

/**
 * The mobile radio F24K: 6 banks of 16 channels with names, and its general settings.
 */
public class StationConfigurationRadioKupolF24K implements StationConfiguration {

    protected final Map<String, Collection<String>> cfg = new HashMap<>();

    protected void put(String key, String... names) {
        // LinkedHashSet keeps the names in the order given here.
        cfg.put(key, new LinkedHashSet<>(Arrays.asList(names)));
    }

    public StationConfigurationRadioKupolF24K() {
        put("ChannelBankPanel", "ChannelNum", "ChannelName", "VHFRxFrequency", "VHFTxFrequency",
                "RxTone", "TxTone", "ChannelOn", "TxPower", "ChannelBW", "ChannelSQLLevel", "ChannelScanList");
        put("MainSettingsJPanel", "KeyFunc01Mobile", "KeyFunc02Mobile", "KeyFunc03Mobile", "KeyFunc04Mobile",
                "KeyFunc05Mobile", "PTTTimeout", "KeyToneDuration", "KeyTone", "ScanMode", "ScanPriorityChannel");
        // Counts are stored as one-element sets in the same map, so getPanelList returns these
        // keys too.
        put("BanksNum", "6");
        put("BankNofChannels", "16");
        // Must match a case in ExchangeProtocolRadioKupol's reader and writer switches, which
        // return null for any other name.
        put("ReaderWriterName", "VHFMobileRadioF140T174");
    }

    @Override
    public Collection getPanelList() {
        return cfg.keySet();
    }

    @Override
    public Collection getParameters(String p) {
        return cfg.get(p);
    }
}
