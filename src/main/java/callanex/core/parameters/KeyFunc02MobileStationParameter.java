/*
 * Uses the mobile key-1 function list, so an index means the same function on each key.
 */
package callanex.core.parameters;

public class KeyFunc02MobileStationParameter extends AbstractChoiceStationParameter {

    public KeyFunc02MobileStationParameter() {
        super("Кнопка 2", 0, KeyFunc01MobileStationParameter.FUNCTIONS);
    }
}
