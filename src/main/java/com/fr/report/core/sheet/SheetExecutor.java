/*
 * Base for sheet executors that resolve data set names to data models through the shared
 * calculator and keep the live models by name. Every name lookup goes through dealWithDsName
 * first: a formula name is evaluated, and either a data model comes back at once or the resolved
 * name is passed on. __us_name2ResultSet goes through liveDataModelMap for live models, while
 * __us_name2New_ResultSet builds a fresh model under a pushed parameter namespace. The calculator
 * field must be set before any lookup, and releaseTableData releases and forgets every kept model.
 * The execution and box-cell methods return fixed defaults here.
 */
package com.fr.report.core.sheet;

import com.fr.base.DataModelCreator;
import com.fr.base.FRContext;
import com.fr.base.ParameterMapNameSpace;
import com.fr.base.SynchronizedLiveDataModelUtils;
import com.fr.calculate.SuperExecutor;
import com.fr.calculate.cell.BoxCEProvider;
import com.fr.data.TableDataSource;
import com.fr.data.impl.DBTableData;
import com.fr.general.FArray;
import com.fr.general.data.DataModel;
import com.fr.report.block.ResultBlock;
import com.fr.report.report.ResultECReport;
import com.fr.report.stable.fun.Actor;
import com.fr.script.Calculator;
import com.fr.script.CalculatorMap;
import com.fr.stable.StableUtils;
import com.fr.stable.UtilEvalError;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class SheetExecutor implements DataModelCreator, SuperExecutor, Serializable {

    /**
     * Passed to SynchronizedLiveDataModelUtils.getLiveDataModel as the store for live models, and
     * released and cleared by releaseTableData.
     */
    protected Map<String, DataModel> liveDataModelMap;

    /**
     * Public and not set by the constructor; every name-resolution method dereferences it, so it
     * must be assigned before the first lookup.
     */
    public Calculator calculator;

    protected CalculatorMap parameterMap;

    public SheetExecutor(Map<String, Object> parameterMap) {
        liveDataModelMap = new HashMap<String, DataModel>();
        // Only the CalculatorMap built from the argument is kept in the field.
        this.parameterMap = CalculatorMap.create(parameterMap);
    }

    /**
     * Resolves the data set name (possibly a formula) and returns its live data model.
     */
    protected DataModel __us_name2ResultSet(String name) {
        Object[] valueAndDatamodel = dealWithDsName(name);

        // A non-null second slot means the formula evaluated to null, so the empty data model is
        // returned without any lookup.
        if (valueAndDatamodel[1] != null) {
            return (DataModel) valueAndDatamodel[1];
        }

        return __s_name2ResultSet((String) valueAndDatamodel[0]);
    }


    /**
     * Looks the name up exactly as given, with no formula handling, in the TableDataSource stored
     * as a calculator attribute, sharing liveDataModelMap.
     */
    protected DataModel __s_name2ResultSet(String name) {
        return SynchronizedLiveDataModelUtils.getLiveDataModel(liveDataModelMap, calculator,
                (TableDataSource) calculator.getAttribute(TableDataSource.class), name);
    }


    /**
     * Creates a new data model for the data set, evaluated with the given parameters.
     */
    protected DataModel __us_name2New_ResultSet(String name, Map para) {
        Object[] valueAndDatamodel = dealWithDsName(name);

        if (valueAndDatamodel[1] != null) {
            return (DataModel) valueAndDatamodel[1];
        }

        String v = (String) valueAndDatamodel[0];

        // The caller's parameters are pushed as a namespace only around the model creation, so
        // formulas inside the data set can see them, and the namespace is removed right after.
        ParameterMapNameSpace ns = ParameterMapNameSpace.create(para);
        calculator.pushNameSpace(ns);
        // Unlike __s_name2ResultSet, the model is created straight from the source table data and
        // is not put into liveDataModelMap here.
        DataModel tableData = SynchronizedLiveDataModelUtils.getSourceTableData(
                (TableDataSource) calculator.getAttribute(TableDataSource.class), v).createDataModel(calculator);

        calculator.removeNameSpace(ns);
        return tableData;
    }


    /**
     * Returns {name, dataModel}; a formula name is evaluated, and a null result yields the empty data model.
     */
    protected Object[] dealWithDsName(String ds) {
        Object[] valueAndDatamodel = new Object[2];

        if (StableUtils.canBeFormula(ds)) {
            try {
                // The first character is dropped before evaluation. Example: if evaluation gives
                // the string "sales", slot 0 becomes "sales"; if it gives null, slot 1 becomes the
                // empty data model and slot 0 keeps the formula text.
                Object v = calculator.evalValue(ds.substring(1));
                if (v == null) {
                    valueAndDatamodel[1] = DataModel.EMPTY_DATAMODEL;
                } else {
                    ds = v.toString();
                }
            } catch (UtilEvalError e) {
                String msg = "error happens at resovle TableData" + "\n" + "formula expression is " + ds + "\n" + "error message is " + e.getMessage();
                FRContext.getLogger().error(msg, e);
            }
        }

        valueAndDatamodel[0] = ds;
        return valueAndDatamodel;
    }


    public void releaseTableData() {
        // Null entries are skipped and each release failure is logged on its own, so one failing
        // model does not stop the rest from being released.
        for (String s : liveDataModelMap.keySet()) {
            DataModel dm = liveDataModelMap.get(s);
            if (dm != null) {
                try {
                    dm.release();
                } catch (Exception e) {
                    FRContext.getLogger().error(e.getMessage(), e);
                }
            }
        }
        // The map is cleared after the loop rather than during it, since removing entries while
        // iterating its key set would fail.
        liveDataModelMap.clear();
        SynchronizedLiveDataModelUtils.put(null);
    }

    public DataModel createDBDataModel(final DBTableData dbTableData, String tableName) {
        return SynchronizedLiveDataModelUtils.createDefaultDBDataModel(dbTableData, tableName);
    }

    public Calculator getCurrentCalculator() {
        return null;
    }

    /**
     * Returns the current time in milliseconds as a start time.
     */
    public long execute4Expand(Actor actor) {
        return System.currentTimeMillis();
    }

    public ResultBlock execute4Poly(Actor actor, long startTime) {
        return null;
    }

    protected ResultECReport execute4ECReport(Actor actor, long startTime) {
        return null;
    }

    public ResultECReport execute4FormElementCase(Actor actor, long startTime) {
        return null;
    }

    public BoxCEProvider[] collectAndSortAsBoxArray(FArray array, boolean isForcedRefresh) {
        return new BoxCEProvider[0];
    }

    public boolean checkAllBoxCE(FArray array) {
        return false;
    }

    public Object dealChartValueFormula(Object name) {
        return null;
    }

    public Object[][] boxCE2Array2D(FArray array) {
        return new Object[0][];
    }

    public Object[][] boxCE2Array2D4List(BoxCEProvider[] rowFormulaArray, BoxCEProvider[] columnFormulaArray, BoxCEProvider[] table2DFormulaArray, List resultRowList, List resultColumnList, List resultTable2DList) {
        return new Object[0][];
    }

    public Object[][] boxCE2Array2D(BoxCEProvider[] rowFormulaArray, BoxCEProvider[] columnFormulaArray, BoxCEProvider[] table2DFormulaArray) {
        return new Object[0][];
    }
}
