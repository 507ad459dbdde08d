package callanex.core.parameters;

/**
 * The transmit subtone as its index in the tone table.
 */
public class TxToneDR1000StationParameter extends AbstractChoiceStationParameter {

    public TxToneDR1000StationParameter() {
        super("Тон передачи", 0, TxToneStationParameter.TONES);
    }
}
