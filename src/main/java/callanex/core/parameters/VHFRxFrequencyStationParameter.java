/*
 * Receive frequency in Hz between 140 and 174 MHz, defaulting to 146 MHz.
 */
package callanex.core.parameters;

public class VHFRxFrequencyStationParameter extends AbstractFrequencyStationParameter {

    public VHFRxFrequencyStationParameter() {
        super("Частота приёма", 146000000, 140000000, 174000000, 1);
    }
}
