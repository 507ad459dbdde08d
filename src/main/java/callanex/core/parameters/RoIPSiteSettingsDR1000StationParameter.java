package callanex.core.parameters;

/**
 * One RoIP node of the gateway: its address "host:port" (the shown text) and its mode. The value
 * holds both, "host:port mode", as it is edited and saved.
 */
public class RoIPSiteSettingsDR1000StationParameter extends AbstractStationParameter {

    private static final String ADDR = "[^\\s,:=]{1,64}:(6553[0-5]|655[0-2]\\d|65[0-4]\\d\\d|6[0-4]\\d{3}|[1-5]?\\d{1,4})";

    private int mode = 0;

    public RoIPSiteSettingsDR1000StationParameter() {
        super("0.0.0.0:0");
    }

    @Override
    public String getName() {
        return "Узел " + getID();
    }

    /** "host:port" */
    public void setAddrValue(String addr) {
        if (addr == null || !addr.matches(ADDR)) {
            throw new IllegalArgumentException(addr);
        }
        v = addr;
    }

    /** 0..3 */
    public void setModeValue(String m) {
        int i = Integer.parseInt(m.trim());
        if (i < 0 || i > 3) {
            throw new IllegalArgumentException(m);
        }
        mode = i;
    }

    public Integer getMode() {
        return mode;
    }

    @Override
    public Object getValue() {
        return v + " " + mode;
    }

    /** "host:port" or "host:port mode"; nothing changes when a part is bad. */
    @Override
    public void setValue(String value) {
        String[] p = (value == null ? "" : value.trim()).split("\\s+");
        if (p.length > 2 || !p[0].matches(ADDR)) {
            throw new IllegalArgumentException(value);
        }
        if (p.length == 2) {
            setModeValue(p[1]);
        }
        v = p[0];
    }

    @Override
    public String commentItPlease(Object o) {
        if (o instanceof Exception) {
            return "Введено неверное значение: адрес:порт и режим [0-3]";
        }
        return "Узел RoIP: адрес:порт и режим [0-3], например 127.0.0.1:5000 1";
    }
}
