/*
 * Lays out and paints one meter for each data point of the first series, side by side in equal
 * cells across the plot. layoutDataSeriesGlyph gives each point a square dial box and a Dial glyph
 * as its draw implementation. Drawing then reads the shared meterStyle for the value range, sweep,
 * intervals, ticks and text attributes. angleOf maps each value onto the dial and onCircle turns
 * an angle and radius into a point, so the rim, bands, ticks and needle all follow the same
 * mapping.
 */
package com.fr.chart.chartglyph;

import com.fr.base.chart.Glyph;
import com.fr.chart.base.ChartBaseUtils;
import com.fr.chart.base.GlyphUtils;
import com.fr.chart.base.TextAttr;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.Stroke;
import java.awt.geom.Arc2D;
import java.awt.geom.Line2D;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;

/**
 * Meters (gauges), one per point side by side: a dial over the meter angle of the style (a half
 * circle by default, turned so its middle is at the top), its intervals as coloured bands along
 * the rim, ticks every tick size from the start value to the end value with their numbers, a
 * needle at the point's value, and the value with its unit and the point's category as title.
 */
public class MeterPlotGlyph extends PlotGlyph {

    /**
     * Thickness of the rim band as a share of the dial's radius; the ticks, tick labels and needle
     * length are measured inward in multiples of it.
     */
    private static final double BAND = 0.15;

    private MeterStyle meterStyle = new MeterStyle();

    public MeterStyle getMeterStyle() {
        return meterStyle;
    }

    public void setMeterStyle(MeterStyle meterStyle) {
        // A null style is replaced by a default one, so the drawing code can read the style
        // without a null check.
        this.meterStyle = meterStyle == null ? new MeterStyle() : meterStyle;
    }

    public boolean isSupportLegend() {
        return false;
    }

    public void layoutDataSeriesGlyph(int resolution) {
        Rectangle2D b = getBounds();
        // Without bounds or series, no point gets a draw implementation.
        if (b == null || getSeriesSize() == 0) {
            return;
        }
        DataSeries series = getSeries(0);
        // At least one cell, so the width is never divided by zero; with no points the loop below
        // does nothing anyway.
        int count = Math.max(series.getDataPointCount(), 1);
        double cell = b.getWidth() / count;
        for (int i = 0; i < series.getDataPointCount(); i++) {
            DataPoint dp = series.getDataPoint(i);
            // The dial is a square, 80% of the smaller of cell width and plot height, centred in
            // its cell in coordinates relative to the plot's corner. Example: width 300, height
            // 120 and three points give cells of 100 and dials of 80, the second at x 110, y 20.
            double size = Math.min(cell, b.getHeight()) * 0.8;
            Rectangle2D dial = new Rectangle2D.Double(i * cell + (cell - size) / 2, (b.getHeight() - size) / 2, size, size);
            dp.setDrawImpl(new Dial(dp, dial));
        }
    }

    /**
     * The angle (degrees, counterclockwise from three o'clock) of a value on the dial.
     */
    double angleOf(double value) {
        double start = meterStyle.getStartValueResult();
        double end = meterStyle.getEndValueFormula();
        double sweep = meterStyle.getMeterAngle();
        // The value's share of the range is clamped to 0..1, so values outside the range pin the
        // needle at an end, and an empty range puts every value at the start. With a sweep of 180
        // the start maps to 180 degrees (nine o'clock), the middle to 90 (top) and the end to 0.
        double share = end == start ? 0 : Math.max(0, Math.min(1, (value - start) / (end - start)));
        return 90 + sweep / 2 - sweep * share;
    }

    /**
     * One meter.
     */
    private class Dial implements Glyph {
        private final DataPoint dp;
        private final Rectangle2D dial;

        Dial(DataPoint dp, Rectangle2D dial) {
            this.dp = dp;
            this.dial = dial;
        }

