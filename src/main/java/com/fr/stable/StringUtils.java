package com.fr.stable;

/**
 * Null-safe tests and constants for strings.
 */
public class StringUtils {

    /** The empty string. */
    public static final String EMPTY = "";

    private StringUtils() {
    }

    /**
     * Whether the text is null or has no characters.
     */
    public static boolean isEmpty(String str) {
        // Only length counts: a text of spaces is not empty; isBlank covers that.
        return str == null || str.length() == 0;
    }

    /**
     * Whether the text has at least one character.
     */
    public static boolean isNotEmpty(String str) {
        return !isEmpty(str);
    }

    /**
     * Whether the text is null, empty or made only of white space.
     */
    public static boolean isBlank(String str) {
        if (str == null) {
            return true;
        }
        for (int i = 0, len = str.length(); i < len; i++) {
            // Character.isWhitespace does not count the no-break space U+00A0, so a text of those
            // is not blank.
            if (!Character.isWhitespace(str.charAt(i))) {
                return false;
            }
        }
        return true;
    }

    /**
     * Whether the text has at least one character that is not white space.
     */
    public static boolean isNotBlank(String str) {
        return !isBlank(str);
    }
}
