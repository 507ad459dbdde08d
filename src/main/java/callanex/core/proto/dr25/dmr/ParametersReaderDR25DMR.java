/*
 * Reads a DR-25 station's settings over a line-based text session on TCP port 2323. The session
 * first answers a greeting, a login prompt, a pwd prompt and an Ok reply. It then sends "channels
 * dump", "gensets dump", "roip dump" and "lic serial". Each reply line is split into KEY:VALUE
 * pairs, and each pair is copied into the `StationParameter` whose map key matches. The public
 * `read` builds that map from class simple name plus ":" plus ID. The handlers look up entries
 * such as "RxToneDR1000StationParameter:3". A progress controller must be set first.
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
import java.net.SocketTimeoutException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import callanex.core.ParametersReader;
import callanex.core.ProgressController;
import callanex.core.StationParameter;
import callanex.core.parameters.RoIPSiteSettingsDR1000StationParameter;
import callanex.utils.FrequencyParser;

public class ParametersReaderDR25DMR implements ParametersReader {
    private final String addr;
    private final String user;
    private final String pwd;
    /**
     * Must be set through `setProgressController` before `read`. It receives progress updates, and
     * `isStopped` is polled to end each dump loop early.
     */
    private ProgressController l = null;
    
    /**
     * Every field starts at -1, meaning "key not present in this line". Only fields that were
     * received are written into parameters.
     */
    private class ChannelParams { 
        public int ch = -1;
        public int on = -1;
        public int rxf = -1;
        public int txf = -1;
        public int rdcs = -1;
        public int rpl = -1;
        public int rcc = -1;
        public int tdcs = -1;
        public int tpl = -1;
        public int tcc = -1;
        public int pw = -1;
        public int nw = -1;
        public int mode = -1;
        public int rptr = -1;
    }
    
    public ParametersReaderDR25DMR(String addr, String user, String pwd) {
        this.addr = addr;
        this.user = user;
        this.pwd = pwd;
    }

    @Override
    public void setProgressController(ProgressController l) {
        this.l = l;
    }
    
    /**
     * Spaces and tabs are removed, then the line is split on commas and each piece on colons. A
     * piece that does not split into exactly two parts is skipped, so any value that itself
     * contains a colon is dropped.
     */
    private void handleRoIPString(String line, Map<String, StationParameter> map) {
        String d_roip = null;
        String d_addr = null;
        String d_port = null;
        String d_mode = null;
        line = line.replaceAll(" ", "");
        line = line.replaceAll("\t", "");
        String[] params = line.split(",");        
        for (String s : params) {
            String p[] = s.split(":");
            if (p.length == 2)
                switch (p[0]) {
                    case "ADDR":
                        d_addr = p[1];
                        break;
                    case "PORT":
                        d_port = p[1];
                        break;
                    case "MODE":
                        d_mode = p[1];
                        break;
                    case "ROIP":
                        d_roip = p[1];
                        break;
                    default:
                        break;
                }
        }
       if (d_roip == null) return;   //d_roip must be at least
       // The received index is shifted up by one to form the parameter ID: "ROIP:0" looks up
       // "RoIPSiteSettingsDR1000StationParameter:1". A non-numeric value throws
       // `NumberFormatException` out of `read`.
       int roip_num = Integer.parseInt(d_roip)+1;
       StationParameter sp = map.get("RoIPSiteSettingsDR1000StationParameter:"+roip_num);
       // The instanceof test also rejects null, so a site with no matching parameter is skipped.
       if (!(sp instanceof RoIPSiteSettingsDR1000StationParameter)) return;
       RoIPSiteSettingsDR1000StationParameter ssettings = (RoIPSiteSettingsDR1000StationParameter)sp;
       if (d_addr != null && d_port != null)
           ssettings.setAddrValue(d_addr+":"+d_port);
       if (d_mode != null)
           ssettings.setModeValue(d_mode);        
    }
    
    /**
     * Device-wide settings, so every lookup uses ID 1. Values stay text and are applied only when
     * both the parameter is in the map and its key appeared in the line.
     */
    private void handleGensetsString(String line, Map<String, StationParameter> map) {
        String d_addr = null;
        String d_gw = null;
        String d_mask = null;
        String d_login = null;
        String d_pwd = null;
        String d_dev_name = null;
        String d_dhcp = null;
        String d_voip_retr = null;
        String d_sql = null;
        
        line = line.replaceAll(" ", "");
        line = line.replaceAll("\t", "");
        String[] params = line.split(",");
        
        for (String s : params) {
            String p[] = s.split(":");
            if (p.length == 2)
                switch (p[0]) {
                    case "ADDR":
                        d_addr = p[1];
                        break;
                    case "GW":
                        d_gw = p[1];
                        break;
                    case "MASK":
                        d_mask = p[1];
                        break;
                    case "DHCP":
                        d_dhcp = p[1];
                        break;
                    case "LOGIN":
                        d_login = p[1];
                        break;
                    case "PWD":
                        d_pwd = p[1];
                        break;
                    case "DEVICE_NAME":
                        d_dev_name = p[1];
                        break;
                    case "VOIP_RETR":
                        d_voip_retr = p[1];
                        break;
                    case "SQL":
                        d_sql = p[1];
                        break;
                    default:
                        break;
                }
        }
        StationParameter DeviceName = map.get("DeviceNameDR1000StationParameter:1");
        StationParameter IpAddr = map.get("IpAddrDR1000StationParameter:1");
        StationParameter GwIpAddr = map.get("GwIpAddrDR1000StationParameter:1");
        StationParameter Mask = map.get("MaskDR1000StationParameter:1");
        StationParameter Dhcp = map.get("DhcpDR1000OnStationParameter:1");
        StationParameter UserName = map.get("UserNameDR1000StationParameter:1");
        StationParameter UserPwd = map.get("UserPwdDR1000StationParameter:1");
        StationParameter voipRetr = map.get("VoIPRetransmissionStationParameter:1");
        StationParameter sql = map.get("SQLLevel15StationParameter:1");
        
        if (DeviceName != null && d_dev_name != null) DeviceName.setValue(d_dev_name);
        if (IpAddr != null && d_addr != null) IpAddr.setValue(d_addr);
        if (GwIpAddr != null && d_gw != null) GwIpAddr.setValue(d_gw);
        if (Mask != null && d_mask != null) Mask.setValue(d_mask);
        if (Dhcp != null && d_dhcp != null) Dhcp.setValue(d_dhcp);
        if (UserName != null && d_login != null) UserName.setValue(d_login);
        if (UserPwd != null && d_pwd != null) UserPwd.setValue(d_pwd);
        if (voipRetr != null && d_voip_retr != null) voipRetr.setValue(d_voip_retr);
        if (sql != null && d_sql != null) sql.setValue(d_sql);
        // Pauses 200 ms after each handled line. If the pause is interrupted, it is logged and
        // parsing carries on.
        try {
            Thread.sleep(200);
        } catch (InterruptedException ex) {
            Logger.getLogger(ParametersReaderDR25DMR.class.getName()).log(Level.SEVERE, null, ex);
        }
    }
    
    /**
     * Every recognised value is parsed as an int. A non-numeric value, or one outside int range
     * such as a frequency above 2147483647, throws `NumberFormatException`, which ends `read`.
     */
    private void handleChannelString(String line, Map<String, StationParameter> map) {
        ChannelParams chp = new ChannelParams();
        line = line.replaceAll(" ", "");
        line = line.replaceAll("\t", "");
        String[] params = line.split(",");
        for (String s : params) {
            String p[] = s.split(":");
            if (p.length == 2)
                switch (p[0]) {
                    case "CH":
                        chp.ch = Integer.parseInt(p[1]);
                        break;
                    case "ON":
                        chp.on = Integer.parseInt(p[1]);
                        break;
                    case "RXF":
                        chp.rxf = Integer.parseInt(p[1]);
                        break;
                    case "TXF":
                        chp.txf = Integer.parseInt(p[1]);
                        break;
                    case "RDCS":
                        chp.rdcs = Integer.parseInt(p[1]);
                        break;
                    case "RPL":
                        chp.rpl = Integer.parseInt(p[1]);
                        break;
                    case "RCC":
                        chp.rcc = Integer.parseInt(p[1]);
                        break;
                    case "TDCS":
                        chp.tdcs = Integer.parseInt(p[1]);
                        break;
                    case "TPL":
                        chp.tpl = Integer.parseInt(p[1]);
                        break;
                    case "TCC":
                        chp.tcc = Integer.parseInt(p[1]);
                        break;
                    case "PW":
                        chp.pw = Integer.parseInt(p[1]);
                        break;
                    case "NW":
                        chp.nw = Integer.parseInt(p[1]);
                        break;
                    case "MODE":
                        chp.mode = Integer.parseInt(p[1]);
                        break;
                    case "RPTR":
                        chp.rptr = Integer.parseInt(p[1]);
                        break;
                    default:
                        break;
                }
        }
        if (chp.ch == -1) return; // Channel number must be at least
        // Device channel numbers are shifted to 1-based parameter IDs: "CH:0" fills the parameters
        // with ID 1.
        chp.ch++;
        
        StationParameter UHFRxFrequency = map.get("UHFRxFrequencyDR1000StationParameter:"+chp.ch);
        StationParameter UHFTxFrequency = map.get("UHFTxFrequencyDR1000StationParameter:"+chp.ch);
        StationParameter RxTone = map.get("RxToneDR1000StationParameter:"+chp.ch);
        StationParameter TxTone = map.get("TxToneDR1000StationParameter:"+chp.ch);
        StationParameter RxCc = map.get("RxCcDR25DMRStationParameter:"+chp.ch);
        StationParameter TxCc = map.get("TxCcDR25DMRStationParameter:"+chp.ch);
        StationParameter TxPower = map.get("TxPowerHighMidLowStationParameter:"+chp.ch);
        StationParameter ChannelMode = map.get("ChannelModeDR1000StationParameter:"+chp.ch);
        StationParameter ChannelBW = map.get("ChannelBWStationParameter:"+chp.ch);
        StationParameter RptrMode = map.get("ChannelRepeaterModeDR1000StationParameter:"+chp.ch);
        
        if (chp.rxf != -1 && UHFRxFrequency != null) 
            UHFRxFrequency.setValue(FrequencyParser.hzToFormat(1000000, chp.rxf));
        if (chp.txf != -1 && UHFTxFrequency != null) 
            UHFTxFrequency.setValue(FrequencyParser.hzToFormat(1000000, chp.txf));
        if (chp.rpl != -1 && RxTone != null)
            RxTone.setValue(Integer.toString(chp.rpl));
        // The color code is stored one lower than received: "RCC:1" becomes "0". The same applies
        // to TCC below.
        if (chp.rcc != -1 && RxCc != null)
            RxCc.setValue(Integer.toString(chp.rcc-1));
        if (chp.tpl != -1 && TxTone != null)
            TxTone.setValue(Integer.toString(chp.tpl));
        if (chp.tcc != -1 && TxCc != null)
            TxCc.setValue(Integer.toString(chp.tcc-1));
        if (chp.pw != -1 && TxPower != null)
            TxPower.setValue(Integer.toString(chp.pw));
        // The NW flag is inverted: "NW:0" stores "1", and any other received value stores "0".
        if (chp.nw != -1 && ChannelBW != null)
            ChannelBW.setValue(Integer.toString(chp.nw==0?1:0));
        if (chp.mode != -1 && ChannelMode != null)
            ChannelMode.setValue(Integer.toString(chp.mode));
        if (chp.rptr != -1 && RptrMode != null)
            RptrMode.setValue(Integer.toString(chp.rptr));
        try {
            Thread.sleep(200);
        } catch (InterruptedException ex) {
            Logger.getLogger(ParametersReaderDR25DMR.class.getName()).log(Level.SEVERE, null, ex);
        }
    }
    
    /**
     * Connects with a 2000 ms connect timeout, then sets a 1000 ms read timeout. The login steps
     * each use a single raw read, and the dumps use line reads.
     */
    private void read(String path, Map<String, StationParameter> map) throws IOException {
        int progress = 0;
        try (Socket tcpSoc = new Socket()) {
            byte rx[] = new byte[1024];
            SocketAddress saddr = new InetSocketAddress(addr, 2323);
            tcpSoc.connect(saddr, 2000);
            tcpSoc.setSoTimeout(1000);
            InputStream tcpIs = tcpSoc.getInputStream();
            OutputStreamWriter osw = new OutputStreamWriter(tcpSoc.getOutputStream());
            int rxed;
            String answ;
            // The buffer is zeroed before each read, so `new String(rx)` holds no leftovers from
            // an earlier, longer reply. The trailing zero bytes do not affect the `contains`
            // checks.
            Arrays.fill(rx, (byte)0);
            rxed = tcpIs.read(rx);
            if (rxed != 3)  // the initial greeting must be exactly 3 bytes
                throw new IOException("No response, please check connection.");
            osw.write("\r\n");
            osw.flush();
            Arrays.fill(rx, (byte)0);
            rxed = tcpIs.read(rx);
            answ = new String(rx);
            if (!answ.contains("login:"))
                throw new IOException("No response, please check connection.");
            osw.write(user+"\r\n");
            osw.flush();
            Arrays.fill(rx, (byte)0);
            rxed = tcpIs.read(rx);
            answ = new String(rx);
            // A second login prompt after the user name is taken as rejected credentials.
            if (answ.contains("login:"))
                throw new IOException("Password incorrect!");
            if (!answ.contains("pwd:"))
                throw new IOException("No response, please check connection.");
            osw.write(pwd+"\r\n");
            osw.flush();
            Arrays.fill(rx, (byte)0);
            rxed = tcpIs.read(rx);
            answ = new String(rx);
            // The login counts as accepted only if the reply contains "Ok"; only then are the dump
            // commands sent.
            if (!answ.contains("Ok"))
                throw new IOException("No response, please check connection.");
            osw.write("channels dump\r\n");
            osw.flush();
            // Wraps the same stream used by the raw reads and serves all three dumps and the
            // serial reply. With the 1000 ms timeout, `readLine` throws `SocketTimeoutException`
            // when idle, and the catch below keeps waiting.
            BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(tcpIs));
            // `isConnected` stays true once connected, so a remote close ends the loop through the
            // null line check, not this condition. If `isStopped` turns true, this loop ends and
            // the next command is still sent.
            while (tcpSoc.isConnected() && !l.isStopped()) {
                try {
                    String line = bufferedReader.readLine();
                    // Progress is raised only for lines actually received, 10 per line, and is
                    // never capped. For example, 12 channel lines report 120 before the gensets
                    // dump starts.
                    progress += 10;
                    l.updateProgress(progress);
                    if (line == null)
                        throw new IOException("No response, please check connection.");
                    // This terminator ends the channel section; the next command is sent only
                    // after it arrives.
                    if (line.contains("channels:Ok"))
                        break;
                    // The WORK_CH line sets the working channel, ChannelDR1000 (the writer's w_ch).
                    if (line.contains("WORK_CH:")) {
                        StationParameter wch = map.get("ChannelDR1000StationParameter:1");
                        if (wch != null)
                            wch.setValue(line.substring(line.indexOf("WORK_CH:") + 8).trim());
                        continue;
                    }
                    handleChannelString(line, map);
                } catch (SocketTimeoutException e) {
                    continue;
                }
            }
            osw.write("gensets dump\r\n");
            osw.flush();
            while (tcpSoc.isConnected() && !l.isStopped()) {
                try {
                    String line = bufferedReader.readLine();
                    progress += 10;
                    l.updateProgress(progress);
                    if (line == null)
                        throw new IOException("No response, please check connection.");
                    if (line.contains("gensets:Ok"))
                        break;
                    handleGensetsString(line, map);
                } catch (SocketTimeoutException e) {
                    continue;
                }
            }
            osw.write("roip dump\r\n");
            osw.flush();
            while (tcpSoc.isConnected() && !l.isStopped()) {
                try {
                    String line = bufferedReader.readLine();
                    progress += 10;
                    l.updateProgress(progress);
                    if (line == null)
                        throw new IOException("No response, please check connection.");
                    if (line.contains("roip:Ok"))
                        break;
                    // Each RoIP line fills the site parameter chosen by its own ROIP index.
                    handleRoIPString(line, map);
                } catch (SocketTimeoutException e) {
                    continue;
                }
            }
            osw.write("lic serial\r\n");
            osw.flush();
            // Read once with no timeout catch. A silent device raises `SocketTimeoutException`, an
            // `IOException`, after 1000 ms, which leaves `read`.
            String line = bufferedReader.readLine();
            if (line == null)
                throw new IOException("No response, please check connection.");
            // The whole reply line, untrimmed, becomes the serial value.
            StationParameter Serial = map.get("SerialDR1000StationParameter:1");
            if (Serial != null)
                Serial.setValue(line);
        }
    }
    
    @Override
    public void read(String path, Set<StationParameter> pl) 
                                                    throws IOException {
        // With no progress controller set, nothing is read and no error is raised.
        if (l == null) return;
        l.updateProgress(0);
        Map<String,StationParameter> map = new HashMap<>(); 
        for (StationParameter p : pl) {
            // Duplicate class-and-ID pairs keep only the last parameter put. For example, an
            // RxTone parameter with ID 3 gets the key "RxToneDR1000StationParameter:3".
            map.put(p.getClass().getSimpleName()+":"+p.getID(), p);
        }        
        read(path, map);
        // Reached only when `read` completes; any exception skips this final 100.
        l.updateProgress(100);
    }
    
}