        public void draw(Graphics g, int resolution) {
            Graphics2D g2d = (Graphics2D) g;
            Paint oldPaint = g2d.getPaint();
            Stroke oldStroke = g2d.getStroke();
            double r = dial.getWidth() / 2;
            float band = (float) (r * BAND);
            // The stroke is centred on the arc, so the arc's box is inset by half the band to keep
            // the whole band inside the dial.
            Rectangle2D rim = new Rectangle2D.Double(dial.getX() + band / 2, dial.getY() + band / 2,
                    dial.getWidth() - band, dial.getHeight() - band);
            g2d.setStroke(new BasicStroke(band, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER));
            g2d.setPaint(Color.lightGray);
            // The grey track runs clockwise (negative extent) over the whole sweep; the intervals
            // are painted over it, each from its begin angle to its end angle.
            g2d.draw(new Arc2D.Double(rim, angleOf(meterStyle.getStartValueResult()), -meterStyle.getMeterAngle(), Arc2D.OPEN));
            for (int i = 0; i < meterStyle.getIntervalCount(); i++) {
                MeterInterval interval = meterStyle.getInterval(i);
                double a1 = angleOf(interval.getStartValueResult());
                double a2 = angleOf(interval.getEndValueResult());
                g2d.setPaint(interval.getBackgroundColor() == null ? Color.gray : interval.getBackgroundColor());
                g2d.draw(new Arc2D.Double(rim, a1, a2 - a1, Arc2D.OPEN));
            }
            Point2D c = new Point2D.Double(dial.getCenterX(), dial.getCenterY());
            g2d.setStroke(new BasicStroke(1f));
            g2d.setPaint(Color.darkGray);
            double start = meterStyle.getStartValueResult();
            double end = meterStyle.getEndValueFormula();
            double tick = meterStyle.getTickSizeFormula();
            TextAttr tickAttr = new TextAttr();
            // A positive tick size is needed or the loop would not advance. The small tolerance
            // keeps the end tick despite rounding in the repeated additions, and at most 200 ticks
            // are drawn. Example: start 0, end 100 and tick 20 draw six ticks.
            for (double v = start; tick > 0 && v <= end + 1e-9 && (v - start) / tick < 200; v += tick) {
                double a = Math.toRadians(angleOf(v));
                Point2D outer = onCircle(c, r - band, a);
                // Each tick runs from the inner edge of the band 0.6 band widths inward; its
                // number sits a further band inward, centred in a 40 by 16 box.
                g2d.draw(new Line2D.Double(outer, onCircle(c, r - band * 1.6, a)));
                if (meterStyle.isTickLabelsVisible()) {
                    Point2D at = onCircle(c, r - band * 2.6, a);
                    String text = ChartBaseUtils.generalFormat(v);
                    GlyphUtils.drawStrings(g2d, text, tickAttr, new Rectangle2D.Double(at.getX() - 20, at.getY() - 8, 40, 16), resolution);
                }
            }
            // A point without a value gets no needle and no value text.
            if (!dp.isValueIsNull()) {
                double a = Math.toRadians(angleOf(dp.getValue()));
                g2d.setStroke(new BasicStroke(Math.max(2f, band / 4), BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND));
                g2d.setPaint(Color.black);
                g2d.draw(new Line2D.Double(c, onCircle(c, r - band * 1.2, a)));
                // The value text goes just below the centre and the category name below it, each
                // in a strip 0.3 of the radius high.
                String value = ChartBaseUtils.generalFormat(dp.getValue())
                        + (meterStyle.getUnits() == null ? "" : meterStyle.getUnits());
                GlyphUtils.drawStrings(g2d, value, meterStyle.getValueTextAttr(),
                        new Rectangle2D.Double(dial.getX(), c.getY() + r * 0.2, dial.getWidth(), r * 0.3), resolution);
            }
            if (meterStyle.isShowCateName() && dp.getCategoryName() != null) {
                GlyphUtils.drawStrings(g2d, dp.getCategoryName(), meterStyle.getTitleTextAttr(),
                        new Rectangle2D.Double(dial.getX(), c.getY() + r * 0.5, dial.getWidth(), r * 0.3), resolution);
            }
            // The caller's stroke and paint are put back so later glyphs are not drawn with the
            // dial's.
            g2d.setStroke(oldStroke);
            g2d.setPaint(oldPaint);
        }
    }

    private static Point2D onCircle(Point2D c, double r, double radians) {
        // Screen y grows downward, so the sine is subtracted to make angles run counterclockwise,
        // as angleOf expects.
        return new Point2D.Double(c.getX() + r * Math.cos(radians), c.getY() - r * Math.sin(radians));
    }

    public Object clone() throws CloneNotSupportedException {
        // The copy gets its own clone of the style rather than sharing this one.
        MeterPlotGlyph cloned = (MeterPlotGlyph) super.clone();
        if (meterStyle != null) {
            cloned.meterStyle = (MeterStyle) meterStyle.clone();
        }
        return cloned;
    }
}
