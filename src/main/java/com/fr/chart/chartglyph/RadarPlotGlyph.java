/*
 * Lays out and paints a radar chart in three steps that must run in order. layoutAxisGlyph finds
 * the centre and radius and sizes the radar axis to one spoke. layoutDataSeriesGlyph turns each
 * value into a point on its category's spoke and attaches markers. draw then paints grid, names,
 * closed series lines, markers, axis and labels from that stored state. Centre and points are in
 * the plot's own frame, so draw translates to the bounds first; without a centre from
 * layoutAxisGlyph, no spokes, lines or markers are drawn.
 */
package com.fr.chart.chartglyph;

import com.fr.base.GraphHelper;
import com.fr.base.background.ColorBackground;
import com.fr.chart.base.AttrColor;
import com.fr.chart.base.AttrLineStyle;
import com.fr.chart.base.AttrMarkerType;
import com.fr.general.FRFont;
import com.fr.stable.CoreConstants;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.Stroke;
import java.awt.geom.GeneralPath;
import java.awt.geom.Line2D;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.List;

/**
 * A radar chart: one spoke per category, from twelve o'clock clockwise, all on the scale of the
 * radar axis (drawn along the first spoke); each series is a closed line through its values on
 * the spokes, with its marker at each value. Grid polygons mark the axis' main units and the
 * categories are written at the spokes' ends.
 */
public class RadarPlotGlyph extends PlotGlyph {

    /**
     * Minimum room kept between the rim and the plot edge for category names; above and below it
     * is always this value, at the sides it grows to fit the widest name.
     */
    private static final double LABEL_ROOM = 24;

    private AxisGlyph radarAxisGlyph;
    /**
     * Centre, radius and points are layout results in the plot's frame; seriesPoints holds one
     * array per series, with one slot per data point, null where the value is null.
     */
    private transient Point2D centre;
    private transient double radius;
    private transient List<Point2D[]> seriesPoints = new ArrayList<Point2D[]>();

    public void setRadarAxisGlyph(AxisGlyph radarAxisGlyph) {
        this.radarAxisGlyph = radarAxisGlyph;
    }

    /**
     * Places the axis along the upward spoke from the centre of the plot.
     */
    public void layoutAxisGlyph(int resolution) {
        Rectangle2D b = getBounds();
        if (b == null || radarAxisGlyph == null) {
            return;
        }
        // The same font drawCategoryNames writes with, so the measured widths match the drawn
        // ones.
        Font f = FRFont.getInstance().applyResolutionNP(resolution);
        double room = LABEL_ROOM;
        // Side room is the widest category name over all series' points plus 6, never less than
        // LABEL_ROOM.
        for (int s = 0; s < getSeriesSize(); s++) {
            for (int c = 0; c < getSeries(s).getDataPointCount(); c++) {
                String name = getSeries(s).getDataPoint(c).getCategoryName();
                if (name != null) {
                    room = Math.max(room, f.getStringBounds(name, CoreConstants.DEFAULT_FRC).getWidth() + 6);
                }
            }
        }
        // Example: bounds 400 by 300 with the widest name 50 wide give room 56 and radius min(200
        // - 56, 150 - 24) = 126; a plot too small for its names gets radius 0.
        radius = Math.max(Math.min(b.getWidth() / 2 - room, b.getHeight() / 2 - LABEL_ROOM), 0);
        // The centre is in the plot's own frame, not the parent's; draw translates by the bounds
        // before using it.
        centre = new Point2D.Double(b.getWidth() / 2, b.getHeight() / 2);
        // The axis gets a radius-by-radius square as both its zero bounds and its area, so its
        // scale spans exactly one spoke; draw later moves it to the top of the upward spoke.
        radarAxisGlyph.setPosition(2);
        radarAxisGlyph.setPlotZeroBounds(new Rectangle2D.Double(0, 0, radius, radius));
        radarAxisGlyph.setBounds(null);
        radarAxisGlyph.dealPlotBoundsWithAxisLabel(new Rectangle2D.Double(0, 0, radius, radius), resolution);
        radarAxisGlyph.calculateAxisGlyph(new Rectangle2D.Double(0, 0, radius, radius));
    }

    /**
     * Maps a value onto a spoke: its share of the axis range, clamped to 0..1, times the radius,
     * so values beyond the scale stop at the rim or the centre, and a flat or inverted range puts
     * every point at the centre. Spoke 0 points up and later spokes turn clockwise, since screen y
     * grows downward; min 0, max 100, value 50, radius 126, category 1 of 4 give angle 0 and a
     * point 63 right of the centre.
     */
    private Point2D spokePoint(int category, int categories, double value) {
        double min = radarAxisGlyph.getMinValue();
        double max = radarAxisGlyph.getMaxValue();
        double share = max > min ? Math.max(0, Math.min(1, (value - min) / (max - min))) : 0;
        // Math.max keeps a category count of 0 from dividing by zero.
        double angle = -Math.PI / 2 + 2 * Math.PI * category / Math.max(categories, 1);
        return new Point2D.Double(centre.getX() + Math.cos(angle) * radius * share,
                centre.getY() + Math.sin(angle) * radius * share);
    }

