/*
 * Turns a list of bubble series definitions into BubbleData for a chart. For each series, the
 * name, x, y and size definitions are evaluated with the calculator and flattened by
 * dealFArrayInList. The results are gathered into parallel lists that list2Array2D turns into the
 * 2-D arrays handed to initsData. createChartData always adds one row per stored series.
 * executeData splits a series into several rows when evaluating its name returns a non-empty map.
 * readXML and writeXML round-trip the series inside a "BubbleDefinition201109" child tag, and
 * clone, equals and modDefinitionFormulaString all pass through the series list.
 */
package com.fr.chart.chartdata;

import com.fr.base.BaseUtils;
import com.fr.base.chart.chartdata.ChartData;
import com.fr.calculate.SuperExecutor;
import com.fr.calculate.cell.BoxCEProvider;
import com.fr.general.ComparatorUtils;
import com.fr.general.data.MOD_COLUMN_ROW;
import com.fr.script.Calculator;
import com.fr.stable.bridge.StableFactory;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLReadable;
import com.fr.stable.xml.XMLableReader;

import java.util.ArrayList;
import java.util.HashMap;

public class BubbleReportDefinition extends ReportDataDefinition {

    private static final long serialVersionUID = -165673030413886995L;
    /**
     * Series are kept in insertion order. Chart building casts each entry to
     * BaseBubbleSeriesValue, XML writing and formula shifting cast it to BubbleSeriesValue, and
     * add only accepts the latter.
     */
    private ArrayList seriesList = new ArrayList();
    public static final String XML_TAG = "BubbleReportDefinition";

    public int size() {
        return seriesList.size();
    }

    public Object get(int index) {
        return seriesList.get(index);
    }

    public void add(BubbleSeriesValue bv) {
        seriesList.add(bv);
    }

    /**
     * 非透视模式
     */
    public ChartData createChartData(Calculator calculator) {
        // Row i of series_x, series_Y and series_size belongs to series i. series_name is instead
        // one shared list that every series' evaluated name is appended to.
        ArrayList series_name = new ArrayList();
        ArrayList series_x = new ArrayList();
        ArrayList series_Y = new ArrayList();
        ArrayList series_size = new ArrayList();

        int size = size();
        for (int i = 0; i < size; i++) {
            BaseBubbleSeriesValue bsv = (BaseBubbleSeriesValue) get(i);

            Object seriesName = bsv.getBubbleSereisName();

            ArrayList x_value_list = new ArrayList();
            ArrayList y_value_list = new ArrayList();
            ArrayList size_value_list = new ArrayList();

            // Names go into the shared list rather than a per-series list. A name that evaluates
            // to several values therefore adds several names, while x, y and size still add one
            // row for this series.
            dealFArrayInList(series_name, calculateChartDataDefinition(seriesName, calculator), calculator);

            dealFArrayInList(x_value_list, calculateChartDataDefinition(bsv.getBubbleSeriesX(), calculator), calculator);
            dealFArrayInList(y_value_list, calculateChartDataDefinition(bsv.getBubbleSeriesY(), calculator), calculator);
            dealFArrayInList(size_value_list, calculateChartDataDefinition(bsv.getBubbleSeriesSize(), calculator),
                    calculator);

            series_x.add(x_value_list);
            series_Y.add(y_value_list);
            series_size.add(size_value_list);
        }
        // BubbleData is looked up from StableFactory under the mark "BubbleData" rather than
        // constructed here.
        BubbleData data = (BubbleData) StableFactory.getMarkedInstanceObjectFromClass("BubbleData", BubbleData.class);

        data.initsData(series_name.toArray(), BaseUtils.list2Array2D(series_x), BaseUtils.list2Array2D(series_Y),
                BaseUtils.list2Array2D(series_size));

        return data;
    }

    public void readXML(XMLableReader reader) {
        super.readXML(reader);
        if (reader.isChildNode()) {
            String tagName = reader.getTagName();
            if ("BubbleDefinition201109".equals(tagName)) {
                reader.readXMLObject(new XMLReadable() {

                    public void readXML(XMLableReader reader) {
                        if (reader.isChildNode()) {
                            String tagName = reader.getTagName();
                            if ("BubbleSeriesValue".equals(tagName)) {

                                BubbleSeriesValue bv = (BubbleSeriesValue) reader.readXMLObject(new BubbleSeriesValue());
                                BubbleReportDefinition.this.add(bv);
                            }
                        }
                    }
                });

            }
        }
    }

    public void writeXML(XMLPrintWriter writer) {

        writer.startTAG(XML_TAG);
        super.writeXML(writer);
        // With no series, no BubbleDefinition201109 tag is written and readXML then adds nothing,
        // so an empty definition reads back empty.
        if (seriesList != null && size() > 0) {
            writer.startTAG("BubbleDefinition201109");
            for (int i = 0; i < size(); i++) {

                BubbleSeriesValue bv = (BubbleSeriesValue) this.get(i);
                bv.writeXML(writer);
            }
            writer.end();
        }
        writer.end();
    }

    public Object clone() throws CloneNotSupportedException {
        BubbleReportDefinition reportDataDefinition = (BubbleReportDefinition) super.clone();
        // ArrayList.clone copies only the list. The copy can gain or lose series on its own, but
        // it shares the BubbleSeriesValue objects with this one.
        reportDataDefinition.seriesList = (ArrayList) this.seriesList.clone();

        return reportDataDefinition;
    }

