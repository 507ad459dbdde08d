/*
 * A Boolean choice with the default "Выкл"/"Вкл" entries, starting false.
 */
package callanex.core.parameters;

public class EnergySaveStationParameter extends AbstractBooleanStationParameter {

    public EnergySaveStationParameter() {
        super("Энергосбережение", false);
    }
}
