/*
 * Binds the space key on a Swing panel to push-to-talk messages: a press sends a
 * MicPTTSpaceButtonEvent with code 1 through MessageBus, and a release sends one with code 2. Only
 * one handler exists per process.
 */
package cnt.forcom.micpttdevice.impl;

import cnt.forcom.utils.MessageBus;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.JPanel;
import javax.swing.KeyStroke;

public class SpaceButtonHandler {

    private static SpaceButtonHandler instance = null;
    /**
     * Only the panel passed on the first call gets the key bindings; later calls return the
     * existing handler and leave their own panel unbound.
     */
    public static SpaceButtonHandler getInstance(JPanel panel) {
        if (instance == null) {
            instance = new SpaceButtonHandler(panel);
        }
        return instance;
    }

    private SpaceButtonHandler(JPanel panel) {
        // The no-argument getInputMap is the panel's focused-component map, so these keys act only
        // while the panel itself has focus.
        panel.getInputMap().put(KeyStroke.getKeyStroke("SPACE"), "pressed");
        // The separate "released SPACE" keystroke gives the release its own action, so a press and
        // a release are reported as two distinct events.
        panel.getInputMap().put(KeyStroke.getKeyStroke("released SPACE"), "released");
        panel.getActionMap().put("pressed", new AbstractAction() {

            // Inside these anonymous actions "this" is the action object, so the event's source is
            // the AbstractAction, not the handler or the panel.
            @Override
            public void actionPerformed(ActionEvent e) {
                // 1 = space pressed
                MessageBus.send(new MicPTTSpaceButtonEvent(this, 1));
            }
        });
        panel.getActionMap().put("released", new AbstractAction() {

            @Override
            public void actionPerformed(ActionEvent e) {
                // 2 = space released
                MessageBus.send(new MicPTTSpaceButtonEvent(this, 2));
            }
        });

    }
}