    public void modDefinitionFormulaString(MOD_COLUMN_ROW mod) {
        super.modDefinitionFormulaString(mod);
        if (seriesList != null && seriesList.size() > 0) {
            // Each series shifts its own formulas after the base definition has shifted its own.
            for (int i = 0; i < seriesList.size(); i++) {
                ((BubbleSeriesValue) seriesList.get(i)).modDefinitionFormulaString(mod);
            }

        }
    }

    public boolean equals(Object o) {
        return (o instanceof BubbleReportDefinition && ComparatorUtils.equals(((BubbleReportDefinition) o).seriesList,
                this.seriesList)) && super.equals(o);
    }

    /**
     * 透视数据分析入口
     */
    public ChartData executeData(SuperExecutor executor, BoxCEProvider boxProvider, Calculator calculator, Object notifier) {
        ArrayList series_name = new ArrayList();
        ArrayList series_x = new ArrayList();
        ArrayList series_Y = new ArrayList();
        ArrayList series_size = new ArrayList();
        // Reassigned for every series from the evaluation of that series' name, so only this
        // series' map decides how its x, y and size values are split into rows.
        HashMap map = new HashMap();
        int size = size();
        for (int i = 0; i < size; i++) {
            ArrayList x_value_list = new ArrayList();
            ArrayList y_value_list = new ArrayList();
            ArrayList size_value_list = new ArrayList();
            BaseBubbleSeriesValue bsv = (BaseBubbleSeriesValue) get(i);

            Object seriesName = bsv.getBubbleSereisName();

            map = dealFArrayInList(series_name, calculateChartDataDefinition(seriesName, calculator), calculator);
            dealFArrayInList(x_value_list, calculateChartDataDefinition(bsv.getBubbleSeriesX(), calculator), calculator);
            dealFArrayInList(y_value_list, calculateChartDataDefinition(bsv.getBubbleSeriesY(), calculator), calculator);
            dealFArrayInList(size_value_list, calculateChartDataDefinition(bsv.getBubbleSeriesSize(), calculator), calculator);

            // With a null or empty map the series becomes a single row, exactly as in
            // createChartData.
            if (map == null || map.isEmpty()) {
                series_x.add(x_value_list);
                series_Y.add(y_value_list);
                series_size.add(size_value_list);
            } else {
                dealWidthMap(series_name, map, x_value_list, y_value_list, size_value_list, series_x, series_Y,
                        series_size);
            }
        }
        BubbleData data = (BubbleData) StableFactory.getMarkedInstanceObjectFromClass("BubbleData", BubbleData.class);

        data.initsData(series_name.toArray(), BaseUtils.list2Array2D(series_x), BaseUtils.list2Array2D(series_Y),
                BaseUtils.list2Array2D(series_size));

        return data;
    }

    // -----将map中有的数据存到集合中
    private void dealWidthMap(ArrayList series_name, HashMap map, ArrayList x_value_list, ArrayList y_value_list,
            ArrayList size_value_list, ArrayList series_x, ArrayList series_Y, ArrayList series_size) {
        dealDouble(series_name, map);
        // When the shared name list holds as many entries as this series' x, y and size lists,
        // each value gets its own one-point row. For example, names [a, b] with x [1, 2] give the
        // rows [1] and [2].
        if (series_name.size() == x_value_list.size() && series_name.size() == y_value_list.size()
                && series_name.size() == size_value_list.size()) {
            int size = series_name.size();
            for (int i = 0; i < size; i++) {
                ArrayList x_value = new ArrayList();
                ArrayList y_value = new ArrayList();
                ArrayList size_value = new ArrayList();
                x_value.add(x_value_list.get(i));
                y_value.add(y_value_list.get(i));
                size_value.add(size_value_list.get(i));

                series_x.add(x_value);
                series_Y.add(y_value);
                series_size.add(size_value);
            }
        } else {
            // Otherwise each name takes a run of consecutive values, and count moves the start
            // past the earlier runs. The run length is the length of that name's IntegerWrapper
            // values array. For example, lengths 2 and 3 give the first name indexes 0-1 and the
            // second indexes 2-4. Any index past the end of a list yields an empty string.
            int count = 0;
            for (int i = 0; i < series_name.size(); i++) {
                ArrayList x_value = new ArrayList();
                ArrayList y_value = new ArrayList();
                ArrayList size_value = new ArrayList();
                // Every entry of series_name must be a String key of map, because its wrapper is
                // read without a null check.
                int[] values = ((IntegerWrapper) map.get((String) series_name.get(i))).values;

                for (int j = 0; j < values.length; j++) {
                    int index = count + j;
                    x_value.add(index > x_value_list.size() - 1 ? "" : x_value_list.get(index));
                    y_value.add(index > y_value_list.size() - 1 ? "" : y_value_list.get(index));
                    size_value.add(index > size_value_list.size() - 1 ? "" : size_value_list.get(index));
                }
                series_x.add(x_value);
                series_Y.add(y_value);
                series_size.add(size_value);
                count += values.length;
            }
        }

    }

}
