package cnt.forcom.micpttdevice;

/**
 * A push-to-talk button (tangent) that reports its presses to listeners.
 */
public interface PTTSource {

	// <editor-fold desc="Слушатель тангенты">
	public interface PTTSourceListener {

		public void pressed();

		public void released();
	}	// </editor-fold>

	public void addPTTSourceListener(PTTSourceListener l);

	public void removePTTSourceListener(PTTSourceListener l);

	/**
	 * Releases the device; no listener is called after it.
	 */
	public void close();

	/**
	 * Lights (true) or darkens (false) the PTT LED where the device has one.
	 */
	public void setPttLED(boolean state);
}
