package callanex.core.parameters;

/**
 * The gateway's serial number, as it reports it.
 */
public class SerialDR1000StationParameter extends AbstractTextStationParameter {

    public SerialDR1000StationParameter() {
        super("Серийный номер", "", ".*", "читается из устройства");
    }

    @Override
    public boolean isEditable() {
        return false;
    }
}
