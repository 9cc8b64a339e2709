/*
 * Holds the series of a scatter chart and evaluates each series' name, X and Y expressions into a
 * ScatterData. The names of all series go into one shared category list. Each series' X values and
 * Y values become one row of the X and Y matrices. executeData does the same, but when expanded
 * name cells repeat, it uses the row map from dealFArrayInList to split the series into one row
 * per distinct name.
 */
package com.fr.chart.chartdata;

import com.fr.base.BaseUtils;
import com.fr.base.chart.chartdata.ChartData;
import com.fr.calculate.SuperExecutor;
import com.fr.calculate.cell.BoxCEProvider;
import com.fr.general.ComparatorUtils;
import com.fr.script.Calculator;
import com.fr.stable.bridge.StableFactory;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLReadable;
import com.fr.stable.xml.XMLableReader;

import java.util.ArrayList;
import java.util.HashMap;

public class ScatterReportDefinition extends ReportDataDefinition {
    private static final long serialVersionUID = 2122497517274436512L;
    public static final String XML_TAG = "ScatterReportDefinition";
    /**
     * 散点图单系列图表数据
     * ArrayList of BaseScatterSereisValue
     */
    private ArrayList scatterList = new ArrayList();

    public Object get(int index) {
        return this.scatterList.get(index);
    }

    public void add(Object bssv) {
        this.scatterList.add(bssv);
    }

    public int size() {
        return this.scatterList.size();
    }

    /**
     * 创建图表数据
     *
     * @param ctx
     * @return 图表数据
     */
    public ChartData createChartData(Calculator ctx) {
        ArrayList category = new ArrayList();
        ArrayList group_value = new ArrayList();
        ArrayList series_value = new ArrayList();
        // category collects names from every series in turn, so two series of three points end
        // with six names.
        int len = this.size();
        for (int i = 0; i < len; i++) {
            ArrayList value0 = new ArrayList();
            ArrayList value1 = new ArrayList();
            BaseScatterSereisValue bst = (BaseScatterSereisValue) this.get(i);

            //点对点，系列名
            dealFArrayInList(category, calculateChartDataDefinition(bst.getScatterSeriesName(), ctx), ctx);

            //点对点 X值
            dealFArrayInList(value0, calculateChartDataDefinition(bst.getScatterSeriesX(), ctx), ctx);

            //点对点 Y值
            dealFArrayInList(value1, calculateChartDataDefinition(bst.getScatterSeriesY(), ctx), ctx);

            group_value.add(value0);
            series_value.add(value1);
        }

        // The instance comes from StableFactory by its marked name. initsData takes the names plus
        // X and Y as two-dimensional arrays, one row per series.
        ScatterData sd = StableFactory.getMarkedInstanceObjectFromClass("ScatterData", ScatterData.class);
        sd.initsData(category.toArray(), BaseUtils.list2Array2D(group_value), BaseUtils.list2Array2D(series_value));
        return sd;
    }

    public void readXML(XMLableReader reader) {
        super.readXML(reader);

        if (reader.isChildNode()) {
            String tagName = reader.getTagName();

            // Any other child tag is left to the parent's reading.
            if (!"ScatterReportDefinition201109".equals(tagName)) return;

            reader.readXMLObject(new XMLReadable() {

                public void readXML(XMLableReader reader) {
                    if (reader.isChildNode()) {

                        String tagName = reader.getTagName();

                        if ("ScatterSeriesValue".equals(tagName)) {
                            ScatterSeriesValue bssv = (ScatterSeriesValue) reader.readXMLObject(new ScatterSeriesValue());
                            add(bssv);
                        }
                    }
                }
            });

        }
    }

    public void writeXML(XMLPrintWriter writer) {
        // Everything is wrapped in this class's own tag, with the parent's content written first.
        writer.startTAG(XML_TAG);
        super.writeXML(writer);

        // Nothing is written for an empty list, which reads back as an empty list.
        if (this.scatterList != null && this.size() > 0) {
            writer.startTAG("ScatterReportDefinition201109");
            for (int i = 0; i < this.size(); i++) {
                ((ScatterSeriesValue) this.get(i)).writeXML(writer);
            }
            writer.end();
        }
        writer.end();
    }


