/*
 * Transmit frequency, 140–175 MHz, default 146 MHz; 250 matches the handheld parser's step.
 */
package callanex.core.parameters;

public class VHFTxFrequencyF140T175StationParameter extends AbstractFrequencyStationParameter {

    public VHFTxFrequencyF140T175StationParameter() {
        super("Частота передачи", 146000000, 140000000, 175000000, 250);
    }
}
