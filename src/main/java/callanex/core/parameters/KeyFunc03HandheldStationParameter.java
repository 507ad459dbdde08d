/*
 * Uses the handheld key-1 function list, so an index means the same function on every key.
 */
package callanex.core.parameters;

public class KeyFunc03HandheldStationParameter extends AbstractChoiceStationParameter {

    public KeyFunc03HandheldStationParameter() {
        super("Кнопка 3", 0, KeyFunc01HandheldStationParameter.FUNCTIONS);
    }
}
