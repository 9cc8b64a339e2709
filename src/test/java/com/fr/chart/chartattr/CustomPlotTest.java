package com.fr.chart.chartattr;

import com.fr.chart.base.ChartConstants;
import com.fr.chart.base.ChartCustomRendererType;
import com.fr.chart.chartglyph.ChartGlyph;
import com.fr.chart.chartglyph.ConditionCollection;
import com.fr.chart.chartglyph.CustomAttr;
import com.fr.chart.chartglyph.CustomPlotGlyph;
import com.fr.chart.chartglyph.PlotGlyph;
import com.fr.data.condition.CommonCondition;
import com.fr.data.condition.ListCondition;
import com.fr.data.core.Compare;

import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * A combined chart built through the model (a new CustomPlot and its demo data) and drawn to an
 * image.
 */
public class CustomPlotTest {

    /** Draws the plot's chart; counts in changed[0] the plot pixels unlike the background, in changed[1] those of rgb. */
    private static PlotGlyph draw(CustomPlot plot, int[] changed, int rgb) {
        ChartGlyph chart = (ChartGlyph) new Chart(plot).createGlyph(plot.defaultChartData());
        BufferedImage img = chart.toImage(400, 300, 96);
        PlotGlyph glyph = chart.getPlotGlyph();
        Rectangle2D r = glyph.getBounds();
        for (int x = (int) r.getMinX(); x < r.getMaxX(); x++) {
            for (int y = (int) r.getMinY(); y < r.getMaxY(); y++) {
                // Pixel (1,1) stands in for the background colour; a plot pixel counts as changed
                // when it differs from that sample.
                changed[0] += img.getRGB(x, y) != img.getRGB(1, 1) ? 1 : 0;
                changed[1] += img.getRGB(x, y) == rgb ? 1 : 0;
            }
        }
        return glyph;
    }

    @Test
    public void barsAndLineOfANewPlotAreDrawn() throws Exception {
        CustomPlot plot = new CustomPlot();
        CustomAttr line = new CustomAttr();
        line.setRenderer(ChartCustomRendererType.LINE_RENDERER);
        ListCondition second = new ListCondition();
        // Series index 2 here is the second series, which the assertions read as getSeries(1) and
        // colour [1].
        second.addJoinCondition(0, new CommonCondition(ChartConstants.SERIES_INDEX, Compare.EQUALS, Integer.valueOf(2)));
        line.setCondition(second);
        plot.getCustomTypeCondition().addConditionAttr(line);

        int[] changed = {0, 0};
        // the line keeps the colour of its series index, as in the legend
        PlotGlyph glyph = draw(plot, changed, ChartConstants.CHART_COLOR_ARRAY[1].getRGB());
        assertTrue(glyph instanceof CustomPlotGlyph);
        // The series that no condition matches keeps the bar renderer of a new plot.
        assertEquals(ChartCustomRendererType.BAR_RENDERER, ((CustomPlotGlyph) glyph).getRenderer(glyph.getSeries(0)));
        assertEquals(ChartCustomRendererType.LINE_RENDERER, ((CustomPlotGlyph) glyph).getRenderer(glyph.getSeries(1)));
        // More than 1000 changed pixels shows the bars were drawn; more than 20 in the second
        // series' colour shows the line was.
        assertTrue(changed[0] > 1000);
        assertTrue(changed[1] > 20);
        // the plot's own points take the shapes that their parts drew, for their hot areas
        assertEquals("rect", glyph.getSeries(0).getDataPoint(0).getImageMapAreaTag(null).getAttr("shape"));
        assertEquals("rect", glyph.getSeries(1).getDataPoint(0).getImageMapAreaTag(null).getAttr("shape"));
        // the line series' legend shows its line and marker
        ChartGlyph chart = (ChartGlyph) new Chart(plot).createGlyph(plot.defaultChartData());
        assertTrue(chart.getLegendGlyph().getItems()[1].toJSONObject(null).getJSONObject("lineMarkerIcon").has("markerType"));
    }

    @Test
    public void stackedDefaultSetOnAFreshPlotStacksTheAxis() {
        // the conditions are split before the stack groups are built, so the first drawing stacks
        CustomPlot plot = new CustomPlot();
        ConditionCollection conditions = new ConditionCollection();
        CustomAttr stacked = new CustomAttr();
        stacked.setRenderer(ChartCustomRendererType.BAR_STACK);
        // The default attribute covers every series without a condition of its own, so all of them
        // stack.
        conditions.setDefaultAttr(stacked);
        plot.setConditionCollection(conditions);

        int[] changed = {0, 0};
        // The rgb of 0 is never checked here; only changed[0] is.
        CustomPlotGlyph glyph = (CustomPlotGlyph) draw(plot, changed, 0);
        // the largest stack is 9.5 + 9.7
        assertTrue(glyph.getyAxisGlyph().getMaxValue() >= 19.2);
        assertTrue(changed[0] > 1000);
    }
}
