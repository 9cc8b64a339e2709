package com.fr.chart.chartglyph;

import java.awt.Color;
import java.awt.geom.Dimension2D;
import java.awt.geom.Ellipse2D;
import java.awt.geom.Rectangle2D;

/**
 * A bubble chart: each bubble sits at its x on the x axis and its value on the y axis, and is
 * as large as its size value allows: the largest size (or the customised maximum) gets the
 * maximum diameter in pixels, and the others get a diameter in proportion (to the size when
 * sizes are widths, to its square root when sizes are areas). Bubbles of negative size are
 * drawn only when asked for.
 */
public class BubblePlotGlyph extends RectanglePlotGlyph {

    private int maxBubblePixel = 60;
    private boolean showNegativeBubble = false;
    private boolean seriesEqualsBubbleInWidth = false;
    private double customizedMaxValue = 0;

    public BubblePlotGlyph() {
    }

    public int getMaxBubblePixel() {
        return maxBubblePixel;
    }

    public void setMaxBubblePixel(int maxBubblePixel) {
        this.maxBubblePixel = maxBubblePixel;
    }

    public boolean isShowNegativeBubble() {
        return showNegativeBubble;
    }

    public void setShowNegativeBubble(boolean showNegativeBubble) {
        this.showNegativeBubble = showNegativeBubble;
    }

    /**
     * @return true when a size value is the bubble's width, false when it is its area
     */
    public boolean getSeriesEqualsBubbleInWidthOrArea() {
        return seriesEqualsBubbleInWidth;
    }

    public void setSeriesEqualsBubbleType(boolean inWidth) {
        this.seriesEqualsBubbleInWidth = inWidth;
    }

    /**
     * @param customizedMaxValue the size value that gets the largest bubble (0 or less for the
     *                           largest size in the data)
     */
    public void setCustomizedMaxValue(double customizedMaxValue) {
        this.customizedMaxValue = customizedMaxValue;
    }

    private double maxSize() {
        // A customised maximum is used as given. Larger sizes are capped at the full diameter in
        // diameter().
        if (customizedMaxValue > 0) {
            return customizedMaxValue;
        }
        double max = 0;
        for (int s = 0; s < getSeriesSize(); s++) {
            DataSeries ds = getSeries(s);
            for (int i = 0; i < ds.getDataPointCount(); i++) {
                DataPoint dp = ds.getDataPoint(i);
                if (dp instanceof DataPoint4Bubble && !dp.isValueIsNull()) {
                    // Magnitudes are compared, so a shown negative bubble is sized like its
                    // positive counterpart.
                    max = Math.max(max, Math.abs(((DataPoint4Bubble) dp).getSizeValue()));
                }
            }
        }
        return max;
    }

    /**
     * @param size a size value
     * @return the bubble's diameter in pixels
     */
    double diameter(double size) {
        double max = maxSize();
        // With no sizes at all, or only zeros, every bubble has diameter 0 and no division by zero
        // happens.
        if (max <= 0) {
            return 0;
        }
        // The share is capped at 1, so no bubble is wider than maxBubblePixel.
        double share = Math.min(Math.abs(size) / max, 1);
        // With a maximum size of 100 and 60 pixels, size 25 gets 30 pixels as an area (sqrt 0.25)
        // and 15 pixels as a width.
        return maxBubblePixel * (seriesEqualsBubbleInWidth ? share : Math.sqrt(share));
    }

    public void layoutDataSeriesGlyph(int resolution) {
        AxisGlyph x = getxAxisGlyph();
        AxisGlyph y = getyAxisGlyph();
        if (x == null || y == null || x.getBounds() == null || y.getBounds() == null) {
            return;
        }
        Color[] colors = createColors4Series();
        for (int s = 0; s < getSeriesSize(); s++) {
            DataSeries ds = getSeries(s);
            for (int i = 0; i < ds.getDataPointCount(); i++) {
                DataPoint dp = ds.getDataPoint(i);
                // The shape is cleared first, so a point skipped below keeps no shape from an
                // earlier layout.
                dp.setDrawImpl(null);
                if (!(dp instanceof DataPoint4Bubble) || dp.isValueIsNull()) {
                    continue;
                }
                DataPoint4Bubble bubble = (DataPoint4Bubble) dp;
                // A negative size is drawn only when asked for, and then by its magnitude.
                if (bubble.getSizeValue() < 0 && !showNegativeBubble) {
                    continue;
                }
                double cx = pointInPlot(x, bubble.getX()).getX();
                double cy = pointInPlot(y, bubble.getValue()).getY();
                double d = diameter(bubble.getSizeValue());
                ShapeGlyph shape = new ShapeGlyph();
                // The circle is centred on the point's x and value.
                shape.setShape(new Ellipse2D.Double(cx - d / 2, cy - d / 2, d, d));
                shape.dealCondition(getConditionCollection(), dp, colors);
                dp.setDrawImpl(shape);
                TextGlyph label = dp.getDataLabel();
                if (label != null) {
                    Dimension2D ld = label.preferredDimension(resolution);
                    // The label is centred on the bubble, whatever the bubble's size.
                    label.setBounds(new Rectangle2D.Double(cx - ld.getWidth() / 2, cy - ld.getHeight() / 2,
                            ld.getWidth(), ld.getHeight()));
                }
            }
        }
    }

    public boolean equals(Object obj) {
        return obj instanceof BubblePlotGlyph && super.equals(obj)
                && ((BubblePlotGlyph) obj).maxBubblePixel == maxBubblePixel
                && ((BubblePlotGlyph) obj).showNegativeBubble == showNegativeBubble
                && ((BubblePlotGlyph) obj).seriesEqualsBubbleInWidth == seriesEqualsBubbleInWidth;
    }

    public int hashCode() {
        return super.hashCode();
    }
}
