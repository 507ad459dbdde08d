/*
 * Scan mode choice among carrier, timed and until-stop; index 0 by default.
 */
package callanex.core.parameters;

public class ScanModeStationParameter extends AbstractChoiceStationParameter {

    public ScanModeStationParameter() {
        super("Режим сканирования", 0, "По несущей", "По времени", "До остановки");
    }
}
