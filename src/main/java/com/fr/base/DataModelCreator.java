package com.fr.base;

import com.fr.data.impl.DBTableData;
import com.fr.general.data.DataModel;

/**
 * Makes the data model of a database data set's query: the sheet executor running on the
 * current thread does it, so that it can choose how the rows are read (all in memory, streamed
 * for a layered report, one page at a time).
 */
public interface DataModelCreator {

    /**
     * @param dbTableData the data set
     * @param sql         its query, the parameters put in
     * @return the rows of the query
     */
    DataModel createDBDataModel(DBTableData dbTableData, String sql);
}
