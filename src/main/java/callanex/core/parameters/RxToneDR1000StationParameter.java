package callanex.core.parameters;

/**
 * The receive subtone as its index in the tone table.
 */
public class RxToneDR1000StationParameter extends AbstractChoiceStationParameter {

    public RxToneDR1000StationParameter() {
        super("Тон приёма", 0, TxToneStationParameter.TONES);
    }
}
