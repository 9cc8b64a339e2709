package com.fr.chart.chartdata;

import com.fr.base.FRContext;
import com.fr.base.TableData;
import com.fr.base.chart.chartdata.BaseTableDefinition;
import com.fr.base.chart.chartdata.ChartData;
import com.fr.general.ComparatorUtils;
import com.fr.general.data.DataModel;
import com.fr.general.data.MOD_COLUMN_ROW;
import com.fr.general.xml.GeneralXMLTools;
import com.fr.script.Calculator;
import com.fr.stable.ParameterProvider;
import com.fr.stable.script.CalculatorProvider;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

/**
 * A chart data definition whose data comes from a table data (data set): the rows of the data
 * set are turned into chart data by the kind of definition, then cut by the top-N settings.
 */
public abstract class TableDataDefinition extends TopDefinition implements BaseTableDefinition {
    private static final long serialVersionUID = 1L;

    private TableData tableData;

    public TableData getTableData() {
        return tableData;
    }

    public void setTableData(TableData tableData) {
        this.tableData = tableData;
    }

    /**
     * Turns the rows of the data set into chart data.
     *
     * @param dataModel the rows
     * @return the chart data, or null when the rows cannot be read
     */
    public abstract ChartData createChartData(DataModel dataModel);

    /**
     * Reads the data set with the calculator's parameters, turns its rows into chart data and
     * applies the top-N settings. The rows are released afterwards.
     *
     * @param calculator the calculator
     * @return the chart data, or null when there is no data set or it gives no rows
     */
    public ChartData calcu4ChartData(Calculator calculator) {
        if (tableData == null) {
            return null;
        }
        DataModel dataModel = null;
        try {
            dataModel = tableData.createDataModel(calculator);
            if (dataModel == null) {
                return null;
            }
            // The rows are released in the finally block once this method returns. createChartData
            // must therefore copy what it needs, and the result must not read the model later.
            ChartData data = createChartData(dataModel);
            return data == null ? null : createTopChartData(data, calculator);
        } catch (RuntimeException e) {
            FRContext.getLogger().error(e.getMessage(), e);
            return null;
        } finally {
            if (dataModel != null) {
                // Runs on every path once a model exists. A failed release is logged, not thrown,
                // so it cannot replace the result or an earlier error.
                try {
                    dataModel.release();
                } catch (Exception e) {
                    FRContext.getLogger().error(e.getMessage(), e);
                }
            }
        }
    }

    /**
     * The names of the data set's parameters.
     *
     * @param cal the calculator
     * @return the names
     */
    public String[] dependence(CalculatorProvider cal) {
        // Only a Calculator can hand parameters to the data set; other providers get no names.
        if (tableData == null || !(cal instanceof Calculator)) {
            return new String[0];
        }
        ParameterProvider[] ps = tableData.getParameters((Calculator) cal);
        if (ps == null) {
            return new String[0];
        }
        String[] names = new String[ps.length];
        for (int i = 0; i < ps.length; i++) {
            names[i] = ps[i].getName();
        }
        return names;
    }

    /**
     * Table definitions name columns, not cells, so nothing shifts when rows or columns of the
     * sheet are inserted or deleted.
     */
    public void modDefinitionFormulaString(MOD_COLUMN_ROW mod) {
    }

    /**
     * The rows of a data set may change, so the page may ask for the chart again.
     *
     * @return true
     */
    public boolean isSupportAutoRefresh() {
        return true;
    }

    public void readXML(XMLableReader reader) {
        super.readXML(reader);
        // Each child reaches both readers. The parent acts only on Top and the presents, so the
        // TableData child is left to this check.
        if (reader.isChildNode() && "TableData".equals(reader.getTagName())) {
            tableData = (TableData) GeneralXMLTools.readXMLable(reader);
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        // Written before the Top settings. Reading goes child by child, so this order does not
        // matter when loading.
        GeneralXMLTools.writeXMLable(writer, tableData, "TableData");
        super.writeXML(writer);
    }

    public Object clone() throws CloneNotSupportedException {
        TableDataDefinition cloned = (TableDataDefinition) super.clone();
        if (tableData != null) {
            // The clone gets its own clone of the data set instead of sharing the reference.
            cloned.tableData = (TableData) tableData.clone();
        }
        return cloned;
    }

    public boolean equals(Object obj) {
        return obj instanceof TableDataDefinition
                && ComparatorUtils.equals(((TableDataDefinition) obj).tableData, tableData)
                && super.equals(obj);
    }

    public int hashCode() {
        // tableData is left out of the hash. Equal definitions still hash alike, because equals
        // also requires super.equals.
        return super.hashCode();
    }
}
