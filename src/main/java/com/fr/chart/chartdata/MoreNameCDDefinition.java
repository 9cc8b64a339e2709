/*
 * Builds category/series chart data from table rows with one series per summary column. It first
 * fills the category grid through initAllCateLabels, then maps each row to its grid position once,
 * then, for every summary column and every category, feeds that category's cells to the column's
 * data function and stores the result. A TableDataException while reading rows is logged and
 * yields null instead of data. The summary columns are stored under a ChartSummaryColumns tag,
 * copied one by one on clone and compared in equals.
 */
package com.fr.chart.chartdata;

import com.fr.base.FRContext;
import com.fr.base.chart.chartdata.ChartData;
import com.fr.data.core.DataCoreUtils;
import com.fr.data.util.function.DataFunction;
import com.fr.general.ComparatorUtils;
import com.fr.general.data.DataModel;
import com.fr.general.data.TableDataException;
import com.fr.stable.StringUtils;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLReadable;
import com.fr.stable.xml.XMLableReader;

import java.util.ArrayList;
import java.util.List;

/**
 * A table data definition with several value columns: each summary column is one series (named
 * by its custom name, else by its column), and its values are reduced per category by its data
 * function.
 */
public class MoreNameCDDefinition extends NormalTableDataDefinition {
    private static final long serialVersionUID = 1L;
    public static final String XML_TAG = "MoreNameCDDefinition";

    private List<ChartSummaryColumn> summaryColumns = new ArrayList<ChartSummaryColumn>();

    public ChartSummaryColumn[] getChartSummaryColumn() {
        return summaryColumns.toArray(new ChartSummaryColumn[summaryColumns.size()]);
    }

    public void setChartSummaryColumn(ChartSummaryColumn[] columns) {
        summaryColumns.clear();
        if (columns != null) {
            for (ChartSummaryColumn c : columns) {
                summaryColumns.add(c);
            }
        }
    }

    /**
     * One series per summary column, one value per category. A column without a function keeps
     * the last value of each category.
     */
    public ChartData createChartData(DataModel dataModel) {
        try {
            // Must run before getCategoryIndex, which looks rows up in the labels filled here.
            initAllCateLabels(dataModel);
            int rowCount = dataModel.getRowCount();
            // Row categories are computed once so the nested loops below do not look each row up
            // again per series and category; a row whose labels are unknown gets -1 and joins no
            // category.
            int[] cateOfRow = new int[rowCount];
            for (int r = 0; r < rowCount; r++) {
                cateOfRow[r] = getCategoryIndex(dataModel, r);
            }
            Object[] series = new Object[summaryColumns.size()];
            Object[][] values = new Object[series.length][];
            for (int s = 0; s < series.length; s++) {
                ChartSummaryColumn column = summaryColumns.get(s);
                series[s] = StringUtils.isEmpty(column.getCustomName()) ? column.getName() : column.getCustomName();
                // -1 when the model has no such column; the row loop below then never runs,
                // leaving null, or the function's result over no data.
                int columnIndex = DataCoreUtils.getColumnIndexByName(dataModel, column.getName());
                values[s] = new Object[categoryLabels.length];
                DataFunction function = column.getFunction();
                for (int c = 0; c < categoryLabels.length; c++) {
                    // Rows in categories A, B, A with values 1, 2, 3 give A = 3 and B = 2 without
                    // a function, and A = 4, B = 2 with a summing one.
                    Object last = null;
                    for (int r = 0; r < rowCount && columnIndex >= 0; r++) {
                        // without a category column every row falls in the one category 0
                        if (cateOfRow[r] == c) {
                            last = dataModel.getValueAt(r, columnIndex);
                            if (function != null) {
                                function.addData(last);
                            }
                        }
                    }
                    // One function object serves every category, so it is reset after each result
                    // to keep one category's data out of the next.
                    values[s][c] = function == null ? last : function.getResult();
                    if (function != null) {
                        function.reset();
                    }
                }
            }
            NormalChartData data = new NormalChartData(categoryLabels, series, values);
            data.setSecondCates(secondLabels);
            data.setThirdCates(thirdLabels);
            return data;
        } catch (TableDataException e) {
            FRContext.getLogger().error(e.getMessage(), e);
            return null;
        }
    }

    public void readXML(XMLableReader reader) {
        super.readXML(reader);
        // The summary column list is cleared before reading, so reading a definition again
        // replaces its columns rather than adding to them.
        if (reader.isChildNode() && "ChartSummaryColumns".equals(reader.getTagName())) {
            summaryColumns.clear();
            reader.readXMLObject(new XMLReadable() {
                public void readXML(XMLableReader r) {
                    if (r.isChildNode() && "ChartSummaryColumn".equals(r.getTagName())) {
                        summaryColumns.add(r.readXMLObject(new ChartSummaryColumn()));
                    }
                }
            });
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        writer.startTAG(XML_TAG);
        // An empty list writes no ChartSummaryColumns tag; reading such XML leaves the list empty.
        if (!summaryColumns.isEmpty()) {
            writer.startTAG("ChartSummaryColumns");
            for (ChartSummaryColumn c : summaryColumns) {
                c.writeXML(writer);
            }
            writer.end();
        }
        super.writeXML(writer);
        writer.end();
    }

    public Object clone() throws CloneNotSupportedException {
        MoreNameCDDefinition cloned = (MoreNameCDDefinition) super.clone();
        // A fresh list with cloned columns, so changing the clone's columns does not change the
        // original's.
        cloned.summaryColumns = new ArrayList<ChartSummaryColumn>();
        for (ChartSummaryColumn c : summaryColumns) {
            cloned.summaryColumns.add((ChartSummaryColumn) c.clone());
        }
        return cloned;
    }

    public boolean equals(Object obj) {
        return obj instanceof MoreNameCDDefinition
                && ComparatorUtils.equals(((MoreNameCDDefinition) obj).summaryColumns, summaryColumns)
                && super.equals(obj);
    }

    /**
     * The summary columns are left out of the hash although equals compares them.
     */
    public int hashCode() {
        return super.hashCode();
    }
}
