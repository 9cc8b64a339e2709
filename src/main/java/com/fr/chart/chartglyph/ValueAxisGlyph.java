package com.fr.chart.chartglyph;


import java.awt.BasicStroke;
import java.awt.Graphics;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.List;

/**
 * An axis of numbers. Its range comes from the data (or from the user), widened to whole main
 * units, and its main unit is a "nice" step (1, 2 or 5 times a power of ten) that cuts the range
 * into about five parts. Labels, main ticks and grid lines sit on the main units; secondary ticks
 * on the secondary unit. Alert lines come from NumberAxisGlyph.
 */
public class ValueAxisGlyph extends NumberAxisGlyph {

    /** The number of parts a range is cut into when the main unit is chosen. */
    private static final int TARGET_PARTS = 5;

    /** At most this many ticks are drawn, whatever the units say. */
    private static final int MAX_TICKS = 1000;

    /** Whether this axis' zero lines up with the zero of the plot's other value axis. */
    private boolean alignZeroValue = false;

    /** Whether this axis shows each value as its share of its category, from 0 to 1. */
    private boolean percentage = false;

    public ValueAxisGlyph() {
    }

    public boolean isPercentage() {
        return percentage;
    }

    public void setPercentage(boolean percentage) {
        this.percentage = percentage;
    }

    public boolean isAlignZeroValue() {
        return alignZeroValue;
    }

    /**
     * @param alignZeroValue whether the plot lines this axis' zero up with its other value axis
     */
    public void setAlignZeroValue(boolean alignZeroValue) {
        this.alignZeroValue = alignZeroValue;
    }

    /**
     * Sets the range from the data: a value axis starts at 0 unless the data go below it (and
     * ends at 0 when all data are below it); custom bounds stay. The main unit is chosen unless
     * it is custom, and the free ends are widened to whole main units.
     *
     * @param dataMin the smallest value of the data
     * @param dataMax the largest value of the data
     */
    public void initMinMaxValue(double dataMin, double dataMax) {
        // Custom bounds stay as set; the data move only the free ends. When the range starts from
        // zero, data from 20 to 80 give a min of 0.
        double min = isCustomMinValue() ? minValue : (isRangeFromZero() ? Math.min(0, dataMin) : dataMin);
        double max = isCustomMaxValue() ? maxValue : (isRangeFromZero() ? Math.max(0, dataMax) : dataMax);
        // An empty or flat span is widened. Data all 0 give 0..100; data all 50 with the range not
        // from zero give 50..100. When max is custom, min is lowered instead.
        if (!isCustomMaxValue() && max <= min) {
            max = min + (min == 0 ? 100 : Math.abs(min));
        } else if (!isCustomMinValue() && max <= min) {
            min = max - (max == 0 ? 100 : Math.abs(max));
        }
        // A custom unit that is missing or not positive is replaced, since the steps below divide
        // by it.
        if (!isCustomMainUnit() || mainUnit == null || mainUnit.signum() <= 0) {
            mainUnit = niceUnit(max - min);
        }
        double unit = mainUnit.doubleValue();
        // whole units are counted in decimal, so 0.2 * 3 is 0.6 and not 0.6000000000000001
        if (!isCustomMinValue()) {
            // With unit 20 and data 0..87, max = ceil(4.35) * 20 = 100 and min stays 0.
            min = BigDecimal.valueOf(Math.floor(min / unit)).multiply(mainUnit).doubleValue();
        }
        if (!isCustomMaxValue()) {
            max = BigDecimal.valueOf(Math.ceil(max / unit)).multiply(mainUnit).doubleValue();
        }
        if (!isCustomSecUnit()) {
            // The secondary unit is a fifth of the main unit: a main unit of 20 gives 4.
            setSecUnit(unit / TARGET_PARTS);
        }
        minValue = min;
        maxValue = max;
    }

    /**
     * @return whether the range computed from the data always takes in 0
     */
    protected boolean isRangeFromZero() {
        return true;
    }

    /**
     * The step of 1, 2 or 5 times a power of ten that is nearest above a fifth of the span.
     * A span of 100 gives 20, 87 gives 20, 0.3 gives 0.1.
     *
     * @param span the range to cut
     * @return the step
     */
    static BigDecimal niceUnit(double span) {
        // Zero, negative, NaN and infinite spans fall back to a unit of 1.
        if (!(span > 0) || Double.isInfinite(span)) {
            return BigDecimal.ONE;
        }
        double raw = span / TARGET_PARTS;
        BigDecimal power = BigDecimal.ONE.scaleByPowerOfTen(AxisHelper.getMoveInt(new BigDecimal(Double.toString(raw))));
        double fraction = raw / power.doubleValue();
        int step;
        // Each bound is inclusive, so a fraction that equals a step keeps that step: a span of 100
        // gives a fraction of 2 and a unit of 20.
        if (fraction <= 1) {
            step = 1;
        } else if (fraction <= 2) {
            step = 2;
        } else if (fraction <= 5) {
            step = 5;
        } else {
            step = 10;
        }
        // Normalised so that equal units compare and print alike: a step of 10 becomes 1E+2.
        return power.multiply(BigDecimal.valueOf(step)).stripTrailingZeros();
    }

