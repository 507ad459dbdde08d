package callanex.core;

import java.io.IOException;
import java.util.Set;

/**
 * Sets the parameters of the set from a file or a radio.
 */
public interface ParametersReader {

    void setProgressController(ProgressController l);

    void read(String path, Set<StationParameter> pl) throws IOException;
}
