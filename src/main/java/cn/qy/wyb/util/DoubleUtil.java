package cn.qy.wyb.util;

import java.math.BigDecimal;

/**
 * Decimal arithmetic without binary floating error.
 */
public class DoubleUtil {
    public static double add(double v1, double v2) {
        return new BigDecimal(Double.toString(v1)).add(new BigDecimal(Double.toString(v2))).doubleValue();
    }
}
