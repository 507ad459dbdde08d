/*
 * A text checked against the IP pattern, starting at 255.255.255.0.
 */
package callanex.core.parameters;

public class MaskDR1000StationParameter extends AbstractTextStationParameter {

    public MaskDR1000StationParameter() {
        super("Маска сети", "255.255.255.0", IP, "маска IPv4, например 255.255.255.0");
    }
}
