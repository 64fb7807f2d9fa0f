package com.milenex.inphochat.utils;

/**
 * Date and time helpers.
 */
public class DateTime {

    /**
     * Pads a date or time field to two digits: 7 gives "07", 12 gives "12".
     */
    public static String to2CharFormat(int value) {
        return value < 10 ? "0" + value : String.valueOf(value);
    }
}
