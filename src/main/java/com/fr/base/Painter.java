package com.fr.base;

import com.fr.stable.xml.XMLable;

import java.awt.Graphics;

/**
 * A value that draws itself into a cell (a chart, a picture...): it paints into an area of the
 * given size with the cell's style, and saves itself as XML.
 */
public interface Painter extends XMLable {

    /**
     * Paints into the area (0, 0, width, height) of the graphics.
     *
     * @param g the graphics
     * @param width the width of the area
     * @param height the height of the area
     * @param resolution dots per inch of the output
     * @param style the cell's style
     */
    void paint(Graphics g, int width, int height, int resolution, Style style);
}
