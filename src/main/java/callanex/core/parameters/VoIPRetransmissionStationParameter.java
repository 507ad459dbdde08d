/*
 * VoIP retransmission count as an integer, default 0, at most 10.
 */
package callanex.core.parameters;

public class VoIPRetransmissionStationParameter extends AbstractIntegerStationParameter {

    public VoIPRetransmissionStationParameter() {
        super("Повторы VoIP", 0, 0, 10);
    }
}
