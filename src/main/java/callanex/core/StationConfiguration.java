package callanex.core;

import java.util.Collection;

/**
 * Names the panels of a radio and the parameter names each panel shows.
 */
public interface StationConfiguration {

    Collection getPanelList();

    /** The names listed for the key, or null when the radio has none. */
    Collection getParameters(String p);
}
