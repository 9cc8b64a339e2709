package com.fr.base;

import com.fr.data.TableDataSource;
import com.fr.data.impl.DBTableData;
import com.fr.file.DatasourceManager;
import com.fr.general.data.DataModel;
import com.fr.general.data.TableDataException;
import com.fr.performance.PerformanceManager;
import com.fr.performance.recorder.AbstractPerformanceRecorder;
import com.fr.script.Calculator;

import java.util.Map;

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
        // The key is compared by identity. The name is only for logs and debugging.
        public String toString() {
            return "CUR_LIVE_RS";
        }
    };

    /**
     * One executor per thread, so calculations running side by side on different threads do not
     * see each other's executor.
     */
    private static final ThreadLocal<DataModelCreator> SHEET_EXECUTOR = new ThreadLocal<DataModelCreator>();

    private SynchronizedLiveDataModelUtils() {
    }

    /**
     * Sets the executor running on the current thread; null when its calculation is over.
     */
    public static void put(DataModelCreator creator) {
        // remove rather than set(null), so a pooled thread keeps no entry once its calculation is
        // over.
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

    /**
     * The data set of a name: the template's own first, else the server's data set of that name.
     *
     * @param tds  the template's data sets (may be null)
     * @param name the data set's name
     * @return the data set, null when neither has one of that name
     */
    public static TableData getSourceTableData(TableDataSource tds, String name) {
        // A null template source goes straight to the server's data sets.
        TableData td = tds == null ? null : tds.getTableData(name);
        return td != null ? td : DatasourceManager.getInstance().getTableData(name);
    }

    /**
     * The rows of a data set for a calculation: those already opened under its name in the map,
     * else the data set's rows made with the calculator and kept in the map, so that every use of
     * the name in one calculation reads the same rows. An unknown name gives the empty model.
     *
     * @param liveDataModelMap the models opened by the calculation, by name
     * @param calculator       the calculator the data set's parameters are read with
     * @param tds              the template's data sets
     * @param name             the data set's name
     * @return the rows
     */
    public static DataModel getLiveDataModel(Map<String, DataModel> liveDataModelMap, Calculator calculator,
                                             TableDataSource tds, String name) {
        // Locking the map lets threads of one calculation that ask for the same name at once make
        // the model only once. The data set's query runs while the lock is held.
        synchronized (liveDataModelMap) {
            DataModel dm = liveDataModelMap.get(name);
            if (dm == null) {
                TableData td = getSourceTableData(tds, name);
                // Nothing is put in the map for an unknown name, so each later call logs the error
                // again and gets the empty model.
                if (td == null) {
                    FRContext.getLogger().error("No data set named " + name);
                    return DataModel.EMPTY_DATAMODEL;
                }
                long start = System.currentTimeMillis();
                dm = td.createDataModel(calculator);
                recordDataModel(name, td, dm, start);
                liveDataModelMap.put(name, dm);
            }
            return dm;
        }
    }

    /**
     * Records a new model's column and row counts, and for a database query the time from the
     * model's making to its columns being known (the query's run).
     */
    private static void recordDataModel(String name, TableData td, DataModel dm, long start) {
        AbstractPerformanceRecorder recorder = PerformanceManager.getRecorder();
        try {
            // The column count is asked for first and the clock is read after it, so for a
            // database query the recorded time covers the query's run.
            int columns = dm.getColumnCount();
            if (td instanceof DBTableData) {
                recorder.recordSqlExecuteTime(name, System.currentTimeMillis() - start);
            }
            recorder.recordDataModelColCount(name, columns);
            recorder.recordDataModelRowCount(name, dm.getRowCount());
        } catch (TableDataException e) {
            FRContext.getLogger().error("Cannot count the data of " + name + ": " + e.getMessage());
        }
    }
}
