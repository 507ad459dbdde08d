/*
 * A whole number from 0 to 9 inclusive, starting at 5.
 */
package callanex.core.parameters;

public class ChannelSQLLevelStationParameter extends AbstractIntegerStationParameter {

    public ChannelSQLLevelStationParameter() {
        super("Шумоподавление", 5, 0, 9);
    }
}
