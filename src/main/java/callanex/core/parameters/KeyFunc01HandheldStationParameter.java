package callanex.core.parameters;

public class KeyFunc01HandheldStationParameter extends AbstractChoiceStationParameter {

    /** The functions a key of this radio can have; the value is the index. */
    static final String[] FUNCTIONS = {"Нет", "Мониторинг", "Сканирование", "Мощность", "Фонарь"};

    public KeyFunc01HandheldStationParameter() {
        super("Кнопка 1", 0, KeyFunc01HandheldStationParameter.FUNCTIONS);
    }
}
