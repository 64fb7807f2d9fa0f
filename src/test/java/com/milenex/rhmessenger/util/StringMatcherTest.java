package com.milenex.rhmessenger.util;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The index scrollers jump to the first row whose name starts with the section, any case. */
public class StringMatcherTest {

    @Test
    public void matchesSectionLetterIgnoringCase() {
        assertTrue(StringMatcher.match("a", "A"));
        assertTrue(StringMatcher.match("Anna", "A"));
        assertTrue(StringMatcher.match("7", "7"));
        assertFalse(StringMatcher.match("b", "A"));
        assertFalse(StringMatcher.match(null, "A"));
        assertFalse(StringMatcher.match("A", null));
    }
}
