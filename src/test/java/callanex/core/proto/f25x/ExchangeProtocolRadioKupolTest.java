/*
 * Drives ExchangeProtocolRadioKupol end to end: a stubs.F2xRadio process holds one end of a socat
 * pty pair, and the protocol opens the other through gnu.io. Each test must call startRadio first,
 * since it fills the kupol field that newParameters, read, readerWriterName and the @After cleanup
 * rely on. The read tests read a fresh parameter set, change every value, write it, and compare
 * the result with a second read into new parameters. The failure tests let the progress callback
 * kill the radio process once a transfer passes stopAt percent.
 */
package callanex.core.proto.f25x;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Arrays;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import callanex.Language;
import callanex.core.ExchangeProtocol;
import callanex.core.ParametersReader;
import callanex.core.ParametersWriter;
import callanex.core.ProgressController;
import callanex.core.StationConfiguration;
import callanex.core.StationParameter;
import callanex.core.parameters.AbstractStationParameter;
import callanex.core.parameters.ChannelStationParametersIDReset;

import static org.junit.Assert.*;

/**
 * The radios through the program's own protocol classes against the stand-in stubs.F2xRadio on a
 * socat pseudo-terminal pair.
 */
public class ExchangeProtocolRadioKupolTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Static and only ever incremented, so each startRadio in the same JVM gets a new link name:
     * f2x1, f2x2 and so on.
     */
    private static int portNo = 0;
    private Process socat;
    private Process radio;
    private ExchangeProtocolRadioKupol kupol;
    /**
     * Volatile because the listener may set it from another thread while startRadio polls it.
     */
    private volatile Collection<String> ports;
    /** The stand-in stops once a transfer has passed this many percent. */
    private volatile int stopAt = 100;
    /**
     * Destroys the radio process on any progress report above stopAt; with the default of 100 this
     * never happens. isStopped is always false, so each transfer runs until it ends or fails.
     */
    private final ProgressController progress = new ProgressController() {
        @Override
        public void updateProgress(int p) {
            if (p > stopAt) {
                radio.destroy();
            }
        }

        @Override
        public boolean isStopped() {
            return false;
        }
    };

    private void startRadio(String model) throws Exception {
        // gnu.io locks a port by its file name, so each test takes its own; it aborts on paths of
        // more than about 50 characters.
        String a = new File(tmp.getRoot(), "f2x" + ++portNo).getPath();
        // Only the protocol's end is numbered; the radio's end reuses the same name in every test.
        String b = new File(tmp.getRoot(), "ttyB").getPath();
        socat = new ProcessBuilder("socat", "pty,raw,echo=0,link=" + a, "pty,raw,echo=0,link=" + b)
                .redirectErrorStream(true).redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
        // Waits up to 5 s (100 × 50 ms) for socat to create the link before the radio process
        // opens it.
        for (int i = 0; i < 100 && !new File(b).exists(); i++) {
            Thread.sleep(50);
        }
        radio = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-cp",
                System.getProperty("java.class.path"), "stubs.F2xRadio", model, b).redirectErrorStream(true).start();
        // Blocks until the radio process writes its first line of output, with stderr merged into
        // it, before the protocol touches the port.
        new BufferedReader(new InputStreamReader(radio.getInputStream())).readLine();
        // Restricts the port list gnu.io reports to the protocol's end, which is why the list must
        // be exactly "auto" plus that path.
        System.setProperty("gnu.io.rxtx.SerialPorts", a);
        kupol = new ExchangeProtocolRadioKupol(new ExchangeProtocol.Listener() {
            @Override
            public void newConnectionState() {
            }

            @Override
            public void portListUpdated(Collection<String> comPortList) {
                ports = comPortList;
            }
        });
        // The model is picked by its display name from the bundle; getRadioName must later return
        // the same text.
        kupol.getNewStationConfiguration(Language.getResourceBundle().getString(model));
        // Polls up to 5 s for the listener to deliver the port list.
        for (int i = 0; i < 50 && ports == null; i++) {
            Thread.sleep(100);
        }
        assertEquals(Arrays.asList("auto", a), ports);
        kupol.setExchangePort(a);
        // Readiness is polled for up to 5 s after the port is set; if it never comes, the next
        // assertion fails.
        for (int i = 0; i < 50 && !kupol.isReady(); i++) {
            Thread.sleep(100);
        }
        assertTrue(kupol.isReady());
        assertEquals(Language.getResourceBundle().getString(model), kupol.getRadioName());
    }

    @After
    public void stop() throws InterruptedException {
        // kupol is still null if startRadio failed before creating it. The radio is stopped before
        // socat, and waitFor makes sure both have exited before the next test builds its pair.
        if (kupol != null) {
            kupol.deInit();
        }
        for (Process p : new Process[]{radio, socat}) {
            if (p != null) {
                p.destroy();
                p.waitFor();
            }
        }
    }

    /** As the view: one parameter per channel per column in row order, then the settings. */
    private Set<StationParameter> newParameters() throws Exception {
        // Resetting the counters makes IDs start at 1 for every set, so the keys built in values
        // match between the first read and the read back.
        ChannelStationParametersIDReset.reset();
        StationConfiguration sc = kupol.getStationConfiguration();
        int banks = Integer.parseInt((String) sc.getParameters("BanksNum").iterator().next());
        int rows = Integer.parseInt((String) sc.getParameters("BankNofChannels").iterator().next());
        Set<StationParameter> set = new LinkedHashSet<>();
        // For banks × rows channels, each ChannelBankPanel name gets one parameter, so the n-th
        // instance of a class has ID n; the LinkedHashSet keeps creation order.
        for (int i = 0; i < banks * rows; i++) {
            for (Object name : sc.getParameters("ChannelBankPanel")) {
                set.add(create(name));
            }
        }
        for (Object name : sc.getParameters("MainSettingsJPanel")) {
            set.add(create(name));
        }
        return set;
    }

    private static StationParameter create(Object name) throws Exception {
        return (StationParameter) Class.forName("callanex.core.parameters." + name + "StationParameter")
                .getDeclaredConstructor().newInstance();
    }

    private static Map<String, String> values(Set<StationParameter> set) throws Exception {
        // An empty task run with invokeAndWait waits until all work already queued on the event
        // thread has finished before the values are copied.
        SwingUtilities.invokeAndWait(() -> { });
        Map<String, String> m = new TreeMap<>();
        for (StationParameter p : set) {
            // Keys look like ChannelName:5 with the class suffix removed; the TreeMap sorts them,
            // which keeps failure messages in a stable order.
            m.put(p.getClass().getSimpleName().replace("StationParameter", "") + ":" + p.getID(), AbstractStationParameter.textOf(p));
        }
        return m;
    }

    private Set<StationParameter> read() throws Exception {
        Set<StationParameter> set = newParameters();
        ParametersReader r = kupol.getParametersReader(readerWriterName());
        r.setProgressController(progress);
        r.read("AUTO", set);
        return set;
    }

    private String readerWriterName() {
        // The first ReaderWriterName value in the configuration selects both the reader and the
        // writer.
        return (String) kupol.getStationConfiguration().getParameters("ReaderWriterName").iterator().next();
    }

    /** Every value changed: the next choice, +25 kHz, and names holding the bytes FEND and FESC. */
    private static void edit(Set<StationParameter> set) {
        for (StationParameter p : set) {
            String[] s = p.getSuggest();
            switch (p.getClass().getSimpleName().replace("StationParameter", "")) {
                case "ChannelNum":
                    break;
                case "ChannelName":
                    p.setValue("ЫА" + p.getID());
                    break;
                case "ChannelSQLLevel":
                    // Adds one and wraps at 10, so 9 becomes 0.
                    p.setValue(Integer.toString(((Integer) p.getValue() + 1) % 10));
                    break;
                case "PTTTimeout":
                    p.setValue("255");
                    break;
                case "KeyToneDuration":
                    p.setValue("2300");
                    break;
                case "ScanPriorityChannel":
                    p.setValue("300");
                    break;
                default:
                    if (s != null) {
                        // Moves to the next suggestion and wraps around: with three suggestions
                        // and the third shown, index 2 + 1 gives 0. Text that is not in the list
                        // has indexOf of -1 and so selects index 0.
                        p.setValue(Integer.toString((Arrays.asList(s).indexOf(p.toString()) + 1) % s.length));
                    } else {
                        // Assumes an Integer value; for example, 150012500 becomes 150037500.
                        p.setValue(Integer.toString((Integer) p.getValue() + 25000));
                    }
            }
        }
    }

    /**
     * Read gives the stand-in's values (every channel's receive frequency is 150 MHz + n * 12.5
     * kHz); a changed set written and read again into new parameters comes back whole.
     */
    private void readEditWriteReadBack(String model, Map<String, String> expected) throws Exception {
        startRadio(model);
        Set<StationParameter> set = read();
        Map<String, String> first = values(set);
        // Extra keys are allowed, but every expected pair must be present; the whole map serves as
        // the failure message.
        assertTrue(first.toString(), first.entrySet().containsAll(expected.entrySet()));
        for (StationParameter p : set) {
            if (p.getClass().getSimpleName().startsWith("VHFRxFrequency")) {
                // For example, the parameter with ID 4 must hold 150000000 + 4 × 12500 =
                // 150050000.
                assertEquals(150000000 + p.getID() * 12500, p.getValue());
            }
        }
        edit(set);
        // Captured after the edit and before the write, as the target for the read back.
        Map<String, String> written = values(set);
        ParametersWriter w = kupol.getParametersWriter(readerWriterName());
        w.setProgressController(progress);
        w.write("AUTO", set);
        // The second read goes into new parameters rather than the edited set, so only what the
        // radio stored can match.
        assertEquals(written, values(read()));
    }

    private static Map<String, String> map(String... kv) {
        Map<String, String> m = new TreeMap<>();
        for (int i = 0; i < kv.length; i += 2) {
            m.put(kv[i], kv[i + 1]);
        }
        return m;
    }

    @Test(timeout = 60000)
    public void mobileRadioF24KReadsAndWrites() throws Exception {
        // Expected values for channel 5 and for the settings, in the text form that textOf
        // returns.
        readEditWriteReadBack("F24K", map("ChannelName:5", "КАН05", "RxTone:5", "77.0", "TxTone:5", "107.2",
                "TxPower:5", "Средняя", "ChannelSQLLevel:5", "5", "ChannelOn:5", "Вкл", "ChannelBW:5", "Широкая",
                "ChannelScanList:5", "Список 4", "KeyFunc05Mobile:1", "Блокировка", "PTTTimeout:1", "60",
                "KeyToneDuration:1", "1.5 с", "KeyTone:1", "Тон 2", "ScanMode:1", "По времени", "ScanPriorityChannel:1", "5"));
    }

    @Test(timeout = 60000)
    public void handheldRadioF25HReadsAndWrites() throws Exception {
        readEditWriteReadBack("F25H", map("RxTone:126", "146.2", "TxPower:126", "Высокая", "ChannelSQLLevel:126", "6",
                "ChannelOn:126", "Выкл", "ChannelBW:126", "Узкая", "ChannelScanList:126", "Нет", "KeyFunc03Handheld:1", "Мощность",
                "PTTTimeout:1", "30", "KeyToneDuration:1", "0.5 с", "ScanMode:1", "До остановки",
                "ScanPriorityChannel:1", "7", "EnergySave:1", "Вкл"));
    }

    /**
     * A radio that stops answering in the middle ends the write with an IOException; the keep-alive
     * resumes and finds the radio gone.
     */
    @Test(timeout = 60000)
    public void writeFailsWhenTheRadioStops() throws Exception {
        startRadio("F25H");
        // by then the keep-alive has had an answer, so a pause holds it
        Thread.sleep(2500);
        ParametersWriter w = kupol.getParametersWriter(readerWriterName());
        w.setProgressController(progress);
        // Set only after the connection is up, so the write's first report above 5 percent kills
        // the radio.
        stopAt = 5;
        try {
            // A fresh, unread set is written; its default values are enough, since the radio stops
            // early.
            w.write("AUTO", newParameters());
            fail("write ended without error");
        } catch (IOException ex) {
            assertEquals("Ошибка соединения с радиостанцией!", ex.getMessage());
        }
        assertKeepAliveFindsTheRadioGone();
    }

    /** The same for a read that fails in the channel blocks, after all its retries. */
    @Test(timeout = 60000)
    public void readFailsWhenTheRadioStops() throws Exception {
        startRadio("F25H");
        Thread.sleep(2500);
        stopAt = 5;
        assertThrows(IOException.class, this::read);
        assertKeepAliveFindsTheRadioGone();
    }

    private void assertKeepAliveFindsTheRadioGone() throws InterruptedException {
        // Polls up to 5 s for isReady to turn false, showing that the keep-alive ran again after
        // the failed transfer.
        for (int i = 0; i < 50 && kupol.isReady(); i++) {
            Thread.sleep(100);
        }
        assertFalse("keep-alive still paused", kupol.isReady());
    }
}
