package callanex.core;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Sets the parameters of the set back from a .radio file by class and ID. Entries of parameters
 * not in the set are skipped, and so are values a parameter refuses.
 */
public class XmlParametersReader implements ParametersReader {

    private static final Logger logger = Logger.getLogger("Main");
    private ProgressController l = null;

    @Override
    public void setProgressController(ProgressController l) {
        this.l = l;
    }

    @Override
    public void read(String path, Set<StationParameter> pl) throws IOException {
        Properties p = new Properties();
        try (InputStream is = new FileInputStream(path)) {
            p.loadFromXML(is);
        }
        for (StationParameter sp : pl) {
            String value = p.getProperty(sp.getClass().getSimpleName() + ":" + sp.getID());
            if (value == null) {
                continue;
            }
            try {
                sp.setValue(value);
            } catch (IllegalArgumentException ex) {
                logger.log(Level.WARNING, "{0}: {1}", new Object[]{sp.getName(), value});
            }
        }
        if (l != null) {
            l.updateProgress(100);
        }
    }
}
