/*
 * A single map layer: a category name from the base class plus an ordered list of SeriesDefinition
 * entries. Both createChartData and executeData pass the whole layer to the inherited
 * dealDefinition4Map. writeXML always stores series as DefinitionList elements. readXML accepts
 * those and also a bare SeriesDefinition element, which it converts into a category name plus one
 * renamed series.
 */
package com.fr.chart.chartdata;

import com.fr.base.chart.chartdata.ChartData;
import com.fr.calculate.SuperExecutor;
import com.fr.calculate.cell.BoxCEProvider;
import com.fr.general.ComparatorUtils;
import com.fr.general.Inter;
import com.fr.script.Calculator;
import com.fr.stable.bridge.StableFactory;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLReadable;
import com.fr.stable.xml.XMLableReader;

import java.util.ArrayList;

public class MapSingleLayerReportDefinition extends ReportDataDefinition {
    public static final String XML_TAG = "MapSingleLayerReportDefinition";
    private static final long serialVersionUID = 3472666877272036900L;
    /**
     * Series in display order; getSeriesDefinitionList returns this list itself, so callers share
     * and can modify it.
     */
    private ArrayList list = new ArrayList();

    public void addTitleValue(SeriesDefinition value) {
        this.list.add(value);
    }

    public void clearTitleValue() {
        this.list.clear();
    }

    public int getTitleValueSize() {
        return this.list.size();
    }

    public ChartData createChartData(Calculator calculator) {
        MapData mapData = (MapData)StableFactory.getMarkedInstanceObjectFromClass("MapData", MapData.class);
        this.dealDefinition4Map(this, mapData, calculator);
        return mapData;
    }

    /**
     * Returns null for any index outside 0..size-1 rather than throwing.
     */
    public SeriesDefinition getTitleValueWithIndex(int index) {
        return index >= 0 && index < this.list.size()?(SeriesDefinition)this.list.get(index):null;
    }

    public ArrayList getSeriesDefinitionList() {
        return this.list;
    }

    public boolean equals(Object obj) {
        // Series lists are compared in order before the base-class state.
        return obj instanceof MapSingleLayerReportDefinition && ComparatorUtils.equals(((MapSingleLayerReportDefinition)obj).list, this.list) && super.equals(obj);
    }

    public void writeXML(XMLPrintWriter writer) {
        writer.startTAG("MapSingleLayerReportDefinition");
        super.writeXML(writer);

        int size = this.list.size();
        if(size > 0) {
            // One DefinitionList wrapper per series, matching the DefinitionList branch of
            // readXML, so a bare SeriesDefinition read earlier is written back in this form.
            for(int i = 0; i < size; ++i) {
                writer.startTAG("DefinitionList");
                ((SeriesDefinition)this.list.get(i)).writeXML(writer);
                writer.end();
            }
        }

        writer.end();
    }

    public void readXML(XMLableReader reader) {
        super.readXML(reader);
        if(reader.isChildNode()) {
            String tagName = reader.getTagName();
            if(ComparatorUtils.equals("DefinitionList", tagName)) {
                reader.readXMLObject(new XMLReadable() {
                    public void readXML(XMLableReader reader) {
                        SeriesDefinition value = (SeriesDefinition)reader.readXMLObject(new SeriesDefinition());
                        MapSingleLayerReportDefinition.this.addTitleValue(value);
                    }
                });
            } else if("SeriesDefinition".equals(tagName)) {
                // The series name becomes this layer's category name and the series is renamed to
                // the localized Chart-Use_Value text. With several such elements the last one sets
                // the category name, and every series is appended.
                reader.readXMLObject(new XMLReadable() {
                    public void readXML(XMLableReader reader) {
                        SeriesDefinition value = (SeriesDefinition)reader.readXMLObject(new SeriesDefinition());
                        MapSingleLayerReportDefinition.this.setCategoryName(value.getSeriesName());
                        value.setSeriesName(Inter.getLocText("Chart-Use_Value"));
                        MapSingleLayerReportDefinition.this.addTitleValue(value);
                    }
                });
            }

        }
    }

    /**
     * Ignores executor, ceProvider and extValue and builds the same MapData as createChartData.
     */
    public ChartData executeData(SuperExecutor executor, BoxCEProvider ceProvider, Calculator calculator, Object extValue) {
        MapData mapData = (MapData)StableFactory.getMarkedInstanceObjectFromClass("MapData", MapData.class);
        this.dealDefinition4Map(this, mapData, calculator);
        return mapData;
    }
}
