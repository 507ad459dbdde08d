/*
 * Tells the configuration UI which parameter names this device shows on each panel. A single map
 * from panel key to ordered name lists is built once in the constructor. The two bank queries are
 * answered with fixed values instead of map entries.
 */
package callanex.core.proto.dr25.dmr;

import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.Set;

import callanex.Language;
import callanex.core.StationConfiguration;

public class StationConfigurationArgutDR25DMR implements StationConfiguration
{
    private static final ResourceBundle strings = Language.getResourceBundle();
    
    /**
     * Most values are ordered parameter names, but "Add1SettingsJPanelName" holds a localized
     * panel title instead.
     */
    private Map<String, Collection<String>> cfg;
    private void initConfig()
    {
        cfg = new HashMap<>();  
        LinkedHashSet<String> item = new LinkedHashSet<>();
        item.add( "ChannelDR1000" );
        item.add( "DeviceNameDR1000" );
        item.add( "IpAddrDR1000" );
        item.add( "GwIpAddrDR1000" );
        item.add( "MaskDR1000" );
        item.add( "DhcpDR1000On" );
        item.add( "UserNameDR1000" );
        item.add( "UserPwdDR1000" );
        item.add( "VoIPRetransmission" );
        item.add( "SQLLevel15" );
        item.add( "SerialDR1000" );
        cfg.put( "MainSettingsJPanel", item );
        item = new LinkedHashSet<>();
        item.add( "ChannelNum" );
        item.add( "ChannelModeDR1000" );
        item.add( "UHFRxFrequencyDR1000" );
        item.add( "UHFTxFrequencyDR1000" );
        item.add( "RxToneDR1000" );
        item.add( "TxToneDR1000" );
        item.add( "RxCcDR25DMR" );
        item.add( "TxCcDR25DMR" ); 
        item.add( "TxPowerHighMidLow" ); 
        item.add( "ChannelRepeaterModeDR1000" ); 
        item.add( "ChannelBW" ); 
        cfg.put( "ChannelBankPanel", item );
        // A LinkedList is used because the ten identical names must all be kept, one per RoIP slot
        // the writer sends; a set would collapse them to one.
        Collection c = new LinkedList<>();
        c.add( "RoIPSiteSettingsDR1000" );
        c.add( "RoIPSiteSettingsDR1000" );
        c.add( "RoIPSiteSettingsDR1000" );
        c.add( "RoIPSiteSettingsDR1000" );
        c.add( "RoIPSiteSettingsDR1000" );
        c.add( "RoIPSiteSettingsDR1000" );
        c.add( "RoIPSiteSettingsDR1000" );
        c.add( "RoIPSiteSettingsDR1000" );
        c.add( "RoIPSiteSettingsDR1000" );
        c.add( "RoIPSiteSettingsDR1000" );
        cfg.put( "Add1SettingsJPanel", c );
        item = new LinkedHashSet<>();
        // The title comes from the "nodesList" key of the language bundle loaded when the class
        // initializes.
        item.add( strings.getString( "nodesList" ) );
        cfg.put( "Add1SettingsJPanelName", item );
    }
    
    protected StationConfigurationArgutDR25DMR()
    {
        initConfig();
    }
    
    @Override
    public Collection getPanelList()
    {
        // Returns the map's own key set; HashMap gives no fixed panel order.
        return cfg.keySet();
    }    

    @Override
    public Collection getParameters(String p)
    {
        // Bank queries get single-element sets: one bank of eight channels. Any other unknown key
        // returns null from the map, and a null argument throws NullPointerException on
        // contentEquals.
        if( p.contentEquals( "BanksNum" ) )
        {
            Set<String> bn = new LinkedHashSet<>();
            bn.add( "1" );
            return bn;
        }
        else if( p.contentEquals( "BankNofChannels" ) )
        {
            Set<String> bn = new LinkedHashSet<>();
            bn.add( "8" );
            return bn;
        }
        return cfg.get( p );
    }

}
