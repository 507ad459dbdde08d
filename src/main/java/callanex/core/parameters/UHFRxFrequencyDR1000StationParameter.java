/*
 * DR-1000 UHF receive frequency in Hz: default 446 MHz, limited to 400–480 MHz.
 */
package callanex.core.parameters;

public class UHFRxFrequencyDR1000StationParameter extends AbstractFrequencyStationParameter {

    public UHFRxFrequencyDR1000StationParameter() {
        super("Частота приёма", 446000000, 400000000, 480000000, 1);
    }
}
