package com.fr.report.cell.cellattr.core.group;

import java.util.Arrays;

/**
 * One group of a data column: its value and the data rows it stands for.
 */
public class Group {
    private Object value;
    /**
     * The array is kept as given, not copied.
     */
    private int[] array;

    public Group(Object value, int[] array) {
        this.value = value;
        this.array = array;
    }

    public Object getValue() {
        return value;
    }

    public void setValue(Object value) {
        this.value = value;
    }

    /**
     * The rows of the data set in this group.
     */
    public int[] getArray() {
        return array;
    }

    public String toString() {
        return String.valueOf(value) + Arrays.toString(array);
    }
}
