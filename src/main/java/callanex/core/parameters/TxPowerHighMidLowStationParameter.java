/*
 * Transmit power as three choices, high, medium and low; high (index 0) by default.
 */
package callanex.core.parameters;

public class TxPowerHighMidLowStationParameter extends AbstractChoiceStationParameter {

    public TxPowerHighMidLowStationParameter() {
        super("Мощность", 0, "Высокая", "Средняя", "Низкая");
    }
}
