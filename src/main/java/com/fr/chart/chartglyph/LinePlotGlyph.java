package com.fr.chart.chartglyph;

import com.fr.base.GraphHelper;
import com.fr.base.chart.Glyph;
import com.fr.base.background.ColorBackground;
import com.fr.chart.base.AttrColor;
import com.fr.chart.base.AttrLineStyle;
import com.fr.chart.base.AttrMarkerType;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.Stroke;
import java.awt.geom.Dimension2D;
import java.awt.geom.GeneralPath;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.List;

/**
 * A line chart: each series is a line through its points, one per category at the middle of
 * the category's unit, in the series' colour and line style, with its marker at each point. A
 * point without value breaks the line (or is passed over when null values do not break it).
 * A curved line passes smoothly through the points.
 */
public class LinePlotGlyph extends CategoryPlotGlyph {

    private boolean curve = false;
    /**
     * Rebuilt by every layout, and not serialized.
     */
    private transient List<Point2D[]> linePoints = new ArrayList<Point2D[]>();

    public LinePlotGlyph() {
    }

    public boolean isCurve() {
        return curve;
    }

    public void setCurve(boolean curve) {
        this.curve = curve;
    }

    /**
     * The points of each series in the plot's frame (null where a point has no value); a
     * stacked plot adds the series below.
     *
     * @return one array per series
     */
    protected List<Point2D[]> getLinePoints() {
        return linePoints;
    }

    public void layoutDataSeriesGlyph(int resolution) {
        // Reset first, so an early return leaves no lines from an earlier layout.
        linePoints = new ArrayList<Point2D[]>();
        AxisGlyph xAxis = getxAxisGlyph();
        if (xAxis == null || xAxis.getBounds() == null) {
            return;
        }
        boolean across = isCategoryHorizontal();
        int categories = getCategoryCount();
        double[] sums = new double[categories];
        Color[] colors = createColors4Series();
        for (int s = 0; s < getSeriesSize(); s++) {
            DataSeries series = getSeries(s);
            AxisGlyph valueAxis = getValueAxis4Series(series);
            Point2D[] points = new Point2D[series.getDataPointCount()];
            for (int c = 0; c < series.getDataPointCount(); c++) {
                DataPoint dp = series.getDataPoint(c);
                // Clears the marker of the last layout, so a point skipped below draws none.
                dp.setDrawImpl(null);
                int category = dp.getCategoryIndex();
                // A point is skipped when its value is null, when it has no laid out value axis,
                // or when its category is outside the axis range [min, max). Its slot in points
                // stays null.
                if (dp.isValueIsNull() || valueAxis == null || valueAxis.getBounds() == null
                        || category < xAxis.getMinValue() || category >= xAxis.getMaxValue()) {
                    continue;
                }
                // On a percentage axis the point's percent is used, carrying the sign of its
                // value.
                double value = valueAxis.isPercentage() ? Math.signum(dp.getValue()) * dp.getPercentValue() : dp.getValue();
                // Stacking keeps a running sum per category in series order. Values 3 then 5 in
                // one category plot at 3 and 8. Categories at or past the category count are not
                // stacked.
                if (isStacked() && category < categories) {
                    sums[category] += value;
                    value = sums[category];
                }
                // Adding 0.5 puts the point at the middle of its category's unit.
                Point2D cp = pointInPlot(xAxis, category + 0.5);
                Point2D vp = pointInPlot(valueAxis, value);
                // With horizontal categories, x comes from the category and y from the value;
                // otherwise the two are swapped.
                Point2D p = across ? new Point2D.Double(cp.getX(), vp.getY()) : new Point2D.Double(vp.getX(), cp.getY());
                points[c] = p;
                dp.setDrawImpl(createMarker(dp, p, colors));
                TextGlyph label = dp.getDataLabel();
                if (label != null) {
                    Dimension2D d = label.preferredDimension(resolution);
                    // The label is centred above the point with a 4 pixel gap.
                    label.setBounds(new Rectangle2D.Double(p.getX() - d.getWidth() / 2, p.getY() - d.getHeight() - 4,
                            d.getWidth(), d.getHeight()));
                }
            }
            // An array is added for every series, even one whose points were all skipped, so index
            // s still matches series s in drawSeries.
            linePoints.add(points);
        }
    }

    private Glyph createMarker(DataPoint dp, final Point2D p, Color[] colors) {
        ConditionCollection cc = getConditionCollection() == null ? new ConditionCollection() : getConditionCollection();
        AttrMarkerType type = (AttrMarkerType) cc.getDataSeriesCondition(AttrMarkerType.class, dp, colors);
        AttrColor color = (AttrColor) cc.getDataSeriesCondition(AttrColor.class, dp, colors);
        if (type == null || type.getMarkerType() == null) {
            return null;
        }
        final Marker marker = MarkerFactory.createMarker(type.getMarkerType());
        if (marker.isNullMarker()) {
            return null;
        }
        // Without a colour condition the marker takes the first series colour.
        marker.setBackground(ColorBackground.getInstance(color == null ? colors[0] : color.getSeriesColor()));
        return markerGlyph(marker, p);
    }

