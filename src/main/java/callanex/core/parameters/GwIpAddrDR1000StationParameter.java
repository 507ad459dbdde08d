/*
 * An IPv4 text checked against the IP pattern, starting at 127.0.0.1.
 */
package callanex.core.parameters;

public class GwIpAddrDR1000StationParameter extends AbstractTextStationParameter {

    public GwIpAddrDR1000StationParameter() {
        super("Шлюз", "127.0.0.1", IP, "адрес IPv4, например 127.0.0.1");
    }
}
