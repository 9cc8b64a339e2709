package com.fr.data;

import com.fr.base.TableData;

/**
 * Holds the named data sets of a template (a workbook or a form); calculations find the data sets
 * by name through it.
 */
public interface TableDataSource {

    /**
     * @param name the data set's name
     * @return the data set of that name, null when there is none
     */
    TableData getTableData(String name);
}
