package com.fr.base;

import java.text.FieldPosition;
import java.text.Format;
import java.text.ParsePosition;

/**
 * The "text" format of a cell or a chart label: a value is shown as its text, unchanged, and text
 * is read back as it is.
 */
public class TextFormat extends Format {
    private static final long serialVersionUID = 1L;

    public StringBuffer format(Object obj, StringBuffer toAppendTo, FieldPosition pos) {
        return toAppendTo.append(Utils.objectToString(obj));
    }

    public Object parseObject(String source, ParsePosition pos) {
        // Returns null without moving pos, which Format.parseObject(String) reports as a
        // ParseException.
        if (source == null) {
            return null;
        }
        String s = source.substring(pos.getIndex());
        // Moving the index to the end marks the whole rest as read. With nothing read, an empty
        // source leaves the index at 0, which Format.parseObject(String) takes as a failure.
        pos.setIndex(source.length());
        return s;
    }

    public boolean equals(Object obj) {
        // Every TextFormat is equal to every other; hashCode agrees by hashing the class.
        return obj instanceof TextFormat;
    }

    public int hashCode() {
        return TextFormat.class.hashCode();
    }
}
