package callanex.core.proto.dr25.dmr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import callanex.core.ProgressController;
import callanex.core.StationParameter;
import callanex.core.parameters.AbstractStationParameter;
import callanex.core.parameters.ChannelStationParametersIDReset;
import stubs.DR1000Gateway;

/**
 * Reading and writing the DR-25 DMR settings through the DR-1000 gateway stand-in on 127.0.0.1:2323.
 */
public class ParametersDR25DMRTest {

    private static final ProgressController PC = new ProgressController() {
        @Override
        public void updateProgress(int progress) {}

        @Override
        public boolean isStopped() {
            return false;
        }
    };

    private DR1000Gateway gateway;

    @Before
    public void startGateway() throws IOException {
        gateway = new DR1000Gateway("admin", "secret").start();
    }

    @After
    public void stopGateway() throws IOException {
        gateway.close();
    }

    /** The parameters as the program's tree makes them, keyed "<class>:<ID>" as the reader does. */
    private static Map<String, StationParameter> newParameters() throws Exception {
        ChannelStationParametersIDReset.reset();
        StationConfigurationArgutDR25DMR sc = new StationConfigurationArgutDR25DMR();
        List<String> names = new ArrayList<>();
        int nofChannels = Integer.parseInt((String) sc.getParameters("BankNofChannels").iterator().next());
        for (int ch = 0; ch < nofChannels; ch++) {
            names.addAll(sc.getParameters("ChannelBankPanel"));
        }
        names.addAll(sc.getParameters("MainSettingsJPanel"));
        names.addAll(sc.getParameters("Add1SettingsJPanel"));
        Map<String, StationParameter> map = new HashMap<>();
        for (String n : names) {
            StationParameter p = (StationParameter) Class.forName("callanex.core.parameters." + n + "StationParameter")
                    .getDeclaredConstructor().newInstance();
            map.put(p.getClass().getSimpleName() + ":" + p.getID(), p);
        }
        return map;
    }

    private static void read(Map<String, StationParameter> map, String pwd) throws IOException {
        ParametersReaderDR25DMR r = new ParametersReaderDR25DMR("127.0.0.1", "admin", pwd);
        r.setProgressController(PC);
        r.read("AUTO", new HashSet<>(map.values()));
    }

    /** "ChannelBW:3" -> the parameter keyed "ChannelBWStationParameter:3". */
    private static StationParameter p(Map<String, StationParameter> map, String key) {
        return map.get(key.replace(":", "StationParameter:"));
    }

    private static String text(Map<String, StationParameter> map, String key) {
        return AbstractStationParameter.textOf(p(map, key));
    }

    @Test
    public void readFillsChannelsSettingsNodesAndSerial() throws Exception {
        Map<String, StationParameter> m = newParameters();
        read(m, "secret");
        assertEquals(446093750, p(m, "UHFRxFrequencyDR1000:8").getValue());
        assertEquals(0, p(m, "RxCcDR25DMR:8").getValue());
        assertEquals(true, p(m, "ChannelBW:8").getValue());
        assertEquals("1", text(m, "ChannelDR1000:1"));
        assertEquals("3", text(m, "SQLLevel15:1"));
        assertEquals("secret", text(m, "UserPwdDR1000:1"));
        assertEquals("127.0.0.1:5009 0", text(m, "RoIPSiteSettingsDR1000:10"));
        assertEquals("DR1000-00012323", text(m, "SerialDR1000:1"));
    }

    @Test
    public void writtenValuesReadBack() throws Exception {
        Map<String, StationParameter> m = newParameters();
        String[][] edits = {{"UHFRxFrequencyDR1000:8", "470.1234"}, {"UHFTxFrequencyDR1000:8", "401.0125"},
            {"RxToneDR1000:8", "5"}, {"TxToneDR1000:8", "50"}, {"RxCcDR25DMR:8", "15"}, {"TxCcDR25DMR:8", "0"},
            {"TxPowerHighMidLow:8", "2"}, {"ChannelModeDR1000:8", "0"}, {"ChannelRepeaterModeDR1000:8", "1"},
            {"ChannelBW:1", "1"}, {"ChannelDR1000:1", "7"}, {"DeviceNameDR1000:1", "GW-7"}, {"IpAddrDR1000:1", "127.0.0.9"},
            {"DhcpDR1000On:1", "1"}, {"UserPwdDR1000:1", "secret"}, {"VoIPRetransmission:1", "10"}, {"SQLLevel15:1", "15"},
            {"RoIPSiteSettingsDR1000:1", "127.0.0.2:6000 3"}};
        for (String[] e : edits) {
            p(m, e[0]).setValue(e[1]);
        }
        ParametersWriterDR25DMR w = new ParametersWriterDR25DMR("127.0.0.1", "admin", "secret");
        w.setProgressController(PC);
        w.write("AUTO", new HashSet<>(m.values()));

        Map<String, StationParameter> back = newParameters();
        read(back, "secret");
        for (String key : m.keySet()) {
            if (!key.startsWith("SerialDR1000")) {
                assertEquals(key, AbstractStationParameter.textOf(m.get(key)), AbstractStationParameter.textOf(back.get(key)));
            }
        }
    }

