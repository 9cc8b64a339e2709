/*
 * Builds the glyph of a radar chart and keeps its single radar axis in step with the base plot.
 * Formula calculation, row and column shifts, XML, cloning and equality each pass first through
 * the Plot superclass and then through radarAxis. createPlotGlyph installs the common plot
 * settings, then makes an axis glyph from the same data and gives it the data's minimum and
 * maximum for the left axis position. The axis is written inside the RadarPlot element after the
 * base content, and readXML picks it up when it meets the RadarAxis child tag.
 */
package com.fr.chart.chartattr;

import com.fr.base.chart.chartdata.ChartData;
import com.fr.chart.base.ChartAxisPosition;
import com.fr.chart.base.ChartTypeValueCollection;
import com.fr.chart.chartdata.NormalChartData;
import com.fr.chart.chartglyph.AxisGlyph;
import com.fr.chart.chartglyph.PlotGlyph;
import com.fr.chart.chartglyph.RadarPlotGlyph;
import com.fr.general.ComparatorUtils;
import com.fr.general.Inter;
import com.fr.general.data.MOD_COLUMN_ROW;
import com.fr.script.Calculator;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

/**
 * A radar plot: one spoke per category, each series a polygon over the spokes, measured on one
 * radar axis. Kept as &lt;RadarPlot&gt; with the axis inside.
 */
public class RadarPlot extends Plot {

    private static final long serialVersionUID = 1L;
    public static final String XML_TAG = "RadarPlot";

    /**
     * Owned by this plot alone: clone replaces it with a copy, so two plots never share one axis,
     * and readXML replaces it with a freshly read one.
     */
    private RadarAxis radarAxis = new RadarAxis();

    public PlotGlyph createPlotGlyph(ChartData chartData) {
        RadarPlotGlyph glyph = new RadarPlotGlyph();
        install4PlotGlyph(glyph, chartData);
        AxisGlyph axisGlyph = radarAxis.createAxisGlyph(chartData);
        // Marked as a Y axis because it measures values along the spokes; its range comes from the
        // data for the left axis position, the only position this plot reads.
        axisGlyph.setAxisType(Y_AXIS);
        axisGlyph.initMinMaxValue(getMinValueFromData(chartData, false, ChartAxisPosition.AXIS_LEFT),
                getMaxValueFromData(chartData, ChartAxisPosition.AXIS_LEFT));
        glyph.setRadarAxisGlyph(axisGlyph);
        return glyph;
    }

    public void dealFormula(Calculator calculator) {
        super.dealFormula(calculator);
        radarAxis.dealFormula(calculator);
    }

    public void modFormulaString(MOD_COLUMN_ROW mcr) {
        super.modFormulaString(mcr);
        radarAxis.modFormulaString(mcr);
    }

    public boolean isHaveAxis() {
        return false;
    }

    public String getPlotName() {
        return Inter.getLocText("FR-Chart-Type_Radar");
    }

    public boolean matchPlotType(Plot plot) {
        return plot instanceof RadarPlot;
    }

    public ChartData defaultChartData() {
        return new NormalChartData(Bar2DPlot.DEMO_CATEGORIES, Bar2DPlot.DEMO_SERIES, Bar2DPlot.DEMO_VALUES);
    }

    public ChartTypeValueCollection getPlotType() {
        return ChartTypeValueCollection.RADAR;
    }

    public void readXML(XMLableReader reader) {
        super.readXML(reader);
        if (reader.isChildNode() && RadarAxis.XML_TAG.equals(reader.getTagName())) {
            radarAxis = (RadarAxis) reader.readXMLObject(new RadarAxis());
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        // The base content and the axis are nested in one RadarPlot element, so when readXML runs
        // the axis appears as a child node and the tag check can pick it out.
        writer.startTAG(XML_TAG);
        super.writeXML(writer);
        radarAxis.writeXML(writer);
        writer.end();
    }

    public Object clone() throws CloneNotSupportedException {
        RadarPlot cloned = (RadarPlot) super.clone();
        // Without this copy, editing the axis of the clone would also change the axis of this
        // plot.
        cloned.radarAxis = (RadarAxis) radarAxis.clone();
        return cloned;
    }

    public boolean equals(Object obj) {
        return obj instanceof RadarPlot && super.equals(obj)
                && ComparatorUtils.equals(((RadarPlot) obj).radarAxis, radarAxis);
    }

    public boolean accept(Class<? extends Plot> plotClass) {
        return RadarPlot.class.equals(plotClass);
    }
}
