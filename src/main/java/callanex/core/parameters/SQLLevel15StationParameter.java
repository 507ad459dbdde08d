/*
 * Squelch level as an integer, default 5, allowed from 0 to 15.
 */
package callanex.core.parameters;

public class SQLLevel15StationParameter extends AbstractIntegerStationParameter {

    public SQLLevel15StationParameter() {
        super("Шумоподавление", 5, 0, 15);
    }
}
