package callanex;

import java.awt.BorderLayout;
import java.awt.Frame;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.SwingUtilities;

import callanex.core.ProgressController;

/**
 * Shows a transfer's progress (0..100); its button asks the transfer to stop. The transfer runs
 * on other threads, so the bar is updated on the event thread.
 */
public class ProgressDialog extends JDialog implements ProgressController {

    private final JProgressBar progressBar = new JProgressBar(0, 100);
    private volatile boolean stopped = false;

    public ProgressDialog(Frame parent, boolean modal) {
        super(parent, "Обмен с радиостанцией", modal);
        JButton stopButton = new JButton("Остановить");
        stopButton.addActionListener(e -> {
            stopped = true;
            stopButton.setEnabled(false);
        });
        progressBar.setStringPainted(true);
        JPanel panel = new JPanel(new BorderLayout(0, 10));
        panel.setBorder(BorderFactory.createEmptyBorder(15, 15, 15, 15));
        panel.add(progressBar, BorderLayout.CENTER);
        panel.add(stopButton, BorderLayout.SOUTH);
        setContentPane(panel);
        // closed by the view when the transfer ends
        setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
        setSize(360, 130);
    }

    @Override
    public void updateProgress(int progress) {
        SwingUtilities.invokeLater(() -> progressBar.setValue(progress));
    }

    @Override
    public boolean isStopped() {
        return stopped;
    }
}
