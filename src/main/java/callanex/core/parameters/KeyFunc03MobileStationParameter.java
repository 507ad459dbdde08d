/*
 * Uses the mobile key-1 function list, so an index means the same function on each key.
 */
package callanex.core.parameters;

public class KeyFunc03MobileStationParameter extends AbstractChoiceStationParameter {

    public KeyFunc03MobileStationParameter() {
        super("Кнопка 3", 0, KeyFunc01MobileStationParameter.FUNCTIONS);
    }
}
