package com.fr.report.cell.cellattr.core.group;

import com.fr.cache.list.IntList;
import com.fr.data.impl.Grouper;
import com.fr.general.data.DataModel;
import com.fr.general.data.TableDataException;
import com.fr.script.Calculator;
import com.fr.stable.xml.XMLable;

/**
 * Makes the groups of a data column from its rows.
 */
public abstract class RecordGrouper implements XMLable, Grouper {

    /**
     * Groups the given rows of a column.
     *
     * @param model      the data set
     * @param column     the column index; a negative one gives null values
     * @param rows       the rows to group, in order
     * @param calculator the calculation the groups are made in
     * @return the groups, in the order of the first row of each
     */
    public abstract Group[] group(DataModel model, int column, int[] rows, Calculator calculator);

    /**
     * How the grouper divides the rows by value: FunctionGrouper's mode (0 grouping, 1 list,
     * 2 continuum); -1 for a grouper that does not divide them by value (summaries, custom groups).
     */
    public int getDivideMode() {
        // Overridden by FunctionGrouper with its mode.
        return -1;
    }

    /**
     * The groups made outside a calculation (no formula can be worked out), in the data layer's
     * form.
     */
    public com.fr.data.impl.Group[] groupRows(DataModel model, int column, int[] rows) {
        // A null calculator is passed, so no formula can be worked out. Each group's rows are then
        // copied into an IntList.
        Group[] gs = group(model, column, rows, null);
        com.fr.data.impl.Group[] result = new com.fr.data.impl.Group[gs.length];
        for (int i = 0; i < gs.length; i++) {
            IntList list = new IntList(gs[i].getArray().length);
            for (int k = 0; k < gs[i].getArray().length; k++) {
                list.add(gs[i].getArray()[k]);
            }
            result[i] = new com.fr.data.impl.Group(gs[i].getValue(), list);
        }
        return result;
    }

    /**
     * The value of a row's column, null when it cannot be read.
     */
    protected static Object valueAt(DataModel model, int row, int column) {
        // A missing model or a negative column gives null for every row.
        if (model == null || column < 0) {
            return null;
        }
        try {
            return model.getValueAt(row, column);
        } catch (TableDataException e) {
            return null;
        }
    }

    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }
}
