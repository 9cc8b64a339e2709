package com.fr.page;

import java.awt.Graphics2D;

/**
 * A clipped part that draws itself (a chart, not cells).
 */
public interface PaintableClippedPage extends ClippedPageProvider {

    /**
     * Draws the part with its top left corner at the graphics' origin.
     *
     * @param g          where to draw
     * @param resolution dots per inch of the graphics
     */
    void paint(Graphics2D g, int resolution);
}
