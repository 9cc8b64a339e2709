/*
 * Builds the series of a GIS map from GisMapChartData: series i, point j is title value i of the
 * value found at address j. The glyph also receives the whole data object and the useGoogle flag.
 * That flag is the plot's only own state; it is kept in a GisMapAttr child and counts in equality.
 * The plot has no axis.
 */
package com.fr.chart.chartattr;

import com.fr.base.chart.chartdata.ChartData;
import com.fr.chart.base.ChartTypeValueCollection;
import com.fr.chart.chartdata.BaseMapAreaValue;
import com.fr.chart.chartdata.GisMapChartData;
import com.fr.chart.chartdata.MapAreaValue;
import com.fr.chart.chartdata.MapTitleValue;
import com.fr.chart.chartglyph.DataPoint;
import com.fr.chart.chartglyph.DataSeries;
import com.fr.chart.chartglyph.GisMapPlotGlyph;
import com.fr.chart.chartglyph.PlotGlyph;
import com.fr.general.Inter;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

import java.util.HashMap;

/**
 * A GIS map plot: values at addresses (places or longitude/latitude pairs), shown by the page on
 * a web map. A series per title, a point per address. Kept as &lt;GisMapPlot&gt;.
 */
public class GisMapPlot extends Plot {

    private static final long serialVersionUID = 1L;
    public static final String XML_TAG = "GisMapPlot";

    /**
     * False for a new plot and when the GisMapAttr attribute is missing. It is passed straight to
     * the glyph.
     */
    private boolean useGoogle = false;

    public void setUseGoogle(boolean useGoogle) {
        this.useGoogle = useGoogle;
    }

    protected void addSeries2PlotGlyph(PlotGlyph plotGlyph, ChartData data) {
        // Data of any other type leaves the glyph without series.
        if (!(data instanceof GisMapChartData)) {
            return;
        }
        GisMapChartData gdata = (GisMapChartData) data;
        for (int i = 0; i < gdata.getSeriesCount(); i++) {
            // The series name is set only from titles found at addresses, so a series with no
            // title anywhere keeps whatever name createDataSeries gave it.
            DataSeries ds = createDataSeries(i);
            plotGlyph.addSeries(ds);
            for (int j = 0; j < gdata.getCategoryLabelCount(); j++) {
                DataPoint dp = createDataPoint();
                dp.setSeriesIndex(i);
                dp.setCategoryIndex(j);
                dp.setCategoryName(gdata.getCategoryPresentLabel(j));
                // The address of category j is looked up; a value that is not a MapAreaValue
                // counts as no value.
                BaseMapAreaValue av = gdata.getAddressValue(gdata.getAddress(j));
                MapAreaValue area = av instanceof MapAreaValue ? (MapAreaValue) av : null;
                // A point has a value only if index i is within the area's title list and that
                // entry is non-null. For example, an area holding two titles gives a null point
                // for series 2.
                boolean has = area != null && i < area.titleValueSize() && area.getTitleValue(i) != null;
                dp.setValueIsNull(!has);
                dp.setValue(has ? area.getTitleValueByIndex(i) : 0);
                if (has) {
                    // Each point with a value overwrites the series name, so the last category
                    // holding title i names the series.
                    ds.setSeriesName(area.getTitleValue(i).getTitle());
                    dp.setSeriesName(area.getTitleValue(i).getTitle());
                }
                ds.addDataPoint(dp);
            }
        }
        // Labels are made once, after every series and point exists.
        createDataPointLabel(plotGlyph);
    }

    public PlotGlyph createPlotGlyph(ChartData chartData) {
        GisMapPlotGlyph glyph = new GisMapPlotGlyph();
        install4PlotGlyph(glyph, chartData);
        if (chartData instanceof GisMapChartData) {
            // Besides the series, the glyph keeps the whole data object; other data types are not
            // handed over.
            glyph.setChartData((GisMapChartData) chartData);
        }
        glyph.setUseGoogle(useGoogle);
        return glyph;
    }

    public boolean isHaveAxis() {
        return false;
    }

    public ChartData createNullChartData() {
        return new GisMapChartData();
    }

    public ChartData defaultChartData() {
        // Both maps share one coordinate key: names maps it to the label A, and values maps it to
        // a single title N worth 100.
        HashMap<Object, Object> names = new HashMap<Object, Object>();
        HashMap<Object, BaseMapAreaValue> values = new HashMap<Object, BaseMapAreaValue>();
        MapAreaValue value = new MapAreaValue();
        value.addTitleValue(new MapTitleValue("N", 100));
        values.put("116.40,39.90", value);
        names.put("116.40,39.90", "A");
        GisMapChartData data = new GisMapChartData();
        data.addGisMapData(names, values, false, true);
        return data;
    }

    public String getPlotName() {
        return Inter.getLocText("FR-Chart-Type_GisMap");
    }

    public boolean matchPlotType(Plot plot) {
        return plot instanceof GisMapPlot;
    }

    public ChartTypeValueCollection getPlotType() {
        return ChartTypeValueCollection.GIS;
    }

    public void readXML(XMLableReader reader) {
        super.readXML(reader);
        if (reader.isChildNode() && "GisMapAttr".equals(reader.getTagName())) {
            // The GisMapAttr child is handled here; the parent reads everything else first.
            useGoogle = reader.getAttrAsBoolean("useGoogle", false);
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        // Write order is: open GisMapPlot, the parent's content, GisMapAttr, then close.
        writer.startTAG(XML_TAG);
        super.writeXML(writer);
        writer.startTAG("GisMapAttr").attr("useGoogle", useGoogle).end();
        writer.end();
    }

    public boolean equals(Object obj) {
        // Plots differing only in useGoogle are unequal.
        return obj instanceof GisMapPlot && super.equals(obj) && ((GisMapPlot) obj).useGoogle == useGoogle;
    }

    public boolean accept(Class<? extends Plot> plotClass) {
        // Exact class match only.
        return GisMapPlot.class.equals(plotClass);
    }
}
