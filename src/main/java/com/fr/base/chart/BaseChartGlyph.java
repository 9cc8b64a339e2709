package com.fr.base.chart;

import java.awt.Image;

/**
 * A chart laid out with its data, ready to draw or to give to the web page.
 */
public interface BaseChartGlyph extends Glyph {

    /**
     * Whether the page offers to switch between the charts of a collection.
     *
     * @param isUseChangeChart true when the collection holds more than one chart
     */
    void setUseChangeChart(boolean isUseChangeChart);

    /**
     * Whether the page offers a refresh button after series were dragged.
     *
     * @param isUseDragRefresh true to offer it
     */
    void setUseDragRefresh(boolean isUseDragRefresh);

    /**
     * Draws the chart into an image of the given size.
     *
     * @param width      the width in pixels
     * @param height     the height in pixels
     * @param resolution the resolution (sheet index) to draw for
     * @return the image
     */
    Image toImage(int width, int height, int resolution);
}
