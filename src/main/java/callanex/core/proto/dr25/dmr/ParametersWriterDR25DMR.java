/*
 * Writes a device's station settings over a plain-text TCP command session on port 2323. The
 * public write indexes the parameter set by class simple name and ID. The private write then logs
 * in and sends one "channels" command per complete channel slot (1 to 10) and one "gensets"
 * command. After that it sends a "roip" command for each RoIP slot present and finishes with "conf
 * save". Each command must be answered by a line containing "Ok", or an IOException aborts the
 * session and try-with-resources closes the socket. A ProgressController must be set before
 * writing; it is polled for stop requests and receives progress.
 */
package callanex.core.proto.dr25.dmr;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketAddress;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import callanex.core.ParametersWriter;
import callanex.core.ProgressController;
import callanex.core.StationParameter;
import callanex.core.parameters.RoIPSiteSettingsDR1000StationParameter;

public class ParametersWriterDR25DMR implements ParametersWriter
{
    /**
     * Host name or address of the device; the port is fixed at connect time.
     */
    private final String addr;
    private final String user;
    private final String pwd;
    /**
     * Stays null until setProgressController is called; the public write refuses to run without
     * it.
     */
    private ProgressController l = null;
    
    @Override
    public void setProgressController(ProgressController l)
    {
        this.l = l;
    }
    
    public ParametersWriterDR25DMR(final String addr, final String user, final String pwd)
    {
        this.addr = addr;
        this.user = user;
        this.pwd = pwd;
    }
    
