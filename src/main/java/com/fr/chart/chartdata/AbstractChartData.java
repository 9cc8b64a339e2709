/*
 * Null-safe helpers that the chart data classes use to read the arrays their initsData methods
 * fill. A null array becomes empty, and an index outside an array, or into a missing row, reads as
 * null instead of throwing.
 */
package com.fr.chart.chartdata;

import com.fr.base.Utils;
import com.fr.base.chart.chartdata.ChartData;

import java.io.Serializable;

/**
 * Shared helpers of the chart data kinds: safe reads from the arrays a definition filled.
 */
abstract class AbstractChartData implements ChartData, Serializable {

    static Object[] orEmpty(Object[] a) {
        return a == null ? new Object[0] : a;
    }

    static Object[][] orEmpty(Object[][] a) {
        return a == null ? new Object[0][] : a;
    }

    static Object at(Object[] a, int i) {
        return a != null && i >= 0 && i < a.length ? a[i] : null;
    }

    /**
     * A null or short row falls through to the one-index version; for example, a row of length 2
     * read at j = 5 gives null.
     */
    static Object at(Object[][] a, int i, int j) {
        return a != null && i >= 0 && i < a.length ? at(a[i], j) : null;
    }

    static Number number(Object o) {
        return Utils.objectToNumber(o, true);
    }

    static String text(Object o) {
        return o == null ? null : Utils.objectToString(o);
    }
}
