/*
 * Launches the whole application once and drives its menus from the test thread, handing each
 * click to the Swing event thread. Each step polls or waits until the window or tree it checks
 * exists. The @After method returns the program to a radio without a port and the Metal look and
 * feel.
 */
package callanex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.Window;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.tree.DefaultMutableTreeNode;

import org.jdesktop.application.Application;
import org.junit.After;
import org.junit.Test;

public class CallaNexAppTest {

    private JMenu radios;

    /**
     * The start: the splash fades and is disposed (on Xvfb, where windows cannot be translucent),
     * then the main window in the Substance skin; File > Radio lists the ten radios and each one
     * builds its tree and shows its own picture; Help > About shows the box, File > Exit ends
     * the program (here vetoed, so the tests go on).
     */
    @Test
    public void startsAndEveryRadioBuildsItsTree() throws Exception {
        Application.launch(CallaNexApp.class, new String[0]);
        JFrame frame = null;
        // Polls up to 100 times at 100 ms, about 10 s, for a showing JFrame with a menu bar.
        for (int i = 0; i < 100 && frame == null; i++) {
            Thread.sleep(100);
            for (Frame f : Frame.getFrames()) {
                if (f.isShowing() && f instanceof JFrame && ((JFrame) f).getJMenuBar() != null) frame = (JFrame) f;
            }
        }
        assertNotNull(frame);
        for (Window w : Window.getWindows()) {
            assertFalse(w instanceof SplashScreen && w.isShowing());
        }
        assertTrue(UIManager.getLookAndFeel().getClass().getName().contains("Substance"));
        // The radio menu is the first item of the first menu.
        radios = (JMenu) frame.getJMenuBar().getMenu(0).getItem(0);
        assertEquals(10, radios.getItemCount());
        JTree tree = find(frame.getContentPane(), JTree.class).get(0);
        Set<String> pictures = new HashSet<>();
        for (int i = 0; i < radios.getItemCount(); i++) {
            JMenuItem item = radios.getItem(i);
            // invokeAndWait ensures the tree is read only after the click has been handled.
            SwingUtilities.invokeAndWait(item::doClick);
            DefaultMutableTreeNode root = (DefaultMutableTreeNode) tree.getModel().getRoot();
            assertEquals(item.getText(), root.getUserObject());
            assertTrue(root.getChildCount() > 0);
            for (JLabel l : find(frame.getContentPane(), JLabel.class)) {
                // A width of 200 picks the radio pictures out of the other icons, and the set of
                // descriptions counts the distinct pictures.
                if (l.getIcon() instanceof ImageIcon && l.getIcon().getIconWidth() == 200) {
                    pictures.add(((ImageIcon) l.getIcon()).getDescription());
                }
            }
        }
        assertEquals(10, pictures.size());

        JMenuItem about = frame.getJMenuBar().getMenu(1).getItem(0);
        // invokeLater lets the test thread go on polling for the box, up to 50 times at 100 ms.
        SwingUtilities.invokeLater(about::doClick);
        Window box = null;
        for (int i = 0; i < 50 && box == null; i++) {
            Thread.sleep(100);
            for (Window w : Window.getWindows()) {
                if (w instanceof CallaNexAboutBox && w.isShowing()) box = w;
            }
        }
        assertNotNull(box);
        SwingUtilities.invokeAndWait(box::dispose);

        // A one-element array lets the anonymous listener record that it was asked.
        boolean[] asked = {false};
        Application.getInstance().addExitListener(new Application.ExitListener() {
            public boolean canExit(java.util.EventObject e) {
                asked[0] = true;
                return false;
            }

            public void willExit(java.util.EventObject e) {
            }
        });
        JMenu file = frame.getJMenuBar().getMenu(0);
        for (int i = 0; i < file.getItemCount(); i++) {
            JMenuItem item = file.getItem(i);
            // Exit is found by its localized text, and separator entries give null items, which
            // are skipped.
            if (item != null && item.getText().equals(Language.getResourceBundle().getString("exit"))) {
                SwingUtilities.invokeAndWait(item::doClick);
            }
        }
        assertTrue("File > Exit does not end the program", asked[0]);
    }

    /** Ends with a radio that opens no port and without the Substance skin, for the tests after this one. */
    @After
    public void leaveNoPortOpenAndNoSkin() throws Exception {
        String idle = Language.getResourceBundle().getString("A44");
        // The loop is skipped when radios was never set.
        for (int i = 0; radios != null && i < radios.getItemCount(); i++) {
            if (radios.getItem(i).getText().equals(idle)) SwingUtilities.invokeAndWait(radios.getItem(i)::doClick);
        }
        SwingUtilities.invokeAndWait(() -> CallaNexApp.setLookAndFeel("Metal"));
    }

    /**
     * Searches depth first through all nested containers, parents before children.
     */
    private static <T> List<T> find(Container c, Class<T> type) {
        List<T> found = new ArrayList<>();
        for (Component x : c.getComponents()) {
            if (type.isInstance(x)) found.add(type.cast(x));
            if (x instanceof Container) found.addAll(find((Container) x, type));
        }
        return found;
    }
}
