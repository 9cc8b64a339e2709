/*
 * Range chart plot that relies on CategoryPlot for its axes and series, adding only its own glyph,
 * demo data, type identity and XML wrapping. createPlotGlyph installs the common plot settings and
 * the category and value axis glyphs on a RangePlotGlyph. Its demo data has two series, From and
 * To, and each value in the first is below the matching value in the second.
 */
package com.fr.chart.chartattr;

import com.fr.base.chart.chartdata.ChartData;
import com.fr.chart.base.ChartTypeValueCollection;
import com.fr.chart.chartdata.NormalChartData;
import com.fr.chart.chartglyph.PlotGlyph;
import com.fr.chart.chartglyph.RangePlotGlyph;
import com.fr.general.Inter;
import com.fr.stable.xml.XMLPrintWriter;

/**
 * A range plot: per category a bar from one value to another. The series go in pairs (from, to);
 * the glyph draws a bar for each pair.
 */
public class RangePlot extends CategoryPlot {

    private static final long serialVersionUID = 1L;

    public PlotGlyph createPlotGlyph(ChartData chartData) {
        RangePlotGlyph glyph = new RangePlotGlyph();
        install4PlotGlyph(glyph, chartData);
        installAxisGlyph(glyph, chartData);
        return glyph;
    }

    public ChartData defaultChartData() {
        // Row 0 holds the lower end and row 1 the upper end of each category's bar; for example,
        // the first category spans 10 to 40.
        return new NormalChartData(Bar2DPlot.DEMO_CATEGORIES, new Object[]{"From", "To"}, new Object[][]{
                {"10", "25", "18", "30", "22", "15"},
                {"40", "55", "48", "62", "50", "45"}});
    }

    public String getPlotName() {
        return Inter.getLocText("FR-Chart-Type_Range");
    }

    public boolean matchPlotType(Plot plot) {
        return plot instanceof RangePlot;
    }

    public ChartTypeValueCollection getPlotType() {
        return ChartTypeValueCollection.RANGE;
    }

    public void writeXML(XMLPrintWriter writer) {
        // Written under the shared CategoryPlot tag rather than a tag of its own, so the XML alone
        // does not tell this plot apart from other category plots.
        writer.startTAG("CategoryPlot");
        super.writeXML(writer);
        writer.end();
    }

    public boolean equals(Object obj) {
        return obj instanceof RangePlot && super.equals(obj);
    }

    public boolean accept(Class<? extends Plot> plotClass) {
        return RangePlot.class.equals(plotClass);
    }
}
