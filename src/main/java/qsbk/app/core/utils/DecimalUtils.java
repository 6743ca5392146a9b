package qsbk.app.core.utils;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * Decimal rounding.
 */
public class DecimalUtils {

    /** The value rounded to scale decimal places, e.g. (12.3456f, 3, HALF_UP) gives 12.346. */
    public static double formatDecimal(float value, int scale, RoundingMode mode) {
        return new BigDecimal(Float.toString(value)).setScale(scale, mode).doubleValue();
    }
}
