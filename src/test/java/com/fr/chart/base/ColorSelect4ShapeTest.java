package com.fr.chart.base;

import org.junit.Test;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.geom.GeneralPath;
import java.awt.image.BufferedImage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class ColorSelect4ShapeTest {

    @Test
    public void selectsTheColourBlockUnderAPoint() {
        // white 12x12 image: a red ring (2..7, hole 4..5) and two blue pixels touching only at a corner
        BufferedImage img = new BufferedImage(12, 12, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(Color.WHITE);
        g.fillRect(0, 0, 12, 12);
        g.setColor(Color.RED);
        g.fillRect(2, 2, 6, 6);
        g.setColor(Color.WHITE);
        g.fillRect(4, 4, 2, 2);
        g.dispose();
        img.setRGB(9, 9, Color.BLUE.getRGB());
        img.setRGB(10, 10, Color.BLUE.getRGB());

        ColorSelect4Shape cs = new ColorSelect4Shape();
        // hasLoadedImage is true only for the image loaded here; another image gives false.
        cs.makesureImage(img);
        assertTrue(cs.hasLoadedImage(img));
        assertFalse(cs.hasLoadedImage(new BufferedImage(1, 1, BufferedImage.TYPE_INT_RGB)));

        // A fractional point selects the pixel it falls in: (2.5, 6.2) is pixel (2, 6), on the
        // ring's left side.
        cs.makesureClickPoint(2.5, 6.2);
        GeneralPath ring = cs.getSelectedPath();
        // The block is the connected area of one colour, traced as an outline whose bounds are the
        // ring's 2..7.
        assertEquals(new Rectangle(2, 2, 6, 6), ring.getBounds());
        assertTrue(ring.contains(3, 3) && ring.contains(6.5, 6.5));
        assertFalse("the hole is not part of the ring", ring.contains(4.5, 4.5));

        // the hole is a block of its own, apart from the white around the ring
        cs.makesureClickPoint(5, 5);
        assertEquals(new Rectangle(4, 4, 2, 2), cs.getSelectedPath().getBounds());
        cs.makesureClickPoint(0, 0);
        GeneralPath outside = cs.getSelectedPath();
        // The outer white covers the whole image but leaves out the ring, the hole and the blue
        // pixels.
        assertEquals(new Rectangle(0, 0, 12, 12), outside.getBounds());
        assertFalse(outside.contains(3, 3) || outside.contains(4.5, 4.5) || outside.contains(9.5, 9.5));

        // pixels touching at a corner only are not one block
        cs.makesureClickPoint(9.5, 9.5);
        assertEquals(new Rectangle(9, 9, 1, 1), cs.getSelectedPath().getBounds());

        // a point off the image selects nothing
        cs.makesureClickPoint(12, 3);
        assertTrue(cs.getSelectedPath().getBounds().isEmpty());
    }
}
