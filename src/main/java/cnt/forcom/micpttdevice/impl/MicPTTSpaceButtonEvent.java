package cnt.forcom.micpttdevice.impl;

import java.util.EventObject;

/**
 * The space bar used as push-to-talk: state 1 = pressed, 2 = released.
 */
public class MicPTTSpaceButtonEvent extends EventObject {

	private final int state;

	public MicPTTSpaceButtonEvent(Object source, int state) {
		super(source);
		this.state = state;
	}

	public int getState() {
		return state;
	}
}
