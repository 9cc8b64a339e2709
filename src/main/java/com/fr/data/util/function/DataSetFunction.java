package com.fr.data.util.function;

import com.fr.data.SingleRowNameSpace;
import com.fr.general.FRLogger;
import com.fr.general.data.DataModel;
import com.fr.parser.DatasetFunctionCall;
import com.fr.parser.Values;
import com.fr.script.Calculator;
import com.fr.stable.UtilEvalError;
import com.fr.stable.script.Node;

/**
 * The functions of a data set in formulas, as ds1.select(name, age &gt; 20): a call is handed to
 * the resolver of its function name; the sheet executor says where the rows come from.
 * <ul>
 * <li>select(value[, filter[, asc[, sort]]]) and group(...): the values of the rows (group: the
 * distinct ones) that the current cell stands for; xselect / xgroup: of all rows.</li>
 * <li>value(row, column): one value; column(col): a whole column; getColumnCount(),
 * getColumnName(col).</li>
 * </ul>
 */
public abstract class DataSetFunction {

    /**
     * The value of a data set function call; null for a function name that is not known.
     */
    public Object resolveDatasetFunction(DatasetFunctionCall call) {
        String ds = call.getSourceName();
        String fn = call.getFnName();
        // Null arguments become an empty array, so no resolver sees null. Function names are
        // matched ignoring case, so "SELECT" is select.
        Node[] args = call.getArguments() == null ? new Node[0] : call.getArguments();
        if ("select".equalsIgnoreCase(fn)) {
            return resolveFunction(ds, args, 'S');
        } else if ("group".equalsIgnoreCase(fn)) {
            return resolveFunction(ds, args, 'G');
        } else if ("xselect".equalsIgnoreCase(fn)) {
            return resolveXFunction(ds, args, 'S');
        } else if ("xgroup".equalsIgnoreCase(fn)) {
            return resolveXFunction(ds, args, 'G');
        } else if ("value".equalsIgnoreCase(fn)) {
            return resolveValue(ds, args);
        } else if ("column".equalsIgnoreCase(fn)) {
            return resolveColumn(ds, args);
        } else if ("getColumnCount".equalsIgnoreCase(fn)) {
            return resolveColumnCount(ds, args);
        } else if ("getColumnName".equalsIgnoreCase(fn)) {
            return resolveColumnName(ds, args);
        }
        // An unknown function name gives null, not an error.
        return null;
    }

    /**
     * select ('S') or group ('G') over the rows of the current context.
     */
    public abstract Object resolveFunction(String name, Node[] nodes, char type);

    /**
     * select ('S') or group ('G') over all rows.
     */
    public abstract Object resolveXFunction(String name, Node[] nodes, char type);

    public abstract Object resolveColumnCount(String dsName, Node[] nodes);

    public abstract Object resolveColumnName(String dsName, Node[] nodes);

    public abstract Object resolveColumn(String dsName, Node[] nodes);

    public abstract Object resolveValue(String dsName, Node[] nodes);

    /**
     * The rows for which a filter formula is true, the row shown through the name space.
     */
    protected int[] fn_source_filter(Node filter, int[] rows, SingleRowNameSpace nameSpace, Calculator calculator) {
        // kept is sized for every row and cut to the passing ones after. For example, 5 rows of
        // which 2 pass give a result of length 2, in row order.
        int[] kept = new int[rows.length];
        int n = 0;
        for (int i = 0; i < rows.length; i++) {
            // The filter reads the row's fields through the name space, so the index must be set
            // before each evaluation.
            nameSpace.setRowIndex(rows[i]);
            try {
                if (Values.toBoolean(calculator.evalValue(filter))) {
                    kept[n++] = rows[i];
                }
            } catch (UtilEvalError e) {
                // A row whose filter fails is logged and left out; the other rows are still
                // filtered.
                FRLogger.getLogger().error("Filter " + filter + " at row " + rows[i] + ": " + e.getMessage(), e);
            }
        }
        // Sets the index back to -1, so the last row does not stay set for evaluations after this
        // one.
        nameSpace.setRowIndex(-1);
        int[] result = new int[n];
        System.arraycopy(kept, 0, result, 0, n);
        return result;
    }

    /**
     * The value of a formula at each of the rows, the row shown through the name space; a row
     * whose formula fails gives null.
     */
    protected Object[] fn_cc_ex_result(Node value, int[] rows, DataModel model, SingleRowNameSpace nameSpace, Calculator calculator) {
        Object[] vs = new Object[rows.length];
        for (int i = 0; i < rows.length; i++) {
            nameSpace.setRowIndex(rows[i]);
            try {
                // vs[i] stays at position i, so results line up with rows; a failing row leaves
                // null there.
                vs[i] = Values.toValue(calculator.evalValue(value));
            } catch (UtilEvalError e) {
                FRLogger.getLogger().error("Formula " + value + " at row " + rows[i] + ": " + e.getMessage(), e);
            }
        }
        // Sets the index back to -1 here too, for the same reason as after filtering.
        nameSpace.setRowIndex(-1);
        return vs;
    }
}
