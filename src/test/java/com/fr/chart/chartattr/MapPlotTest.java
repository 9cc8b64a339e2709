package com.fr.chart.chartattr;

import com.fr.base.FRContext;
import com.fr.chart.chartdata.MapAreaValue;
import com.fr.chart.chartdata.MapChartData;
import com.fr.chart.chartdata.MapTitleValue;
import com.fr.chart.chartglyph.ChartGlyph;
import com.fr.dav.LocalEnv;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertTrue;

/**
 * A map plot built in code, as the designer does, reads its SVG map from the
 * environment's resources/chartmapsvg and draws each named area shaded by its value.
 */
public class MapPlotTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @After
    public void tearDown() {
        FRContext.setCurrentEnv(null);
    }

    @Test
    public void areasOfAnSvgMapAreShadedByValue() throws Exception {
        File maps = tmp.newFolder("WEB-INF", "resources", "chartmapsvg");
        Files.copy(new File("src/main/webapp/WEB-INF/resources/chartmapsvg/sample.svg").toPath(),
                new File(maps, "sample.svg").toPath());
        FRContext.setCurrentEnv(LocalEnv.createEnv(maps.getParentFile().getParent()));

        MapPlot plot = new MapPlot();
        plot.setMapName("sample");
        MapChartData data = new MapChartData();
        String[] areas = {"North", "Centre", "South"};
        for (int i = 0; i < areas.length; i++) {
            data.addMapData(areas[i], new MapAreaValue(new MapTitleValue("v", 100 * (i + 1))));
        }
        plot.setCurrentShowName(new String[]{"North", "South"});
        ChartGlyph chart = (ChartGlyph) new Chart(plot).createGlyph(data);
        // looking for the start map leaves the shown names for the next draw
        assertArrayEquals(new String[]{"North", "South"}, plot.getCurrentShowName());
        BufferedImage img = chart.toImage(400, 300, 96);
        Rectangle2D r = chart.getPlotGlyph().getBounds();
        // the heat colours darken as the value grows: North (100) lightest, South (300) darkest
        int last = Integer.MAX_VALUE;
        for (int i = 0; i < areas.length; i++) {
            int rgb = img.getRGB((int) r.getCenterX(), (int) (r.getMinY() + r.getHeight() * (2 * i + 1) / 6));
            int brightness = (rgb >> 16 & 0xff) + (rgb >> 8 & 0xff) + (rgb & 0xff);
            assertTrue(areas[i] + " not darker than the area above", brightness < last);
            last = brightness;
        }
    }
}
