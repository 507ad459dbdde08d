/*
 * A six-entry choice that starts at "Нет"; its value is the index, 0 to 5.
 */
package callanex.core.parameters;

public class ChannelScanListStationParameter extends AbstractChoiceStationParameter {

    public ChannelScanListStationParameter() {
        super("Сканирование", 0, "Нет", "Все", "Список 1", "Список 2", "Список 3", "Список 4");
    }
}
