/*
 * Builds a gauge chart from MeterChartData: a single unnamed series with one point per meter,
 * drawn by the glyph using the plot's MeterStyle. The style owns the text attributes and the
 * category-name flag, which the accessors here pass through to. It also takes part in formula
 * handling after the parent's steps. On XML it is written inside the MeterPlot element, and
 * reading replaces it with a fresh object. Clone copies it, and equality compares it.
 */
package com.fr.chart.chartattr;

import com.fr.base.chart.chartdata.ChartData;
import com.fr.chart.base.ChartTypeValueCollection;
import com.fr.chart.base.TextAttr;
import com.fr.chart.chartdata.MeterChartData;
import com.fr.chart.chartglyph.DataPoint;
import com.fr.chart.chartglyph.DataSeries;
import com.fr.chart.chartglyph.MeterPlotGlyph;
import com.fr.chart.chartglyph.MeterStyle;
import com.fr.chart.chartglyph.PlotGlyph;
import com.fr.general.ComparatorUtils;
import com.fr.general.Inter;
import com.fr.general.data.MOD_COLUMN_ROW;
import com.fr.script.Calculator;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

import java.util.List;

/**
 * A meter (gauge) plot: one dial per meter value, drawn as its MeterStyle says. Kept as
 * &lt;MeterPlot&gt; with the &lt;MeterStyle&gt; inside.
 */
public class MeterPlot extends Plot {

    private static final long serialVersionUID = 1L;
    public static final String XML_TAG = "MeterPlot";

    /**
     * Replaced by readXML and copied by clone, so code holding the old reference will not see a
     * style that was read later.
     */
    private MeterStyle meterStyle = new MeterStyle();

    public MeterStyle getMeterStyle() {
        return meterStyle;
    }

    /**
     * One series holding a point per meter: its name as category and its value.
     */
    protected void addSeries2PlotGlyph(PlotGlyph plotGlyph, ChartData data) {
        if (!(data instanceof MeterChartData)) {
            return;
        }
        MeterChartData mdata = (MeterChartData) data;
        // All meters share series 0; the category index tells them apart.
        DataSeries ds = createDataSeries(0);
        ds.setSeriesName("");
        plotGlyph.addSeries(ds);
        for (int i = 0; i < mdata.getCategoryLabelCount(); i++) {
            DataPoint dp = createDataPoint();
            dp.setSeriesIndex(0);
            dp.setCategoryIndex(i);
            dp.setCategoryName(mdata.getCategoryPresentLabel(i));
            Number value = mdata.getValue(i);
            dp.setValueIsNull(value == null);
            // A meter without a value is stored as 0 and flagged as null.
            dp.setValue(value == null ? 0 : value.doubleValue());
            ds.addDataPoint(dp);
        }
        // Labels are created after all points are added.
        createDataPointLabel(plotGlyph);
    }

    public PlotGlyph createPlotGlyph(ChartData chartData) {
        MeterPlotGlyph glyph = new MeterPlotGlyph();
        install4PlotGlyph(glyph, chartData);
        // The glyph receives the plot's own style instance.
        glyph.setMeterStyle(meterStyle);
        return glyph;
    }

    public ChartData createNullChartData() {
        MeterChartData data = new MeterChartData();
        // Empty data: one meter with an empty name and a null value, which gives one null point.
        data.initsData(new Object[]{""}, new Object[]{null});
        return data;
    }

    public boolean isMeterPlot() {
        return true;
    }

    public boolean isHaveAxis() {
        return false;
    }

    public TextAttr getValueTextAttr() {
        // This and the accessors below go to the current style, so after readXML they act on the
        // newly read one.
        return meterStyle.getValueTextAttr();
    }

    public void setValueTextAttr(TextAttr value) {
        meterStyle.setValueTextAttr(value);
    }

    public TextAttr getUnitTextAttr() {
        return meterStyle.getUnitTextAttr();
    }

    public void setUnitTextAttr(TextAttr value) {
        meterStyle.setUnitTextAttr(value);
    }

    public void setShowCateName(boolean isShowCateName) {
        meterStyle.setShowCateName(isShowCateName);
    }

    public boolean isShowCateName() {
        return meterStyle.isShowCateName();
    }

    public void dealFormula(Calculator calculator) {
        // The parent's formulas are handled first, then the style's. The two methods below keep
        // the same order.
        super.dealFormula(calculator);
        meterStyle.dealFormula(calculator);
    }

    public void buidExecuteSequenceList(List sqList, Calculator calculator) {
        super.buidExecuteSequenceList(sqList, calculator);
        meterStyle.buidExecuteSequenceList(sqList, calculator);
    }

    public void modFormulaString(MOD_COLUMN_ROW mcr) {
        super.modFormulaString(mcr);
        meterStyle.modFormulaString(mcr);
    }

    public String getPlotName() {
        return Inter.getLocText("FR-Chart-Type_Meter");
    }

    public boolean matchPlotType(Plot plot) {
        return plot instanceof MeterPlot;
    }

    public ChartData defaultChartData() {
        MeterChartData data = new MeterChartData();
        // Sample data: one meter A whose value is the text 120.
        data.initsData(new Object[]{"A"}, new Object[]{"120"});
        return data;
    }

    public ChartTypeValueCollection getPlotType() {
        return ChartTypeValueCollection.METER;
    }

    public void readXML(XMLableReader reader) {
        super.readXML(reader);
        if (reader.isChildNode() && MeterStyle.XML_TAG.equals(reader.getTagName())) {
            // A whole new MeterStyle is read, replacing the previous one and all its settings.
            meterStyle = (MeterStyle) reader.readXMLObject(new MeterStyle());
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        writer.startTAG(XML_TAG);
        super.writeXML(writer);
        // The style's element is written inside MeterPlot after the parent's content, which is
        // where readXML looks for it.
        meterStyle.writeXML(writer);
        writer.end();
    }

    public Object clone() throws CloneNotSupportedException {
        MeterPlot cloned = (MeterPlot) super.clone();
        // The clone gets its own copy of the style, so changing one plot's style does not reach
        // the other.
        cloned.meterStyle = (MeterStyle) meterStyle.clone();
        return cloned;
    }

    public boolean equals(Object obj) {
        // Styles are compared through ComparatorUtils.
        return obj instanceof MeterPlot && super.equals(obj)
                && ComparatorUtils.equals(((MeterPlot) obj).meterStyle, meterStyle);
    }

    public boolean accept(Class<? extends Plot> plotClass) {
        // Exact class match only.
        return MeterPlot.class.equals(plotClass);
    }
}
