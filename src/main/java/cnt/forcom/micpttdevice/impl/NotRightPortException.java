package cnt.forcom.micpttdevice.impl;

/**
 * Thrown when a port does not lead to the expected device.
 */
public class NotRightPortException extends Exception {

	public NotRightPortException(String message) {
		super(message);
	}
}
