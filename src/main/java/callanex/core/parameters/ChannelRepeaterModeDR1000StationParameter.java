/*
 * An off/on choice whose value is the Integer index, not a Boolean.
 */
package callanex.core.parameters;

public class ChannelRepeaterModeDR1000StationParameter extends AbstractChoiceStationParameter {

    public ChannelRepeaterModeDR1000StationParameter() {
        super("Ретранслятор", 0, "Выкл", "Вкл");
    }
}
