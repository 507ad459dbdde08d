package callanex.core;

/**
 * One value of a radio: a channel's field or a setting.
 */
public interface StationParameter {

    /** The label shown beside the value. */
    String getName();

    /** The typed value for writers: Integer, Boolean or String. */
    Object getValue();

    /** Takes the text (or a choice's index); throws IllegalArgumentException and keeps the old value. */
    void setValue(String value);

    /** The choices of a combo box, or null for free text. */
    String[] getSuggest();

    /** The hint for the parameter, or the message for an exception of a bad entry. */
    String commentItPlease(Object o);

    /** Counts from 1 per parameter class. */
    int getID();
}
