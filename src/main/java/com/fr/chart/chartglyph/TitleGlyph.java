package com.fr.chart.chartglyph;

import java.awt.geom.Dimension2D;
import java.awt.geom.Rectangle2D;

/**
 * The title of a chart: a text placed at the top of the chart, centred or at the left or right
 * (position 0, 2, 4), that takes its strip off the chart's free area.
 */
public class TitleGlyph extends TextGlyph {

    /** Space between the text and the title's frame, on each side. */
    private static final double PADDING = 2;

    /**
     * Places the title at the top of the free area and takes its height, plus the gap, off the
     * area.
     *
     * @param chartBounds the chart's free area, shrunk in place
     * @param xGap the horizontal gap kept from the area's sides
     * @param yGap the vertical gap kept below the title
     * @param resolution dots per inch
     */
    public void layoutTitleAndRefreshChartBounds(Rectangle2D chartBounds, double xGap, double yGap, int resolution) {
        Dimension2D dim = preferredDimension(resolution);
        // The padded size is capped to the free area, so the title never grows past the chart's
        // width or height.
        double width = Math.min(dim.getWidth() + 2 * PADDING, chartBounds.getWidth());
        double height = Math.min(dim.getHeight() + 2 * PADDING, chartBounds.getHeight());
        double x;
        // Only 2 and 4 move the title to a side; any other position centres it, and a centred
        // title ignores xGap.
        if (getPosition() == 2) {
            x = chartBounds.getX() + xGap;
        } else if (getPosition() == 4) {
            x = chartBounds.getMaxX() - xGap - width;
        } else {
            x = chartBounds.getX() + (chartBounds.getWidth() - width) / 2;
        }
        setBounds(new Rectangle2D.Double(x, chartBounds.getY(), width, height));
        // Capped so the remaining height never goes negative. An area 300 high with a 20 high
        // title and a gap of 10 starts 30 lower and is 270 high.
        double used = Math.min(height + yGap, chartBounds.getHeight());
        chartBounds.setRect(chartBounds.getX(), chartBounds.getY() + used, chartBounds.getWidth(),
                chartBounds.getHeight() - used);
    }
}
