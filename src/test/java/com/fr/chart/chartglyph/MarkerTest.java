/*
 * Tests markers from three sides: pixels painted around a centre point, the factory that creates
 * them by name, and XML saving and reading through `MarkerFactory`. Painting happens on a
 * transparent image, so any pixel left at 0 was never painted.
 */
package com.fr.chart.chartglyph;

import com.fr.base.background.ColorBackground;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.StringWriter;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * Markers painted into an image, made by the factory, and saved and read back as XML.
 */
public class MarkerTest {

    /**
     * Paints the marker centred at (20, 20) on a 40 by 40 transparent image.
     */
    private static BufferedImage paint(Marker marker) {
        BufferedImage img = new BufferedImage(40, 40, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = img.createGraphics();
        marker.paint(g, 20, 20);
        g.dispose();
        return img;
    }

    @Test
    public void filledAndOutlineMarkersPaintWhereExpected() {
        // At size 6 the filled square covers both its centre and (15, 24), five pixels left and
        // four down.
        Marker filled = MarkerFactory.createMarker(Marker.SUEARE_FM);
        filled.setSize(6);
        filled.setBackground(ColorBackground.getInstance(Color.red));
        BufferedImage img = paint(filled);
        assertEquals(Color.red.getRGB(), img.getRGB(20, 20));
        assertEquals(Color.red.getRGB(), img.getRGB(15, 24));
        assertEquals(0, img.getRGB(2, 2));

        // An outline square leaves its centre clear but paints (20, 14), six pixels above the
        // centre.
        Marker outline = MarkerFactory.createMarker(Marker.SQUARE_M);
        outline.setSize(6);
        outline.setBackground(ColorBackground.getInstance(Color.blue));
        img = paint(outline);
        assertEquals(0, img.getRGB(20, 20));
        assertEquals(Color.blue.getRGB(), img.getRGB(20, 14));

        // without a background nothing is painted
        img = paint(MarkerFactory.createMarker(Marker.ROUND_FM));
        assertEquals(0, img.getRGB(20, 20));
    }

    @Test
    public void factoryClonesKnownMarkersAndFallsBackToDiamond() {
        // Two calls with the same name give separate instances of the same class.
        Marker a = MarkerFactory.createMarker(Marker.TRIANGLE_M);
        Marker b = MarkerFactory.createMarker(Marker.TRIANGLE_M);
        assertTrue(a instanceof TriangleMarker);
        assertNotSame(a, b);
        // An unknown name falls back to a filled diamond instead of failing.
        assertTrue(MarkerFactory.createMarker("NoSuchMarker") instanceof DiamondFilledMarker);
        Marker[] all = MarkerFactory.getMarkerArray();
        // The first entry of the marker array is the null marker, while the name for index 0 is
        // `ROUND_M`.
        assertTrue(all[0].isNullMarker());
        assertEquals(Marker.ROUND_M, MarkerFactory.markerIndex2String(0));
    }

    @Test
    public void markerXMLRoundTripKeepsClassSizeAndBackground() throws Exception {
        Marker star = new StarMarker();
        star.setSize(7);
        star.setBackground(ColorBackground.getInstance(new Color(10, 20, 30)));
        StringWriter out = new StringWriter();
        XMLPrintWriter writer = XMLPrintWriter.create(out);
        // The factory writes the marker with its class, so reading back restores a `StarMarker`
        // with its size and background.
        MarkerFactory.writeMarker(writer, star);
        writer.flush();

        XMLableReader reader = XMLableReader.createXMLableReader(out.toString());
        Marker read = MarkerFactory.readMarker(reader);
        assertTrue(read instanceof StarMarker);
        assertEquals(7, read.getSize(), 0);
        assertEquals(new Color(10, 20, 30), ((ColorBackground) read.getBackground()).getColor());

        out = new StringWriter();
        writer = XMLPrintWriter.create(out);
        // A null marker is written in a form that reads back as null.
        MarkerFactory.writeMarker(writer, null);
        writer.flush();
        assertNull(MarkerFactory.readMarker(XMLableReader.createXMLableReader(out.toString())));
    }
}
