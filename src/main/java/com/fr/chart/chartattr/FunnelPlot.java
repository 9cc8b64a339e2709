/*
 * Shows the category values of a chart's data as funnel slices. Data goes through the shared
 * install4PlotGlyph, and the glyph gets one flag, sorted, which tells it whether to order the
 * slices. There is no axis. On write, the plot's content is wrapped in a FunnelPlot element that
 * ends with a FunnelAttr child; on read, that child is picked out from the children that are
 * passed through.
 */
package com.fr.chart.chartattr;

import com.fr.base.chart.chartdata.ChartData;
import com.fr.chart.base.ChartTypeValueCollection;
import com.fr.chart.chartdata.NormalChartData;
import com.fr.chart.chartglyph.FunnelPlotGlyph;
import com.fr.chart.chartglyph.PlotGlyph;
import com.fr.general.Inter;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

/**
 * A funnel plot: the values of the first series, largest at the top, as stacked slices whose
 * widths follow the values. Kept as &lt;FunnelPlot&gt;.
 */
public class FunnelPlot extends Plot {

    private static final long serialVersionUID = 1L;
    public static final String XML_TAG = "FunnelPlot";

    /**
     * Passed to the glyph as its sort flag. It is true for a new plot and when a FunnelAttr
     * element lacks the attribute.
     */
    private boolean sorted = true;

    public PlotGlyph createPlotGlyph(ChartData chartData) {
        FunnelPlotGlyph glyph = new FunnelPlotGlyph();
        install4PlotGlyph(glyph, chartData);
        glyph.setSorted(sorted);
        return glyph;
    }

    public boolean isHaveAxis() {
        return false;
    }

    /**
     * Sample data: four categories A to D, one series N, values given as text 100, 75, 45 and 20,
     * already in descending order.
     */
    public ChartData defaultChartData() {
        return new NormalChartData(new Object[]{"A", "B", "C", "D"}, new Object[]{"N"},
                new Object[][]{{"100", "75", "45", "20"}});
    }

    public String getPlotName() {
        return Inter.getLocText("FR-Chart-Type_Funnel");
    }

    public boolean matchPlotType(Plot plot) {
        return plot instanceof FunnelPlot;
    }

    public ChartTypeValueCollection getPlotType() {
        return ChartTypeValueCollection.FUNNEL;
    }

    public void readXML(XMLableReader reader) {
        super.readXML(reader);
        // Only the FunnelAttr child is handled here; other children are read by the parent's
        // readXML, called just before.
        if (reader.isChildNode() && "FunnelAttr".equals(reader.getTagName())) {
            sorted = reader.getAttrAsBoolean("sorted", true);
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        // Write order is: open FunnelPlot, the parent's content, then FunnelAttr, then close.
        // Reading meets FunnelAttr as one more child inside the element.
        writer.startTAG(XML_TAG);
        super.writeXML(writer);
        writer.startTAG("FunnelAttr").attr("sorted", sorted).end();
        writer.end();
    }

    public boolean equals(Object obj) {
        // Equal only when the parent's fields match and the sort flag is the same.
        return obj instanceof FunnelPlot && super.equals(obj) && ((FunnelPlot) obj).sorted == sorted;
    }

    public boolean accept(Class<? extends Plot> plotClass) {
        // Exact class match, so subclasses are refused here.
        return FunnelPlot.class.equals(plotClass);
    }
}
