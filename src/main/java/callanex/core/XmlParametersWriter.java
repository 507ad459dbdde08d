package callanex.core;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Properties;
import java.util.Set;

import callanex.core.parameters.AbstractStationParameter;

/**
 * Saves every parameter of the set to a .radio file: an XML properties file whose keys are
 * "<class>:<ID>" and whose values are the parameters' texts.
 */
public class XmlParametersWriter implements ParametersWriter {

    private ProgressController l = null;

    @Override
    public void setProgressController(ProgressController l) {
        this.l = l;
    }

    @Override
    public void write(String path, Set<StationParameter> pl) throws IOException {
        Properties p = new Properties();
        for (StationParameter sp : pl) {
            p.setProperty(sp.getClass().getSimpleName() + ":" + sp.getID(), AbstractStationParameter.textOf(sp));
        }
        try (OutputStream os = new FileOutputStream(path)) {
            p.storeToXML(os, "callanex", "UTF-8");
        }
        if (l != null) {
            l.updateProgress(100);
        }
    }
}
