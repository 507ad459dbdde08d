package callanex.core;

import java.io.IOException;
import java.util.Set;

/**
 * Writes the parameters of the set to a file or a radio.
 */
public interface ParametersWriter {

    void setProgressController(ProgressController l);

    void write(String path, Set<StationParameter> pl) throws IOException;
}
