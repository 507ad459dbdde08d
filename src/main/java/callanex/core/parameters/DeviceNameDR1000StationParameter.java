/*
 * A WORD text of 1 to 16 characters, with "DR1000" as the default.
 */
package callanex.core.parameters;

public class DeviceNameDR1000StationParameter extends AbstractTextStationParameter {

    public DeviceNameDR1000StationParameter() {
        super("Имя устройства", "DR1000", WORD, WORD_HINT);
    }
}
