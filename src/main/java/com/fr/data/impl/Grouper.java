package com.fr.data.impl;

import com.fr.general.data.DataModel;

/**
 * Groups some rows of a column of a data model.
 */
public interface Grouper {
    /**
     * @param model  the data model
     * @param column the column index
     * @param rows   the rows to group, in order
     * @return the groups, in the order of their first rows
     */
    Group[] groupRows(DataModel model, int column, int[] rows);
}