    @Test
    public void wrongPasswordFailsReadAndWrite() throws Exception {
        Map<String, StationParameter> m = newParameters();
        assertThrows(IOException.class, () -> read(m, "wrong"));
        ParametersWriterDR25DMR w = new ParametersWriterDR25DMR("127.0.0.1", "admin", "wrong");
        w.setProgressController(PC);
        assertThrows(IOException.class, () -> w.write("AUTO", new HashSet<>(m.values())));
    }

    /** A gateway that hangs up after the login fails the read and the write with an I/O error. */
    @Test(timeout = 30000)
    public void hangUpAfterLoginFailsReadAndWrite() throws Exception {
        gateway.close();
        try (ServerSocket server = new ServerSocket(DR1000Gateway.PORT, 1, InetAddress.getLoopbackAddress())) {
            new Thread(() -> {
                for (int n = 0; n < 2; n++) {
                    try (Socket s = server.accept()) {
                        BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream()));
                        OutputStream out = s.getOutputStream();
                        // greeting, prompts and "Ok", each answered by a line; the first command gets no reply
                        for (String prompt : new String[] {"\u00ff\u00fb\u0001", "login: ", "pwd: ", "Ok\r\n"}) {
                            out.write(prompt.getBytes(StandardCharsets.ISO_8859_1));
                            out.flush();
                            in.readLine();
                        }
                    } catch (IOException ex) {
                        return;
                    }
                }
            }).start();
            Map<String, StationParameter> m = newParameters();
            assertThrows(IOException.class, () -> read(m, "secret"));
            ParametersWriterDR25DMR w = new ParametersWriterDR25DMR("127.0.0.1", "admin", "secret");
            w.setProgressController(PC);
            assertThrows(IOException.class, () -> w.write("AUTO", new HashSet<>(m.values())));
        }
    }

    /**
     * Spaces and tabs are dropped, a pair that is not KEY:VALUE is skipped, a missing key leaves its
     * parameter alone, a line without CH or ROIP changes nothing, a bad number aborts.
     */
    @Test
    public void lineParsingRules() throws Exception {
        Map<String, StationParameter> m = newParameters();
        ParametersReaderDR25DMR r = new ParametersReaderDR25DMR("127.0.0.1", "", "");
        Method ch = handler("handleChannelString");
        ch.invoke(r, " CH : 2 ,\tRXF:446006250,RCC:1,NW:0,PW,MODE:0:1", m);
        ch.invoke(r, "RXF:450000000,RCC:5", m);
        assertEquals(446006250, p(m, "UHFRxFrequencyDR1000:3").getValue());
        assertEquals(446000000, p(m, "UHFTxFrequencyDR1000:3").getValue());
        assertEquals(0, p(m, "RxCcDR25DMR:3").getValue());
        assertEquals(true, p(m, "ChannelBW:3").getValue());
        assertEquals("Цифровой (DMR)", text(m, "ChannelModeDR1000:3"));
        assertEquals(446000000, p(m, "UHFRxFrequencyDR1000:1").getValue());
        assertEquals(1, p(m, "RxCcDR25DMR:1").getValue());
        InvocationTargetException bad = assertThrows(InvocationTargetException.class, () -> ch.invoke(r, "CH:x", m));
        assertTrue(bad.getCause() instanceof NumberFormatException);

        handler("handleGensetsString").invoke(r, "ADDR:127.0.0.5, SQL:\t9,DHCP:1,PWD", m);
        assertEquals("127.0.0.5", text(m, "IpAddrDR1000:1"));
        assertEquals("9", text(m, "SQLLevel15:1"));
        assertEquals(true, p(m, "DhcpDR1000On:1").getValue());
        assertEquals("admin", text(m, "UserPwdDR1000:1"));

        Method roip = handler("handleRoIPString");
        roip.invoke(r, "ROIP:0,ADDR:127.0.0.5,PORT:6000,MODE:2", m);
        roip.invoke(r, "ROIP:1,MODE:3", m);
        roip.invoke(r, "ADDR:127.0.0.6,PORT:1", m);
        assertEquals("127.0.0.5:6000 2", text(m, "RoIPSiteSettingsDR1000:1"));
        assertEquals("0.0.0.0:0 3", text(m, "RoIPSiteSettingsDR1000:2"));
    }

    private static Method handler(String name) throws NoSuchMethodException {
        Method h = ParametersReaderDR25DMR.class.getDeclaredMethod(name, String.class, Map.class);
        h.setAccessible(true);
        return h;
    }
}
