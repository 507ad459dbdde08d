package callanex.utils;

import java.math.BigDecimal;

/**
 * Turns frequencies in Hz into text and back.
 */
public class FrequencyParser {

    /**
     * The frequency in units of hzPerUnit Hz, with at least three decimals: 446006250 in MHz
     * (1000000) gives "446.00625", 146000000 gives "146.000".
     */
    public static String hzToFormat(int hzPerUnit, int hz) {
        BigDecimal d = BigDecimal.valueOf(hz).divide(BigDecimal.valueOf(hzPerUnit)).stripTrailingZeros();
        return d.setScale(Math.max(3, d.scale())).toPlainString();
    }

    /**
     * MHz text ("146.025", "146,025", "146") or whole Hz ("146025000") to Hz. Throws
     * NumberFormatException (an IllegalArgumentException) on anything else.
     */
    public static int formatToHz(String text) {
        String s = text.trim().replace(',', '.');
        BigDecimal d = new BigDecimal(s);
        if (s.contains(".") || d.compareTo(BigDecimal.valueOf(100000)) < 0) {
            d = d.movePointRight(6);
        }
        try {
            return d.intValueExact();
        } catch (ArithmeticException ex) {
            throw new NumberFormatException(text);
        }
    }
}
