/*
 * A static broadcast shared by the whole program: send calls each receiver in the order added, and
 * one that throws is logged without stopping the rest.
 */
package cnt.forcom.utils;

import java.util.Collection;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Hands each message sent to every registered receiver, on the sender's thread.
 */
public class MessageBus {

	private static final Logger logger = Logger.getLogger("Main");

	public interface Receiver {

		public void messageReceived(Object message);
	}
	/**
	 * Copy-on-write, so receivers may join or leave during a send, which runs over the list as it
	 * was. A receiver added twice gets each message twice.
	 */
	private static final Collection<Receiver> receivers = new CopyOnWriteArrayList<Receiver>();

	public static void addReceiver(Receiver r) {
		receivers.add(r);
	}

	public static void removeReceiver(Receiver r) {
		receivers.remove(r);
	}

	public static void send(Object message) {
		for (Receiver r : receivers) {
			try {
				r.messageReceived(message);
			} catch (RuntimeException e) {
				logger.log(Level.WARNING, "Message receiver failed", e);
			}
		}
	}
}
