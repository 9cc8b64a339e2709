/*
 * Sorts positions by the values they index in a fixed array: each argument is an Integer position
 * into obj_array, the two looked-up values go through ComparatorUtils.compare, and order chooses
 * ascending or descending.
 */
package com.fr.report.core.cal;

import com.fr.general.ComparatorUtils;

import java.util.Comparator;

public class ArraySerialComparatorUseArrayIndex implements Comparator {

    private Object[] obj_array;

    private boolean order;

    public ArraySerialComparatorUseArrayIndex(Object[] obj_array, boolean order) {
        this.obj_array = obj_array;
        this.order = order;
    }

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

        Object value_one = obj_array[row0];
        Object value_two = obj_array[row1];

        int res = 0;

        res = ComparatorUtils.compare(value_one, value_two);

        // With order false the result is negated, so 3 becomes -3 and the sort runs descending.
        return order ? res : -res;
    }
}
