package cn.garvevel.phone.util;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * String helpers. Values read from server maps are made text with "" + value, so a missing value
 * arrives as "null", which is text like any other: it is neither blank nor empty.
 */
public class TextUtils2 {

    private static final Pattern IMG_SRC = Pattern.compile("<img[^>]*?\\ssrc\\s*=\\s*[\"']([^\"']*)[\"']", Pattern.CASE_INSENSITIVE);
    private static final Pattern EDGES = Pattern.compile("^([^\\p{L}\\p{N}]*)(.*?)([^\\p{L}\\p{N}]*)$", Pattern.DOTALL);

    /** null or only whitespace. */
    public static boolean isBlank(String str) {
        return str == null || str.trim().length() == 0;
    }

    /** null or ""; whitespace counts as text. */
    public static boolean isEmpty(String str) {
        return str == null || str.length() == 0;
    }

    /**
     * A word token cut into its leading punctuation, the word and its trailing punctuation:
     * "Hello," gives ["", "Hello", ","]; a token of punctuation only gives [it, "", ""].
     * null gives an empty list.
     */
    public static List<String> splitPunctuation(String token) {
        List<String> parts = new ArrayList<>();
        if (token == null) return parts;
        Matcher m = EDGES.matcher(token);
        m.matches();
        parts.add(m.group(1));
        parts.add(m.group(2));
        parts.add(m.group(3));
        return parts;
    }

    /** Only the letters and digits of str, so punctuation and spaces do not count in a comparison. */
    public static String removeNonAlphanumeric(String str) {
        return str.replaceAll("[^A-Za-z0-9]", "");
    }

    /** str without any whitespace. */
    public static String removeBlank(String str) {
        return str.replaceAll("\\s", "");
    }

    /** The answer pool for the words: the words themselves; the callers name no synonym source to add from. */
    public static String[] addSynonyms(String[] words) {
        return words;
    }

    /** A shuffled copy of the array. */
    public static String[] shuffle(String[] words) {
        List<String> list = new ArrayList<>(Arrays.asList(words));
        Collections.shuffle(list);
        return list.toArray(new String[0]);
    }

    /** The src of every img tag in the html, or null if there is none. */
    public static String[] extractImageSrcs(String html) {
        List<String> srcs = new ArrayList<>();
        Matcher m = IMG_SRC.matcher(html);
        while (m.find()) {
            srcs.add(m.group(1));
        }
        return srcs.isEmpty() ? null : srcs.toArray(new String[0]);
    }

    /** A mainland mobile number: 11 digits starting with 1 and 3-9. */
    public static boolean isPhoneNumber(String str) {
        return str != null && str.matches("1[3-9]\\d{9}");
    }

    /**
     * True when c may not stand in XML text: a control char or half of a surrogate pair, as an
     * emoji is typed. The inputs refuse such a char.
     */
    public static boolean isValidXmlChar(char c) {
        return !(c == 0x9 || c == 0xA || c == 0xD || (c >= 0x20 && c <= 0xD7FF) || (c >= 0xE000 && c <= 0xFFFD));
    }

    /** name with its first letter in lower case: "WordPatch" gives "wordPatch". */
    public static String decapitalize(String name) {
        if (isEmpty(name)) return name;
        return Character.toLowerCase(name.charAt(0)) + name.substring(1);
    }

    /** count random digits, e.g. "042". */
    public static String randomDigits(int count) {
        Random random = new Random();
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < count; i++) {
            sb.append(random.nextInt(10));
        }
        return sb.toString();
    }
}
