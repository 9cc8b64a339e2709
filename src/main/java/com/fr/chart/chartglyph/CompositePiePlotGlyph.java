package com.fr.chart.chartglyph;

import java.awt.Color;
import java.awt.geom.Dimension2D;
import java.awt.geom.Rectangle2D;
import java.util.List;

/**
 * A pie whose small slices (shares below the small percent) leave the main pie: the plot's last
 * series gathers them into one slice of the main pie, and a smaller pie (sub type 2) or a bar
 * (sub type 3) beside it shows them one by one.
 */
public class CompositePiePlotGlyph extends PiePlotGlyph {

    /** The share of each category's cell the main pie takes. */
    private static final double MAIN_SHARE = 0.65;

    /** The sub type that shows the small slices as a bar. */
    private static final int BAR_OF_PIE = 3;

    private int subType = 3;
    private double smallPercent = 0.05;

    public int getSubType() {
        return subType;
    }

    /**
     * @param subType the kind of composite pie the model chose
     */
    public void setSubType(int subType) {
        this.subType = subType;
    }

    public double getSmallPercent() {
        return smallPercent;
    }

    public void setSmallPercent(double smallPercent) {
        this.smallPercent = smallPercent;
    }

    protected double getMainPieShare() {
        return MAIN_SHARE;
    }

    /**
     * The gathering slice (of the last series) and the slices of at least the small percent stay
     * in the main pie.
     */
    protected boolean isInMainPie(DataPoint dp) {
        // The last series' point always stays, even below the small percent, because it stands for
        // the gathered slices. Example: with 0.05, a 3% slice of another series leaves the main
        // pie.
        return dp.getSeriesIndex() == getSeriesSize() - 1 || dp.getPercentValue() >= smallPercent;
    }

    /**
     * Sub type 3 stacks the small slices into a bar as high as the box and a third as wide, the
     * first at the bottom, each as high as its share of their sum; the others get a smaller pie.
     */
    protected void layoutSmallSlices(List<DataPoint> points, Rectangle2D box, Color[] colors, int resolution) {
        // Every sub type other than 3, including unknown ones, gets the parent's smaller pie.
        if (subType != BAR_OF_PIE) {
            super.layoutSmallSlices(points, box, colors, resolution);
            return;
        }
        double sum = 0;
        for (int i = 0; i < points.size(); i++) {
            // Absolute values, so a negative point adds height instead of shrinking the others.
            sum += Math.abs(points.get(i).getValue());
        }
        double width = box.getWidth() / 3;
        double bottom = box.getMaxY();
        for (int i = 0; i < points.size(); i++) {
            DataPoint dp = points.get(i);
            // A sum of 0 gives zero-height parts instead of NaN. Example: box height 300 and
            // values 2 and 1 give 200 and 100, the first at the bottom.
            double height = sum == 0 ? 0 : box.getHeight() * Math.abs(dp.getValue()) / sum;
            Rectangle2D rect = new Rectangle2D.Double(box.getCenterX() - width / 2, bottom - height, width, height);
            ShapeGlyph part = new ShapeGlyph();
            part.setShape(rect);
            part.dealCondition(getConditionCollection(), dp, colors);
            dp.setDrawImpl(part);
            TextGlyph label = dp.getDataLabel();
            if (label != null) {
                Dimension2D d = label.preferredDimension(resolution);
                // The label is centred on its part at its preferred size, even when larger than
                // the part.
                label.setBounds(new Rectangle2D.Double(rect.getCenterX() - d.getWidth() / 2,
                        rect.getCenterY() - d.getHeight() / 2, d.getWidth(), d.getHeight()));
            }
            // Moves up, so the next part sits on top of this one.
            bottom -= height;
        }
    }

    public boolean equals(Object obj) {
        return obj instanceof CompositePiePlotGlyph && super.equals(obj)
                && ((CompositePiePlotGlyph) obj).subType == subType
                && ((CompositePiePlotGlyph) obj).smallPercent == smallPercent;
    }

    public int hashCode() {
        return super.hashCode();
    }
}