    /**
     * @return the value at the axis' start, its minimum
     */
    public double getCrossValue() {
        return getMinValue();
    }

    /**
     * @return the value at the axis' end, its maximum
     */
    public double getArrowValue() {
        return getMaxValue();
    }

    public String getJSAxisType() {
        return "ValueAxisGlyph";
    }

    public String getAxisName() {
        return "ValueAxis";
    }

    /**
     * @return whether long labels (and the alert labels of this axis) wrap
     */
    public boolean isNeedAutoWrap() {
        return isLabelWrap;
    }

    /**
     * The values of the main ticks, from the minimum by the main unit up to the maximum.
     *
     * @return the values
     */
    protected List<Double> getMainTickValues() {
        return stepValues(mainUnit);
    }

    private List<Double> stepValues(BigDecimal unit) {
        List<Double> values = new ArrayList<Double>();
        double min = getMinValue();
        double max = getMaxValue();
        // No unit, a unit that is not positive, or a reversed or NaN range gives no ticks. This
        // also keeps the loop below finite.
        if (unit == null || unit.signum() <= 0 || !(max >= min)) {
            return values;
        }
        // Stepped in decimal from the doubles' string forms, so that steps like 0.1 add up without
        // binary drift.
        BigDecimal start = new BigDecimal(Double.toString(min));
        BigDecimal end = new BigDecimal(Double.toString(max));
        // a tiny tolerance keeps the last tick when the range is not a whole number of units
        BigDecimal limit = end.add(unit.divide(BigDecimal.valueOf(1000000), 12, RoundingMode.HALF_UP));
        // MAX_TICKS caps the count when the unit is tiny against the range.
        for (BigDecimal v = start; v.compareTo(limit) <= 0 && values.size() < MAX_TICKS; v = v.add(unit)) {
            values.add(Double.valueOf(v.doubleValue()));
        }
        return values;
    }

    protected void calculateAxisLengthUnit() {
        double span = getMaxValue() - getMinValue();
        // A zero-width range gives a unit length of 0 instead of a division by zero.
        setUnitLen(span > 0 ? getAxisLength() / span : 0);
    }

    /**
     * Draws the main grid lines across the plot, in the grid style and colour; style 0 or no
     * colour draws none.
     */
    public void drawAxisGrid(Graphics g) {
        AxisGlyphPainter.drawGrid(this, g, getMainTickValues());
    }

    /**
     * Draws the axis line in its style and colour, the arrow, and the ticks with their labels.
     */
    protected void drawAxisLine(Graphics g, int index) {
        AxisGlyphPainter.drawAxisLine(this, g, index);
    }

    /**
     * Draws the main ticks and their labels (every n-th when they would crowd), and the secondary
     * ticks between them.
     */
    protected void drawTicks(Graphics g, int index) {
        BasicStroke stroke = new BasicStroke(TICK_WIDTH);
        // Secondary ticks are drawn first, so the main ticks at the same values are drawn over
        // them.
        if (secTickMarkType != 0 && getSecUnit() > 0) {
            List<Double> secValues = stepValues(new BigDecimal(Double.toString(getSecUnit())));
            for (int i = 0; i < secValues.size(); i++) {
                drawTickLine(g, getTickLine(secValues.get(i).doubleValue(), SEC_TICK_LENGTH, secTickMarkType), stroke);
            }
        }
        List<Double> values = getMainTickValues();
        // A sampling below 1 is treated as 1, which keeps the loop advancing. With 3, the ticks at
        // indices 0, 3, 6 and so on get drawn.
        int sampling = Math.max(1, getTickSamplingTime());
        for (int i = 0; i < values.size(); i += sampling) {
            double v = values.get(i).doubleValue();
            drawTickLine(g, getTickLine(v, MAIN_TICK_LENGTH, tickMarkType), stroke);
            if (isLabelWrap) {
                drawLabelWrapWhenNeed(g, v, 0, value2String(v), index);
            } else {
                drawLabel(g, v, 0, value2String(v), index);
            }
        }
    }

    /**
     * The widest (left and right axes) or highest (top and bottom) label; also keeps the sizes
     * of the labels at both ends, which the plot uses to leave them room.
     */
    protected double getMaxLabelWidthAndInitStartEndLabelDim(int index) {
        return AxisGlyphPainter.maxLabelWidthAndInitStartEndLabelDim(this, getMainTickValues(), index);
    }

    /**
     * The room a data sheet under the plot leaves at its left for this axis: the label strip and
     * the title when the axis is on the left, none otherwise.
     */
    public double getPreLeftWidth4DataSheet(int index) {
        return AxisGlyphPainter.preLeftWidth4DataSheet(this, index);
    }
}
