/*
 * Builds a ProgressDialog on the Swing event thread, clicks the first button found directly in its
 * content pane, and checks that isStopped turns from false to true.
 */
package callanex;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;

import javax.swing.AbstractButton;
import javax.swing.SwingUtilities;

import org.junit.Test;

public class ProgressDialogTest {

    @Test
    public void stopButtonStopsTheTransfer() throws Exception {
        // A one-element array lets the lambda run on the event thread hand the dialog back to the
        // test thread.
        ProgressDialog[] d = new ProgressDialog[1];
        SwingUtilities.invokeAndWait(() -> d[0] = new ProgressDialog(null, false));
        assertFalse(d[0].isStopped());
        SwingUtilities.invokeAndWait(() -> find(d[0].getContentPane()).doClick());
        assertTrue(d[0].isStopped());
        SwingUtilities.invokeAndWait(d[0]::dispose);
    }

    private static AbstractButton find(Container c) {
        for (Component x : c.getComponents()) {
            if (x instanceof AbstractButton) return (AbstractButton) x;
        }
        throw new AssertionError("no button");
    }
}
