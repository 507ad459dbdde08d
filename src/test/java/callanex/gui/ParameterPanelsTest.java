/*
 * Tests the channel bank and main settings panels through the shared ParametersHashSet singleton,
 * which the panels fill when they are built. Each test gets a panel's JTable, edits it through its
 * TableModel and then checks one of three things: that values survive an XML write and read, that
 * a bad entry brings up a dialog and leaves the cell unchanged, or that clipboard copy and paste
 * work across selected rows. Every test starts from a cleared set, and any frame a test shows is
 * disposed afterwards.
 */
package callanex.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

import java.awt.Window;
import java.io.File;
import java.util.Arrays;
import java.util.List;

import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.table.TableModel;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import callanex.core.ClipBoard;
import callanex.core.ParametersHashSet;
import callanex.core.XmlParametersReader;
import callanex.core.XmlParametersWriter;
import callanex.core.parameters.ChannelStationParametersIDReset;

public class ParameterPanelsTest {

    /**
     * The six column names of a bank row. Column 0 is the channel number, and the count of 16 * 6
     * below depends on there being six.
     */
    private static final List<String> CHANNEL = Arrays.asList("ChannelNum", "ChannelName", "VHFRxFrequency",
            "RxTone", "ChannelOn", "ChannelBW");
    private JFrame frame;

    @Before
    public void clear() {
        // Panels add their parameters to this singleton, so without clearing it the size check
        // would also count the entries made by earlier tests.
        ParametersHashSet.getInstance().clear();
        ChannelStationParametersIDReset.reset();
    }

    @After
    public void close() throws Exception {
        if (frame != null) {
            // The frame is disposed on the event thread and the call waits for it, so the window
            // is gone before the next test looks for showing dialogs.
            SwingUtilities.invokeAndWait(frame::dispose);
        }
    }

    /**
     * Assumes the panel's first child is a JScrollPane whose view is a JTable; any other layout
     * fails with a ClassCastException.
     */
    private static JTable table(java.awt.Container panel) {
        return (JTable) ((JScrollPane) panel.getComponent(0)).getViewport().getView();
    }

    private ChannelBankPanel shownBank() throws Exception {
        // An eight-row bank, shown in a frame that is built on the event thread and kept in the
        // field so that close() can dispose of it.
        ChannelBankPanel bank = new ChannelBankPanel(8, CHANNEL);
        SwingUtilities.invokeAndWait(() -> {
            frame = new JFrame();
            frame.add(bank);
            frame.pack();
            frame.setVisible(true);
        });
        return bank;
    }

    @Test
    public void savedFileSetsEveryValueBack() throws Exception {
        TableModel bank = table(new ChannelBankPanel(16, CHANNEL)).getModel();
        TableModel settings = table(new MainSettingsJPanel(Arrays.asList("KeyToneDuration",
                "RoIPSiteSettingsDR1000", "RoIPSiteSettingsDR1000"))).getModel();
        // 16 rows times 6 columns gives 96 entries, plus 3 settings, 99 in all. The repeated
        // RoIPSiteSettingsDR1000 name still counts as two entries.
        assertEquals(16 * 6 + 3, ParametersHashSet.getInstance().size());
        // Row 2 is the second RoIPSiteSettingsDR1000 entry, and column 0 shows its own label for
        // it.
        assertEquals("Узел 2", settings.getValueAt(2, 0));
        bank.setValueAt("Дом", 15, 1);
        bank.setValueAt("146.525", 15, 2);
        bank.setValueAt("71.9", 15, 3);
        bank.setValueAt("Выкл", 15, 4);
        bank.setValueAt("Узкая", 15, 5);
        // The settings column shows a display form, not the raw text: "2500" written here reads
        // back as "2.5 с".
        settings.setValueAt("2500", 0, 1);
        settings.setValueAt("localhost:5001 3", 2, 1);
        File f = File.createTempFile("bank", ".radio");
        f.deleteOnExit();
        new XmlParametersWriter().write(f.getPath(), ParametersHashSet.getInstance());

        // Every saved cell is overwritten with another value, so the checks below can only pass if
        // the read puts the saved values back.
        bank.setValueAt("Поле", 15, 1);
        bank.setValueAt("150", 15, 2);
        bank.setValueAt("0", 15, 3);
        bank.setValueAt("1", 15, 4);
        bank.setValueAt("0", 15, 5);
        settings.setValueAt("1 с", 0, 1);
        settings.setValueAt("localhost:5001 0", 2, 1);
        new XmlParametersReader().read(f.getPath(), ParametersHashSet.getInstance());

        // Row 15 is numbered 16 because the channel number is its row index plus one.
        assertEquals(Arrays.asList(16, "Дом", "146.525", "71.9", "Выкл", "Узкая"), Arrays.asList(
                Integer.valueOf((String) bank.getValueAt(15, 0)), bank.getValueAt(15, 1), bank.getValueAt(15, 2),
                bank.getValueAt(15, 3), bank.getValueAt(15, 4), bank.getValueAt(15, 5)));
        assertEquals("2.5 с", settings.getValueAt(0, 1));
        assertEquals("localhost:5001 3", settings.getValueAt(2, 1));
        assertFalse(bank.isCellEditable(0, 0));
    }

