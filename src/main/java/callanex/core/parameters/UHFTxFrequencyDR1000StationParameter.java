/*
 * DR-1000 UHF transmit frequency in Hz: default 446 MHz, limited to 400–480 MHz.
 */
package callanex.core.parameters;

public class UHFTxFrequencyDR1000StationParameter extends AbstractFrequencyStationParameter {

    public UHFTxFrequencyDR1000StationParameter() {
        super("Частота передачи", 446000000, 400000000, 480000000, 1);
    }
}
