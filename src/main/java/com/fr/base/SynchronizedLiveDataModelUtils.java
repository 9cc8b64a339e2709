package com.fr.base;

import com.fr.data.impl.DBTableData;
import com.fr.general.data.DataModel;

/**
 * Ties the data models of a calculation to the thread that runs it: the sheet executor running
 * on a thread is put here, so that a database data set asked for its rows during the calculation
 * lets that executor make them (see {@link DataModelCreator}).
 */
public final class SynchronizedLiveDataModelUtils {

    /**
     * The calculator attribute holding the map of the data models opened by a calculation, by
     * data set name.
     */
    public static final Object CUR_LIVE_RS = new Object() {
        public String toString() {
            return "CUR_LIVE_RS";
        }
    };

    private static final ThreadLocal<DataModelCreator> SHEET_EXECUTOR = new ThreadLocal<DataModelCreator>();

    private SynchronizedLiveDataModelUtils() {
    }

    /**
     * Sets the executor running on the current thread; null when its calculation is over.
     */
    public static void put(DataModelCreator creator) {
        if (creator == null) {
            SHEET_EXECUTOR.remove();
        } else {
            SHEET_EXECUTOR.set(creator);
        }
    }

    /**
     * @return the executor running on the current thread, null outside a calculation
     */
    public static DataModelCreator getSheetExecutor() {
        return SHEET_EXECUTOR.get();
    }

    /**
     * The rows of a database data set's query read the usual way: all in memory, or through a
     * disk cache when the data set keeps at most maxMemRowCount rows in memory and the query has
     * that many rows or more (see {@link DBTableData#createCacheableDBResultSet}).
     *
     * @param dbTableData the data set
     * @param sql         its query, the parameters put in
     * @return the rows
     */
    public static DataModel createDefaultDBDataModel(DBTableData dbTableData, String sql) {
        return DBTableData.createCacheableDBResultSet(dbTableData.getDatabase(), sql, dbTableData.getMaxMemRowCount());
    }
}
