/*
 * Describes three-dimensional column charts, side by side or stacked. It reuses BarPlot for series
 * overlap, category gap, stacking, axes and the XML written under a Bar3DAttr child, and adds only
 * the 3D glyph, name and type. createPlotGlyph hands a Bar3DPlotGlyph to installBarGlyph, which
 * fills in the parts, axes and bar spacing shared with 2D bars.
 */
package com.fr.chart.chartattr;

import com.fr.base.chart.chartdata.ChartData;
import com.fr.chart.base.ChartTypeValueCollection;
import com.fr.chart.chartdata.NormalChartData;
import com.fr.chart.chartglyph.Bar3DPlotGlyph;
import com.fr.chart.chartglyph.PlotGlyph;
import com.fr.general.Inter;

/**
 * A plot of three-dimensional bars, side by side or stacked. Kept inside &lt;CategoryPlot&gt;
 * with a &lt;Bar3DAttr&gt; child.
 */
public class Bar3DPlot extends BarPlot {

    private static final long serialVersionUID = 1L;

    public Bar3DPlot() {
        // Side by side by default, so the bars keep BarPlot's small default gap between series.
        this(false);
    }

    /**
     * @param stacked whether the series of a category stack on each other
     */
    public Bar3DPlot(boolean stacked) {
        super(stacked);
    }

    public PlotGlyph createPlotGlyph(ChartData chartData) {
        Bar3DPlotGlyph glyph = new Bar3DPlotGlyph();
        installBarGlyph(glyph, chartData);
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
        // A stacked plot gets the stacked prefix before the 3D column words.
        if (isStacked()) {
            name = Inter.getLocText("FR-Chart-Type_Stacked") + name;
        }
        return name;
    }

    public boolean matchPlotType(Plot plot) {
        // Any 3D bar plot matches, whether it is stacked or not.
        return plot instanceof Bar3DPlot;
    }

    public ChartData defaultChartData() {
        // Uses the same demo categories, series and values as the 2D bars.
        return new NormalChartData(Bar2DPlot.DEMO_CATEGORIES, Bar2DPlot.DEMO_SERIES, Bar2DPlot.DEMO_VALUES);
    }

    public ChartTypeValueCollection getPlotType() {
        return ChartTypeValueCollection.COLUMN;
    }

    protected String barAttrTag() {
        return "Bar3DAttr";
    }

    public boolean equals(Object obj) {
        // Adds no fields of its own, so BarPlot's comparison decides.
        return obj instanceof Bar3DPlot && super.equals(obj);
    }

    public boolean accept(Class<? extends Plot> plotClass) {
        return Bar3DPlot.class.equals(plotClass);
    }
}
