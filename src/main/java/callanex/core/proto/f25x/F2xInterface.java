package callanex.core.proto.f25x;

import java.io.IOException;

/**
 * The link to the radio. Every byte received is handed to the listener given to init.
 */
public interface F2xInterface {

    interface Listener {

        void newByte(int data);

        boolean checkConnecion();
    }

    /**
     * Opens the port; "auto" opens the next port of the list on each call. On failure the
     * interface stays not inited.
     */
    void init(String port, Listener l);

    boolean isInited();

    void deInit();

    void write(byte[] data) throws IOException;
}
