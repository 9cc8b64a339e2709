package com.fr.chart.chartglyph;

import com.fr.base.GraphHelper;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.Stroke;
import java.awt.geom.Line2D;
import java.awt.geom.Point2D;
import java.util.List;

/**
 * The drawing that category and value axes share: the grid lines at given values, the axis line
 * with its arrow, and the room left for an axis beside a data sheet.
 */
final class AxisGlyphPainter {

    private AxisGlyphPainter() {
    }

    /**
     * Draws the main grid lines of the axis at the given values, in its grid style and colour;
     * style 0 or no colour draws none.
     */
    static void drawGrid(AxisGlyph axis, Graphics g, List<Double> values) {
        // Grid lines are placed relative to the axis bounds, so without bounds there is nowhere to
        // draw them.
        if (axis.getBounds() == null || axis.mainGridStyle == GraphHelper.LINE_NONE || axis.mainGridColor == null) {
            return;
        }
        Graphics2D g2d = (Graphics2D) g;
        Paint oldPaint = g2d.getPaint();
        Stroke oldStroke = g2d.getStroke();
        // getGridLine gives lines relative to the axis bounds, so the origin moves to the bounds
        // corner while they are drawn.
        g2d.translate(axis.getBounds().getX(), axis.getBounds().getY());
        g2d.setPaint(axis.mainGridColor);
        g2d.setStroke(GraphHelper.getStroke(axis.mainGridStyle));
        for (int i = 0; i < values.size(); i++) {
            Line2D[] lines = axis.getGridLine(values.get(i).doubleValue());
            for (int j = 0; j < lines.length; j++) {
                g2d.draw(lines[j]);
            }
        }
        // The translation is undone before paint and stroke are restored, so later drawing on the
        // same Graphics is not shifted.
        g2d.translate(-axis.getBounds().getX(), -axis.getBounds().getY());
        g2d.setStroke(oldStroke);
        g2d.setPaint(oldPaint);
    }

    /**
     * Draws the axis line in its style and colour, the arrow, and the ticks with their labels.
     */
    static void drawAxisLine(AxisGlyph axis, Graphics g, int index) {
        Graphics2D g2d = (Graphics2D) g;
        Point2D start = axis.getPoint2D(axis.getCrossValue());
        Point2D end = axis.getPoint2D(axis.getArrowValue());
        if (start != null && end != null && axis.lineStyle != GraphHelper.LINE_NONE && axis.lineColor != null) {
            Paint oldPaint = g2d.getPaint();
            Stroke oldStroke = g2d.getStroke();
            g2d.setPaint(axis.lineColor);
            g2d.setStroke(GraphHelper.getStroke(axis.lineStyle));
            g2d.draw(new Line2D.Double(start, end));
            axis.drawArrow(g2d, start, end);
            g2d.setStroke(oldStroke);
            g2d.setPaint(oldPaint);
        }
        // Ticks and labels are drawn even when the line itself is not: no style, no colour, or no
        // end point.
        axis.drawTicks(g, index);
    }

    /**
     * The room a data sheet under the plot leaves at its left for the axis: the label strip and
     * the title when the axis is on the left, none otherwise.
     */
    static double preLeftWidth4DataSheet(AxisGlyph axis, int index) {
        // Only position 2 reserves room; every other position gives 0.
        if (axis.getPosition() != 2) {
            return 0;
        }
        // The title size has to be computed first, because getTitleDim only reads what this call
        // stored.
        axis.calculateTitleDimesion(index);
        double title = axis.getTitleDim().getWidth() > 0 ? axis.getTitleDim().getWidth() + 4 : 0;
        double labels = axis.getMaxLabelWidthAndInitStartEndLabelDim(index);
        // Each part that is not empty adds a 4 pixel gap after it. Labels 30, ticks 5 and title 12
        // give 30 + 4 + 5 + 12 + 4 = 55.
        return (labels > 0 ? labels + 4 : 0) + axis.getTickLengthShow() + title;
    }

    /**
     * The widest (left and right axes) or highest (top and bottom) label of the values; also keeps
     * the sizes of the labels at both ends of the axis, which the plot uses to leave them room.
     */
    static double maxLabelWidthAndInitStartEndLabelDim(AxisGlyph axis, List<Double> values, int index) {
        // Hidden labels also zero both end sizes, so the plot leaves them no room.
        if (!axis.isShowAxisLabel()) {
            axis.startLabelDim = new Dimension(0, 0);
            axis.endLabelDim = new Dimension(0, 0);
            return 0;
        }
        double max = 0;
        for (int i = 0; i < values.size(); i++) {
            // Only the largest value is kept. An empty list gives 0, but the end sizes below are
            // still measured.
            max = Math.max(max, axis.getAxisLabelWidth(axis.value2String(values.get(i).doubleValue()), index));
        }
        axis.startLabelDim = axis.getAxisLabelDim(axis.value2String(axis.getMinValue()), index);
        axis.endLabelDim = axis.getAxisLabelDim(axis.value2String(axis.getMaxValue()), index);
        return max;
    }
}
