package com.fr.report.core.cal;

import com.fr.cache.list.IntList;
import com.fr.general.data.DataModel;
import com.fr.general.data.TableDataException;

/**
 * Picks the rows of a data set that a data set function starts from. This one gives every row;
 * SE's current-context source narrows them to the rows of the cell being calculated.
 */
public class SOURCE {
    /**
     * The rows of the model to start from: all of them here, none when the model is missing or
     * cannot be read.
     */
    public int[] getSourceRows(DataModel model) {
        // A missing model gives an empty array, not null, so callers can loop over the result
        // without a check.
        if (model == null) {
            return new int[0];
        }
        try {
            return IntList.getRangeFromCache(model.getRowCount());
        } catch (TableDataException e) {
            // A model that cannot report its row count gives no rows instead of failing the
            // function.
            return new int[0];
        }
    }
}
