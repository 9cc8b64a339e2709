/*
 * Tests `ValueAxisGlyph`, first on its own: how it derives a range and main unit from the data. It
 * then lays the axis out against a 400 by 300 plot and draws the axis line, the main grid and an
 * alert line, checking exact pixels. Layout runs in order: `dealPlotBoundsWithAxisLabel` shrinks
 * the plot for the labels, then `calculateAxisGlyph` maps values onto the shrunk plot.
 */
package com.fr.chart.chartglyph;

import com.fr.base.Formula;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * A value axis: its range and unit from the data, its layout beside the plot, and the axis line,
 * grid and an alert line drawn into an image.
 */
public class ValueAxisGlyphTest {

    @Test
    public void rangeTakesInZeroAndWidensToNiceUnits() {
        ValueAxisGlyph axis = new ValueAxisGlyph();
        // 3..87 gives a unit of 20, takes in zero and rounds the maximum up to 100.
        axis.initMinMaxValue(3, 87);
        assertEquals(0, axis.getMinValue(), 0);
        assertEquals(100, axis.getMaxValue(), 0);
        assertEquals(20, axis.getMainUnit(), 0);

        axis = new ValueAxisGlyph();
        // The span of 0.55 gives a unit of 0.2, and both ends widen outward to multiples of it.
        axis.initMinMaxValue(-0.42, 0.13);
        // span 0.55: unit 0.2
        assertEquals(-0.6, axis.getMinValue(), 0);
        assertEquals(0.2, axis.getMaxValue(), 0);

        // a range axis keeps the data's own span
        RangeAxisGlyph range = new RangeAxisGlyph();
        // A range axis does not take in zero; 1012..1087 only widens to 1000..1100.
        range.initMinMaxValue(1012, 1087);
        assertEquals(1000, range.getMinValue(), 0);
        assertEquals(1100, range.getMaxValue(), 0);

        // custom bounds stay
        axis = new ValueAxisGlyph();
        // A custom maximum is kept even though the data reaches 80.
        axis.setCustomMaxValue(true);
        axis.setMaxValue(60);
        axis.initMinMaxValue(5, 80);
        assertEquals(60, axis.getMaxValue(), 0);
    }

    @Test
    public void leftAxisLaysOutAndDrawsLineGridAndAlert() {
        ValueAxisGlyph axis = new ValueAxisGlyph();
        axis.setPosition(2);
        axis.setMainGridStyle(1);
        axis.setMainGridColor(Color.green);
        axis.initMinMaxValue(3, 87);
        ChartAlertValueGlyph alert = new ChartAlertValueGlyph();
        Formula f = new Formula("40");
        f.setResult(Integer.valueOf(40));
        alert.setAlertValueFormula(f);
        axis.setAlertValues(new ChartAlertValueGlyph[]{alert});

        Rectangle2D plot = new Rectangle2D.Double(0, 0, 400, 300);
        // The zero bounds get a copy because the next call changes `plot` in place.
        axis.setPlotZeroBounds((Rectangle2D) plot.clone());
        axis.dealPlotBoundsWithAxisLabel(plot, 96);
        assertTrue(plot.getX() > 10 && plot.getWidth() < 390);
        axis.calculateAxisGlyph(plot);
        // 300 pixels of height over a span of 100 gives 3 pixels per unit, so value 50 lands at y
        // 150.
        assertEquals(3, axis.getUnitLen(), 1e-9);
        Point2D mid = axis.getPoint2D(50);
        assertEquals(150, mid.getY(), 1e-9);

        BufferedImage img = new BufferedImage(400, 300, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = img.createGraphics();
        // Axis drawing is in plot coordinates, so the graphics origin moves to the shrunk plot's
        // corner.
        g.translate(plot.getX(), plot.getY());
        axis.drawAxisGrid(g);
        axis.draw(g, 96);
        g.dispose();

        int x = (int) Math.floor(plot.getX());
        assertEquals(axis.getLineColor().getRGB(), img.getRGB(x, 150));
        // grid line at 80 (y 60), alert line at 40 (y 180)
        assertEquals(Color.green.getRGB(), img.getRGB(x + 200, 60));
        assertEquals(Color.red.getRGB(), img.getRGB(x + 200, 180));
        // some label text left of the axis
        boolean text = false;
        for (int i = 0; i < x - 5 && !text; i++) {
            for (int j = 0; j < 300 && !text; j++) {
                // A nonzero alpha value means something was painted left of the axis.
                text = (img.getRGB(i, j) >>> 24) != 0;
            }
        }
        assertTrue(text);
    }
}
