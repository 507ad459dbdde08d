/*
 * A two-entry choice that starts at index 1, the DMR entry.
 */
package callanex.core.parameters;

public class ChannelModeDR1000StationParameter extends AbstractChoiceStationParameter {

    public ChannelModeDR1000StationParameter() {
        super("Режим", 1, "Аналоговый", "Цифровой (DMR)");
    }
}
