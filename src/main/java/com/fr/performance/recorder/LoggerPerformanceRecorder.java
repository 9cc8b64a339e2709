/*
 * Writes performance figures as info lines through FRLogger, one line per figure. Workbook name,
 * total calculate time and cache hits are accepted but never logged. Cell times are converted from
 * nanoseconds to milliseconds, and memory figures are divided by 1024 and labelled KB.
 * recordExportInfo splits one export record into its time and memory lines.
 */
package com.fr.performance.recorder;

import com.fr.general.FRLogger;
import com.fr.performance.info.IExportInfo;

class LoggerPerformanceRecorder extends AbstractPerformanceRecorder {

    /**
     * Empty body, so no log line ever carries the workbook name.
     */
    @Override
    public void setWorkBookName(String name) {
    }

    public void recordDataModelCount(String dataSourceName, long countDataColumns) {
        FRLogger.getLogger().info("DataSource name:" + dataSourceName + " dataCount:" + countDataColumns);
    }

    @Override
    public void recordSqlExecuteTime(String name, long time) {
        FRLogger.getLogger().info("DataSource name:" + name + " SQL time:" + time);
    }

    /**
     * Integer division truncates, e.g. 2,500,000 ns is logged as "2ms" and anything under
     * 1,000,000 ns as "0ms".
     */
    @Override
    public void recordCellCalculateTime(String position, long time) {
        // time is given in nanoseconds
        FRLogger.getLogger().info(position + " calculate time " + (time / 1000000) + "ms");
    }

    @Override
    public void recordCalculateTime(long time) {

    }

    @Override
    public void recordReportMemory(String sheetName, long reportMemory) {
        // Truncating division: 1500 is logged as 1 KB.
        FRLogger.getLogger().info("sheetName " + sheetName + "    estimate memory " + reportMemory / 1024 + " KB");
    }

    @Override
    public void recordDataModelRowCount(String dataModelName, int rowCount) {
        FRLogger.getLogger().info("dataSource " + dataModelName + "    rowCount " + rowCount);
    }

    @Override
    public void recordDataModelColCount(String dataModelName, int colCount) {
        FRLogger.getLogger().info("dataSource " + dataModelName + "    colCount " + colCount);
    }

    /**
     * Logged exactly as given with an ms suffix, with no unit conversion as done for cell times.
     */
    public void recordExportTime(long exportTime) {
        FRLogger.getLogger().info("exportTime: " + exportTime + "ms");
    }

    public void recordExportMemory(long memory) {
        FRLogger.getLogger().info("exportMemory: " + (memory / 1024) + "KB");
    }

    @Override
    public void recordExportInfo(IExportInfo exportInfo) {
        // Produces two separate log lines, time before memory.
        recordExportTime(exportInfo.getExportTime());
        recordExportMemory(exportInfo.getExportMemory());
    }

    @Override
    public void recordReportFromCache() {

    }
}
