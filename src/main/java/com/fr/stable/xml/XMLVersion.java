package com.fr.stable.xml;

/**
 * The format version of an XML document, from the "xmlVersion" attribute of its root element
 * (a dotted number such as "6.5.4"). The older-format branches of the readers ask it which
 * format they read. A document without the attribute is of the current format.
 */
public class XMLVersion {

    /** The name of the root attribute that carries the version. */
    public static final String ATTR_NAME = "xmlVersion";

    /** The format that this code writes. */
    public static final XMLVersion CURRENT = new XMLVersion("8.0");

    /**
     * Thresholds for the is* methods, compared part by part.
     */
    private static final int[] V702 = {7, 0, 2};
    private static final int[] V65 = {6, 5};
    private static final int[] V654 = {6, 5, 4};

    private final String text;
    private final int[] parts;

    public XMLVersion(String text) {
        this.text = text;
        // Unreadable text gives no parts, and a direct construction then compares as 0.0.0: new
        // XMLVersion("abc") is before 7.0.2. valueOf avoids this by returning CURRENT.
        this.parts = parse(text);
    }

    /**
     * The version for a root attribute value; null or unreadable gives {@link #CURRENT}.
     */
    public static XMLVersion valueOf(String text) {
        if (text == null || parse(text).length == 0) {
            return CURRENT;
        }
        return new XMLVersion(text);
    }

    private static int[] parse(String text) {
        if (text == null) {
            return new int[0];
        }
        // "6.5.4" gives {6, 5, 4} and "6.5." gives {6, 5}, because split drops trailing empty
        // parts. "6..5" fails on the empty middle part and gives no parts.
        String[] ss = text.trim().split("\\.");
        int[] ps = new int[ss.length];
        for (int i = 0; i < ss.length; i++) {
            try {
                ps[i] = Integer.parseInt(ss[i].trim());
            } catch (NumberFormatException e) {
                return new int[0];
            }
        }
        return ps;
    }

    /** Compares this version with a dotted version given as numbers; missing parts count as 0. */
    private int compareTo(int[] other) {
        // Missing parts count as 0, so "6.5" equals "6.5.0", which is at least 6.5 but before
        // 6.5.4.
        int n = Math.max(parts.length, other.length);
        for (int i = 0; i < n; i++) {
            int a = i < parts.length ? parts[i] : 0;
            int b = i < other.length ? other[i] : 0;
            if (a != b) {
                return a < b ? -1 : 1;
            }
        }
        return 0;
    }

    /**
     * @return major.minor as a number, e.g. 6.5 for "6.5.4"
     */
    public double getVersion() {
        if (parts.length == 0) {
            return 0;
        }
        // Uses only major and minor, and a minor of 10 or more reads as a fraction: "7.10" gives
        // 7.1, the same number as "7.1".
        return Double.parseDouble(parts[0] + "." + (parts.length > 1 ? parts[1] : 0));
    }

    /** Whether the document predates the pie chart definition layout of 7.0.2. */
    public boolean isBefore702_FOR_CHART_PIE() {
        // CURRENT (8.0) is not before 7.0.2, so a document without the attribute takes the
        // current-format branches.
        return compareTo(V702) < 0;
    }

    /** Whether the document was written after the 6.5 report refactoring. */
    public boolean isAfterREPORT_REFECT_FOR65_XML_VERSION() {
        return compareTo(V65) >= 0;
    }

    /** Whether the document was written after the 6.5.4 report refactoring. */
    public boolean isAfterREPORT_REFECT_FOR65_4_XML_VERSION() {
        return compareTo(V654) >= 0;
    }

    @Override
    public String toString() {
        return text;
    }
}
