package com.renladex.bike.util;

/**
 * Splits a duration in seconds into hours and minutes.
 */
public class TimeUtil {

    public static boolean moreThanHour(int seconds) {
        return seconds >= 3600;
    }

    /**
     * Whole hours of the duration.
     */
    public static int getHour(int seconds) {
        return seconds / 3600;
    }

    /**
     * Minutes left over after the whole hours, rounded up so that a started minute counts.
     */
    public static int getMin(int seconds) {
        int rest = seconds % 3600;
        return (rest + 59) / 60;
    }
}
