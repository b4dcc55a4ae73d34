/*
 * Checks TextUtils2's string tests, token splitting and answer comparison. A missing map value
 * joined to "" becomes the four-letter text "null", which isBlank and isEmpty both treat as real
 * text. Of the inputs tried, null, "" and whitespace count as blank, while only "" counts as
 * empty. splitPunctuation returns leading punctuation, the word and trailing punctuation.
 * removeNonAlphanumeric makes answers that differ only in spaces and punctuation equal.
 */
package cn.garvevel.phone.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.Collections;

import org.junit.Test;

public class TextUtils2Test {

    @Test
    public void theTextNullIsNeitherBlankNorEmpty() {
        // "" + null gives the text "null", not an empty string.
        String missing = "" + Collections.emptyMap().get("isTipBind");
        assertFalse(TextUtils2.isBlank(missing));
        assertTrue(TextUtils2.isBlank(null));
        assertTrue(TextUtils2.isBlank(" \t"));
        assertFalse(TextUtils2.isBlank(" a "));

        assertFalse(TextUtils2.isEmpty(missing));
        assertTrue(TextUtils2.isEmpty(""));
        assertFalse(TextUtils2.isEmpty(" "));
    }

    @Test
    public void splitPunctuationCutsATokenIntoLeadWordAndTail() {
        assertEquals(Arrays.asList("", "Hello", ","), TextUtils2.splitPunctuation("Hello,"));
        assertEquals(Arrays.asList("\"", "don't", "!\""), TextUtils2.splitPunctuation("\"don't!\""));
        // Text that is all punctuation goes wholly into the lead, leaving the word and the tail
        // empty.
        assertEquals(Arrays.asList("...", "", ""), TextUtils2.splitPunctuation("..."));
        // null yields an empty list instead of throwing.
        assertEquals(Collections.emptyList(), TextUtils2.splitPunctuation(null));
    }

    @Test
    public void answersAreComparedOnLettersAndDigitsOnly() {
        assertEquals(TextUtils2.removeNonAlphanumeric("look after, sb."), TextUtils2.removeNonAlphanumeric("lookafter sb"));
    }
}
