/*
 * Tests the column plot glyph with a hand-built plot of two series over three categories. The
 * `columns` helper lays out the axes, then the data series, and the tests check each bar's
 * `BarShapeGlyph` rectangle and the pixels drawn for it. Axis layout must come first because it
 * shrinks the plot bounds that the bars are then measured in. Bar rectangles are relative to the
 * plot bounds, so pixel checks add the bounds' origin. The percent-stacked case instead goes
 * through `Chart.createGlyph` with the chart's default data and `toImage`.
 */
package com.fr.chart.chartglyph;

import com.fr.chart.chartattr.Bar2DPlot;
import com.fr.chart.chartattr.Chart;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

/**
 * A column chart laid out and drawn: axes take their strips, bars get their widths from the
 * overlap and interval, their heights from the value axis, and their colours from the series.
 */
public class Bar2DPlotGlyphTest {

    /**
     * The value axis range is given by hand from the data: 80 is the largest single value, and 140
     * is the largest category sum (80 + 60), which stacked bars need to fit.
     */
    private static Bar2DPlotGlyph columns(boolean stacked) {
        Bar2DPlotGlyph plot = new Bar2DPlotGlyph();
        plot.setStacked(stacked);
        double[][] values = {{10, 50, 80}, {20, 40, 60}};
        for (int s = 0; s < values.length; s++) {
            DataSeries ds = new DataSeries(s);
            ds.setSeriesName("S" + s);
            for (int c = 0; c < 3; c++) {
                DataPoint dp = new DataPoint();
                dp.setSeriesIndex(s);
                dp.setCategoryIndex(c);
                dp.setCategoryName("C" + c);
                dp.setValue(values[s][c]);
                ds.addDataPoint(dp);
            }
            plot.addSeries(ds);
        }
        CategoryAxisGlyph x = new CategoryAxisGlyph();
        x.setPosition(3);
        for (int c = 0; c < 3; c++) {
            x.addCategoryLabel("C" + c);
        }
        x.initMinMaxValue(0, 3);
        ValueAxisGlyph y = new ValueAxisGlyph();
        y.setPosition(2);
        y.initMinMaxValue(0, stacked ? 140 : 80);
        plot.setxAxisGlyph(x);
        plot.setyAxisGlyph(y);
        plot.setBounds(new Rectangle2D.Double(10, 10, 380, 280));
        // Axis layout reserves room for the axes and moves the plot bounds inward, which the first
        // test checks as `area.getX() > 10`. The series layout then sizes the bars inside those
        // new bounds, so swapping the two calls would measure bars against the wrong area.
        plot.layoutAxisGlyph(96);
        plot.layoutDataSeriesGlyph(96);
        return plot;
    }

    /**
     * The bar for series s and category c is the data point's draw implementation, cast to
     * `BarShapeGlyph`. Its rectangle is in the plot's own coordinates, not the image's.
     */
    private static Rectangle2D bar(Bar2DPlotGlyph plot, int s, int c) {
        return ((BarShapeGlyph) plot.getSeries(s).getDataPoint(c).getDrawImpl()).getRect();
    }

    @Test
    public void barsTakeTheirShareOfTheCategoryAndTheirValueOfTheAxis() {
        Bar2DPlotGlyph plot = columns(false);
        Rectangle2D area = plot.getBounds();
        assertTrue(area.getX() > 10 && area.getMaxY() < 290);
        // Each category gets a third of the plot width. The expected bar width, `unit / 3.15`,
        // follows from the plot's overlap and interval settings, and the 0.15 is also the gap
        // checked between the two series' bars below.
        double unit = area.getWidth() / 3;
        Rectangle2D b = bar(plot, 0, 1);
        assertEquals(unit / 3.15, b.getWidth(), 1e-6);
        // 50 on an axis from 0 to 80 (data up to 80, unit 20)
        assertEquals(80, plot.getyAxisGlyph().getMaxValue(), 0);
        // Height scales linearly: 50 on a 0..80 axis fills 50/80 of the plot height. A `maxY`
        // equal to the height means the bar stands on the bottom edge.
        assertEquals(area.getHeight() * 50 / 80, b.getHeight(), 1e-6);
        assertEquals(area.getHeight(), b.getMaxY(), 1e-6);
        // the second series' bar sits right of the first, after a gap of 0.15 bar widths
        assertEquals(b.getMaxX() + 0.15 * b.getWidth(), bar(plot, 1, 1).getX(), 1e-6);

        BufferedImage img = new BufferedImage(400, 300, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = img.createGraphics();
        plot.draw(g, 96);
        g.dispose();
        // The colours are read after drawing and compared with pixels, so `createColors4Series`
        // must give the same colours that `draw` used. The two series must also differ, or the
        // pixel checks could not tell their bars apart.
        Color first = plot.createColors4Series()[0];
        Color second = plot.createColors4Series()[1];
        assertNotEquals(first, second);
        // The plot bounds' origin is added to reach image pixels. The bar's centre is sampled to
        // stay clear of any border stroke.
        int px = (int) (area.getX() + b.getCenterX());
        int py = (int) (area.getY() + b.getCenterY());
        assertEquals(first.getRGB(), img.getRGB(px, py));
        Rectangle2D b2 = bar(plot, 1, 1);
        assertEquals(second.getRGB(), img.getRGB((int) (area.getX() + b2.getCenterX()), (int) (area.getY() + b2.getCenterY())));
    }

    @Test
    public void stackedBarsStartWhereTheBarBelowEnds() {
        // When stacked, both bars of category 2 share one x position, and the upper bar's bottom
        // is the lower bar's top.
        Bar2DPlotGlyph plot = columns(true);
        Rectangle2D lower = bar(plot, 0, 2);
        Rectangle2D upper = bar(plot, 1, 2);
        assertEquals(lower.getX(), upper.getX(), 1e-9);
        assertEquals(lower.getMinY(), upper.getMaxY(), 1e-6);
        // 80 and 60 on an axis from 0 to 150 (sums up to 140, unit 50)
        assertEquals(150, plot.getyAxisGlyph().getMaxValue(), 0);
        // 80 + 60 = 140 on a 0..150 axis, so the two stacked heights together fill 140/150 of the
        // plot height.
        assertEquals(plot.getBounds().getHeight() * 140 / 150, lower.getHeight() + upper.getHeight(), 1e-6);
    }

    @Test
    public void percentStackedBarsShareTheWholeAxis() {
        // This plot is built from the chart model and its default data rather than by hand;
        // `toImage` runs the layout before the bars are read.
        Bar2DPlot percent = new Bar2DPlot(true);
        percent.getyAxis().setPercentage(true);
        Chart chart = new Chart(percent);
        ChartGlyph glyph = (ChartGlyph) chart.createGlyph(chart.defaultChartData());
        glyph.toImage(400, 300, 96);
        Bar2DPlotGlyph plot = (Bar2DPlotGlyph) glyph.getPlotGlyph();
        // each bar is its value's share of the category, so the two reach the top of the axis
        assertEquals(0, bar(plot, 1, 0).getMinY(), 1e-6);
        assertEquals(plot.getBounds().getHeight(), bar(plot, 0, 0).getHeight() + bar(plot, 1, 0).getHeight(), 1e-6);
        assertTrue(bar(plot, 0, 0).getHeight() < plot.getBounds().getHeight());
    }
}
