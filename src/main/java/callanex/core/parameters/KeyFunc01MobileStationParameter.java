package callanex.core.parameters;

public class KeyFunc01MobileStationParameter extends AbstractChoiceStationParameter {

    /** The functions a key of this radio can have; the value is the index. */
    static final String[] FUNCTIONS = {"Нет", "Мониторинг", "Сканирование", "Мощность", "Полоса", "Блокировка", "Вызов"};

    public KeyFunc01MobileStationParameter() {
        super("Кнопка 1", 0, KeyFunc01MobileStationParameter.FUNCTIONS);
    }
}
