/*
 * Adds a hole to the pie plot it extends: after the pie set-up it hands the glyph the hole's size,
 * a fraction of the pie radius. That fraction is the only state added here. It is read from and
 * written to a DonutAttr element after the pie's own content, and it takes part in equality.
 */
package com.fr.chart.chartattr;

import com.fr.base.chart.chartdata.ChartData;
import com.fr.chart.base.ChartTypeValueCollection;
import com.fr.chart.chartglyph.DonutPlotGlyph;
import com.fr.chart.chartglyph.PlotGlyph;
import com.fr.general.Inter;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

/**
 * A donut plot: a pie with a hole, the hole's radius a share of the pie's. Kept as a pie plot
 * with a &lt;DonutAttr&gt; child.
 */
public class DonutPlot extends PiePlot {

    private static final long serialVersionUID = 1L;
    private static final double DEFAULT_INNER = 0.5;

    /**
     * Fraction of the pie radius left empty. It starts at 0.5, and a DonutAttr element without the
     * attribute gives 0.5 again.
     */
    private double innerRadiusPercent = DEFAULT_INNER;

    public DonutPlot() {
        super(1);
    }

    public PlotGlyph createPlotGlyph(ChartData chartData) {
        DonutPlotGlyph glyph = new DonutPlotGlyph();
        install4PlotGlyph(glyph, chartData);
        // The inner fraction goes onto the glyph only after install4PlotGlyph has done the pie
        // set-up shared with the parent.
        glyph.setInnerRadiusPercent(innerRadiusPercent);
        return glyph;
    }

    public String getPlotName() {
        return Inter.getLocText("FR-Chart-Type_Donut");
    }

    public boolean matchPlotType(Plot plot) {
        return plot instanceof DonutPlot;
    }

    public ChartTypeValueCollection getPlotType() {
        return ChartTypeValueCollection.DONUT;
    }

    public void readXML(XMLableReader reader) {
        super.readXML(reader);
        // readXML is called once per child element; DonutAttr is the one child read here, and the
        // rest are left to the pie's reading.
        if (reader.isChildNode() && "DonutAttr".equals(reader.getTagName())) {
            innerRadiusPercent = reader.getAttrAsDouble("innerRadiusPercent", DEFAULT_INNER);
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        super.writeXML(writer);
        writer.startTAG("DonutAttr").attr("innerRadiusPercent", innerRadiusPercent).end();
    }

    public boolean equals(Object obj) {
        // The inner fraction is compared as an exact double, so 0.5 and 0.50000001 make two plots
        // unequal.
        return obj instanceof DonutPlot && super.equals(obj)
                && ((DonutPlot) obj).innerRadiusPercent == innerRadiusPercent;
    }

    public boolean accept(Class<? extends Plot> plotClass) {
        // Only this exact class is accepted, whereas matchPlotType's instanceof also matches
        // subclasses.
        return DonutPlot.class.equals(plotClass);
    }
}
