package com.dorvitro.messenger.util.common;

import java.text.Normalizer;

/**
 * Null-safe text checks shared by the messenger code. Every check takes a CharSequence, so
 * Strings and editor text (Editable) are handled alike.
 */
public class StringUtils {

    private StringUtils() {
    }

    /**
     * True for null or a zero-length text. Whitespace counts as content: " " is not empty.
     */
    public static boolean isEmpty(CharSequence text) {
        return text == null || text.length() == 0;
    }

    public static boolean isNotEmpty(CharSequence text) {
        return !isEmpty(text);
    }

    /**
     * Same test as isEmpty.
     */
    public static boolean isNullOrEmpty(CharSequence text) {
        return isEmpty(text);
    }

    /**
     * True for null, empty, or text made only of whitespace: null, "" and " \n" are blank, " a "
     * is not.
     */
    public static boolean isBlank(CharSequence text) {
        if (isEmpty(text)) {
            return true;
        }
        for (int i = 0; i < text.length(); i++) {
            if (!Character.isWhitespace(text.charAt(i))) {
                return false;
            }
        }
        return true;
    }

    /**
     * True when the text holds at least one non-whitespace character, the opposite of isBlank.
     */
    public static boolean hasText(CharSequence text) {
        return !isBlank(text);
    }

    /**
     * Brings text into Unicode NFC form before it is sent, so decomposed input (for example Hangul
     * typed as separate jamo on some keyboards) is stored as the composed characters. Null gives
     * null.
     */
    public static String normalizeText(String text) {
        if (text == null) {
            return null;
        }
        return Normalizer.normalize(text, Normalizer.Form.NFC);
    }
}
