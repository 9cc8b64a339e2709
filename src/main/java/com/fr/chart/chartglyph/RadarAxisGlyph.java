package com.fr.chart.chartglyph;

/**
 * The value axis of a radar chart, along the spoke from the centre up; the other spokes share
 * its scale. With "all max min" the scale runs exactly from the data's minimum to its maximum
 * (not widened to whole units), so the largest value reaches the rim.
 */
public class RadarAxisGlyph extends ValueAxisGlyph {

    private boolean allMaxMin = false;

    public RadarAxisGlyph() {
        setPosition(2);
    }

    public boolean isAllMaxMin() {
        return allMaxMin;
    }

    public void setAllMaxMin(boolean allMaxMin) {
        this.allMaxMin = allMaxMin;
    }

    public void initMinMaxValue(double dataMin, double dataMax) {
        super.initMinMaxValue(dataMin, dataMax);
        // This only applies when the data spans a real range. With equal ends, the scale the
        // superclass widened stays, so the axis never has zero length.
        if (allMaxMin && dataMax > dataMin) {
            // An end the user set wins over the data's end, on each side separately.
            if (!isCustomMinValue()) {
                setMinValue(dataMin);
            }
            if (!isCustomMaxValue()) {
                setMaxValue(dataMax);
            }
        }
    }

    public String getJSAxisType() {
        return "RadarAxisGlyph";
    }

    public String getAxisName() {
        return "RadarAxis";
    }
}
