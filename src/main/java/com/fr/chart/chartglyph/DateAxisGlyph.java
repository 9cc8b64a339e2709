package com.fr.chart.chartglyph;

import com.fr.chart.base.ChartBaseUtils;
import com.fr.chart.base.TimeSwitchAttr;

import java.awt.BasicStroke;
import java.awt.Graphics;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * A time axis: its values are seconds since 1970-01-01 (as the model converts the category
 * dates). Its ticks step by the main unit (1 year, 2 month, 3 day, 4 hour, 5 minute, 6 second)
 * or, when those would crowd, by the first step of the time switch list that leaves room; its
 * labels show the date to the precision of the step.
 */
public class DateAxisGlyph extends CategoryAxisGlyph {

    public static final int YEAR = 1;
    public static final int MONTH = 2;
    public static final int DAY = 3;
    public static final int HOUR = 4;
    public static final int MINUTE = 5;
    public static final int SECOND = 6;

    private static final int MAX_TICKS = 500;

    public DateAxisGlyph() {
    }

    /**
     * Sets the range to the dates, unless the user set it.
     *
     * @param min the earliest date, in seconds
     * @param max the latest date, in seconds
     */
    public void initMinMaxValue(double min, double max) {
        if (!isCustomMinValue()) {
            minValue = min;
        }
        if (!isCustomMaxValue()) {
            // Keeps the range at least one second wide when max is not above min.
            maxValue = max > min ? max : min + 1;
        }
    }

    public String getJSAxisType() {
        return "DateAxisGlyph";
    }

    public String getAxisName() {
        return "DateAxis";
    }

    private static int calendarField(int unit) {
        switch (unit) {
            case YEAR:
                return Calendar.YEAR;
            case MONTH:
                return Calendar.MONTH;
            case HOUR:
                return Calendar.HOUR_OF_DAY;
            case MINUTE:
                return Calendar.MINUTE;
            case SECOND:
                return Calendar.SECOND;
            default:
                return Calendar.DAY_OF_MONTH;
        }
    }

    private static String pattern(int unit) {
        switch (unit) {
            case YEAR:
                return "yyyy";
            case MONTH:
                return "yyyy-MM";
            case HOUR:
                return "MM-dd HH:00";
            case MINUTE:
                return "HH:mm";
            case SECOND:
                return "HH:mm:ss";
            default:
                return "yyyy-MM-dd";
        }
    }

    /**
     * The date of a value, written to the precision of the main unit.
     */
    protected String value2String(double d) {
        if (getFormat() != null) {
            return getFormat().format(ChartBaseUtils.long2Date((long) d, SECOND));
        }
        return new SimpleDateFormat(pattern(getMainType())).format(ChartBaseUtils.long2Date((long) d, SECOND));
    }

    /**
     * The tick values from the start of the unit that holds the minimum up to the maximum.
     */
    List<Double> tickValues(int unit, int amount) {
        List<Double> values = new ArrayList<Double>();
        Calendar c = Calendar.getInstance();
        c.setTime(ChartBaseUtils.long2Date((long) Math.floor(getMinValue()), SECOND));
        int field = calendarField(unit);
        // Clears every field finer than the step's unit. The day of the month starts at 1, the
        // other fields at 0. A minimum part-way through a month thus starts at the first of that
        // month, at midnight.
        int[] finer = {Calendar.MONTH, Calendar.DAY_OF_MONTH, Calendar.HOUR_OF_DAY, Calendar.MINUTE, Calendar.SECOND,
                Calendar.MILLISECOND};
        int[] coarse = {Calendar.YEAR, Calendar.MONTH, Calendar.DAY_OF_MONTH, Calendar.HOUR_OF_DAY, Calendar.MINUTE, Calendar.SECOND};
        for (int i = 0; i < coarse.length; i++) {
            if (coarse[i] == field) {
                for (int k = i; k < finer.length; k++) {
                    c.set(finer[k], finer[k] == Calendar.DAY_OF_MONTH ? 1 : 0);
                }
                break;
            }
        }
        // Ticks are measured from the date that value 0 stands for, so a tick's value is in the
        // same seconds as min and max.
        Date epoch = ChartBaseUtils.long2Date(0, SECOND);
        // MAX_TICKS caps the loop when the range is long and the step is small.
        while (values.size() < MAX_TICKS) {
            double v = (c.getTimeInMillis() - epoch.getTime()) / 1000d;
            // The 1e-9 tolerance keeps ticks that sit exactly on min or max despite rounding.
            if (v > getMaxValue() + 1e-9) {
                break;
            }
            // The first, rounded-down tick can fall before min and is then skipped.
            if (v >= getMinValue() - 1e-9) {
                values.add(Double.valueOf(v));
            }
            // A step of at least 1, so the loop always moves forward.
            c.add(field, Math.max(amount, 1));
        }
        return values;
    }

    /**
     * The step the ticks use: the main unit, or the first time switch step whose ticks are far
     * enough apart.
     */
    private List<Double> chosenTicks() {
        List<Double> ticks = tickValues(getMainType(), 1);
        // Fewer than 2 ticks, or enough axis length per tick, keeps the main unit.
        if (ticks.size() < 2 || getAxisLength() / ticks.size() >= MIN_TICK_LENGTH) {
            return ticks;
        }
        List list = getTimeSwitchMap();
        for (int i = 0; i < list.size(); i++) {
            // Entries that are not TimeSwitchAttr are ignored. The list is tried in order, and the
            // first step that fits wins.
            if (list.get(i) instanceof TimeSwitchAttr) {
                TimeSwitchAttr step = (TimeSwitchAttr) list.get(i);
                List<Double> candidate = tickValues(step.getUnit(), (int) Math.max(1, step.getTime()));
                if (candidate.size() < 2 || getAxisLength() / candidate.size() >= MIN_TICK_LENGTH) {
                    return candidate;
                }
            }
        }
        // Falls back to the main unit when no step leaves room.
        return ticks;
    }

    protected void drawTicks(Graphics g, int index) {
        BasicStroke stroke = new BasicStroke(TICK_WIDTH);
        List<Double> ticks = chosenTicks();
        for (int i = 0; i < ticks.size(); i++) {
            double v = ticks.get(i).doubleValue();
            drawTickLine(g, getTickLine(v, MAIN_TICK_LENGTH, tickMarkType), stroke);
            drawLabel(g, v, 0, value2String(v), index);
        }
    }

    protected double getMaxLabelWidthAndInitStartEndLabelDim(int index) {
        // Label widths are measured on the main-unit ticks, not on the chosen step.
        return AxisGlyphPainter.maxLabelWidthAndInitStartEndLabelDim(this, tickValues(getMainType(), 1), index);
    }
}
