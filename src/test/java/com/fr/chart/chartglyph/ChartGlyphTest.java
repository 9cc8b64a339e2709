/*
 * Tests whole-chart drawing: a `ChartGlyph` with a white background, a title, a one-item legend
 * and a one-series column plot is rendered with `toImage`. The tests then check where each part
 * lands and which pixels it colours. The helper that takes a plot lets a 3D plot and a flat plot
 * with simulated 3D be compared over identical data. A final test builds a pie chart from its own
 * default data and checks that small points are drawn as stacked rectangles.
 */
package com.fr.chart.chartglyph;

import com.fr.base.background.ColorBackground;
import com.fr.chart.chartattr.Chart;
import com.fr.chart.chartattr.PiePlot;

import java.awt.Color;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * A whole chart drawn to an image: title at the top, legend at the right, the column plot with
 * its axes in the rest.
 */
public class ChartGlyphTest {

    /**
     * Uses a plain 2D column plot.
     */
    private static ChartGlyph chart() {
        return chart(new Bar2DPlotGlyph());
    }

    /**
     * Builds one series with values 20, 40, 60 and 80 over four categories, and a value axis set
     * to 20..80 by hand. The legend marker takes series colour 0, so that same colour should
     * appear both in the plot and in the legend.
     */
    private static ChartGlyph chart(Bar2DPlotGlyph plot) {
        DataSeries ds = new DataSeries(0);
        ds.setSeriesName("Sales");
        for (int c = 0; c < 4; c++) {
            DataPoint dp = new DataPoint();
            dp.setCategoryIndex(c);
            dp.setCategoryName("Q" + (c + 1));
            dp.setValue(20 + 20 * c);
            ds.addDataPoint(dp);
        }
        plot.addSeries(ds);
        CategoryAxisGlyph x = new CategoryAxisGlyph();
        x.setPosition(3);
        for (int c = 0; c < 4; c++) {
            x.addCategoryLabel("Q" + (c + 1));
        }
        x.initMinMaxValue(0, 4);
        ValueAxisGlyph y = new ValueAxisGlyph();
        y.setPosition(2);
        y.initMinMaxValue(20, 80);
        plot.setxAxisGlyph(x);
        plot.setyAxisGlyph(y);

        ChartGlyph chart = new ChartGlyph();
        chart.setBackground(ColorBackground.getInstance(Color.white));
        chart.setPlotGlyph(plot);
        TitleGlyph title = new TitleGlyph();
        title.setText("Quarterly sales");
        chart.setTitleGlyph(title);
        LegendItem item = new LegendItem("Sales");
        item.setLineMarkerIcon(new LineMarkerIcon(ColorBackground.getInstance(plot.createColors4Series()[0]), 0, null));
        chart.setLegendGlyph(new LegendGlyph(new LegendItem[]{item}));
        return chart;
    }

    /**
     * Scans the area's pixels for an exact ARGB match. The area must lie inside the image, since
     * `BufferedImage.getRGB` throws for coordinates outside it.
     */
    private static boolean anyPixel(BufferedImage img, Rectangle2D area, int rgb) {
        for (int x = (int) area.getMinX(); x < area.getMaxX(); x++) {
            for (int y = (int) area.getMinY(); y < area.getMaxY(); y++) {
                if (img.getRGB(x, y) == rgb) {
                    return true;
                }
            }
        }
        return false;
    }

    @Test
    public void chartDrawsTitleLegendAndBarsIntoItsImage() {
        ChartGlyph chart = chart();
        BufferedImage img = chart.toImage(400, 300, 96);
        assertEquals(400, img.getWidth());
        assertEquals(300, img.getHeight());
        // A corner pixel shows the white chart background.
        assertEquals(Color.white.getRGB(), img.getRGB(2, 2));

        Color bars = chart.getPlotGlyph().createColors4Series()[0];
        // Here the plot, legend and title bounds are in image coordinates, so the pixel scans
        // below use them directly.
        Rectangle2D plot = chart.getPlotGlyph().getBounds();
        Rectangle2D legend = chart.getLegendGlyph().getBounds();
        Rectangle2D title = chart.getTitleGlyph().getBounds();
        // title above the plot, legend right of it
        assertTrue(title.getMaxY() <= plot.getMinY());
        assertTrue(legend.getMinX() >= plot.getMaxX());
        assertTrue(anyPixel(img, plot, bars.getRGB()));
        assertTrue(anyPixel(img, legend, bars.getRGB()));
        // Any non-white pixel inside the title bounds counts as drawn text.
        boolean text = false;
        for (int x = (int) title.getMinX(); x < title.getMaxX() && !text; x++) {
            for (int y = (int) title.getMinY(); y < title.getMaxY() && !text; y++) {
                text = img.getRGB(x, y) != Color.white.getRGB();
            }
        }
        assertTrue(text);
        // the chart keeps its own bounds, so a second drawing gives the same picture
        assertEquals(new Rectangle2D.Double(0, 0, 400, 300), chart.getBounds());
        BufferedImage again = chart.toImage(400, 300, 96);
        assertEquals(img.getRGB(200, 150), again.getRGB(200, 150));
    }

