/*
 * Uses the mobile key-1 function list, so an index means the same function on each key.
 */
package callanex.core.parameters;

public class KeyFunc05MobileStationParameter extends AbstractChoiceStationParameter {

    public KeyFunc05MobileStationParameter() {
        super("Кнопка 5", 0, KeyFunc01MobileStationParameter.FUNCTIONS);
    }
}