    public void layoutDataSeriesGlyph(int resolution) {
        // A new list each time, so a clone still holding the old list is never altered; an early
        // return leaves it empty and draw paints no series lines.
        seriesPoints = new ArrayList<Point2D[]>();
        if (centre == null || radarAxisGlyph == null) {
            return;
        }
        int categories = getCategoryCount();
        Color[] colors = createColors4Series();
        // Falls back to an empty collection when none is set, so the lookups below need no null
        // checks.
        ConditionCollection cc = getConditionCollection() == null ? new ConditionCollection() : getConditionCollection();
        for (int s = 0; s < getSeriesSize(); s++) {
            DataSeries series = getSeries(s);
            Point2D[] points = new Point2D[series.getDataPointCount()];
            for (int c = 0; c < series.getDataPointCount(); c++) {
                DataPoint dp = series.getDataPoint(c);
                // Cleared before the null check so a point whose value became null loses any
                // marker from an earlier layout.
                dp.setDrawImpl(null);
                if (dp.isValueIsNull()) {
                    continue;
                }
                // The spoke comes from the point's category index, while its slot in points
                // follows its position in the series.
                final Point2D p = spokePoint(dp.getCategoryIndex(), categories, dp.getValue());
                points[c] = p;
                AttrMarkerType type = (AttrMarkerType) cc.getDataSeriesCondition(AttrMarkerType.class, dp, colors);
                AttrColor color = (AttrColor) cc.getDataSeriesCondition(AttrColor.class, dp, colors);
                if (type != null && type.getMarkerType() != null) {
                    final Marker marker = MarkerFactory.createMarker(type.getMarkerType());
                    // Without a colour condition the marker takes the palette's first colour,
                    // whichever series it belongs to.
                    marker.setBackground(ColorBackground.getInstance(color == null ? colors[0] : color.getSeriesColor()));
                    dp.setDrawImpl(LinePlotGlyph.markerGlyph(marker, p));
                }
            }
            seriesPoints.add(points);
        }
    }

    /**
     * Draws the frame, the grid polygons and spokes, the category names, the series' lines and
     * markers, the axis, and the labels.
     */
    public void draw(Graphics g, int resolution) {
        if (getBounds() == null) {
            return;
        }
        drawInfo(g);
        Graphics2D g2d = (Graphics2D) g;
        // Moves to the plot's frame so centre, points and grid can be drawn as stored; undone at
        // the end.
        g2d.translate(getBounds().getX(), getBounds().getY());
        Paint oldPaint = g2d.getPaint();
        Stroke oldStroke = g2d.getStroke();
        int categories = getCategoryCount();
        // Grid, names, lines, markers and axis need a laid-out centre and at least one category;
        // drawCategoryNames divides by the category count.
        if (centre != null && radarAxisGlyph != null && categories > 0) {
            drawGrid(g2d, categories);
            drawCategoryNames(g2d, categories, resolution);
            ConditionCollection cc = getConditionCollection() == null ? new ConditionCollection() : getConditionCollection();
            Color[] colors = createColors4Series();
            // Also bounded by seriesPoints, which is empty when layoutDataSeriesGlyph returned
            // early or has not run.
            for (int s = 0; s < getSeriesSize() && s < seriesPoints.size(); s++) {
                AttrColor color = (AttrColor) cc.getDataSeriesCondition(AttrColor.class, getSeries(s), colors);
                AttrLineStyle style = (AttrLineStyle) cc.getDataSeriesCondition(AttrLineStyle.class, getSeries(s), colors);
                // Lines are thin unless a line style condition says otherwise; a series without a
                // colour, or with no line, gets no outline but still draws its markers below.
                int lineStyle = style == null ? GraphHelper.LINE_THIN : style.getLineStyle();
                if (color == null || color.getSeriesColor() == null || lineStyle == GraphHelper.LINE_NONE) {
                    continue;
                }
                GeneralPath path = new GeneralPath();
                boolean started = false;
                // Null points are skipped, so the line joins neighbouring values across a gap;
                // closePath links the last value back to the first, and a single value gives a
                // zero-length path.
                for (Point2D p : seriesPoints.get(s)) {
                    if (p == null) {
                        continue;
                    }
                    if (started) {
                        path.lineTo((float) p.getX(), (float) p.getY());
                    } else {
                        path.moveTo((float) p.getX(), (float) p.getY());
                        started = true;
                    }
                }
                if (started) {
                    path.closePath();
                    g2d.setPaint(color.getSeriesColor());
                    g2d.setStroke(GraphHelper.getStroke(lineStyle));
                    g2d.draw(path);
                }
            }
            // Stroke and paint are restored before the series draw their markers, so the last
            // series' line style does not carry over.
            g2d.setStroke(oldStroke);
            g2d.setPaint(oldPaint);
            for (int i = 0; i < getSeriesSize(); i++) {
                getSeries(i).draw(g2d, resolution);
            }
            // Drawn on a copy translated to the rim end of the upward spoke, matching the radius
            // square the axis was laid out in; disposing the copy keeps the translation from
            // leaking.
            Graphics2D axis = (Graphics2D) g2d.create();
            axis.translate(centre.getX(), centre.getY() - radius);
            radarAxisGlyph.draw(axis, resolution);
            axis.dispose();
        }
        // Labels come last, over everything, and are drawn even when the spokes were skipped.
        for (int i = 0; i < getSeriesSize(); i++) {
            getSeries(i).drawLabel(g2d, resolution);
        }
        g2d.setStroke(oldStroke);
        g2d.setPaint(oldPaint);
        g2d.translate(-getBounds().getX(), -getBounds().getY());
    }

