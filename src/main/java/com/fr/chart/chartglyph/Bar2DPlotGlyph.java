package com.fr.chart.chartglyph;

import com.fr.chart.base.AttrAlpha;
import com.fr.chart.base.AttrBackground;
import com.fr.chart.base.AttrBorder;
import com.fr.general.Background;

import java.awt.Color;
import java.awt.geom.Dimension2D;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;

/**
 * A bar (column) chart. Each category's unit on the category axis holds one bar per series,
 * side by side, or one stack of all series when stacked. With n bars in a unit of length L, a
 * bar is L / (n - (n - 1) * overlap + interval) wide, where overlap is the series overlap (a
 * negative overlap leaves gaps between bars) and interval the gap between categories, both in
 * bar widths. A bar runs on the value axis from 0 (or the axis end nearest 0) to its value.
 */
public class Bar2DPlotGlyph extends CategoryPlotGlyph {

    private double seriesOverlapPercent = -0.15;
    private double categoryIntervalPercent = 1.0;
    private boolean simulation3D = false;
    private boolean horizontal = false;

    public Bar2DPlotGlyph() {
    }

    public double getSeriesOverlapPercent() {
        return seriesOverlapPercent;
    }

    public void setSeriesOverlapPercent(double seriesOverlapPercent) {
        this.seriesOverlapPercent = seriesOverlapPercent;
    }

    public double getCategoryIntervalPercent() {
        return categoryIntervalPercent;
    }

    public void setCategoryIntervalPercent(double categoryIntervalPercent) {
        this.categoryIntervalPercent = categoryIntervalPercent;
    }

    /**
     * @return whether bars are painted shaded, as if in 3D
     */
    public boolean isSimulation3D() {
        return simulation3D;
    }

    public void setSimulation3D(boolean simulation3D) {
        this.simulation3D = simulation3D;
    }

    /**
     * @return whether the bars lie (the model puts the category axis on the left)
     */
    public boolean isHorizontal() {
        return horizontal;
    }

    public void setHorizontal(boolean horizontal) {
        this.horizontal = horizontal;
    }

    /**
     * Gives each point with a value its bar, and places its label at the bar's outer end.
     */
    public void layoutDataSeriesGlyph(int resolution) {
        AxisGlyph xAxis = getxAxisGlyph();
        if (xAxis == null || xAxis.getBounds() == null || getyAxisGlyph() == null) {
            return;
        }
        boolean across = isCategoryHorizontal();
        int seriesCount = getSeriesSize();
        // When stacked, all series share one slot per category. Otherwise each series has its own
        // slot.
        int barsPerUnit = isStacked() ? 1 : Math.max(seriesCount, 1);
        Color[] colors = createColors4Series();
        int categories = getCategoryCount();
        // Running stack tops per category. Positive and negative values stack separately, so
        // negative bars grow away from 0 in the other direction.
        double[] positive = new double[categories];
        double[] negative = new double[categories];
        for (int s = 0; s < seriesCount; s++) {
            DataSeries series = getSeries(s);
            AxisGlyph valueAxis = getValueAxis4Series(series);
            if (valueAxis == null || valueAxis.getBounds() == null) {
                continue;
            }
            for (int c = 0; c < series.getDataPointCount(); c++) {
                DataPoint dp = series.getDataPoint(c);
                int category = dp.getCategoryIndex();
                // Null values and categories outside [min, max) of the axis lose any earlier shape
                // and get no bar.
                if (dp.isValueIsNull() || category < xAxis.getMinValue() || category >= xAxis.getMaxValue()) {
                    dp.setDrawImpl(null);
                    continue;
                }
                Point2D unitStart = pointInPlot(xAxis, category);
                Point2D unitEnd = pointInPlot(xAxis, category + 1);
                // This can be negative when the axis runs toward smaller pixel values. The
                // Math.min and Math.abs below keep the rectangle valid either way.
                double unitLength = across ? unitEnd.getX() - unitStart.getX() : unitEnd.getY() - unitStart.getY();
                // With 3 bars, overlap -0.15 and interval 1, the divisor is 3 + 2 * 0.15 + 1 =
                // 4.3. A unit of 86 pixels then gives bars 20 wide.
                double barWidth = unitLength / (barsPerUnit - (barsPerUnit - 1) * seriesOverlapPercent + categoryIntervalPercent);
                int slot = isStacked() ? 0 : s;
                // Half the category gap comes before the first bar, and each further slot steps by
                // barWidth * (1 - overlap). That step is 23 in the example above.
                double along = (across ? unitStart.getX() : unitStart.getY())
                        + barWidth * categoryIntervalPercent / 2 + slot * barWidth * (1 - seriesOverlapPercent);

                // On a percentage axis the bar length is the point's share, with the sign of its
                // value.
                double value = valueAxis.isPercentage() ? Math.signum(dp.getValue()) * dp.getPercentValue() : dp.getValue();
                // Zero is clamped into the axis range. An axis from 10 to 50 bars from 10, and one
                // from -50 to -10 bars from -10.
                double base = Math.max(Math.min(0, valueAxis.getMaxValue()), valueAxis.getMinValue());
                // The index check keeps a category beyond the axis count from overrunning the
                // running totals.
                if (isStacked() && category < categories) {
                    if (value >= 0) {
                        base = positive[category];
                        positive[category] += value;
                    } else {
                        base = negative[category];
                        negative[category] += value;
                    }
                }
                Point2D from = pointInPlot(valueAxis, base);
                Point2D to = pointInPlot(valueAxis, isStacked() ? base + value : value);
                Rectangle2D rect;
                if (across) {
                    double x = Math.min(along, along + barWidth);
                    rect = new Rectangle2D.Double(x, Math.min(from.getY(), to.getY()), Math.abs(barWidth),
                            Math.abs(from.getY() - to.getY()));
                } else {
                    double y = Math.min(along, along + barWidth);
                    rect = new Rectangle2D.Double(Math.min(from.getX(), to.getX()), y,
                            Math.abs(from.getX() - to.getX()), Math.abs(barWidth));
                }
                dp.setDrawImpl(createBar(dp, rect, colors, across));
                // A zero value counts as rising, so its label goes on the positive side.
                layoutLabel(dp, rect, across, value >= 0, resolution);
            }
        }
    }