    public Object clone() throws CloneNotSupportedException {
        ScatterReportDefinition cloned = (ScatterReportDefinition) super.clone();
        // The list itself is copied, but the series objects in it are shared with the original.
        cloned.scatterList = (ArrayList) this.scatterList.clone();
        return cloned;
    }


    public boolean equals(Object obj) {
        return obj instanceof ScatterReportDefinition && ComparatorUtils.equals(((ScatterReportDefinition) obj).scatterList, this.scatterList)
                && super.equals(obj);
    }

    /**
     * 执行点对点 初始化点对点图表数据
     *
     * @param com
     * @param box
     * @param paramCal
     * @param obj
     * @return 点对点图表数据
     */
    public ChartData executeData(SuperExecutor com, BoxCEProvider box, Calculator paramCal, Object obj) {

        ScatterReportDefinition sdd = this;
        ArrayList group_value = new ArrayList();
        ArrayList series_value = new ArrayList();
        ArrayList category = new ArrayList();

        int len = sdd.size();
        // The map is replaced by each series' name map, so only the current series' expanded rows
        // decide the splitting.
        HashMap<String, IntegerWrapper> map = new HashMap<String, IntegerWrapper>();
        for (int i = 0; i < len; i++) {
            ArrayList value0 = new ArrayList();
            ArrayList value1 = new ArrayList();

            BaseScatterSereisValue bst = (BaseScatterSereisValue) sdd.get(i);

            //点对点，系列名
            map = dealFArrayInList(category, calculateChartDataDefinition(bst.getScatterSeriesName(), paramCal), paramCal);

            //点对点 X值
            dealFArrayInList(value0, calculateChartDataDefinition(bst.getScatterSeriesX(), paramCal), paramCal);

            //点对点 Y值
            dealFArrayInList(value1, calculateChartDataDefinition(bst.getScatterSeriesY(), paramCal), paramCal);

            // Without repeated expanded names, the series stays a single row, as in
            // createChartData.
            if (map == null || map.isEmpty()) {
                group_value.add(value0);
                series_value.add(value1);
            } else {
                dealWidthMap(category, map, value0, value1, group_value, series_value);
            }
        }

        ScatterData sd = StableFactory.getMarkedInstanceObjectFromClass("ScatterData", ScatterData.class);
        sd.initsData(category.toArray(), BaseUtils.list2Array2D(group_value), BaseUtils.list2Array2D(series_value));
        return sd;
    }

    /**
     * Splits one series into rows by name. When the counts differ, dealDouble first collapses
     * category to the distinct names.
     */
    private void dealWidthMap(ArrayList category, HashMap<String, IntegerWrapper> map, ArrayList value0, ArrayList value1, ArrayList group_value, ArrayList series_value) {
        dealDouble(category, map);
        // When names and values line up one to one, each point becomes its own row of length one.
        if (category.size() == value0.size() && category.size() == value1.size()) {
            for (int i = 0, len = category.size(); i < len; i++) {
                ArrayList tmp0 = new ArrayList();
                ArrayList tmp1 = new ArrayList();

                tmp0.add(value0.get(i));
                tmp1.add(value1.get(i));

                group_value.add(tmp0);
                series_value.add(tmp1);
            }
        } else {
            // Otherwise values are used in order, each name taking as many consecutive values as
            // it has recorded rows. For example, A with rows {1,2} takes indexes 0-1 and B with
            // {3} takes index 2. Indexes past the end are filled with "".
            int len = 0;
            for (int i = 0; i < category.size(); i++) {
                ArrayList tmp0 = new ArrayList();
                ArrayList tmp1 = new ArrayList();
                // Names are looked up by the text keys that dealFArrayInList stored.
                int[] scrs = map.get((String) category.get(i)).values;
                for (int j = 0; j < scrs.length; j++) {
                    int index = len + j;
                    Object o0 = index > value0.size() - 1 ? "" : value0.get(index);
                    Object o1 = index > value1.size() - 1 ? "" : value1.get(index);
                    tmp0.add(o0);
                    tmp1.add(o1);
                }
                group_value.add(tmp0);
                series_value.add(tmp1);
                len += scrs.length;
            }
        }
    }
}
