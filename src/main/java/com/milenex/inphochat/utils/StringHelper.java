package com.milenex.inphochat.utils;

/**
 * A utility class for String-related logic
 */
public class StringHelper {

    /**
     * @param value the string to check
     * @return true if the string is null, empty or blank
     */
    public static boolean isNull(String value) {
        return value == null || value.trim().length() == 0;
    }

    /**
     * Values written into the contacts provider: null becomes "", anything else is kept.
     */
    public static String getFilteredString(String value) {
        return value == null ? "" : value;
    }

    /**
     * Drops the characters XML 1.0 cannot carry (control characters other than tab, line feed and
     * carriage return, unpaired surrogates, U+FFFE and U+FFFF), so the text can go into an XML
     * request. "Ann\u0007e" gives "Anne". A null value stays null.
     */
    public static String removeInvalidCharacters(String value) {
        if (value == null) {
            return null;
        }
        StringBuilder builder = new StringBuilder(value.length());
        for (int i = 0; i < value.length(); ) {
            int codePoint = value.codePointAt(i);
            i += Character.charCount(codePoint);
            if (codePoint == 0x9 || codePoint == 0xA || codePoint == 0xD
                    || (codePoint >= 0x20 && codePoint <= 0xD7FF)
                    || (codePoint >= 0xE000 && codePoint <= 0xFFFD)
                    || (codePoint >= 0x10000 && codePoint <= 0x10FFFF)) {
                builder.appendCodePoint(codePoint);
            }
        }
        return builder.toString();
    }
}
