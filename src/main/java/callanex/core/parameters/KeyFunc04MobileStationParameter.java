/*
 * Uses the mobile key-1 function list, so an index means the same function on each key.
 */
package callanex.core.parameters;

public class KeyFunc04MobileStationParameter extends AbstractChoiceStationParameter {

    public KeyFunc04MobileStationParameter() {
        super("Кнопка 4", 0, KeyFunc01MobileStationParameter.FUNCTIONS);
    }
}
