package com.fr.chart.chartglyph;

import com.fr.base.Utils;

import java.math.BigDecimal;

/**
 * Number helpers for axes and value bands: the order of magnitude of a span, and the divisor of
 * a display unit.
 */
public class AxisHelper {

    /**
     * Rows are tried in order and the first match wins. The second column is parsed as a double.
     */
    private static final String[][] UNITS = {
            {"\u767e", "100"},                 // hundred
            {"\u5343", "1000"},                // thousand
            {"\u4e07", "10000"},               // ten thousand
            {"\u5341\u4e07", "100000"},        // hundred thousand
            {"\u767e\u4e07", "1000000"},       // million
            {"\u5343\u4e07", "10000000"},      // ten million
            {"\u4ebf", "100000000"},           // hundred million
            {"\u5341\u4ebf", "1000000000"},    // billion
            {"Hundred", "100"},
            {"Thousand", "1000"},
            {"Million", "1000000"},
            {"Billion", "1000000000"},
    };

    private AxisHelper() {
    }

    /**
     * The power of ten of a number's leading digit: floor(log10(|value|)). 100 gives 2, 87 gives
     * 1, 0.05 gives -2; 0 gives 0.
     *
     * @param value the number
     * @return the exponent
     */
    public static int getMoveInt(BigDecimal value) {
        if (value == null || value.signum() == 0) {
            return 0;
        }
        // 100 strips to 1E+2 (precision 1, scale -2), so 1 + 2 - 1 = 2. 0.05 has precision 1 and
        // scale 2, so 1 - 2 - 1 = -2.
        BigDecimal abs = value.abs().stripTrailingZeros();
        return abs.precision() - abs.scale() - 1;
    }

    /**
     * The divisor of a display unit: a number ("1000"), or a unit word, with or without a
     * trailing "s" (Thousand, Million, Billion, Hundred, and the Chinese units from hundred to
     * billion). An unknown unit divides by 1.
     *
     * @param unit the unit
     * @return the divisor
     */
    public static double getDivideUnit(String unit) {
        if (unit == null) {
            return 1;
        }
        String u = unit.trim();
        Number n = Utils.string2Number(u);
        // A zero or text that is not a number falls through to the unit words, so 0 is never
        // returned as a divisor.
        if (n != null && n.doubleValue() != 0) {
            return n.doubleValue();
        }
        for (int i = 0; i < UNITS.length; i++) {
            // Case is ignored, and a trailing "s" is allowed, so "thousands" also gives 1000.
            if (UNITS[i][0].equalsIgnoreCase(u) || (UNITS[i][0] + "s").equalsIgnoreCase(u)) {
                return Double.parseDouble(UNITS[i][1]);
            }
        }
        return 1;
    }
}
