package com.fr.chart.chartattr;

import com.fr.base.chart.chartdata.ChartData;
import com.fr.chart.base.ChartTypeValueCollection;
import com.fr.chart.chartdata.NormalChartData;
import com.fr.chart.chartglyph.Bar3DPlotGlyph;
import com.fr.chart.chartglyph.PlotGlyph;
import com.fr.general.Inter;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

/**
 * A plot of three-dimensional bars, side by side or stacked. Kept inside &lt;CategoryPlot&gt;
 * with a &lt;Bar3DAttr&gt; child.
 */
public class Bar3DPlot extends CategoryPlot {

    private static final long serialVersionUID = 1L;

    private double seriesOverlapPercent = Bar2DPlot.DEFAULT_SERIES_OVERLAP;
    private double categoryIntervalPercent = 1.0;

    public Bar3DPlot() {
        this(false);
    }

    /**
     * @param stacked whether the series of a category stack on each other
     */
    public Bar3DPlot(boolean stacked) {
        setStacked(stacked);
        if (stacked) {
            seriesOverlapPercent = 1;
        }
    }

    public PlotGlyph createPlotGlyph(ChartData chartData) {
        Bar3DPlotGlyph glyph = new Bar3DPlotGlyph();
        install4PlotGlyph(glyph, chartData);
        installAxisGlyph(glyph, chartData);
        glyph.setSeriesOverlapPercent(seriesOverlapPercent);
        glyph.setCategoryIntervalPercent(categoryIntervalPercent);
        glyph.setStacked(isStacked());
        return glyph;
    }

    public boolean isSupport3D() {
        return true;
    }

    public boolean is3D() {
        return true;
    }

    public String getPlotName() {
        String name = Inter.getLocText("FR-Chart-Type_3D") + Inter.getLocText("FR-Chart-Type_Column");
        if (isStacked()) {
            name = Inter.getLocText("FR-Chart-Type_Stacked") + name;
        }
        return name;
    }

    public boolean matchPlotType(Plot plot) {
        return plot instanceof Bar3DPlot;
    }

    public ChartData defaultChartData() {
        return new NormalChartData(Bar2DPlot.DEMO_CATEGORIES, Bar2DPlot.DEMO_SERIES, Bar2DPlot.DEMO_VALUES);
    }

    public ChartTypeValueCollection getPlotType() {
        return ChartTypeValueCollection.COLUMN;
    }

    public void readXML(XMLableReader reader) {
        super.readXML(reader);
        if (reader.isChildNode() && "Bar3DAttr".equals(reader.getTagName())) {
            seriesOverlapPercent = reader.getAttrAsDouble("seriesOverlapPercent", seriesOverlapPercent);
            categoryIntervalPercent = reader.getAttrAsDouble("categoryIntervalPercent", categoryIntervalPercent);
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        writer.startTAG("CategoryPlot");
        super.writeXML(writer);
        writer.startTAG("Bar3DAttr").attr("seriesOverlapPercent", seriesOverlapPercent)
                .attr("categoryIntervalPercent", categoryIntervalPercent).end();
        writer.end();
    }

    public boolean equals(Object obj) {
        return obj instanceof Bar3DPlot && super.equals(obj)
                && ((Bar3DPlot) obj).seriesOverlapPercent == seriesOverlapPercent
                && ((Bar3DPlot) obj).categoryIntervalPercent == categoryIntervalPercent;
    }

    public boolean accept(Class<? extends Plot> plotClass) {
        return Bar3DPlot.class.equals(plotClass);
    }
}
