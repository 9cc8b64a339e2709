package com.fr.performance.recorder;

import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.performance.info.IExportInfo;

/**
 * Receives the measures taken while a report is calculated and exported. Subclasses decide what
 * becomes of each measure (a log line, a store); the per-cell times of the calculation (dynamic
 * parameters, display value, highlights, hyperlinks) are summed here for every recorder, keeping
 * for each kind the number of cells, the total time and the slowest cell.
 */
public abstract class AbstractPerformanceRecorder {

    /**
     * Nothing in this class resets these sums. A recorder used for several calculations adds all
     * of them together.
     */
    private final CellTime dynamicParameterTime = new CellTime();
    private final CellTime presentTime = new CellTime();
    private final CellTime highlightTime = new CellTime();
    private final CellTime hyperlinkTime = new CellTime();

    /**
     * @param name the workbook being calculated
     */
    public abstract void setWorkBookName(String name);

    /**
     * @param name the data set
     * @param time how long its query ran
     */
    public abstract void recordSqlExecuteTime(String name, long time);

    /**
     * @param position the cell, as "A1"
     * @param time     its calculation time in nanoseconds
     */
    public abstract void recordCellCalculateTime(String position, long time);

    /**
     * @param time the calculation time of the whole report
     */
    public abstract void recordCalculateTime(long time);

    /**
     * @param sheetName    the sheet
     * @param reportMemory its estimated memory in bytes
     */
    public abstract void recordReportMemory(String sheetName, long reportMemory);

    public abstract void recordDataModelRowCount(String dataModelName, int rowCount);

    public abstract void recordDataModelColCount(String dataModelName, int colCount);

    /**
     * @param exportInfo the time and memory of one export
     */
    public abstract void recordExportInfo(IExportInfo exportInfo);

    /**
     * The report was taken from the cache rather than calculated.
     */
    public abstract void recordReportFromCache();

    /**
     * Adds the time spent running a cell's data query again with its own parameters.
     *
     * @param position the cell, as "A1"
     * @param time     nanoseconds
     */
    public void addCellDynamicParameter(String position, long time) {
        dynamicParameterTime.add(position, time);
    }

    /**
     * Adds the time spent turning a cell's value into what it shows.
     */
    public void addCellPresentTime(String position, long time) {
        presentTime.add(position, time);
    }

    /**
     * Adds the time spent applying a cell's highlights.
     */
    public void addCellHighlightTime(String position, long time) {
        highlightTime.add(position, time);
    }

    /**
     * Adds the time spent preparing a cell's hyperlinks.
     */
    public void addCellHyperlinkTime(String position, long time) {
        hyperlinkTime.add(position, time);
    }

    /**
     * The per-cell times summed so far, by kind: cell count, total and slowest cell (times in ms).
     */
    public JSONObject createCellTimeJSON() throws JSONException {
        JSONObject jo = new JSONObject();
        jo.put("dynamicParameter", dynamicParameterTime.toJSON());
        jo.put("present", presentTime.toJSON());
        jo.put("highlight", highlightTime.toJSON());
        jo.put("hyperlink", hyperlinkTime.toJSON());
        return jo;
    }

    /**
     * The sum of one kind of cell time; calculations on several threads add to it at once.
     */
    private static final class CellTime {
        private static final long NANOS_PER_MS = 1000000L;

        private long count;
        private long total;
        private String slowestCell;
        /**
         * Starts at -1 so that the first add, even one with time 0, records its cell.
         */
        private long slowest = -1;

        /**
         * Synchronized so that count, total and slowest always change together when threads add at
         * once.
         */
        synchronized void add(String position, long time) {
            count++;
            total += time;
            // The comparison is strict, so among equal times the cell added first stays the
            // slowest.
            if (time > slowest) {
                slowest = time;
                slowestCell = position;
            }
        }

        /**
         * Synchronized so that count, total and slowest in the JSON come from the same moment.
         */
        synchronized JSONObject toJSON() throws JSONException {
            JSONObject jo = new JSONObject();
            jo.put("count", count);
            // Integer division truncates toward zero, so 1,999,999 ns becomes 1 ms.
            jo.put("totalTime", total / NANOS_PER_MS);
            // Null before the first add, or when the slowest cell was added with a null position.
            // In both cases the slowest keys are left out.
            if (slowestCell != null) {
                jo.put("slowestCell", slowestCell);
                jo.put("slowestTime", slowest / NANOS_PER_MS);
            }
            return jo;
        }
    }
}
