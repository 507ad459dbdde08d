package callanex.core.parameters;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import callanex.core.StationParameter;

/**
 * Keeps the value as the text shown; getValue() turns it into the typed value and so also checks
 * it. IDs count from 1 per parameter class in creation order.
 */
public abstract class AbstractStationParameter implements StationParameter {

    /** The last ID given to each parameter class; cleared by ChannelStationParametersIDReset. */
    static final Map<Class<?>, Integer> lastIDs = new HashMap<>();

    protected String v;
    private final int id;

    public AbstractStationParameter(String defaultValue) {
        v = defaultValue;
        synchronized (lastIDs) {
            id = lastIDs.merge(getClass(), 1, Integer::sum);
        }
    }

    @Override
    public int getID() {
        return id;
    }

    /**
     * A choice is taken by its text or by its index as a decimal string ("1" is the second
     * entry). A text that getValue() cannot turn into a value is refused and the old one stays.
     */
    @Override
    public void setValue(String value) {
        if (value == null) {
            throw new IllegalArgumentException("null");
        }
        String[] suggest = getSuggest();
        if (suggest != null && !Arrays.asList(suggest).contains(value)) {
            try {
                value = suggest[Integer.parseInt(value.trim())];
            } catch (NumberFormatException | ArrayIndexOutOfBoundsException ex) {
                throw new IllegalArgumentException(value);
            }
        }
        String old = v;
        v = value;
        try {
            getValue();
        } catch (RuntimeException ex) {
            v = old;
            throw (ex instanceof IllegalArgumentException) ? (IllegalArgumentException) ex : new IllegalArgumentException(ex);
        }
    }

    /** No list of choices: the value is typed. */
    @Override
    public String[] getSuggest() {
        return null;
    }

    /** The index of the shown text among getSuggest(). */
    protected int index() {
        return Arrays.asList(getSuggest()).indexOf(v);
    }

    /** False for values the user only reads (a channel's number, a serial number). */
    public boolean isEditable() {
        return true;
    }

    @Override
    public String toString() {
        return v;
    }

    /**
     * The text that setValue takes back to the same value: the String value where there is one
     * (it may hold more than is shown), otherwise the shown text. Used for files, the clipboard
     * and editors.
     */
    public static String textOf(StationParameter p) {
        Object value = p.getValue();
        return (value instanceof String) ? (String) value : p.toString();
    }
}
