package callanex.gui;

import java.awt.BorderLayout;
import java.util.Collection;

import javax.swing.JPanel;
import javax.swing.JScrollPane;

import callanex.core.StationParameter;

/**
 * Settings of the radio: a labelled editor per name. A name listed several times gives as many
 * parameters, numbered in order.
 */
public class MainSettingsJPanel extends JPanel {

    public MainSettingsJPanel(Collection<String> names) {
        super(new BorderLayout());
        StationParameter[][] cells = new StationParameter[names.size()][2];
        int r = 0;
        for (String name : names) {
            cells[r++][1] = ParametersTable.newParameter(name);
        }
        ParametersTable table = new ParametersTable(new String[]{"Параметр", "Значение"}, cells);
        add(new JScrollPane(table), BorderLayout.CENTER);
    }

    /** The tree shows the panel by this text. */
    @Override
    public String toString() {
        return (getName() != null) ? getName() : "Настройки радиостанции";
    }
}
