package callanex.core;

import java.util.HashSet;

/**
 * The one set of the parameters of the tree in view, shared by the panels, files and radios.
 */
public class ParametersHashSet extends HashSet<StationParameter> {

    private static final ParametersHashSet instance = new ParametersHashSet();

    private ParametersHashSet() {
    }

    public static ParametersHashSet getInstance() {
        return instance;
    }
}
