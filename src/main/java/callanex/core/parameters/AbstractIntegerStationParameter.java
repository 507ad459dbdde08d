/*
 * Stores the trimmed decimal text, and getValue parses it and checks it against the inclusive
 * bounds. Because the base setValue calls getValue, any text that is not a number or is out of
 * range is refused.
 */
package callanex.core.parameters;

/**
 * A whole number in [min-max].
 */
public abstract class AbstractIntegerStationParameter extends AbstractStationParameter {

    private final String name;
    private final int min;
    private final int max;

    public AbstractIntegerStationParameter(String name, int defaultValue, int min, int max) {
        super(Integer.toString(defaultValue));
        this.name = name;
        this.min = min;
        this.max = max;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public Object getValue() {
        // For "abc" or "", parseInt throws NumberFormatException, which is an
        // IllegalArgumentException, so the base setValue rethrows it unchanged.
        int i = Integer.parseInt(v.trim());
        if (i < min || i > max) {
            throw new IllegalArgumentException(v);
        }
        return i;
    }

    @Override
    public void setValue(String value) {
        // Null is passed on so that the base setValue refuses it.
        super.setValue(value == null ? null : value.trim());
    }

    @Override
    public String commentItPlease(Object o) {
        if (o instanceof Exception) {
            return "Введено неверное значение [" + min + "-" + max + "]";
        }
        return name + " [" + min + "-" + max + "]";
    }
}
