package com.fr.base.chart;

import java.awt.Graphics;

/**
 * A part of a drawn chart (the whole chart, its plot, legend, title, a shape of a data point).
 */
public interface Glyph {

    /**
     * Draws this part.
     *
     * @param g          the graphics to draw on
     * @param resolution the resolution (or, for the whole chart, the sheet index) the part draws for
     */
    void draw(Graphics g, int resolution);
}
