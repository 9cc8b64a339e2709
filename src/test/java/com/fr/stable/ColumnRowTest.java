/*
 * Checks that ColumnRow converts between zero-based column and row numbers and spreadsheet cell
 * names such as "AA10", in both directions. It also checks that every text that is no cell name
 * maps to the single shared ERROR value. Equal positions must compare and hash equal so they can
 * serve as map keys.
 */
package com.fr.stable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;

public class ColumnRowTest {

    @Test
    public void cellNamesParseAndFormatBothWays() {
        ColumnRow a1 = ColumnRow.valueOf("A1");
        assertEquals(0, a1.column);
        assertEquals(0, a1.row);
        assertEquals(ColumnRow.valueOf(25, 0), ColumnRow.valueOf("Z1"));
        assertEquals(ColumnRow.valueOf(26, 9), ColumnRow.valueOf("AA10"));
        // absolute marks, lower case and surrounding blanks are accepted
        assertEquals(ColumnRow.valueOf(1, 2), ColumnRow.valueOf(" $b$3 "));
        // Column letters have no zero digit: A to Z are 0 to 25 and AA to ZZ the next 676 (26 to
        // 701), so AAA is 702 and ZZZ is 26 + 676 + 17576 - 1 = 18277.
        int[] columns = {0, 25, 26, 51, 701, 702, 18277};
        String[] names = {"A", "Z", "AA", "AZ", "ZZ", "AAA", "ZZZ"};
        for (int i = 0; i < columns.length; i++) {
            // Row 11 is shown as 12 because names count rows from one.
            String name = names[i] + "12";
            assertEquals(name, ColumnRow.valueOf(columns[i], 11).toString());
            assertEquals(ColumnRow.valueOf(columns[i], 11), ColumnRow.valueOf(name));
        }
        Map<ColumnRow, String> map = new HashMap<ColumnRow, String>();
        map.put(ColumnRow.valueOf(3, 4), "x");
        // A position built from numbers finds an entry stored under the parsed name, so equals and
        // hashCode agree across both factory methods.
        assertEquals("x", map.get(ColumnRow.valueOf("D5")));
        assertEquals("D5_state", ColumnRow.valueOf("D5").stateDescription());
    }

    @Test
    public void textsThatAreNoCellNameGiveError() {
        // Covers a missing row, row zero, trailing letters, a lone absolute mark, a negative row
        // and a row too large to hold.
        String[] bad = {null, "", "1A", "A", "A0", "A1B", "$", "A$", "#REF!", "A-1", "A99999999999"};
        for (String s : bad) {
            // The input is the assertion message, so a failure names it; assertSame demands the
            // one ERROR instance, not an equal copy.
            assertSame(s, ColumnRow.ERROR, ColumnRow.valueOf(s));
        }
        assertSame(ColumnRow.ERROR, ColumnRow.valueOf(-1, -1));
        assertFalse(ColumnRow.validate(ColumnRow.ERROR));
        assertFalse(ColumnRow.validate(null));
        assertFalse(ColumnRow.validate(ColumnRow.valueOf(2, -1)));
        assertTrue(ColumnRow.validate(ColumnRow.valueOf(0, 0)));
        assertEquals("#REF!", ColumnRow.ERROR.toString());
        // ERROR's own text parses back to ERROR, so writing and reading an error position keeps it
        // an error.
        assertSame(ColumnRow.ERROR, ColumnRow.valueOf(ColumnRow.ERROR.toString()));
    }
}
