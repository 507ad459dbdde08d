package callanex;

import java.awt.GraphicsDevice;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JWindow;
import javax.swing.SwingConstants;

/**
 * Undecorated window shown centred while the program starts. Where the screen cannot make
 * windows translucent, setOpacity leaves it opaque instead of throwing.
 */
public class SplashScreen extends JWindow {

    private final boolean translucent;

    public SplashScreen() {
        JLabel label = new JLabel("RK-PROG", new ImageIcon(getClass().getResource("/resource/banner_radio_1.png")),
                                  SwingConstants.CENTER);
        label.setHorizontalTextPosition(SwingConstants.CENTER);
        label.setVerticalTextPosition(SwingConstants.BOTTOM);
        getContentPane().add(label);
        pack();
        setLocationRelativeTo(null);
        translucent = getGraphicsConfiguration().getDevice()
                .isWindowTranslucencySupported(GraphicsDevice.WindowTranslucency.TRANSLUCENT);
        setOpacity(0.0f);
        setVisible(true);
    }

    @Override
    public void setOpacity(float opacity) {
        if (translucent) super.setOpacity(opacity);
    }
}
