package com.fr.general;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.math.BigDecimal;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.junit.Test;

public class ComparatorUtilsTest {

    @Test
    public void equalsAcrossNumberTypesNullsAndArrays() {
        assertTrue(ComparatorUtils.equals(1, 1.0d));
        // Numbers compare by value regardless of scale or type. 2.50 and 2.5f are equal, since 2.5
        // is exact in float.
        assertTrue(ComparatorUtils.equals(new BigDecimal("2.50"), 2.5f));
        assertTrue(ComparatorUtils.equals(3L, new BigDecimal("3")));
        assertFalse(ComparatorUtils.equals(1, 1.5d));
        assertTrue(ComparatorUtils.equals(null, null));
        assertFalse(ComparatorUtils.equals(null, 0));
        assertFalse(ComparatorUtils.equals("1", 1));
        assertTrue(ComparatorUtils.equals(new Object[]{1, "a"}, new Object[]{1.0, "a"}));
        // Empty arrays are equal even when their component types differ.
        assertTrue(ComparatorUtils.equals(new String[0], new Object[0]));
        assertTrue(ComparatorUtils.equals(Arrays.asList(2, null), Arrays.asList(2.0, null)));

        // exact equality makes no numeric conversion
        assertFalse(ComparatorUtils.equals_exactly(1, 1.0d));
        assertTrue(ComparatorUtils.equals_exactly("x", "x"));
        // Column names compare without regard to case.
        assertTrue(ComparatorUtils.tableDataColumnNameEquals("Name", "NAME"));
    }

    @Test
    public void compareOrdersNullsNumbersTextAndDates() {
        assertTrue(ComparatorUtils.compare(null, 0) < 0);
        assertTrue(ComparatorUtils.compare(5, null) > 0);
        assertEquals(0, ComparatorUtils.compare(2, new BigDecimal("2.0")));
        assertTrue(ComparatorUtils.compare(10, 9.5d) > 0);
        // NaN orders after every other number.
        assertTrue(ComparatorUtils.compare(Double.NaN, 1) > 0);
        // a text that reads as a number compares by value, other text after numbers
        assertTrue(ComparatorUtils.compare("10", 9) > 0);
        assertTrue(ComparatorUtils.compare(100, "abc") < 0);
        assertTrue(ComparatorUtils.compare(new Date(1000), new Timestamp(2000)) < 0);

        List<Object> values = new ArrayList<Object>(Arrays.<Object>asList("b", 3, null, 1.5d, "a", 2L));
        // The sort order is null first, then numbers by value across types, then text: null, 1.5,
        // 2, 3, "a", "b".
        Collections.sort(values, ComparatorUtils::compare);
        assertEquals(Arrays.<Object>asList(null, 1.5d, 2L, 3, "a", "b"), values);
    }
}
