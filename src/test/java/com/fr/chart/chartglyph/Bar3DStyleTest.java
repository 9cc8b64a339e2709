package com.fr.chart.chartglyph;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

/**
 * The 3D bar styles painted into an image: gradient, border, highlight, plain small bars.
 */
public class Bar3DStyleTest {

    /**
     * Paints into a transparent 100 by 100 image, so every pixel the style leaves alone reads 0.
     */
    private static BufferedImage paint(BarStyle style) {
        BufferedImage img = new BufferedImage(100, 100, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = img.createGraphics();
        style.paintStyle(g);
        g.dispose();
        return img;
    }

    @Test
    public void verticalBarIsShadedAcrossItsWidth() {
        Color blue = new Color(0, 0, 200);
        BarVertical3DStyle style = new BarVertical3DStyle(blue, new Rectangle2D.Double(20, 20, 40, 60), false, false);
        BufferedImage img = paint(style);
        // outside the bar nothing is painted
        assertEquals(0, img.getRGB(5, 5));
        assertEquals(0, img.getRGB(70, 50));
        // the left of the bar is lighter than the right
        Color left = new Color(img.getRGB(24, 50));
        Color right = new Color(img.getRGB(56, 50));
        // On a blue bar, lightening shows in the red and green channels, so their sum compares the
        // shades.
        assertTrue(left.getRed() + left.getGreen() > right.getRed() + right.getGreen());
        // the border is the dark stroke colour
        assertEquals(style.getStrokeColor().getRGB(), img.getRGB(40, 80));
    }

    @Test
    public void smallBarIsFilledPlain() {
        Color red = new Color(220, 0, 0);
        // A bar only 3 pixels high is filled with the plain colour. The point (30, 11) lies inside
        // it, between y 10 and 13.
        BufferedImage img = paint(new BarHorizontal3DStyle(red, new Rectangle2D.Double(10, 10, 50, 3), false, false));
        assertEquals(red.getRGB(), img.getRGB(30, 11));
    }

    @Test
    public void stackedBarDrawsOpenBorderOnly() {
        Color green = new Color(0, 160, 0);
        StackedBar3DStyle style = new StackedBar3DStyle(green, new Rectangle2D.Double(20, 20, 40, 40), false, false, false);
        // The 40 by 40 square at (20, 20) has its top edge at y 20 and its bottom row at y 59.
        BufferedImage img = paint(style);
        // without a bottom side, the bottom edge keeps the fill and the top edge gets the border
        assertEquals(style.getStrokeColor().getRGB(), img.getRGB(40, 20));
        assertNotEquals(style.getStrokeColor().getRGB(), img.getRGB(40, 59));
        assertNotEquals(0, img.getRGB(40, 59));
    }
}
