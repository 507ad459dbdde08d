/*
 * Transmit power in four steps, minimal to high; index 3, high, is the default.
 */
package callanex.core.parameters;

public class TxPowerStationParameter extends AbstractChoiceStationParameter {

    public TxPowerStationParameter() {
        super("Мощность", 3, "Минимальная", "Низкая", "Средняя", "Высокая");
    }
}
