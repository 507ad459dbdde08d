/*
 * Transmit colour code for DR25 DMR: integer, default 1, range 0–15.
 */
package callanex.core.parameters;

public class TxCcDR25DMRStationParameter extends AbstractIntegerStationParameter {

    public TxCcDR25DMRStationParameter() {
        super("Цветовой код передачи", 1, 0, 15);
    }
}
