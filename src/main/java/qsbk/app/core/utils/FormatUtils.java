package qsbk.app.core.utils;

import java.math.BigDecimal;
import java.math.RoundingMode;

/** Number texts. */
public class FormatUtils {

    /** The number with at most two decimals, trailing zeros dropped (12.50 as "12.5", 3.0 as "3"). */
    public static String formatDecimal(double value) {
        return BigDecimal.valueOf(value).setScale(2, RoundingMode.HALF_UP).stripTrailingZeros().toPlainString();
    }
}