    private void drawGrid(Graphics2D g2d, int categories) {
        // Light gray when the axis has no main grid colour.
        Color gridColor = radarAxisGlyph.getMainGridColor() == null ? Color.lightGray : radarAxisGlyph.getMainGridColor();
        g2d.setPaint(gridColor);
        g2d.setStroke(GraphHelper.getStroke(GraphHelper.LINE_THIN));
        double min = radarAxisGlyph.getMinValue();
        double max = radarAxisGlyph.getMaxValue();
        double unit = radarAxisGlyph.getMainUnit();
        // One ring per main unit from min + unit up to max, the 1e-9 slack letting the top ring
        // survive rounding in the repeated additions; a non-positive unit draws none and the count
        // is capped at 1000. Example: min 0, max 100, unit 20 give rings at 20, 40, 60, 80 and
        // 100, the last on the rim.
        for (double v = min + unit; unit > 0 && v <= max + 1e-9 && (v - min) / unit < 1000; v += unit) {
            GeneralPath ring = new GeneralPath();
            for (int c = 0; c < categories; c++) {
                Point2D p = spokePoint(c, categories, v);
                if (c == 0) {
                    ring.moveTo((float) p.getX(), (float) p.getY());
                } else {
                    ring.lineTo((float) p.getX(), (float) p.getY());
                }
            }
            ring.closePath();
            g2d.draw(ring);
        }
        // Spokes run from the centre to the value max, which spokePoint puts on the rim.
        for (int c = 0; c < categories; c++) {
            g2d.draw(new Line2D.Double(centre, spokePoint(c, categories, max)));
        }
    }

    private void drawCategoryNames(Graphics2D g2d, int categories, int resolution) {
        Font f = FRFont.getInstance().applyResolutionNP(resolution);
        g2d.setFont(f);
        g2d.setPaint(Color.black);
        // Names come from the series with the most data points, the first of equal ones, and its
        // c-th name goes on spoke c.
        DataSeries longest = null;
        for (int s = 0; s < getSeriesSize(); s++) {
            if (longest == null || getSeries(s).getDataPointCount() > longest.getDataPointCount()) {
                longest = getSeries(s);
            }
        }
        for (int c = 0; longest != null && c < longest.getDataPointCount(); c++) {
            String name = longest.getDataPoint(c).getCategoryName();
            if (name == null) {
                continue;
            }
            double angle = -Math.PI / 2 + 2 * Math.PI * c / categories;
            double w = f.getStringBounds(name, CoreConstants.DEFAULT_FRC).getWidth();
            // Names sit half of LABEL_ROOM beyond the rim, centred on the spoke by half their
            // width and lowered by a third of the font size; for the top spoke of the earlier
            // example x = 200 - w/2 and y = 150 - 138 + size/3.
            double x = centre.getX() + Math.cos(angle) * (radius + LABEL_ROOM / 2) - w / 2;
            double y = centre.getY() + Math.sin(angle) * (radius + LABEL_ROOM / 2) + f.getSize2D() / 3;
            g2d.drawString(name, (float) x, (float) y);
        }
    }

    public Object clone() throws CloneNotSupportedException {
        // The axis is copied so laying out a clone cannot move the original's axis; centre and
        // points stay shared until the clone is laid out again and replaces them.
        RadarPlotGlyph cloned = (RadarPlotGlyph) super.clone();
        if (radarAxisGlyph != null) {
            cloned.radarAxisGlyph = (AxisGlyph) radarAxisGlyph.clone();
        }
        return cloned;
    }
}
