/*
 * Receive frequency, 140–175 MHz, default 146 MHz; 250 matches the handheld parser's step.
 */
package callanex.core.parameters;

public class VHFRxFrequencyF140T175StationParameter extends AbstractFrequencyStationParameter {

    public VHFRxFrequencyF140T175StationParameter() {
        super("Частота приёма", 146000000, 140000000, 175000000, 250);
    }
}