    /**
     * Looks up parameters by keys of the form "SimpleName:ID" built by the public write, so a
     * parameter under any other class name is never found.
     */
    private void write(String path, Map<String, StationParameter> map) throws IOException
    {
        int progress = 0;
        try(Socket tcpSoc = new Socket())
        {
            byte[] rx = new byte[1024];
            SocketAddress saddr = new InetSocketAddress(addr, 2323);
            // The connect timeout is 2 s, and the read timeout of 5 s makes every later read throw
            // instead of blocking indefinitely on a silent device.
            tcpSoc.connect(saddr, 2000);
            tcpSoc.setSoTimeout(5000);
            InputStream tcpIs = tcpSoc.getInputStream();
            OutputStreamWriter osw = new OutputStreamWriter(tcpSoc.getOutputStream());
            
            //log in on the device's command port
            Arrays.fill(rx, (byte)0);
            // The first greeting must arrive as exactly 3 bytes in a single read; any other count
            // aborts before anything is sent.
            int rxed = tcpIs.read(rx);
            if(rxed != 3) throw new IOException("No response, please check connection.");
            //feed
            osw.write("\r\n");
            osw.flush();
            
            Arrays.fill(rx, (byte)0);
            rxed = tcpIs.read(rx);
            // The buffer is zeroed before each read, so the string holds only this reply plus
            // trailing NUL characters, which the contains checks ignore.
            String answ = new String(rx);
            if(!answ.contains("login:")) throw new IOException("No response, please check connection.");
            osw.write(user + "\r\n");
            osw.flush();
            
            Arrays.fill(rx, (byte)0);
            rxed = tcpIs.read(rx);
            answ = new String(rx);
            // If the device asks for the login again instead of showing the pwd prompt, this is
            // reported separately, and before the generic prompt check.
            if(answ.contains("login:")) throw new IOException("Password incorrect!");     
            if(!answ.contains("pwd:")) throw new IOException("No response, please check connection.");
            osw.write(pwd + "\r\n");
            osw.flush();
            
            Arrays.fill(rx, (byte)0);
            rxed = tcpIs.read(rx);
            answ = new String(rx);
            if(!answ.contains("Ok")) throw new IOException("No response, please check connection.");
            
            String line;
            // From here on, replies are read line by line through this reader on the same stream.
            // Every command that follows expects its own reply line containing "Ok".
            BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(tcpIs));
            // Progress rises by 10 only for slots actually sent, so it reaches 100 here only when
            // all ten slots are complete. A stop request ends the loop, but the general settings
            // are still written afterwards.
            for(int i = 1; i <= 10; ++i)
            {
                if(l.isStopped())break;                
                StationParameter UHFRxFrequency = map.get("UHFRxFrequencyDR1000StationParameter:"+i);
                StationParameter UHFTxFrequency = map.get("UHFTxFrequencyDR1000StationParameter:"+i);
                StationParameter RxTone = map.get("RxToneDR1000StationParameter:"+i);
                StationParameter TxTone = map.get("TxToneDR1000StationParameter:"+i);
                StationParameter RxCc = map.get("RxCcDR25DMRStationParameter:"+i);
                StationParameter TxCc = map.get("TxCcDR25DMRStationParameter:"+i);
                StationParameter TxPower = map.get("TxPowerHighMidLowStationParameter:"+i);
                StationParameter ChannelMode = map.get("ChannelModeDR1000StationParameter:"+i);
                StationParameter ChannelBW = map.get("ChannelBWStationParameter:"+i);
                StationParameter RptrMode = map.get("ChannelRepeaterModeDR1000StationParameter:"+i);
                // A slot is skipped silently unless all ten of its parameters are present.
                if(UHFRxFrequency == null || UHFTxFrequency == null || RxTone == null || TxTone == null ||
                   RxCc == null || TxCc == null || TxPower == null || ChannelMode == null || 
                   ChannelBW == null || RptrMode == null) continue;
                
                int rxf = (Integer)UHFRxFrequency.getValue();
                int txf = (Integer)UHFTxFrequency.getValue();
                int rpl = (Integer)RxTone.getValue();
                int tpl = (Integer)TxTone.getValue();
                int rcc = (Integer)RxCc.getValue();
                int tcc = (Integer)TxCc.getValue();
                int mode = (Integer)ChannelMode.getValue();
                int pwr = (Integer)TxPower.getValue();
                int rptr = (Integer)RptrMode.getValue();
                // ChannelBW true selects the key "rxf"; false selects "rxfn".
                String rxf_n = (Boolean)ChannelBW.getValue()? " rxf=":" rxfn=";
                // The channel index and colour codes are shifted: slot 3 with RxCc 0 and TxCc 1 is
                // sent as "ch=2 ... rcc=1 tcc=2".
                String out = "channels  ch=" + (i-1) + " mode=" + mode + " rpl=" + rpl + " tpl=" + tpl + 
                        " rcc=" + (rcc+1) + " tcc=" + (tcc+1) + rxf_n  + rxf + " txf=" + txf + " pwr=" + pwr + " rptr=" + rptr + " rdcs=0 tdcs=0\r\n";
                osw.write( out );
                osw.flush();
                
                line = bufferedReader.readLine();
                if(line == null || !line.contains("Ok")) throw new IOException("No response, please check connection.");
                progress += 10;
                l.updateProgress(progress);
                try
                {
                    // A 200 ms pause between channel commands; an interruption is only logged, and
                    // the loop goes on.
                    Thread.sleep(200);
                }
                catch(InterruptedException ex)
                {
                    Logger.getLogger(ParametersReaderDR25DMR.class.getName()).log(Level.SEVERE, null, ex);
                }                
            }
            
            //gensets
            StationParameter DeviceName = map.get("DeviceNameDR1000StationParameter:1");
            StationParameter IpAddr = map.get("IpAddrDR1000StationParameter:1");
            StationParameter GwIpAddr = map.get("GwIpAddrDR1000StationParameter:1");
            StationParameter Mask = map.get("MaskDR1000StationParameter:1");
            StationParameter Dhcp = map.get("DhcpDR1000OnStationParameter:1");
            StationParameter UserName = map.get("UserNameDR1000StationParameter:1");
            StationParameter UserPwd = map.get("UserPwdDR1000StationParameter:1");
            StationParameter voipRetr = map.get("VoIPRetransmissionStationParameter:1");
            StationParameter sql = map.get("SQLLevel15StationParameter:1");
            StationParameter w_ch = map.get("ChannelDR1000StationParameter:1");
            // If any general setting is missing, the method returns here, so neither the RoIP
            // commands nor "conf save" are sent.
            if(DeviceName == null || IpAddr == null || GwIpAddr == null || Mask == null || Dhcp == null ||
               UserName == null || UserPwd == null || voipRetr == null || sql == null || w_ch == null) return;
            
            // Text fields use each parameter's toString, while the numeric and boolean fields cast
            // getValue.
            String d_addr = IpAddr.toString();
            String d_gw = GwIpAddr.toString();
            String d_mask = Mask.toString();
            String d_login = UserName.toString();
            String d_pwd = UserPwd.toString();
            String d_dev_name = DeviceName.toString();
            Boolean d_dhcp = (Boolean)Dhcp.getValue();
            Integer d_voip_retr = (Integer)voipRetr.getValue();
            Integer d_sql = (Integer)sql.getValue();
            Integer d_w_ch = (Integer)w_ch.getValue();            
            
            //write gensets
            String out = "gensets  addr=" + d_addr + " gw=" + d_gw + " mask=" + d_mask + " login=" + d_login + 
                       " pwd=" + d_pwd + " dname=" + d_dev_name + " dhcp=" + (d_dhcp? "1":"0") + " voip_retr=" + 
                        d_voip_retr + " sql=" + d_sql + " w_ch=" + d_w_ch + "\r\n";
            osw.write( out );
            osw.flush();
            
            line = bufferedReader.readLine();
            if(line == null || !line.contains("Ok")) throw new IOException("No response, please check connection.");
            
            //RoIP
            for(int i = 1; i <= 10; ++i)
            {
                if(l.isStopped())break;
                // Only slots whose entry is a RoIPSiteSettingsDR1000StationParameter are sent.
                // Unlike "ch", "num" keeps the one-based slot number.
                StationParameter sp = map.get("RoIPSiteSettingsDR1000StationParameter:" + i);
                if(sp != null && sp instanceof RoIPSiteSettingsDR1000StationParameter)
                {
                    RoIPSiteSettingsDR1000StationParameter RoIP = (RoIPSiteSettingsDR1000StationParameter)sp;
                    Integer d_mode = RoIP.getMode();
                    String d_roip = RoIP.toString();
                    out = "roip num=" + i + " sock=" + d_roip + " mode=" + d_mode + "\r\n";
                    osw.write(out);
                    osw.flush();
                    
                    line = bufferedReader.readLine();
                    if(line == null || !line.contains("Ok")) throw new IOException("No response, please check connection.");
                }	                
            }
            
            //send conf save
            osw.write( "conf save\r\n" );
            osw.flush();
            
            line = bufferedReader.readLine();
            if(line == null || !line.contains("Ok")) throw new IOException("No response, please check connection.");
        }
    } 

    @Override
    public void write(String path, Set<StationParameter> pl) throws IOException
    {
        // The progress controller is mandatory; without it nothing is sent.
        if(l == null) throw new IllegalStateException("Внутренняя ошибка чтения");
        l.updateProgress(0);
        Map<String, StationParameter> map = new HashMap<>();
        for(StationParameter p : pl)
        {
            // For example, a TxCc parameter with ID 3 is stored as
            // "TxCcDR25DMRStationParameter:3". When two parameters share a key, the one iterated
            // later replaces the earlier one.
            map.put(p.getClass().getSimpleName() + ":" + p.getID(),p);
        }
        
        write(path,map);
        // Reached whenever the private write returns normally, which includes an early return on
        // missing general settings or a stop request.
        l.updateProgress(100);
    }
}
