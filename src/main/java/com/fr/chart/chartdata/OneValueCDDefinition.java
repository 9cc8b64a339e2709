/*
 * Turns the rows of a DataModel into NormalChartData, where each series label gets one row of
 * values and each category one column. A DataFunction reduces all values sharing a series and a
 * category to a single result. createChartData first fills the inherited category labels and
 * collects the series labels from the series column. It then uses whenOneCate when no category
 * column is found and whenNormal otherwise; whenNormal first groups values through
 * addValuesInValueList. The function accumulates data between addData and reset, so every cell
 * resets it and clone copies it. writeXML and readXML keep the column names and the function's
 * class name as attributes.
 */
package com.fr.chart.chartdata;

import com.fr.base.FRContext;
import com.fr.base.TableData;
import com.fr.base.chart.chartdata.ChartData;
import com.fr.data.core.DataCoreUtils;
import com.fr.data.core.DataCoreXmlUtils;
import com.fr.data.util.function.DataFunction;
import com.fr.general.ComparatorUtils;
import com.fr.general.data.DataModel;
import com.fr.general.data.TableDataException;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class OneValueCDDefinition extends NormalTableDataDefinition {
    private static final long serialVersionUID = 2093363235824337628L;
    private String seriesColumnName; //作为系列内容的列的列名,目前为单系列
    private String valueColumnName; // 作为分类和系列交叉处的值的列的列名
    /**
     * Must be set before createChartData runs, since both whenOneCate and whenNormal call it
     * without a null check.
     */
    private DataFunction dataFunction = null; //数据函数
    public static final String XML_TAG = "OneValueCDDefinition"; //扩展为多种数据结构的xml标记

    public OneValueCDDefinition() {

    }

    public OneValueCDDefinition(TableData tableData, String category,
                                String series, String value, DataFunction dataFunction) {
        this.setTableData(tableData);
        this.setCategoryName(category);
        this.setSeriesColumnName(series);
        this.setValueColumnName(value);
        this.setDataFunction(dataFunction);
    }

    /**
     * 由table生成图表TableData.
     * @param dataModel 列表
     * @return chartData 图表TableData
     */
    public ChartData createChartData(DataModel dataModel) {
        // Stays -1 until add2ColumnListWithName returns the real position of the series column.
        int seriesColumnIndex = -1;
        NormalChartData chartData = null;
        List rowList = new ArrayList();
        try {
            // Fills categoryLabels, secondLabels and thirdLabels, which this method and both
            // helpers read afterwards.
            initAllCateLabels(dataModel);
            //初始化系列名标签的集合
            List seriesList = new ArrayList();
            // seriesList receives the series labels, and the returned index locates the series
            // column in dataModel.
            seriesColumnIndex = add2ColumnListWithName(dataModel, seriesList , this.seriesColumnName);
            Object[] seriesLabels = seriesList.toArray();
            int categoryIndex = DataCoreUtils.getColumnIndexByName(dataModel, this.getCategoryName());
            // -1 means the category column was not found; whenOneCate then fills rows only if
            // categoryLabels holds exactly one label.
            if (categoryIndex == -1) {
                whenOneCate(dataModel, rowList, seriesLabels, seriesColumnIndex);
            } else {
                whenNormal(dataModel, rowList, seriesLabels, seriesColumnIndex);
            }

            //构造二维数据的二维数组,每一行都有可能不等长
            Object[][] values = (Object[][])rowList.toArray(new Object[rowList.size()][]);
            //对于一级分类的名字是空的情况的兼容
            if (categoryLabels.length == 1 && categoryLabels[0] == null) {
                categoryLabels[0] = this.getValueColumnName();
            }
            //只有一个系列且系列名为空时,用值列名作为系列名
            if (seriesLabels.length == 1 && seriesLabels[0] == null) {
                seriesLabels[0] = this.getValueColumnName();
            }
            chartData = new NormalChartData(categoryLabels, seriesLabels, values);
            chartData.setSecondCates(this.secondLabels);
            chartData.setThirdCates(this.thirdLabels);
        } catch (TableDataException e) {
            FRContext.getLogger().error(e.getMessage(), e);
        }
        return chartData;
    }

    /**
     * For each series label, scans every row and feeds the matching values to the function, giving
     * a one-element row per series. Example: labels [s1, s2], rows (s1,4), (s2,1), (s1,6) and a
     * summing function give rows [10] and [1]. If categoryLabels is null or does not hold exactly
     * one label, rowList stays empty.
     */
    private void whenOneCate(DataModel dataModel, List rowList, Object[] seriesLabels, int seriesColumnIndex) throws TableDataException {
        //先处理只有一个分类的情况,那就不存在累计或者是汇总的问题了,按名字先后去查找即可
        int valueColumnIndex = -1;
        int rowCount;
        int len;
        valueColumnIndex = DataCoreUtils.getColumnIndexByName(dataModel, this.getValueColumnName());
        rowCount = dataModel.getRowCount();
        DataFunction dFunction = this.getDataFunction();
        if (categoryLabels != null && categoryLabels.length == 1) {
            len = seriesLabels.length;
            for (int m = 0; m < len; m++) {
                for (int j = 0; j < rowCount; j++) {
                    //对于求出来的系列名和数据里的系列名内容应该是完全相等的
                    if (ComparatorUtils.equals_exactly(dataModel.getValueAt(j, seriesColumnIndex), seriesLabels[m])) {
                        dFunction.addData(dataModel.getValueAt(j, valueColumnIndex));
                    }
                }
                rowList.add(new Object[]{dFunction.getResult()});
                // Clears the function so the next series does not include this series's values.
                dFunction.reset();
            }
        }
    }

    /**
     * Builds a map from series to a map from category index to the raw values of every row. The
     * map is filled in place so that whenNormal can reduce it afterwards.
     */
    private void addValuesInValueList(DataModel dataModel, Object[] seriesLabels, int seriesColumnIndex, Map valueList, Object NULL_SERIES_NAME) throws TableDataException {
        int valueColumnIndex = DataCoreUtils.getColumnIndexByName(dataModel, this.getValueColumnName());
        int rowCount = dataModel.getRowCount();
        for (int j = 0; j < rowCount; j++) {
            //当前行的系列
            Object series = dataModel.getValueAt(j, seriesColumnIndex);
            if (series == null) {
                // Null series cells are grouped under the sentinel passed in, the same object
                // whenNormal looks up for a null label, so both sides agree on the key.
                series = NULL_SERIES_NAME;
            }
            Map eachSerie = (Map) valueList.get(series);
            if (eachSerie == null) {
                eachSerie = new HashMap();
                valueList.put(series, eachSerie);
            }
            // whenNormal reads these keys as positions 0 to categoryLabels.length-1, so the index
            // must match the order of categoryLabels.
            Integer categoryIndexInList = new Integer(getCategoryIndex(dataModel, j));
            //这行数据对应的分类
            List valuesList = (List) eachSerie.get(categoryIndexInList);
            if (valuesList == null) {//如果分类对应的还没有值呢
                valuesList = new ArrayList();
                eachSerie.put(categoryIndexInList, valuesList);//那先add一个
            }
            //添加值,可能还会有null
            valuesList.add(dataModel.getValueAt(j, valueColumnIndex));
        }
    }

    /**
     * Reduces the grouped values, one row per series label and one entry per category. Example:
     * categoryLabels [A, B], label s1, rows (A,s1,3), (A,s1,5), (B,s1,2) and a summing function
     * give the map {s1: {0: [3,5], 1: [2]}} and the row [8, 2].
     */
    private void whenNormal(DataModel dataModel, List rowList, Object[] seriesLabels, int seriesColumnIndex) throws TableDataException {
        Map<Object, Map> valueList = new HashMap<Object, Map>();
        // A fresh object made on each call, so it cannot equal any series value read from the
        // data.
        final Object NULL_SERIES_NAME = new Object();
        addValuesInValueList(dataModel, seriesLabels, seriesColumnIndex, valueList, NULL_SERIES_NAME);
        List averageNum;
        int len;
        Map eachSerie;//每行的值对。
        List valuesList;
        len = seriesLabels.length;
        for (int m = 0; m < len; m++) {
            averageNum = new ArrayList();
            eachSerie = (Map) valueList.get(seriesLabels[m] == null ? NULL_SERIES_NAME : seriesLabels[m]);//这里不是这个rowList，而是valuesList
            // A label with no grouped rows skips this block and adds an empty row.
            if (eachSerie != null) {
                //每一个系列下。
                int size = categoryLabels.length;
                for (int i = 0; i < size; i++) {
                    valuesList = (List) eachSerie.get(new Integer(i));
                    if (valuesList != null) {
                        for (int j = 0, n = valuesList.size(); j < n; j++) {
                            dataFunction.addData(valuesList.get(j));
                        }
                    }
                    // Every category gets a result, even one with no values, so a found series row
                    // has exactly categoryLabels.length entries.
                    averageNum.add(dataFunction.getResult());
                    // Reset so the next category starts with no accumulated values.
                    dataFunction.reset();
                }
            }
            rowList.add(averageNum.toArray());
        }
    }

    /**
     * Adds the series and value column names under the keys seriesName and value to the parent's
     * configuration.
     */
    public JSONObject createDataConfig() throws JSONException {
        JSONObject jo = super.createDataConfig();
        jo.put("seriesName", seriesColumnName);
        jo.put("value", valueColumnName);
        return jo;
    }

    /**
     * 获得数据定义类型
     *
     * @return 单列
     */
    public String getDataDefinitionType() {
        return "SingleColumnDefinition";
    }

    /**
     * 设置系列列名
     *
     * @param seriesColumnName
     */
    public void setSeriesColumnName(String seriesColumnName) {
        this.seriesColumnName = seriesColumnName;
    }

    /**
     * 得到系列列名
     *
     * @return
     */
    public String getSeriesColumnName() {
        return this.seriesColumnName;
    }

    /**
     * 设置值列列名
     *
     * @param valueColumnName
     */
    public void setValueColumnName(String valueColumnName) {
        this.valueColumnName = valueColumnName;
    }

    /**
     * 得到数值列列名
     *
     * @return
     */
    public String getValueColumnName() {
        return this.valueColumnName;
    }

    /**
     * 设置数据函数
     *
     * @param dataFunction
     */
    public void setDataFunction(DataFunction dataFunction) {
        this.dataFunction = dataFunction;
    }

    /**
     * 得到数据函数
     * @return
     */
    public DataFunction getDataFunction() {
        return this.dataFunction;
    }

    public void writeXML(XMLPrintWriter writer) {
        // Attributes are written right after the tag opens and before super.writeXML adds the
        // parent's content to the element.
        writer.startTAG(OneValueCDDefinition.XML_TAG);
        if (this.seriesColumnName != null) {
            writer.attr("seriesName", this.seriesColumnName);
        }
        if (this.getValueColumnName() != null) {
            writer.attr("valueName", this.getValueColumnName());
        }
        if (this.getDataFunction() != null) {
            // Only the function's class name is stored; readXML rebuilds the function from that
            // name.
            writer.attr("function", this.getDataFunction().getClass().getName());
        }
        super.writeXML(writer);
        writer.end();
    }

    public void readXML(XMLableReader reader) {
        // After the parent's handling, each call deals either with the element's attributes or
        // with one child tag.
        super.readXML(reader);
        if (reader.isAttr()) {
            String temp;
            if ((temp = reader.getAttrAsString("seriesName", null)) != null) {
                this.seriesColumnName = temp;
            }
            if ((temp = reader.getAttrAsString("valueName", null)) != null) {
                this.setValueColumnName(temp);
            }
            if ((temp = reader.getAttrAsString("function", null)) != null) {
                try {
                    this.setDataFunction(DataCoreXmlUtils.readXMLDataFunction(temp));
                } catch (Exception e) {
                    // A function that cannot be rebuilt from its class name stops reading with an
                    // unchecked exception that keeps the cause.
                    throw new RuntimeException(e.getMessage(), e);
                }
            }
        } else if (reader.isChildNode()) {
            String tmpName = reader.getTagName();
            // The series column name can also come from a SeriesColumn child, read from an
            // attribute with the same name as the tag.
            if ("SeriesColumn".equals(tmpName)) {
                String temp;
                if ((temp = reader.getAttrAsString(tmpName, null)) != null) {
                    this.seriesColumnName = temp;
                }
            }
        }
    }

    /**
     * 克隆
     *
     * @return
     * @throws CloneNotSupportedException
     */
    public Object clone() throws CloneNotSupportedException {
        OneValueCDDefinition newODD = (OneValueCDDefinition) super.clone();
        if (this.getDataFunction() != null) {
            // The function keeps data between addData and reset, so a shared instance would let
            // the original and the copy mix their values.
            newODD.setDataFunction((DataFunction) this.getDataFunction().clone());
        }
        return newODD;
    }

    public boolean equals(Object obj) {
        // Compares the function and both column names, then leaves the inherited fields to
        // super.equals.
        return (obj instanceof OneValueCDDefinition) &&

                ComparatorUtils.equals(((OneValueCDDefinition)obj).dataFunction,  this.dataFunction) &&
                ComparatorUtils.equals(((OneValueCDDefinition)obj).valueColumnName,  this.valueColumnName) &&
                ComparatorUtils.equals(((OneValueCDDefinition)obj).seriesColumnName,  this.seriesColumnName) && super.equals(obj);
    }
}