    @Test
    public void badEntryIsRefusedWithItsHint() throws Exception {
        TableModel bank = table(shownBank()).getModel();
        // A malformed number and an empty string must both bring up the same range hint.
        for (String bad : new String[]{"14a.5", ""}) {
            // invokeLater is used rather than invokeAndWait because the modal dialog would block
            // the caller until it is dismissed.
            SwingUtilities.invokeLater(() -> bank.setValueAt(bad, 3, 2));
            JDialog dialog = null;
            // Polls every 50 ms, for at most 100 rounds or about 5 s, until a JDialog is showing.
            for (int i = 0; i < 100 && dialog == null; i++) {
                Thread.sleep(50);
                for (Window w : Window.getWindows()) {
                    if (w instanceof JDialog && w.isShowing()) {
                        dialog = (JDialog) w;
                    }
                }
            }
            assertNotNull("no message for " + bad, dialog);
            JOptionPane pane = (JOptionPane) dialog.getContentPane().getComponent(0);
            assertEquals("Введено неверное значение [140-174 МГц]", pane.getMessage());
            SwingUtilities.invokeAndWait(dialog::dispose);
            Thread.sleep(100);
            // Once the dialog is dismissed, the cell must still hold its default value rather than
            // the refused text.
            assertEquals("146.000", bank.getValueAt(3, 2));
        }
    }

    @Test
    public void pasteCopiesSelectedRowsOntoSelectedRows() throws Exception {
        JTable table = table(shownBank());
        TableModel m = table.getModel();
        // Editing, selecting, copying and pasting all run in one event-thread task, so they happen
        // in this order.
        SwingUtilities.invokeAndWait(() -> {
            m.setValueAt("Один", 0, 1);
            m.setValueAt("150.125", 0, 2);
            m.setValueAt("Два", 1, 1);
            m.setValueAt("Узкая", 1, 5);
            table.setRowSelectionInterval(0, 1);
            ClipBoard.getInstance().doCopy();
            // Three target rows take two copied rows in turn: (r - 4) % 2 maps row 4 to row 0, row
            // 5 to row 1 and row 6 to row 0 again.
            table.setRowSelectionInterval(4, 6);
            ClipBoard.getInstance().doPaste();
        });
        for (int r = 4; r <= 6; r++) {
            int from = (r - 4) % 2;
            // Column 0 keeps each row's own number r + 1, so the channel numbers are not pasted
            // over.
            assertEquals(Integer.toString(r + 1), m.getValueAt(r, 0));
            for (int c = 1; c < CHANNEL.size(); c++) {
                assertEquals(m.getValueAt(from, c), m.getValueAt(r, c));
            }
        }
        // Row 7 was not selected, so it keeps its default frequency.
        assertEquals("146.000", m.getValueAt(7, 2));
    }
}
