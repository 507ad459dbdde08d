/*
 * Starts a Swing desktop application: startup runs a background worker that fades a splash screen
 * in and out. When that worker finishes, it installs the Substance look-and-feel skins, applies
 * one through setLookAndFeel on the event thread, and shows the main view. setLookAndFeel is a
 * static helper that switches the look and feel by display name and refreshes every open frame and
 * its owned windows. main sets macOS menu properties before handing control to the framework's
 * launch.
 */
package callanex;

import java.awt.Frame;
import java.awt.Window;

import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

import org.jdesktop.application.Application;
import org.jdesktop.application.SingleFrameApplication;

/**
 * The main class of the application.
 */
public class CallaNexApp extends SingleFrameApplication {

    /**
     * Finds the installed look and feel whose display name equals the argument. It returns false,
     * leaving the current look and feel in place, when none matches or any step throws. On macOS
     * the name only has to be installed, because the system look and feel is applied instead.
     */
    public static boolean setLookAndFeel(String lookAndFeelName) {
        try {
            UIManager.LookAndFeelInfo[] lafList = UIManager.getInstalledLookAndFeels();
            String lafClass = null;
            for (UIManager.LookAndFeelInfo laf : lafList) {
                if (lookAndFeelName.equals(laf.getName())) {
                    lafClass = laf.getClassName();
                    break;
                }
            }
            if (lafClass == null) {
                throw new Exception("Look And Feel " + lookAndFeelName + " not available");
            }
            // back up the sizes before you change the look and feel
            for (Frame f : Frame.getFrames()) {
                // Storing each frame's current size as its preferred size makes the pack() below
                // keep the window at that size instead of resizing it to the new look and feel's
                // default layout.
                f.setPreferredSize(f.getSize());
            }
            boolean isDecorated = false;
            String osName = System.getProperty( "os.name" ).toLowerCase();
            if ( osName.indexOf( "mac" ) != -1 ) {
                System.setProperty("apple.awt.antialiasing", "true");
                lafClass = UIManager.getSystemLookAndFeelClassName();
            }
            // window decorations from the look and feel stay off
            JFrame.setDefaultLookAndFeelDecorated(isDecorated);
            JDialog.setDefaultLookAndFeelDecorated(isDecorated);
            UIManager.setLookAndFeel(lafClass);
            // Each frame and the windows it owns are packed so their layout is recomputed for the
            // new fonts and borders.
            for (Frame f : Frame.getFrames()) {
                SwingUtilities.updateComponentTreeUI(f);
                f.pack();
                for (Window w : f.getOwnedWindows()) {
                    SwingUtilities.updateComponentTreeUI(w);
                    w.pack();
                }
            }
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Runs the splash fade off the event thread so the sleeps never freeze the UI; done() then
     * builds the main window.
     */
    public class ResourceLoader extends javax.swing.SwingWorker<Object, Object> {

        /**
         * Volatile so the worker thread sees the instance created on the event thread; it stays
         * null until that Runnable has run.
         */
        volatile SplashScreen ss = null;

        @Override
        protected Object doInBackground() throws Exception {
            try {
                SwingUtilities.invokeLater(new Runnable() {

                    @Override
                    public void run() {
                        ss = new SplashScreen();
                        ss.setOpacity(0.0f);
                    }
                });
                // Polls every 100 ms until the event thread has created the splash screen.
                while (ss == null) {
                    Thread.sleep(100);
                }
                // Fades in over five 100 ms steps to full opacity, holds for 1100 ms, then fades
                // out in five more steps: about two seconds in all, plus the wait above.
                ss.setOpacity(0.0f);
                Thread.sleep(100);
                ss.setOpacity(0.2f);
                Thread.sleep(100);
                ss.setOpacity(0.4f);
                Thread.sleep(100);
                ss.setOpacity(0.6f);
                Thread.sleep(100);
                ss.setOpacity(0.8f);
                Thread.sleep(100);
                ss.setOpacity(1.0f);
                Thread.sleep(1000);
                Thread.sleep(100);
                ss.setOpacity(0.8f);
                Thread.sleep(100);
                ss.setOpacity(0.6f);
                Thread.sleep(100);
                ss.setOpacity(0.4f);
                Thread.sleep(100);
                ss.setOpacity(0.2f);
                Thread.sleep(100);
                ss.setOpacity(0.0f);
            
                ss.dispose();
                ss = null;
            } catch (InterruptedException ex) {
            }
            return null;
        }

        @Override
        protected void done() {
            SwingUtilities.invokeLater(new Runnable() {

                @Override
                public void run() {
                    UIManager.installLookAndFeel("GraphiteAqua", org.pushingpixels.substance.api.skin.SubstanceGraphiteAquaLookAndFeel.class.getName());
                    UIManager.installLookAndFeel("SubstanceOfficeBlack2007LookAndFeel", org.pushingpixels.substance.api.skin.SubstanceOfficeBlack2007LookAndFeel.class.getName());
                    UIManager.installLookAndFeel("Twilight", org.pushingpixels.substance.api.skin.SubstanceTwilightLookAndFeel.class.getName());
                    // set LAF
                    String laf = "SubstanceOfficeBlack2007LookAndFeel";
                    // The class name is built by appending the name to the Substance skin package,
                    // so this string must be the simple name of a class in that package.
                    UIManager.installLookAndFeel(laf, "org.pushingpixels.substance.api.skin." + laf);
                    CallaNexApp.setLookAndFeel(laf);
                    CallaNexApp.this.show(new CallaNexView(CallaNexApp.this));
                }
            });
        }
    }

    /**
     * At startup show the splash screen, then the main frame of the application.
     */
    @Override
    protected void startup() {
        // Returns at once; the main frame appears later from ResourceLoader.done().
        new ResourceLoader().execute();
    }

    /**
     * No additional configuration is done for the windows.
     */
    @Override
    protected void configureWindow(java.awt.Window root) {
    }

    /**
     * A convenient static getter for the application instance.
     * @return the instance of CallaNexApp
     */
    public static CallaNexApp getApplication() {
        return Application.getInstance(CallaNexApp.class);
    }

    /**
     * Main method launching the application.
     */
    public static void main(String[] args) {
        String osName = System.getProperty( "os.name" ).toLowerCase();
        // These properties are set before launch creates any window, so the menu bar moves to the
        // macOS screen menu.
        if ( osName.indexOf( "mac" ) != -1 ) {
            System.setProperty( "apple.laf.useScreenMenuBar", "true" );
            System.setProperty( "com.apple.mrj.application.apple.menu.about.name", "RK-PROG" );
        }

        launch(CallaNexApp.class, args);
    }
}
