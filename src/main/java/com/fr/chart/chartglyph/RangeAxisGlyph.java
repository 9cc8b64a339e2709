package com.fr.chart.chartglyph;

/**
 * The value axis of a range chart, whose bars span from one value to another: its range is the
 * data's own span (it is not stretched to take in 0), widened to whole main units.
 */
public class RangeAxisGlyph extends ValueAxisGlyph {

    public RangeAxisGlyph() {
    }

    /**
     * False keeps 0 out of the range, so bars spanning 50 to 80 do not stretch the axis down to 0.
     */
    protected boolean isRangeFromZero() {
        return false;
    }

    public String getJSAxisType() {
        return "RangeAxisGlyph";
    }

    public String getAxisName() {
        return "RangeAxis";
    }
}
