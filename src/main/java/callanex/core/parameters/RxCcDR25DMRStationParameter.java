/*
 * Receive colour code for DR25 DMR: integer, default 1, range 0–15.
 */
package callanex.core.parameters;

public class RxCcDR25DMRStationParameter extends AbstractIntegerStationParameter {

    public RxCcDR25DMRStationParameter() {
        super("Цветовой код приёма", 1, 0, 15);
    }
}
