package qsbk.app.core.utils;

import java.math.BigDecimal;
import java.math.RoundingMode;

/** Number formats of the UI. */
public class FormatUtils {

    /** The value with at most one decimal, rounded down, without a trailing ".0" (1.25 gives "1.2"). */
    public static String formatDecimal(float value) {
        return new BigDecimal(Float.toString(value)).setScale(1, RoundingMode.DOWN).stripTrailingZeros().toPlainString();
    }
}
