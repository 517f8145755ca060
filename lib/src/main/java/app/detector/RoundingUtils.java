/*
 * Rounds a boxed double to four decimal places, half up, passing null and NaN through unchanged.
 */
package app.detector;

import java.math.BigDecimal;
import java.math.RoundingMode;

public abstract class RoundingUtils {
    public static Double roundToFourDecimals(Double dec) {
        if (dec == null || dec.isNaN()) return dec;
        // valueOf goes through the decimal string form, so 0.12345 rounds to 0.1235.
        BigDecimal bigDecimal = BigDecimal.valueOf(dec);
        bigDecimal = bigDecimal.setScale(4, RoundingMode.HALF_UP);
        return bigDecimal.doubleValue();
    }
}
