package callanex.core.proto.f25x;

/**
 * The handheld radio F25H: 9 banks of 14 channels (126 channels, 1008 bytes of channel memory),
 * and its general settings.
 */
public class StationConfigurationRadioKupolF25H extends StationConfigurationRadioKupolF24K {

    public StationConfigurationRadioKupolF25H() {
        put("ChannelBankPanel", "ChannelNum", "VHFRxFrequencyF140T175", "VHFTxFrequencyF140T175",
                "RxTone", "TxTone", "ChannelOn", "TxPower", "ChannelBW", "ChannelSQLLevel", "ChannelScanList");
        put("MainSettingsJPanel", "KeyFunc01Handheld", "KeyFunc02Handheld", "KeyFunc03Handheld",
                "PTTTimeout", "KeyToneDuration", "KeyTone", "ScanMode", "ScanPriorityChannel", "EnergySave");
        put("BanksNum", "9");
        put("BankNofChannels", "14");
        put("ReaderWriterName", "VHFHandheldRadioF140T175");
    }
}
