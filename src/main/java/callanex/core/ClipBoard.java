package callanex.core;

import java.util.ArrayList;
import java.util.List;

import javax.swing.JTable;
import javax.swing.table.TableModel;

/**
 * Copies the selected rows of the channel table in view and pastes them onto the selected rows,
 * cell by cell, skipping the cells that cannot be edited.
 */
public class ClipBoard {

    private static final ClipBoard instance = new ClipBoard();

    private JTable table = null;
    private final List<Object[]> rows = new ArrayList<>();

    public static ClipBoard getInstance() {
        return instance;
    }

    /** The channel table now in view, or null when none is. */
    public void setTable(JTable table) {
        this.table = table;
    }

    public JTable getTable() {
        return table;
    }

    public void doCopy() {
        if (table == null || table.getSelectedRowCount() == 0) {
            return;
        }
        rows.clear();
        TableModel m = table.getModel();
        for (int r : table.getSelectedRows()) {
            Object[] row = new Object[m.getColumnCount()];
            for (int c = 0; c < row.length; c++) {
                row[c] = m.getValueAt(r, c);
            }
            rows.add(row);
        }
    }

    /**
     * The copied rows go onto the selected rows in turn, starting again from the first copied row
     * when there are more selected rows than copied ones.
     */
    public void doPaste() {
        if (table == null || rows.isEmpty()) {
            return;
        }
        if (table.isEditing()) {
            table.getCellEditor().cancelCellEditing();
        }
        TableModel m = table.getModel();
        int i = 0;
        for (int r : table.getSelectedRows()) {
            Object[] row = rows.get(i++ % rows.size());
            for (int c = 0; c < row.length && c < m.getColumnCount(); c++) {
                if (m.isCellEditable(r, c)) {
                    m.setValueAt(row[c], r, c);
                }
            }
        }
    }
}