    private BarShapeGlyph createBar(DataPoint dp, Rectangle2D rect, Color[] colors, boolean across) {
        // Without conditions an empty collection is used, so every point still gets the default
        // attributes.
        ConditionCollection cc = getConditionCollection() == null ? new ConditionCollection() : getConditionCollection();
        Background background = ((AttrBackground) cc.getDataSeriesCondition(AttrBackground.class, dp, colors)).getSeriesBackground();
        AttrAlpha alpha = (AttrAlpha) cc.getDataSeriesCondition(AttrAlpha.class, dp, colors);
        AttrBorder border = (AttrBorder) cc.getDataSeriesCondition(AttrBorder.class, dp, colors);
        BarStyle style = createBarStyle(BarShapeGlyph.colorOf(background), rect, across);
        return new BarShapeGlyph(rect, background, alpha == null ? 1f : alpha.getAlpha(),
                border == null ? 0 : border.getBorderStyle(), border == null ? null : border.getBorderColor(), style);
    }

    /**
     * The style that paints a bar in the shaded look, or null for a plain fill (no shading, or a
     * fill that is no plain colour).
     *
     * @param color  the bar's colour, null for a fill that is no plain colour
     * @param rect   the bar
     * @param across whether the categories run across (the bar stands)
     * @return the style, or null
     */
    protected BarStyle createBarStyle(Color color, Rectangle2D rect, boolean across) {
        // Shading needs a plain colour to derive its shades; image or gradient fills are painted
        // flat.
        if (!simulation3D || color == null) {
            return null;
        }
        if (isStacked()) {
            return new StackedBar3DStyle(color, rect, !across, false, false);
        } else if (across) {
            return new BarVertical3DStyle(color, rect, false, false);
        }
        return new BarHorizontal3DStyle(color, rect, false, false);
    }

    /**
     * Puts the label just past the bar's end: above a rising column, below a falling one, right
     * of a bar to the right, left of one to the left.
     */
    private void layoutLabel(DataPoint dp, Rectangle2D rect, boolean across, boolean rising, int resolution) {
        TextGlyph label = dp.getDataLabel();
        if (label == null) {
            return;
        }
        Dimension2D d = label.preferredDimension(resolution);
        double x;
        double y;
        if (across) {
            x = rect.getCenterX() - d.getWidth() / 2;
            y = rising ? rect.getMinY() - d.getHeight() : rect.getMaxY();
        } else {
            x = rising ? rect.getMaxX() : rect.getMinX() - d.getWidth();
            y = rect.getCenterY() - d.getHeight() / 2;
        }
        label.setBounds(new Rectangle2D.Double(x, y, d.getWidth(), d.getHeight()));
    }

    public boolean equals(Object obj) {
        return obj instanceof Bar2DPlotGlyph && super.equals(obj)
                && ((Bar2DPlotGlyph) obj).seriesOverlapPercent == seriesOverlapPercent
                && ((Bar2DPlotGlyph) obj).categoryIntervalPercent == categoryIntervalPercent
                && ((Bar2DPlotGlyph) obj).simulation3D == simulation3D
                && ((Bar2DPlotGlyph) obj).horizontal == horizontal;
    }

    /**
     * Only the parent's hash is used. Equal plots are also equal to the parent, so the equals and
     * hashCode contract holds.
     */
    public int hashCode() {
        return super.hashCode();
    }
}
