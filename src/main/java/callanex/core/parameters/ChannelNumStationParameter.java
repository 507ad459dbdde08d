package callanex.core.parameters;

/**
 * The channel's number, its ID; it cannot be changed.
 */
public class ChannelNumStationParameter extends AbstractIntegerStationParameter {

    public ChannelNumStationParameter() {
        super("№", 0, 1, Integer.MAX_VALUE);
        v = Integer.toString(getID());
    }

    /** Files and pastes name the number too; it stays. */
    @Override
    public void setValue(String value) {
    }

    @Override
    public boolean isEditable() {
        return false;
    }
}
