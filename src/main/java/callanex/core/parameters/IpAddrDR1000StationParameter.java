/*
 * An IPv4 text checked against the IP pattern, starting at 127.0.0.1.
 */
package callanex.core.parameters;

public class IpAddrDR1000StationParameter extends AbstractTextStationParameter {

    public IpAddrDR1000StationParameter() {
        super("IP адрес", "127.0.0.1", IP, "адрес IPv4, например 127.0.0.1");
    }
}
