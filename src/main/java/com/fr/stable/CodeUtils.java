package com.fr.stable;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

/**
 * Encodings of text for URLs and requests.
 * <p>
 * The CJK encoding keeps ASCII text as it is and writes every other character, and the '['
 * that starts an escape, as "[hex]": the character's UTF-16 code in lower-case hexadecimal
 * between brackets ("报" is "[62a5]", "[" is "[5b]"). The encoded text is plain ASCII, so it can
 * go into a URL or a file name, and decoding it gives back exactly the original text.
 */
public class CodeUtils {

    private CodeUtils() {
    }

    /**
     * Encodes the text with the CJK encoding. Null gives null.
     */
    public static String cjkEncode(String text) {
        if (text == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder(text.length());
        for (int i = 0, len = text.length(); i < len; i++) {
            char c = text.charAt(i);
            // Encoding '[' as well is what makes decoding exact. For example, "[5b]" in the text
            // is always an escape, and a literal "[" never starts one.
            if (c > 127 || c == '[') {
                // toHexString gives two to four digits for every char above 127 (0x80 is "80"),
                // which is the range parseHex accepts. Each half of a surrogate pair is escaped on
                // its own.
                sb.append('[').append(Integer.toHexString(c)).append(']');
            } else {
                sb.append(c);
            }
        }
        return sb.toString();
    }

    /**
     * Decodes a text made by {@link #cjkEncode}: each "[hex]" of two to four hexadecimal digits
     * becomes its character. Anything else, also a '[' that does not start such an escape, stays
     * as it is. Null gives null.
     */
    public static String cjkDecode(String text) {
        // Text without '[' holds no escape and is returned as the same instance.
        if (text == null || text.indexOf('[') < 0) {
            return text;
        }
        StringBuilder sb = new StringBuilder(text.length());
        int i = 0;
        int len = text.length();
        while (i < len) {
            char c = text.charAt(i);
            if (c == '[') {
                int end = text.indexOf(']', i + 1);
                // If the ']' is missing or the text between the brackets is not hex, the '[' is
                // copied as it is and the scan goes on from the next character.
                int code = end < 0 ? -1 : parseHex(text, i + 1, end);
                if (code >= 0) {
                    sb.append((char) code);
                    i = end + 1;
                    continue;
                }
            }
            sb.append(c);
            i++;
        }
        return sb.toString();
    }

    /**
     * Decodes the escapes that a browser's script may have put into a request value: the CJK
     * escapes of {@link #cjkDecode} and the "%uXXXX" escapes of a script's escape(). Other text,
     * also "%XX" escapes (left to URL decoding), stays as it is. Null gives null.
     */
    public static String decodeText(String text) {
        if (text == null) {
            return null;
        }
        // CJK escapes are decoded first. A '%' that came from one of them can therefore start a %u
        // escape.
        String s = cjkDecode(text);
        if (s.indexOf("%u") < 0 && s.indexOf("%U") < 0) {
            return s;
        }
        StringBuilder sb = new StringBuilder(s.length());
        int i = 0;
        int len = s.length();
        while (i < len) {
            char c = s.charAt(i);
            // Exactly four hex digits must follow "%u". For example, "%u4e2d" gives the char
            // 0x4e2d, while "%u4e" near the end of the text stays as it is.
            if (c == '%' && i + 6 <= len && (s.charAt(i + 1) == 'u' || s.charAt(i + 1) == 'U')) {
                int code = parseHex(s, i + 2, i + 6);
                if (code >= 0) {
                    sb.append((char) code);
                    i += 6;
                    continue;
                }
            }
            sb.append(c);
            i++;
        }
        return sb.toString();
    }

    /**
     * The value of the hexadecimal digits from begin to end (excluded), or -1 if there are not two
     * to four of them or one is not a hexadecimal digit.
     */
    private static int parseHex(String s, int begin, int end) {
        int n = end - begin;
        // Four digits at most keeps the value within 0xFFFF, so the cast to char loses nothing.
        if (n < 2 || n > 4) {
            return -1;
        }
        int value = 0;
        for (int k = begin; k < end; k++) {
            int d = Character.digit(s.charAt(k), 16);
            if (d < 0) {
                return -1;
            }
            value = value * 16 + d;
        }
        return value;
    }

    /**
     * The form in which a password is kept in a settings file, so that it does not stand there as
     * plain text; passwordDecode gives it back.
     *
     * @param password the password, or null
     * @return the kept form, or null for null
     */
    public static String passwordEncode(String password) {
        if (password == null) {
            return null;
        }
        return Base64.getEncoder().encodeToString(password.getBytes(StandardCharsets.UTF_8));
    }

    /**
     * The password that passwordEncode kept; a text that is not in that form is taken as it is.
     *
     * @param text the kept form, or null
     * @return the password, or null for null
     */
    public static String passwordDecode(String text) {
        if (text == null) {
            return null;
        }
        try {
            // Text that is not valid Base64 makes the decoder throw, and that text is then taken
            // as the password itself.
            return new String(Base64.getDecoder().decode(text), StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return text;
        }
    }
}
