/*
 * Configures an area chart plot: a category plot that stacks by default, adds one curve flag, and
 * builds the area glyph from its settings. Reading and writing go through the category plot first
 * and then handle the extra AreaAttr element.
 */
package com.fr.chart.chartattr;

import com.fr.base.chart.chartdata.ChartData;
import com.fr.chart.base.ChartTypeValueCollection;
import com.fr.chart.chartdata.NormalChartData;
import com.fr.chart.chartglyph.AreaPlotGlyph;
import com.fr.chart.chartglyph.PlotGlyph;
import com.fr.general.Inter;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

/**
 * A plot of areas under the series' lines, stacked by default, with straight or curved edges.
 * Kept inside &lt;CategoryPlot&gt; with an &lt;AreaAttr&gt; child.
 */
public class AreaPlot extends CategoryPlot {

    private static final long serialVersionUID = 1L;

    private boolean isCurve = false;

    public AreaPlot() {
        // Stacking is switched on here, so a new area plot stacks until setStacked(false) is
        // called.
        setStacked(true);
    }

    public void setCurve(boolean curve) {
        this.isCurve = curve;
    }

    public PlotGlyph createPlotGlyph(ChartData chartData) {
        AreaPlotGlyph glyph = new AreaPlotGlyph();
        install4PlotGlyph(glyph, chartData);
        installAxisGlyph(glyph, chartData);
        glyph.getxAxisGlyph().setDrawBetweenTick(true);
        glyph.setCurve(isCurve);
        glyph.setStacked(isStacked());
        return glyph;
    }

    public boolean isSupportMoreCate() {
        return true;
    }

    public String getPlotName() {
        return prefixedPlotName(Inter.getLocText("FR-Chart-Type_Area"));
    }

    public boolean matchPlotType(Plot plot) {
        return plot instanceof AreaPlot;
    }

    public ChartData defaultChartData() {
        return new NormalChartData(Bar2DPlot.DEMO_CATEGORIES, Bar2DPlot.DEMO_SERIES, Bar2DPlot.DEMO_VALUES);
    }

    public ChartTypeValueCollection getPlotType() {
        return ChartTypeValueCollection.AREA;
    }

    public void readXML(XMLableReader reader) {
        super.readXML(reader);
        if (reader.isChildNode() && "AreaAttr".equals(reader.getTagName())) {
            isCurve = reader.getAttrAsBoolean("isCurve", false);
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        // The category plot element is opened here and super writes the shared children into it.
        // AreaAttr follows them, and readXML picks it up after super.readXML has seen the same
        // child.
        writer.startTAG("CategoryPlot");
        super.writeXML(writer);
        writer.startTAG("AreaAttr").attr("isCurve", isCurve).end();
        writer.end();
    }

    public boolean equals(Object obj) {
        return obj instanceof AreaPlot && super.equals(obj) && ((AreaPlot) obj).isCurve == isCurve;
    }

    /**
     * This is an exact class match, unlike matchPlotType, which also accepts subclasses of
     * AreaPlot.
     */
    public boolean accept(Class<? extends Plot> plotClass) {
        return AreaPlot.class.equals(plotClass);
    }
}
