package callanex.gui;

import java.awt.event.MouseEvent;

import javax.swing.DefaultCellEditor;
import javax.swing.JComboBox;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.Timer;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableCellEditor;

import callanex.core.ParametersHashSet;
import callanex.core.StationParameter;
import callanex.core.parameters.AbstractStationParameter;

/**
 * A table of parameters, a cell each. A null cell is the label of the parameter right of it. A
 * cell is edited with a combo box where the parameter has choices, as text otherwise; a refused
 * entry shows the parameter's message and the old value stays. Values that a reader or a file
 * sets show on the next repaint, which a timer asks for while the table is shown.
 */
class ParametersTable extends JTable {

    private final StationParameter[][] cells;
    private final Timer refresh = new Timer(500, e -> repaint());

    ParametersTable(String[] columns, StationParameter[][] cells) {
        this.cells = cells;
        setModel(new AbstractTableModel() {
            @Override
            public int getRowCount() {
                return cells.length;
            }

            @Override
            public int getColumnCount() {
                return columns.length;
            }

            @Override
            public String getColumnName(int c) {
                return columns[c];
            }

            @Override
            public Object getValueAt(int r, int c) {
                StationParameter p = cells[r][c];
                return (p == null) ? cells[r][c + 1].getName() : AbstractStationParameter.textOf(p);
            }

            @Override
            public boolean isCellEditable(int r, int c) {
                StationParameter p = cells[r][c];
                return p != null && (!(p instanceof AbstractStationParameter) || ((AbstractStationParameter) p).isEditable());
            }

            @Override
            public void setValueAt(Object value, int r, int c) {
                StationParameter p = cells[r][c];
                try {
                    p.setValue(String.valueOf(value));
                } catch (IllegalArgumentException ex) {
                    JOptionPane.showMessageDialog(ParametersTable.this, p.commentItPlease(ex), p.getName(),
                            JOptionPane.WARNING_MESSAGE);
                }
                fireTableCellUpdated(r, c);
            }
        });
        getTableHeader().setReorderingAllowed(false);
        setRowHeight(22);
    }

    /**
     * A new parameter of the class callanex.core.parameters.<name>StationParameter, added to the
     * set of the tree.
     */
    static StationParameter newParameter(String name) {
        try {
            StationParameter p = (StationParameter) Class.forName("callanex.core.parameters." + name + "StationParameter")
                    .getDeclaredConstructor().newInstance();
            ParametersHashSet.getInstance().add(p);
            return p;
        } catch (ReflectiveOperationException ex) {
            throw new IllegalArgumentException("Unknown parameter " + name, ex);
        }
    }

    @Override
    public TableCellEditor getCellEditor(int row, int column) {
        String[] suggest = cells[row][column].getSuggest();
        return (suggest != null) ? new DefaultCellEditor(new JComboBox<>(suggest)) : new DefaultCellEditor(new JTextField());
    }

    @Override
    public String getToolTipText(MouseEvent e) {
        int r = rowAtPoint(e.getPoint());
        int c = columnAtPoint(e.getPoint());
        if (r < 0 || c < 0) {
            return null;
        }
        StationParameter p = (cells[r][c] != null) ? cells[r][c] : cells[r][c + 1];
        return p.commentItPlease(p);
    }

    @Override
    public void addNotify() {
        super.addNotify();
        refresh.start();
    }

    @Override
    public void removeNotify() {
        refresh.stop();
        super.removeNotify();
    }
}