    /**
     * A marker drawn at a point; its shape, the square the marker takes, is the point's hot area.
     */
    static ShapeGlyph markerGlyph(final Marker marker, final Point2D p) {
        ShapeGlyph glyph = new ShapeGlyph() {
            public void draw(Graphics g, int resolution) {
                marker.paint((Graphics2D) g, p.getX(), p.getY());
            }
        };
        double size = marker.getSize();
        // The hot area is a square of side twice the marker size centred on the point. Size 4
        // gives 8 by 8.
        glyph.setShape(new Rectangle2D.Double(p.getX() - size, p.getY() - size, 2 * size, 2 * size));
        return glyph;
    }

    /**
     * The path of a series' line: straight from point to point, or a smooth curve through them;
     * a missing point starts a new piece unless null values are passed over.
     *
     * @param points the points
     * @return the path
     */
    protected GeneralPath linePath(Point2D[] points) {
        GeneralPath path = new GeneralPath();
        List<Point2D> piece = new ArrayList<Point2D>();
        // Runs one step past the end, with p null, so the last piece is flushed.
        for (int i = 0; i <= points.length; i++) {
            Point2D p = i < points.length ? points[i] : null;
            if (p != null) {
                piece.add(p);
            }
            // A missing point ends the piece only when null values break the line; otherwise the
            // neighbours are joined across it. The last step always flushes. Points A, null, B
            // give one A–B line without breaking. With breaking they give two one-point pieces,
            // which draw nothing.
            if ((p == null && (isNullValueBreak() || i == points.length)) || i == points.length) {
                appendPiece(path, piece);
                piece = new ArrayList<Point2D>();
            }
        }
        return path;
    }

    private void appendPiece(GeneralPath path, List<Point2D> piece) {
        if (piece.isEmpty()) {
            return;
        }
        // A piece of one point gets only a moveTo, so it draws no line.
        path.moveTo((float) piece.get(0).getX(), (float) piece.get(0).getY());
        for (int i = 1; i < piece.size(); i++) {
            Point2D p1 = piece.get(i);
            if (!curve) {
                path.lineTo((float) p1.getX(), (float) p1.getY());
                continue;
            }
            // Catmull-Rom through the neighbours, as a cubic Bezier piece
            Point2D p0 = piece.get(i - 1);
            // At the ends the missing neighbour is clamped to the end point itself.
            Point2D pm = piece.get(Math.max(i - 2, 0));
            Point2D p2 = piece.get(Math.min(i + 1, piece.size() - 1));
            // For x = 0, 10, 20 the first segment gets control points at x 0 + 10/6 ≈ 1.67 and 10
            // − 20/6 ≈ 6.67.
            path.curveTo((float) (p0.getX() + (p1.getX() - pm.getX()) / 6), (float) (p0.getY() + (p1.getY() - pm.getY()) / 6),
                    (float) (p1.getX() - (p2.getX() - p0.getX()) / 6), (float) (p1.getY() - (p2.getY() - p0.getY()) / 6),
                    (float) p1.getX(), (float) p1.getY());
        }
    }

    /**
     * Draws each series' line in its colour and line style, then the markers.
     */
    protected void drawSeries(Graphics2D g2d, int resolution) {
        ConditionCollection cc = getConditionCollection() == null ? new ConditionCollection() : getConditionCollection();
        Color[] colors = createColors4Series();
        Paint oldPaint = g2d.getPaint();
        Stroke oldStroke = g2d.getStroke();
        // Also bounded by linePoints, which holds only the series laid out last time.
        for (int s = 0; s < getSeriesSize() && s < linePoints.size(); s++) {
            DataSeries series = getSeries(s);
            AttrLineStyle style = (AttrLineStyle) cc.getDataSeriesCondition(AttrLineStyle.class, series, colors);
            AttrColor color = (AttrColor) cc.getDataSeriesCondition(AttrColor.class, series, colors);
            // With no style condition a thin line is used. A series with no line style or no
            // colour draws no line, but super.drawSeries still runs for it.
            int lineStyle = style == null ? GraphHelper.LINE_THIN : style.getLineStyle();
            if (lineStyle == GraphHelper.LINE_NONE || color == null || color.getSeriesColor() == null) {
                continue;
            }
            g2d.setPaint(color.getSeriesColor());
            g2d.setStroke(GraphHelper.getStroke(lineStyle));
            g2d.draw(linePath(linePoints.get(s)));
        }
        // The caller's stroke and paint are restored before the base class draws. It draws after
        // the lines, so its output lies on top of them.
        g2d.setStroke(oldStroke);
        g2d.setPaint(oldPaint);
        super.drawSeries(g2d, resolution);
    }

    public boolean equals(Object obj) {
        // curve takes part in equality but not in hashCode; equal plots still share a hash.
        return obj instanceof LinePlotGlyph && super.equals(obj) && ((LinePlotGlyph) obj).curve == curve;
    }

    public int hashCode() {
        return super.hashCode();
    }
}
