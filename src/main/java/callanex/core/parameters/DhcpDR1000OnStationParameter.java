/*
 * A Boolean choice with the default "Выкл"/"Вкл" entries, starting false.
 */
package callanex.core.parameters;

public class DhcpDR1000OnStationParameter extends AbstractBooleanStationParameter {

    public DhcpDR1000OnStationParameter() {
        super("DHCP", false);
    }
}
