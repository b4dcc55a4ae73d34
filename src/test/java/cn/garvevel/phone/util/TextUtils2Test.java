package cn.garvevel.phone.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.Collections;

import org.junit.Test;

public class TextUtils2Test {

    @Test
    public void blankAndEmptyCountTheTextNullAsMissing() {
        String missing = "" + Collections.emptyMap().get("isTipBind");
        assertTrue(TextUtils2.isBlank(missing));
        assertTrue(TextUtils2.isBlank(null));
        assertTrue(TextUtils2.isBlank(" \t"));
        assertFalse(TextUtils2.isBlank(" a "));

        assertTrue(TextUtils2.isEmpty(missing));
        assertTrue(TextUtils2.isEmpty(""));
        assertFalse(TextUtils2.isEmpty(" "));
    }

    @Test
    public void splitPunctuationCutsATokenIntoLeadWordAndTail() {
        assertEquals(Arrays.asList("", "Hello", ","), TextUtils2.splitPunctuation("Hello,"));
        assertEquals(Arrays.asList("\"", "don't", "!\""), TextUtils2.splitPunctuation("\"don't!\""));
        assertEquals(Arrays.asList("...", "", ""), TextUtils2.splitPunctuation("..."));
        assertEquals(Collections.emptyList(), TextUtils2.splitPunctuation(null));
    }

    @Test
    public void answersAreComparedOnLettersAndDigitsOnly() {
        assertEquals(TextUtils2.removeNonAlphanumeric("look after, sb."), TextUtils2.removeNonAlphanumeric("lookafter sb"));
    }

    @Test
    public void addSynonymsAddsTheOtherFormOfAnAbbreviationOnce() {
        assertArrayEquals(new String[]{"look", "after", "sb.", "somebody."},
                TextUtils2.addSynonyms(new String[]{"look", "after", "sb."}));
        assertArrayEquals(new String[]{"sth", "something"}, TextUtils2.addSynonyms(new String[]{"sth", "something"}));
    }
}
