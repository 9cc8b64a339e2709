package com.fr.stable;

import java.io.Serializable;

/**
 * The position of a cell: a column and a row, both counted from 0. Its text is the cell name
 * used in formulas, column letters followed by the row number counted from 1 ("A1" is column 0,
 * row 0; "AA10" is column 26, row 9). Instances are immutable and usable as map keys.
 */
public final class ColumnRow implements Serializable {

    /** The position of no cell: what {@link #valueOf(String)} gives for a text that is not a cell name. */
    public static final ColumnRow ERROR = new ColumnRow(-1, -1);

    /** The text of a position that is not a cell ({@link #validate} false). */
    private static final String ERROR_TEXT = "#REF!";

    public final int column;
    public final int row;

    private ColumnRow(int column, int row) {
        this.column = column;
        this.row = row;
    }

    /**
     * The position of the given column and row (both from 0).
     */
    public static ColumnRow valueOf(int column, int row) {
        // (-1, -1) always maps to the shared ERROR instance, the same one that valueOf(String) and
        // readResolve give.
        if (column == -1 && row == -1) {
            return ERROR;
        }
        return new ColumnRow(column, row);
    }

    /**
     * Parses a cell name such as "A1", "ab12" or "$B$3" (letters in either case, the absolute
     * marks '$' are ignored, surrounding white space too). A null text or one that is not a cell
     * name gives {@link #ERROR}.
     */
    public static ColumnRow valueOf(String name) {
        if (name == null) {
            return ERROR;
        }
        String s = name.trim();
        int len = s.length();
        int i = 0;
        // Only one leading '$' before the letters and one '$' before the digits are skipped. A '$'
        // anywhere else makes the text fail to parse.
        if (i < len && s.charAt(i) == '$') {
            i++;
        }
        int column = 0;
        int letters = 0;
        for (; i < len; i++, letters++) {
            char c = Character.toUpperCase(s.charAt(i));
            if (c < 'A' || c > 'Z') {
                break;
            }
            // This stops the int from overflowing: past the bound, column * 26 + 26 would exceed
            // Integer.MAX_VALUE.
            if (column > (Integer.MAX_VALUE - 26) / 26) {
                return ERROR;
            }
            // Letters count from 1 ("A" is 1), as in bijective base 26. For example, "AA" is 1 *
            // 26 + 1 = 27, which becomes column 26 once 1 is taken off.
            column = column * 26 + (c - 'A' + 1);
        }
        if (letters == 0) {
            return ERROR;
        }
        if (i < len && s.charAt(i) == '$') {
            i++;
        }
        int row = 0;
        int digits = 0;
        for (; i < len; i++, digits++) {
            char c = s.charAt(i);
            // Anything after the digits, or between the letters and the digits, makes the text
            // fail to parse.
            if (c < '0' || c > '9') {
                return ERROR;
            }
            // This bound keeps row * 10 + 9 within Integer.MAX_VALUE.
            if (row > (Integer.MAX_VALUE - 9) / 10) {
                return ERROR;
            }
            row = row * 10 + (c - '0');
        }
        // Row numbers in names start at 1, so "A0" or "A" alone is not a cell.
        if (digits == 0 || row < 1) {
            return ERROR;
        }
        return new ColumnRow(column - 1, row - 1);
    }

    /**
     * Whether the position is that of a cell: not null and neither index negative.
     */
    public static boolean validate(ColumnRow columnRow) {
        return columnRow != null && columnRow.column >= 0 && columnRow.row >= 0;
    }

    public int getColumn() {
        return column;
    }

    public int getRow() {
        return row;
    }

    /**
     * The column letters of a column index from 0 (0 is "A", 25 "Z", 26 "AA").
     */
    public static String columnName(int column) {
        StringBuilder sb = new StringBuilder();
        // Each step uses bijective base 26. For example, column 27 gives n = 28, which yields 'B'
        // and then 'A', so the name is "AB". Any column below 0 gives an empty name.
        for (int n = column + 1; n > 0; n = (n - 1) / 26) {
            sb.append((char) ('A' + (n - 1) % 26));
        }
        return sb.reverse().toString();
    }

    /**
     * The name of the parameter that tells a submit the state of this cell's record (0 unchanged,
     * 1 inserted, 2 changed, 3 deleted): the cell name followed by "_state", as "B3_state". A
     * formula reads it as $B3_state, which is not taken for a cell reference.
     */
    public String stateDescription() {
        // For a position that is not a cell, this gives "#REF!_state".
        return toString() + "_state";
    }

    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof ColumnRow)) {
            return false;
        }
        ColumnRow other = (ColumnRow) o;
        return column == other.column && row == other.row;
    }

    public int hashCode() {
        // The hash is consistent with equals, which compares both fields.
        return column * 31 + row;
    }

    /**
     * The cell name ("A1"), or "#REF!" for a position that is not a cell.
     */
    public String toString() {
        if (!validate(this)) {
            return ERROR_TEXT;
        }
        return columnName(column) + (row + 1);
    }

    private Object readResolve() {
        // Deserialising ERROR gives back the shared constant, so a check against ERROR by identity
        // still holds afterwards.
        return column == -1 && row == -1 ? ERROR : this;
    }
}
