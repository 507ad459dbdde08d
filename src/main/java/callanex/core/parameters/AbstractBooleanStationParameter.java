/*
 * Gives a two-entry choice a Boolean value for writers. The shown text and setValue work as for
 * any choice, so "0" or "1" also picks an entry.
 */
package callanex.core.parameters;

/**
 * A choice of two entries; the second one is true.
 */
public abstract class AbstractBooleanStationParameter extends AbstractChoiceStationParameter {

    public AbstractBooleanStationParameter(String name, boolean defaultValue, String no, String yes) {
        // Turns the boolean default into the index of the entry shown first.
        super(name, defaultValue ? 1 : 0, no, yes);
    }

    public AbstractBooleanStationParameter(String name, boolean defaultValue) {
        this(name, defaultValue, "Выкл", "Вкл");
    }

    @Override
    public Object getValue() {
        return index() == 1;
    }
}
