package com.renladex.bike.util;

import java.math.BigDecimal;

/**
 * Number formatting and lenient parsing.
 */
public class NumericUtil {

    /**
     * The number without trailing zeros: 2.50 gives "2.5", 3.0 gives "3".
     */
    public static String doubleRemovedTrailZero(double value) {
        BigDecimal decimal = BigDecimal.valueOf(value).stripTrailingZeros();
        if (decimal.compareTo(BigDecimal.ZERO) == 0) {
            return "0";
        }
        return decimal.toPlainString();
    }

    /**
     * Same for a number given as text; text that is no number comes back unchanged.
     */
    public static String doubleRemovedTrailZero(String value) {
        try {
            return doubleRemovedTrailZero(Double.parseDouble(value.trim()));
        } catch (NumberFormatException | NullPointerException e) {
            return value;
        }
    }

    public static double parseDoubleFromString(String value, double defaultValue) {
        try {
            return Double.parseDouble(value.trim());
        } catch (NumberFormatException | NullPointerException e) {
            return defaultValue;
        }
    }

    public static int parseIntFromString(String value, int defaultValue) {
        try {
            return Integer.parseInt(value.trim());
        } catch (NumberFormatException | NullPointerException e) {
            return defaultValue;
        }
    }
}
