/*
 * Uses the handheld key-1 function list, so an index means the same function on every key.
 */
package callanex.core.parameters;

public class KeyFunc02HandheldStationParameter extends AbstractChoiceStationParameter {

    public KeyFunc02HandheldStationParameter() {
        super("Кнопка 2", 0, KeyFunc01HandheldStationParameter.FUNCTIONS);
    }
}