    @Test
    public void threeDBarDiffersFromItsTwinByItsDepthFaces() throws Exception {
        // A flat plot with simulated 3D turned on is the twin of the real 3D plot built below.
        Bar2DPlotGlyph flat = new Bar2DPlotGlyph();
        flat.setSimulation3D(true);
        ChartGlyph twin = chart(flat);
        ChartGlyph deep = chart(new Bar3DPlotGlyph());
        BufferedImage twinImage = twin.toImage(400, 300, 96);
        BufferedImage deepImage = deep.toImage(400, 300, 96);
        Rectangle2D plot = deep.getPlotGlyph().getBounds();
        Rectangle2D bar = ((BarShapeGlyph) deep.getPlotGlyph().getSeries(0).getDataPoint(1).getDrawImpl()).getRect();
        // Equal bar rectangles mean both layouts agree, so any pixel difference comes from
        // painting alone.
        assertEquals(bar, ((BarShapeGlyph) twin.getPlotGlyph().getSeries(0).getDataPoint(1).getDrawImpl()).getRect());
        // The probes assume a depth of a quarter of the bar width and sample halfway into it.
        double depth = bar.getWidth() / 4;
        int x = (int) (plot.getX() + bar.getX());
        int y = (int) (plot.getY() + bar.getY());
        int w = (int) bar.getWidth();
        int h = (int) bar.getHeight();
        // the front faces are alike
        assertEquals(twinImage.getRGB(x + w / 2, y + h / 2), deepImage.getRGB(x + w / 2, y + h / 2));
        // above the bar the top face, right of it the side face, where the twin has none
        int[][] faces = {{x + w / 2, (int) (y - depth / 2)}, {(int) (x + w + depth / 2), y + h / 2}};
        for (int[] p : faces) {
            assertTrue(twinImage.getRGB(p[0], p[1]) != deepImage.getRGB(p[0], p[1]));
            assertTrue(new Color(deepImage.getRGB(p[0], p[1])).getBlue() > new Color(deepImage.getRGB(p[0], p[1])).getRed());
        }
    }

    @Test
    public void barOfPieStacksTheSmallSlicesBesideThePie() {
        // Built from the pie plot's own default data, so which points count as small depends on
        // that data.
        PiePlot pie = new PiePlot(3);
        Chart chart = new Chart(pie);
        ChartGlyph glyph = (ChartGlyph) chart.createGlyph(pie.defaultChartData());
        glyph.toImage(400, 300, 96);
        PlotGlyph plot = glyph.getPlotGlyph();
        // the demo's first series is below the small percent: a part of the bar, not a slice
        DataPoint small = plot.getSeries(0).getDataPoint(0);
        assertTrue(small.getPercentValue() < 0.05);
        // A point under 5 percent is drawn as a rectangle rather than a pie slice.
        assertTrue(((ShapeGlyph) small.getDrawImpl()).getShape() instanceof Rectangle2D);
        DataPoint next = plot.getSeries(1).getDataPoint(0);
        Rectangle2D below = (Rectangle2D) ((ShapeGlyph) small.getDrawImpl()).getShape();
        Rectangle2D above = (Rectangle2D) ((ShapeGlyph) next.getDrawImpl()).getShape();
        // The two small points stack: the lower rectangle's top equals the upper rectangle's
        // bottom.
        assertEquals(below.getMinY(), above.getMaxY(), 1e-9);
    }
}
