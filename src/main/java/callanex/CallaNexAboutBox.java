/*
 * Builds a modal About dialog over the given frame, with the program's name in a centred HTML
 * label above a close button. The constructor only lays the dialog out and does not show it.
 */
package callanex;

import java.awt.BorderLayout;
import java.awt.Frame;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.SwingConstants;

/**
 * The program's name and a close button.
 */
public class CallaNexAboutBox extends JDialog {

    public CallaNexAboutBox(Frame parent) {
        super(parent, "О программе", true);
        setName("aboutBox"); // NOI18N
        JLabel nameLabel = new JLabel("<html><center><b>RK-PROG</b><br>Программа настройки радиостанций</center></html>",
                                      SwingConstants.CENTER);
        nameLabel.setBorder(BorderFactory.createEmptyBorder(20, 30, 20, 30));
        JButton closeButton = new JButton("Закрыть");
        closeButton.addActionListener(e -> dispose());
        getContentPane().add(nameLabel, BorderLayout.CENTER);
        getContentPane().add(closeButton, BorderLayout.SOUTH);
        // Enter presses the close button.
        getRootPane().setDefaultButton(closeButton);
        setResizable(false);
        // Fixes the size to what the padded label and the button need.
        pack();
    }
}
