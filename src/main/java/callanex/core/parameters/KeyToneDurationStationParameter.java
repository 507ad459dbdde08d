/*
 * Keeps the shown seconds text. Input made only of digits is read as milliseconds and turned into
 * that text, and getValue turns the text back into milliseconds and checks it.
 */
package callanex.core.parameters;

import java.math.BigDecimal;

/**
 * Milliseconds, shown in seconds ("1.5 с"); takes that text or milliseconds, in steps of 0.1 s.
 */
public class KeyToneDurationStationParameter extends AbstractStationParameter {

    public KeyToneDurationStationParameter() {
        super("1 с");
    }

    @Override
    public String getName() {
        return "Длительность тона";
    }

    @Override
    public void setValue(String value) {
        if (value != null && value.trim().matches("\\d+")) {
            // For example, "1500" becomes 1.500 and then "1.5 с", and "2000" becomes "2 с";
            // toPlainString keeps "2E+3" out of the text.
            value = BigDecimal.valueOf(Long.parseLong(value.trim()), 3).stripTrailingZeros().toPlainString() + " с";
        }
        super.setValue(value);
    }

    @Override
    public Object getValue() {
        // A comma is taken as the decimal mark, so "1,5 с" gives 1500. intValueExact throws for a
        // fraction of a millisecond, and the base setValue wraps that in an
        // IllegalArgumentException.
        int ms = new BigDecimal(v.replace("с", "").trim().replace(',', '.')).movePointRight(3).intValueExact();
        // Accepts 100 to 5000 ms in steps of 100, so 1.5 s passes and 1.25 s does not.
        if (ms < 100 || ms > 5000 || ms % 100 != 0) {
            throw new IllegalArgumentException(v);
        }
        return ms;
    }

    @Override
    public String commentItPlease(Object o) {
        if (o instanceof Exception) {
            return "Введено неверное значение [0.1-5 с, шаг 0.1 с]";
        }
        return "Длительность тона [0.1-5 с, шаг 0.1 с]";
    }
}
