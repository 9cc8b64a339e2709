package com.fr.chart.chartattr;

import com.fr.base.Formula;
import com.fr.chart.charttypes.ChartTypeManager;
import com.fr.general.RegistEditionException;
import com.fr.script.Calculator;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;
import org.junit.Test;

import java.io.StringWriter;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/**
 * The chart model: a collection of charts with titles, plots and axes saves as XML and
 * loads back the same; a map plot is refused without the map licence; the chart-type list gives
 * its presets and scripts.
 */
public class ChartModelXMLTest {

    /**
     * The collection is wrapped in a CC root element, the same root the hand-written XML below
     * uses.
     */
    private static String write(ChartCollection cc) {
        StringWriter out = new StringWriter();
        XMLPrintWriter writer = XMLPrintWriter.create(out);
        writer.startTAG("CC");
        cc.writeXML(writer);
        writer.end();
        writer.flush();
        return out.toString();
    }

    @Test
    public void collectionRoundTrip() throws Exception {
        // The true flag makes the plot stacked, as the read-back check shows.
        Bar2DPlot bars = new Bar2DPlot(true);
        bars.setHorizontal(true);
        bars.getyAxis().setCustomMaxValue(true);
        bars.getyAxis().setMaxValue(new Formula("=100"));
        Chart barChart = new Chart(bars);
        barChart.setTitle(new Title("Sales"));
        LinePlot line = new LinePlot();
        line.setCurve(true);
        Chart lineChart = new Chart(line);
        // A formula title naming the parameter area, which dependence must report.
        lineChart.setTitle(new Title(new Formula("=$area + \"!\"")));
        ChartCollection cc = new ChartCollection();
        cc.addChart(barChart);
        cc.addChart(lineChart);

        ChartCollection read = XMLableReader.createXMLableReader(write(cc)).readXMLObject(new ChartCollection());
        assertEquals(2, read.getChartCount());
        Bar2DPlot readBars = (Bar2DPlot) read.getChart(0).getPlot();
        assertTrue(readBars.isStacked() && readBars.isHorizontal());
        assertEquals("=100", readBars.getyAxis().getMaxValue().getContent());
        assertEquals("Sales", read.getChart(0).getTitle().getTextObject());
        assertTrue(((LinePlot) read.getChart(1).getPlot()).isCurve());
        // The read plot is a new object, so equality here compares content.
        assertEquals(cc.getChart(0).getPlot(), readBars);
        // Parameter names are reported without the leading $.
        assertEquals(Arrays.asList("area"), Arrays.asList(read.dependence(Calculator.createCalculator())));
    }

    /** A copied collection has its own charts: a change to the copy leaves the original alone. */
    @Test
    public void copiedCollectionHasItsOwnCharts() throws Exception {
        ChartCollection cc = new ChartCollection();
        cc.addChart(new Chart(new Bar2DPlot()));
        ChartCollection copy = (ChartCollection) cc.clone();
        copy.getChart(0).setTitle(new Title("Copy"));
        // The copy's charts are separate objects, so a title set on the copy leaves the original
        // without one.
        assertTrue(cc.getChart(0) != copy.getChart(0) && cc.getChart(0).getTitle() == null);
    }

    @Test
    public void mapPlotNeedsTheMapLicence() throws Exception {
        // A Chart element inside a Chart element holding only a map plot.
        String xml = "<CC><Chart name=\"m\" chartClass=\"com.fr.chart.chartattr.Chart\"><Chart>"
                + "<Plot class=\"com.fr.chart.chartattr.MapPlot\"/></Chart></Chart></CC>";
        try {
            XMLableReader.createXMLableReader(xml).readXMLObject(new ChartCollection());
            fail("a map plot loaded without the map licence");
        } catch (RegistEditionException e) {
            // refused: no licence is granted
        }
    }

    @Test
    public void chartTypesListPresetsAndScripts() {
        ChartTypeManager m = ChartTypeManager.getInstance();
        // The count of registered chart types; adding or removing one changes this number.
        assertEquals(17, m.getAllChartNames().length);
        assertTrue(m.getChartTypes(0)[0].getPlot() instanceof Bar2DPlot);
        assertTrue(Arrays.asList(m.getUsedJSFiles()).contains("/com/fr/web/core/js/chart.utils.js"));
        // the Gantt preset's legend has one item per item, not one per internal series
        Plot gantt = new GanttPlot();
        // One legend item for the Gantt preset's default data.
        assertEquals(1, gantt.createLegendItems(gantt.createPlotGlyph(gantt.defaultChartData())).length);
    }
}
