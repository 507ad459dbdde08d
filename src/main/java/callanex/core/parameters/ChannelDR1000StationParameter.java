/*
 * A whole number from 0 to 7 inclusive, starting at 0.
 */
package callanex.core.parameters;

public class ChannelDR1000StationParameter extends AbstractIntegerStationParameter {

    public ChannelDR1000StationParameter() {
        super("Рабочий канал", 0, 0, 7);
    }
}
