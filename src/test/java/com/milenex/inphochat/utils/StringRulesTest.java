package com.milenex.inphochat.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Rules behind what screens show and send: date fields in the app id, blank checks, names sent as XML. */
public class StringRulesTest {

    @Test
    public void dateFieldsArePaddedToTwoDigits() {
        assertEquals("07", DateTime.to2CharFormat(7));
        assertEquals("00", DateTime.to2CharFormat(0));
        assertEquals("12", DateTime.to2CharFormat(12));
    }

    @Test
    public void blankIsNullAndNamesLoseCharactersXmlCannotCarry() {
        assertTrue(StringHelper.isNull(null));
        assertTrue(StringHelper.isNull("  "));
        assertFalse(StringHelper.isNull(" a "));
        assertEquals("Anne \uD83D\uDE00", StringHelper.removeInvalidCharacters("An\u0007ne \uD83D\uDE00\uFFFF"));
        assertEquals("", StringHelper.getFilteredString(null));
    }
}
