package com.fr.data;

import com.fr.general.data.DataModel;
import com.fr.general.data.TableDataException;

/**
 * Base of a table data that holds or computes its rows itself, so that it answers the rows and
 * columns of the {@link DataModel} contract directly; subclasses give the columns, the rows and
 * what release frees.
 */
public abstract class AbstractTableData implements DataModel {

    /**
     * A row exists when its index lies within the row count; a table data that can tell this
     * without counting its rows overrides it.
     */
    public boolean hasRow(int row) throws TableDataException {
        // A negative index is never a row, and the row count is only asked for when the index is
        // not negative.
        return row >= 0 && row < getRowCount();
    }
}
