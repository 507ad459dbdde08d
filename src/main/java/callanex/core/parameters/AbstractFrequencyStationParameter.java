/*
 * Brings any accepted entry to one MHz text at once and leaves the band and step check to
 * getValue. The base setValue calls getValue, so a bad frequency is refused and the old text
 * stays.
 */
package callanex.core.parameters;

import callanex.utils.FrequencyParser;

/**
 * A frequency in Hz, shown in MHz. Takes MHz text ("146.025") or whole Hz ("146025000"); it must
 * lie in the band and on the step.
 */
public abstract class AbstractFrequencyStationParameter extends AbstractStationParameter {

    private final String name;
    private final int minHz;
    private final int maxHz;
    private final int stepHz;

    public AbstractFrequencyStationParameter(String name, int defaultHz, int minHz, int maxHz, int stepHz) {
        super(FrequencyParser.hzToFormat(1000000, defaultHz));
        this.name = name;
        this.minHz = minHz;
        this.maxHz = maxHz;
        this.stepHz = stepHz;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public void setValue(String value) {
        if (value == null) {
            throw new IllegalArgumentException("null");
        }
        // A round trip through Hz, so both accepted forms end up stored as the same text.
        super.setValue(FrequencyParser.hzToFormat(1000000, FrequencyParser.formatToHz(value)));
    }

    @Override
    public Object getValue() {
        int hz = FrequencyParser.formatToHz(v);
        // Checks the inclusive band and the step; for example, with a step of 12500, 146025000 %
        // 12500 = 0 passes.
        if (hz < minHz || hz > maxHz || hz % stepHz != 0) {
            throw new IllegalArgumentException(v);
        }
        return hz;
    }

    @Override
    public String commentItPlease(Object o) {
        // Integer division, so a band of 136000000 to 174000000 Hz shows as "136-174", and a bound
        // off a whole MHz is cut down. The step is shown only when it is above 1 Hz.
        String band = "[" + minHz / 1000000 + "-" + maxHz / 1000000 + " МГц"
                + (stepHz > 1 ? ", шаг " + stepHz + " Гц]" : "]");
        if (o instanceof Exception) {
            return "Введено неверное значение " + band;
        }
        return name + ", МГц " + band;
    }
}
