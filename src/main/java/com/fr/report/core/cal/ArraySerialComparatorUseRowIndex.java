/*
 * Sorts positions of rowIndices by a list of formula conditions taken in turn, caching each
 * evaluated result per condition and position. compare treats each Integer argument as a position
 * in rowIndices and fetches both values through cc_condition_result; the first condition whose
 * values differ decides, with its order_array flag choosing the direction. cc_condition_result
 * points the shared name space at the actual row before asking the calculator, so each evaluation
 * depends on that shared state.
 */
package com.fr.report.core.cal;

import com.fr.base.FRContext;
import com.fr.data.SingleRowNameSpace;
import com.fr.general.ComparatorUtils;
import com.fr.script.Calculator;
import com.fr.stable.Primitive;
import com.fr.stable.UtilEvalError;
import com.fr.stable.script.Node;

import java.util.Comparator;

public class ArraySerialComparatorUseRowIndex implements Comparator {

    private Node[] con_array;
    private boolean[] order_array;
    private int rowIndices[] = null;
    private Calculator calculator;
    private SingleRowNameSpace ns;

    ArraySerialComparatorUseRowIndex(Node[] con_array, boolean[] order_array, int[] rowIndices, Calculator calculator,
                                     SingleRowNameSpace ns) {
        this.con_array = con_array;
        this.order_array = order_array;
        this.rowIndices = rowIndices;
        this.calculator = calculator;
        this.ns = ns;
        // One cache cell per condition and position; null marks a value not yet evaluated, and a
        // null returned by evalValue is evaluated again on the next call.
        this.evaluated_results = new Object[con_array.length][rowIndices.length];
    }

    private Object[][] evaluated_results;

    /**
     * 将数据集对象按指定条件进行排序
     *
     * @param o1 第一个需要比较的对象的坐标
     * @param o2 第二个需要比较的对象的坐标
     * <p/>
     * @return 第一个对象比第二个对象大时，返回正数，小时，返回负数，等于时，返回0
     */
    public int compare(Object o1, Object o2) {
        int row0 = ((Integer) o1).intValue();
        int row1 = ((Integer) o2).intValue();

        int res = 0;

        int item = 0;
        for (int i = 0, len = evaluated_results.length; i < len; i++) {
            item = i;
            Object value_one = cc_condition_result(item, row0);
            Object value_two = cc_condition_result(item, row1);

            res = ComparatorUtils.compare(value_one, value_two);

            // Equal values defer to the next condition; if all conditions tie, or there are none,
            // 0 is returned.
            if (res == 0) {
                continue;
            }
            res = order_array[item] ? res : -res;
            break;
        }

        return res;
    }

    private Object cc_condition_result(int j, int i) {
        Object value = this.evaluated_results[j][i];
        if (value == null) {//还没有计算过，要算
            int rowIndex = rowIndices[i];
            this.ns.setRowIndex(rowIndex);
            try {
                value = this.calculator.evalValue(con_array[j]);
            } catch (UtilEvalError e) {
                String msg = "error happens at calculate formula" + "\n"
                        + "formula expression is " + con_array[j] + "\n"
                        + "error message is " + e.getMessage();
                FRContext.getLogger().error(msg, e);
                // A failed evaluation is logged and cached as Primitive.NULL, so it compares as
                // that value and is not retried.
                value = Primitive.NULL;
            }
            this.evaluated_results[j][i] = value;
        }
        return value;
    }
}
