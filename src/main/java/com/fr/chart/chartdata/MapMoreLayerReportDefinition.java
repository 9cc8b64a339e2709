/*
 * Holds an ordered list of map layers, each a MapSingleLayerReportDefinition, and builds chart
 * data from the first layer only. Both createChartData and executeData take a MapData from
 * StableFactory, call setHasLayerTo(true) on it and pass layer 0 to the inherited
 * dealDefinition4Map. Layers are written and read inside a MoreReportDef element. readXML also
 * accepts a MoreTableNameValue element, turning each SeriesDefinition child into a one-series
 * layer. com4MoreReport merges all layers into a single definition.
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
import java.util.HashMap;
import java.util.List;

public class MapMoreLayerReportDefinition extends ReportDataDefinition {
    public static final String XML_TAG = "MapMoreLayerReportDefinition";
    private static final long serialVersionUID = 5391477577745806036L;
    private List nameValueList = new ArrayList();

    /**
     * An index past the end creates a layer: with index equal to the size, a new empty layer is
     * appended and returned. A larger index makes List.add throw IndexOutOfBoundsException, and a
     * negative one makes get throw.
     */
    public MapSingleLayerReportDefinition getValueWithLayerIndex(int index) {
        if(index < this.nameValueList.size()) {
            return (MapSingleLayerReportDefinition)this.nameValueList.get(index);
        } else {
            MapSingleLayerReportDefinition tmp = new MapSingleLayerReportDefinition();
            this.nameValueList.add(index, tmp);
            return tmp;
        }
    }

    public MapSingleLayerReportDefinition getValueWithLayerIndex4Eng(int index) {
        return this.getValueWithLayerIndex(index);
    }

    public MapSingleLayerReportDefinition[] getNameValues() {
        return (MapSingleLayerReportDefinition[])this.nameValueList.toArray(new MapSingleLayerReportDefinition[this.nameValueList.size()]);
    }

    public void addNameValue(MapSingleLayerReportDefinition value) {
        this.nameValueList.add(value);
    }

    public void clearNameValues() {
        this.nameValueList.clear();
    }

    /**
     * Returns the first layer's own series list, so edits to it change that layer; with no layers
     * a new empty list is returned and nothing is stored.
     */
    public ArrayList getSeriesDefinitionList() {
        return this.nameValueList.isEmpty()?new ArrayList():((MapSingleLayerReportDefinition)this.nameValueList.get(0)).getSeriesDefinitionList();
    }

    /**
     * Looking up layer 0 on an empty definition appends an empty layer, so this call can change
     * nameValueList.
     */
    public ChartData createChartData(Calculator calculator) {
        MapData mapData = (MapData)StableFactory.getMarkedInstanceObjectFromClass("MapData", MapData.class);
        mapData.setHasLayerTo(true);
        this.dealDefinition4Map(this.getValueWithLayerIndex4Eng(0), mapData, calculator);
        return mapData;
    }

    public boolean equals(Object obj) {
        // Layers are compared in order first, then the base-class state.
        return obj instanceof MapMoreLayerReportDefinition && ComparatorUtils.equals(((MapMoreLayerReportDefinition)obj).nameValueList, this.nameValueList) && super.equals(obj);
    }

    public void writeXML(XMLPrintWriter writer) {
        writer.startTAG("MapMoreLayerReportDefinition");
        super.writeXML(writer);
        // The MoreReportDef wrapper is written only when there is at least one layer, so an empty
        // definition reads back with no layers.
        if(this.nameValueList != null && !this.nameValueList.isEmpty()) {
            writer.startTAG("MoreReportDef");

            for(int i = 0; i < this.nameValueList.size(); ++i) {
                ((MapSingleLayerReportDefinition)this.nameValueList.get(i)).writeXML(writer);
            }

            writer.end();
        }

        writer.end();
    }

    public void readXML(XMLableReader reader) {
        super.readXML(reader);
        if(reader.isChildNode()) {
            String tagName = reader.getTagName();
            if(ComparatorUtils.equals("MoreReportDef", tagName)) {
                reader.readXMLObject(new XMLReadable() {
                    public void readXML(XMLableReader reader) {
                        if(ComparatorUtils.equals("MapSingleLayerReportDefinition", reader.getTagName())) {
                            MapSingleLayerReportDefinition tab = (MapSingleLayerReportDefinition)reader.readXMLObject(new MapSingleLayerReportDefinition());
                            MapMoreLayerReportDefinition.this.addNameValue(tab);
                        }

                    }
                });
            } else if(ComparatorUtils.equals("MoreTableNameValue", tagName)) {
                // Each SeriesDefinition child becomes its own layer: the series name moves to the
                // layer's category name and the series is renamed to the localized Chart-Use_Value
                // text. MapSingleLayerReportDefinition.readXML applies the same conversion to a
                // bare SeriesDefinition.
                reader.readXMLObject(new XMLReadable() {
                    public void readXML(XMLableReader reader) {
                        if(ComparatorUtils.equals("SeriesDefinition", reader.getTagName())) {
                            SeriesDefinition serie = (SeriesDefinition)reader.readXMLObject(new SeriesDefinition());
                            MapSingleLayerReportDefinition msl = new MapSingleLayerReportDefinition();
                            msl.setCategoryName(serie.getSeriesName());
                            serie.setSeriesName(Inter.getLocText("Chart-Use_Value"));
                            msl.addTitleValue(serie);
                            MapMoreLayerReportDefinition.this.addNameValue(msl);
                        }

                    }
                });
            }
        }

    }

    /**
     * Merges every layer's series into one definition whose category name is the last layer's. It
     * needs at least one layer, since an empty array makes nameValues.length - 1 equal -1.
     */
    private MapSingleLayerReportDefinition com4MoreReport() {
        MapSingleLayerReportDefinition[] nameValues = this.getNameValues();
        MapSingleLayerReportDefinition newNameValue = new MapSingleLayerReportDefinition();
        newNameValue.setCategoryName(nameValues[nameValues.length - 1].getCategoryName());
        HashMap nodeMap = new HashMap();

        for(int i = 0; i < nameValues.length; ++i) {
            MapSingleLayerReportDefinition nameValue = nameValues[i];
            int titleValueSize = nameValue.getTitleValueSize();

            for(int j = 0; j < titleValueSize; ++j) {
                SeriesDefinition lineNodeTitleValue = nameValue.getTitleValueWithIndex(j);
                // A series name is recorded with the value of its first occurrence, and a later
                // series with that name is kept only if its value differs from that first value.
                // Example: layer 0 has Sales=v1 and layer 1 has Sales=v1 and Sales=v2, so the
                // result holds Sales=v1 from layer 0 and Sales=v2 from layer 1.
                if(nodeMap.containsKey(lineNodeTitleValue.getSeriesName())) {
                    if(!ComparatorUtils.equals(nodeMap.get(lineNodeTitleValue.getSeriesName()), lineNodeTitleValue.getValue())) {
                        newNameValue.addTitleValue(lineNodeTitleValue);
                    }
                } else {
                    newNameValue.addTitleValue(lineNodeTitleValue);
                    nodeMap.put(lineNodeTitleValue.getSeriesName(), lineNodeTitleValue.getValue());
                }
            }
        }

        return newNameValue;
    }

    /**
     * Ignores executor, ceProvider and extValue and gives the same result as createChartData,
     * including appending a layer when none exists.
     */
    public ChartData executeData(SuperExecutor executor, BoxCEProvider ceProvider, Calculator calculator, Object extValue) {
        MapData mapData = (MapData)StableFactory.getMarkedInstanceObjectFromClass("MapData", MapData.class);
        mapData.setHasLayerTo(true);
        this.dealDefinition4Map(this.getValueWithLayerIndex4Eng(0), mapData, calculator);
        return mapData;
    }
}
