/*
 * A whole number of seconds from 0 to 255, starting at 60.
 */
package callanex.core.parameters;

public class PTTTimeoutStationParameter extends AbstractIntegerStationParameter {

    public PTTTimeoutStationParameter() {
        super("Ограничение передачи, с", 60, 0, 255);
    }
}
