package com.fr.chart.chartglyph;

import java.awt.Shape;
import java.awt.geom.Arc2D;
import java.awt.geom.Area;
import java.awt.geom.Ellipse2D;
import java.awt.geom.Rectangle2D;

/**
 * A donut chart: the pies of a pie chart with a hole in the middle, the hole's diameter a share
 * of the pie's.
 */
public class DonutPlotGlyph extends PiePlotGlyph {

    private double innerRadiusPercent = 0.5;

    public DonutPlotGlyph() {
    }

    public void setInnerRadiusPercent(double innerRadiusPercent) {
        // Clamped to 0..1. At 0 there is no hole; at 1 the hole is as wide as the pie.
        this.innerRadiusPercent = Math.max(0, Math.min(1, innerRadiusPercent));
    }

    /**
     * Lays the pies out, then cuts the hole out of each slice.
     */
    public void layoutDataSeriesGlyph(int resolution) {
        super.layoutDataSeriesGlyph(resolution);
        for (int s = 0; s < getSeriesSize(); s++) {
            DataSeries ds = getSeries(s);
            for (int c = 0; c < ds.getDataPointCount(); c++) {
                Object impl = ds.getDataPoint(c).getDrawImpl();
                // Draw impls that are not shapes, or have no shape, are left as they are.
                if (!(impl instanceof ShapeGlyph) || ((ShapeGlyph) impl).getShape() == null) {
                    continue;
                }
                ShapeGlyph slice = (ShapeGlyph) impl;
                Shape shape = slice.getShape();
                // An arc's frame is the whole pie's box, so the hole is centred on the pie and not
                // on the slice. For other shapes, the bounds are used.
                Rectangle2D pie = shape instanceof Arc2D
                        ? ((Arc2D) shape).getFrame() : shape.getBounds2D();
                // For example, a pie 200 wide at 0.5 gets a hole 100 across.
                double d = pie.getWidth() * innerRadiusPercent;
                Area ring = new Area(shape);
                ring.subtract(new Area(new Ellipse2D.Double(pie.getCenterX() - d / 2, pie.getCenterY() - d / 2, d, d)));
                slice.setShape(ring);
            }
        }
    }

    public boolean equals(Object obj) {
        return obj instanceof DonutPlotGlyph && super.equals(obj)
                && ((DonutPlotGlyph) obj).innerRadiusPercent == innerRadiusPercent;
    }

    public int hashCode() {
        return super.hashCode();
    }
}
