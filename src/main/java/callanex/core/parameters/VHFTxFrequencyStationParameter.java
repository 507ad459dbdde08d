/*
 * Transmit frequency in Hz between 140 and 174 MHz, defaulting to 146 MHz.
 */
package callanex.core.parameters;

public class VHFTxFrequencyStationParameter extends AbstractFrequencyStationParameter {

    public VHFTxFrequencyStationParameter() {
        super("Частота передачи", 146000000, 140000000, 174000000, 1);
    }
}
