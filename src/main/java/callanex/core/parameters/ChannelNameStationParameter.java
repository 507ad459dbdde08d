/*
 * Any text of up to eight characters, empty by default.
 */
package callanex.core.parameters;

public class ChannelNameStationParameter extends AbstractTextStationParameter {

    public ChannelNameStationParameter() {
        super("Название", "", ".{0,8}", "до 8 знаков");
    }
}
