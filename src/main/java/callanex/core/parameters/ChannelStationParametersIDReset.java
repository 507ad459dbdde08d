package callanex.core.parameters;

/**
 * Restarts the IDs of every parameter class from 1, before a new tree is built.
 */
public class ChannelStationParametersIDReset {

    public static void reset() {
        synchronized (AbstractStationParameter.lastIDs) {
            AbstractStationParameter.lastIDs.clear();
        }
    }
}
