/*
 * Receive subtone: the transmit tone parameter, tone table included, relabelled for receive.
 */
package callanex.core.parameters;

public class RxToneStationParameter extends TxToneStationParameter {

    public RxToneStationParameter() {
        super("Тон приёма");
    }
}
