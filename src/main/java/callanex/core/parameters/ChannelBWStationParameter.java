/*
 * A bandwidth choice in which the second entry, "Узкая", is true; it starts at false.
 */
package callanex.core.parameters;

public class ChannelBWStationParameter extends AbstractBooleanStationParameter {

    public ChannelBWStationParameter() {
        super("Полоса", false, "Широкая", "Узкая");
    }
}
