package com.example.djkg.util;

import java.math.BigDecimal;

/**
 * Decimal rounding.
 */
public class CalculateUtil {
    /** v rounded half up to scale decimals, e.g. round(33.335f, 2) = 33.34. */
    public static double round(float v, int scale) {
        return new BigDecimal(Float.toString(v)).setScale(scale, BigDecimal.ROUND_HALF_UP).doubleValue();
    }
}
