package callanex.gui;

import java.awt.BorderLayout;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.swing.JPanel;
import javax.swing.JScrollPane;

import callanex.core.ClipBoard;
import callanex.core.StationParameter;

/**
 * A bank of channels: a table with a row per channel and a column per parameter name. The
 * parameters are made row by row, so each class numbers the channels in order.
 */
public class ChannelBankPanel extends JPanel {

    private final ParametersTable table;

    public ChannelBankPanel(int nofChannels, Collection<String> names) {
        super(new BorderLayout());
        List<String> list = (names == null) ? new ArrayList<>() : new ArrayList<>(names);
        StationParameter[][] cells = new StationParameter[nofChannels][list.size()];
        String[] columns = new String[list.size()];
        for (int r = 0; r < nofChannels; r++) {
            for (int c = 0; c < columns.length; c++) {
                cells[r][c] = ParametersTable.newParameter(list.get(c));
                columns[c] = cells[r][c].getName();
            }
        }
        table = new ParametersTable(columns, cells);
        add(new JScrollPane(table), BorderLayout.CENTER);
    }

    /** The tree shows the panel by this text. */
    @Override
    public String toString() {
        return (getName() != null) ? getName() : "Каналы";
    }

    /** In view, this is the table that copy and paste work on. */
    @Override
    public void addNotify() {
        super.addNotify();
        ClipBoard.getInstance().setTable(table);
    }

    @Override
    public void removeNotify() {
        if (ClipBoard.getInstance().getTable() == table) {
            ClipBoard.getInstance().setTable(null);
        }
        super.removeNotify();
    }
}
