/*
 * A Boolean choice with the default "Выкл"/"Вкл" entries, starting true.
 */
package callanex.core.parameters;

public class ChannelOnStationParameter extends AbstractBooleanStationParameter {

    public ChannelOnStationParameter() {
        super("Канал", true);
    }
}
