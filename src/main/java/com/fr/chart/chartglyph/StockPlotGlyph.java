/*
 * Lays out candlesticks for a category plot whose first four series hold the open, high, low and
 * close values. layoutDataSeriesGlyph walks the close series by category and maps each price onto
 * the value axis and the category's span onto the category axis. It stores a Candle as the close
 * point's draw implementation, and Candle.draw later paints that stored wick and box. Both axes
 * need bounds first, since layout returns early without them.
 */
package com.fr.chart.chartglyph;

import com.fr.base.chart.Glyph;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.Stroke;
import java.awt.geom.Line2D;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.io.Serializable;

/**
 * A stock (candlestick) chart. Its four series are the open, high, low and close prices; each
 * category (day) gets a line from the low to the high and a box from the open to the close,
 * half a category wide: hollow when the price rose, filled when it fell. The candle is the
 * close point's shape.
 */
public class StockPlotGlyph extends CategoryPlotGlyph {

    /**
     * Series indices: fewer than four series means nothing is laid out.
     */
    private static final int OPEN = 0;
    private static final int HIGH = 1;
    private static final int LOW = 2;
    private static final int CLOSE = 3;

    /** The colour of a candle whose price rose. */
    public static final Color RISE_COLOR = new Color(204, 0, 0);
    /** The colour of a candle whose price fell. */
    public static final Color FALL_COLOR = new Color(0, 153, 0);

    public StockPlotGlyph() {
    }

    public void layoutDataSeriesGlyph(int resolution) {
        AxisGlyph x = getxAxisGlyph();
        AxisGlyph y = getyAxisGlyph();
        if (getSeriesSize() <= CLOSE || x == null || y == null || x.getBounds() == null || y.getBounds() == null) {
            return;
        }
        boolean across = isCategoryHorizontal();
        DataSeries close = getSeries(CLOSE);
        for (int c = 0; c < close.getDataPointCount(); c++) {
            DataPoint open = point(OPEN, c);
            DataPoint high = point(HIGH, c);
            DataPoint low = point(LOW, c);
            DataPoint last = close.getDataPoint(c);
            // Cleared first, so a category skipped below keeps no candle from an earlier layout.
            last.setDrawImpl(null);
            // A category is skipped when any of its four prices is missing or null, or when it
            // lies outside the category axis range.
            if (open == null || high == null || low == null || open.isValueIsNull() || high.isValueIsNull()
                    || low.isValueIsNull() || last.isValueIsNull()
                    || c < x.getMinValue() || c >= x.getMaxValue()) {
                continue;
            }
            Point2D start = pointInPlot(x, c);
            Point2D end = pointInPlot(x, c + 1);
            // The candle sits mid-category. With the category running from 100 to 140 the centre
            // is 120, half is 10 and the box is 20 wide, half the category.
            double centre = across ? (start.getX() + end.getX()) / 2 : (start.getY() + end.getY()) / 2;
            double half = Math.abs(across ? end.getX() - start.getX() : end.getY() - start.getY()) / 4;
            double vHigh = valuePos(y, high.getValue(), across);
            double vLow = valuePos(y, low.getValue(), across);
            double vOpen = valuePos(y, open.getValue(), across);
            double vClose = valuePos(y, last.getValue(), across);
            // The wick runs along the value direction: vertical when categories go across,
            // horizontal otherwise.
            Line2D wick = across ? new Line2D.Double(centre, vHigh, centre, vLow) : new Line2D.Double(vLow, centre, vHigh, centre);
            // Min and abs let the box start at the lower of open and close on screen, whichever
            // price is bigger.
            Rectangle2D box = across
                    ? new Rectangle2D.Double(centre - half, Math.min(vOpen, vClose), 2 * half, Math.abs(vOpen - vClose))
                    : new Rectangle2D.Double(Math.min(vOpen, vClose), centre - half, Math.abs(vOpen - vClose), 2 * half);
            // A close equal to the open counts as a rise and is drawn hollow.
            last.setDrawImpl(new Candle(wick, box, last.getValue() >= open.getValue()));
        }
    }

    /**
     * Takes the screen coordinate across the category direction: y when categories run
     * horizontally, x otherwise.
     */
    private double valuePos(AxisGlyph axis, double value, boolean across) {
        Point2D p = pointInPlot(axis, value);
        return across ? p.getY() : p.getX();
    }

    /**
     * One day's candle.
     */
    static class Candle implements Glyph, Serializable {
        private final Line2D wick;
        private final Rectangle2D box;
        private final boolean rise;

        Candle(Line2D wick, Rectangle2D box, boolean rise) {
            this.wick = wick;
            this.box = box;
            this.rise = rise;
        }

        Rectangle2D getBox() {
            return box;
        }

        /**
         * Paint and stroke are saved and restored, so later glyphs are not drawn in candle
         * colours.
         */
        public void draw(Graphics g, int resolution) {
            Graphics2D g2d = (Graphics2D) g;
            Paint oldPaint = g2d.getPaint();
            Stroke oldStroke = g2d.getStroke();
            g2d.setStroke(new BasicStroke(1f));
            g2d.setPaint(rise ? RISE_COLOR : FALL_COLOR);
            g2d.draw(wick);
            // A rising box is filled white and then outlined in RISE_COLOR to look hollow. A
            // falling box is filled with FALL_COLOR, which is already set.
            if (rise) {
                g2d.setPaint(Color.white);
                g2d.fill(box);
                g2d.setPaint(RISE_COLOR);
                g2d.draw(box);
            } else {
                g2d.fill(box);
            }
            g2d.setStroke(oldStroke);
            g2d.setPaint(oldPaint);
        }
    }
}
