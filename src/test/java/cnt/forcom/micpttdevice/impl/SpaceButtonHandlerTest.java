/*
 * Attaches SpaceButtonHandler to a panel, feeds it a space press and release, and checks that
 * exactly two MicPTTSpaceButtonEvent messages reach the MessageBus, with state 1 and then state 2.
 */
package cnt.forcom.micpttdevice.impl;

import cnt.forcom.utils.MessageBus;

import java.awt.event.KeyEvent;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import org.junit.Test;

import static org.junit.Assert.*;

public class SpaceButtonHandlerTest {

	private static class KeyPanel extends JPanel {

		void key(int id) {
			// processKeyEvent is protected in Component, so this subclass calls it to deliver the
			// events directly, without needing focus.
			processKeyEvent(new KeyEvent(this, id, System.currentTimeMillis(), 0, KeyEvent.VK_SPACE, ' '));
		}
	}

	@Test
	public void spaceBarSendsPressAndReleaseOnTheBus() throws Exception {
		final List<Object> received = new CopyOnWriteArrayList<Object>();
		MessageBus.Receiver receiver = received::add;
		MessageBus.addReceiver(receiver);
		try {
			SwingUtilities.invokeAndWait(() -> {
				KeyPanel panel = new KeyPanel();
				SpaceButtonHandler.getInstance(panel);
				panel.key(KeyEvent.KEY_PRESSED);
				panel.key(KeyEvent.KEY_RELEASED);
			});
		} finally {
			// The receiver is removed in finally, so it does not keep collecting messages from
			// later tests.
			MessageBus.removeReceiver(receiver);
		}
		assertEquals(2, received.size());
		assertEquals(1, ((MicPTTSpaceButtonEvent) received.get(0)).getState());
		assertEquals(2, ((MicPTTSpaceButtonEvent) received.get(1)).getState());
	}
}
