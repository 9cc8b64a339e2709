package com.fr.general.data;

import com.fr.general.ComparatorUtils;
import com.fr.stable.script.CalculatorProvider;

import java.io.Serializable;

/**
 * A column of a data set, by name or, in the form "#n", by its 1-based number.
 */
public class TableDataColumn implements Cloneable, Serializable {
    private String name;
    private int index = -1;

    /**
     * @param name a column name, or "#n" for the n-th column (1-based)
     */
    public TableDataColumn(String name) {
        // "#" alone or "#x" stays a name. "#3" gives index 2, "#0" gives -1, which getColumnIndex
        // reports as not found, and parseInt also takes signs, so "#-2" gives -3.
        if (name != null && name.startsWith("#") && name.length() > 1) {
            try {
                this.index = Integer.parseInt(name.substring(1)) - 1;
                return;
            } catch (NumberFormatException e) {
                // a name that starts with # but is no number
            }
        }
        this.name = name;
    }

    /**
     * The index of this column in a model: the index given, or that of the first column whose
     * name matches (case ignored); -1 when the model has none of that name.
     */
    public int getColumnIndex(DataModel model, CalculatorProvider calculator) {
        if (name == null) {
            // A column by number returns its index without checking the model, so the index may
            // lie beyond the last column.
            return index;
        }
        if (model == null) {
            return -1;
        }
        try {
            for (int i = 0, n = model.getColumnCount(); i < n; i++) {
                if (ComparatorUtils.tableDataColumnNameEquals(name, model.getColumnName(i))) {
                    return i;
                }
            }
        } catch (TableDataException e) {
            // A model that cannot be read counts as having no such column.
            return -1;
        }
        return -1;
    }

    /**
     * The name of a column as it is written: its name, or "#n" for a column by number; null for
     * none.
     */
    public static String getColumnName(TableDataColumn column) {
        if (column == null) {
            return null;
        }
        // A column by number is written back as "#n", so "#3" round-trips and "#01" becomes "#1".
        return column.name != null ? column.name : "#" + (column.index + 1);
    }

    public boolean equals(Object o) {
        return o instanceof TableDataColumn && ComparatorUtils.equals(getColumnName(this), getColumnName((TableDataColumn) o));
    }

    public int hashCode() {
        // Built from the same written name as equals, so "#01" and "#1" are equal and hash alike.
        return getColumnName(this).hashCode();
    }

    public Object clone() throws CloneNotSupportedException {
        // Shallow, which is enough because the fields are a String and an int.
        return super.clone();
    }

    public String toString() {
        return getColumnName(this);
    }
}
