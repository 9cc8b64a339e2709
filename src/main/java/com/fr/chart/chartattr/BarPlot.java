package com.fr.chart.chartattr;

import com.fr.base.chart.chartdata.ChartData;
import com.fr.chart.chartglyph.Bar2DPlotGlyph;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

/**
 * A plot of bars side by side or stacked: how much the bars of a category overlap and the gap
 * between categories. Kept inside &lt;CategoryPlot&gt; with a child of the tag barAttrTag() gives.
 */
public abstract class BarPlot extends CategoryPlot {

    private static final long serialVersionUID = 1L;

    /**
     * The constructor replaces this with 1 for stacked plots.
     */
    private double seriesOverlapPercent = Bar2DPlot.DEFAULT_SERIES_OVERLAP;
    private double categoryIntervalPercent = 1.0;

    /**
     * @param stacked whether the series of a category stack on each other (they overlap fully)
     */
    protected BarPlot(boolean stacked) {
        // The overlap is set only here. A later setStacked leaves the overlap as it is.
        setStacked(stacked);
        if (stacked) {
            // An overlap of 1 means full overlap, so each series of a category sits on the one
            // below.
            seriesOverlapPercent = 1;
        }
    }

    public void setSeriesOverlapPercent(double seriesOverlapPercent) {
        this.seriesOverlapPercent = seriesOverlapPercent;
    }

    public void setCategoryIntervalPercent(double categoryIntervalPercent) {
        this.categoryIntervalPercent = categoryIntervalPercent;
    }

    /** @return the tag of the child element that keeps the bar attributes */
    protected abstract String barAttrTag();

    /** Fills the glyph with the plot's parts, axes, overlap, gap and stacking. */
    protected void installBarGlyph(Bar2DPlotGlyph glyph, ChartData chartData) {
        // installAxisGlyph expects the glyph's series to be installed already, so this call must
        // come first.
        install4PlotGlyph(glyph, chartData);
        installAxisGlyph(glyph, chartData);
        glyph.setSeriesOverlapPercent(seriesOverlapPercent);
        glyph.setCategoryIntervalPercent(categoryIntervalPercent);
        glyph.setStacked(isStacked());
    }

    public void readXML(XMLableReader reader) {
        super.readXML(reader);
        if (reader.isChildNode() && barAttrTag().equals(reader.getTagName())) {
            // A missing attribute keeps the current value: the default, or the overlap of 1 set
            // for stacked plots.
            seriesOverlapPercent = reader.getAttrAsDouble("seriesOverlapPercent", seriesOverlapPercent);
            categoryIntervalPercent = reader.getAttrAsDouble("categoryIntervalPercent", categoryIntervalPercent);
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        // Every kind of bars is written under the CategoryPlot tag, and the bar attributes become
        // a child of it.
        writer.startTAG("CategoryPlot");
        super.writeXML(writer);
        writer.startTAG(barAttrTag()).attr("seriesOverlapPercent", seriesOverlapPercent)
                .attr("categoryIntervalPercent", categoryIntervalPercent);
        writeMoreBarAttr(writer);
        // The first end closes the bar attributes' element and the second closes CategoryPlot.
        writer.end();
        writer.end();
    }

    /** Writes the attributes a kind of bars adds to the bar attributes' element; none here. */
    protected void writeMoreBarAttr(XMLPrintWriter writer) {
    }

    public boolean equals(Object obj) {
        // The doubles are compared exactly.
        return obj instanceof BarPlot && super.equals(obj)
                && ((BarPlot) obj).seriesOverlapPercent == seriesOverlapPercent
                && ((BarPlot) obj).categoryIntervalPercent == categoryIntervalPercent;
    }
}
