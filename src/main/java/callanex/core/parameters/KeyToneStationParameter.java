/*
 * A four-entry choice that starts at index 1, "Тон 1".
 */
package callanex.core.parameters;

public class KeyToneStationParameter extends AbstractChoiceStationParameter {

    public KeyToneStationParameter() {
        super("Тон клавиш", 1, "Выкл", "Тон 1", "Тон 2", "Тон 3");
    }
}
