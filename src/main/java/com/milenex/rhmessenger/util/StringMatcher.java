package com.milenex.rhmessenger.util;

import java.util.Locale;

/**
 * Match rule of the index scrollers: a value matches a keyword (a section letter or digit) when
 * it starts with it, ignoring case. Null on either side never matches.
 */
public class StringMatcher {

    public static boolean match(String value, String keyword) {
        if (value == null || keyword == null) {
            return false;
        }
        return value.toUpperCase(Locale.ROOT).startsWith(keyword.toUpperCase(Locale.ROOT));
    }
}
