/*
 * Holds the scan priority channel number: it starts from the text "1", `getValue` parses it to an
 * Integer, it offers no suggestion list, and `commentItPlease` chooses a hint or an error text.
 */
package callanex.core.parameters;

public class ScanPriorityChannelStationParameter extends AbstractStationParameter {
    
    public ScanPriorityChannelStationParameter() {
        super("1");
    }
    
    @Override
    public String getName() {
        return "Приоритетный канал";
    }

    @Override
    public Object getValue() {
        return Integer.parseInt(v);
    }

    @Override
    public String[] getSuggest() {
        return null;
    }
    
    @Override
    public String commentItPlease(Object o) {
        if (o instanceof ScanPriorityChannelStationParameter)
            return "Номер приоритетного канала [1-255]";
        else if (o instanceof IllegalArgumentException)
            return "Введено неверное значение [1-255]";
        return "Упс :)";
    }

}
