package com.fr.performance;

import com.fr.performance.info.IExportInfo;
import com.fr.performance.info.InfoFactory;
import com.fr.performance.recorder.AbstractPerformanceRecorder;
import com.fr.performance.recorder.PerformanceRecorderManager;

/**
 * Where the engine finds the performance parts that the performance module registers: the
 * recorder of measures and the runtime monitor; it also keeps the engine manager, memory
 * estimation and info factory that the module registers. Before
 * the module starts, the engine still gets a monitor and a recorder that sums the cell times and
 * drops the other measures.
 */
public final class PerformanceManager {

    /**
     * Each method here is empty, so engine code can record without checking that the module has
     * started.
     */
    private static final AbstractPerformanceRecorder UNREGISTERED_RECORDER = new AbstractPerformanceRecorder() {
        public void setWorkBookName(String name) {
        }

        public void recordSqlExecuteTime(String name, long time) {
        }

        public void recordCellCalculateTime(String position, long time) {
        }

        public void recordCalculateTime(long time) {
        }

        public void recordReportMemory(String sheetName, long reportMemory) {
        }

        public void recordDataModelRowCount(String dataModelName, int rowCount) {
        }

        public void recordDataModelColCount(String dataModelName, int colCount) {
        }

        public void recordExportInfo(IExportInfo exportInfo) {
        }

        public void recordReportFromCache() {
        }
    };

    /**
     * All fields are volatile so that a registration at module start is seen by engine threads
     * without locking; a later registration replaces the earlier one.
     */
    private static volatile EnginePerformanceManager extendManager;
    private static volatile PerformanceRecorderManager recorderManager;
    /**
     * Only the monitor has a default, so getRuntimeMonitor answers before the module starts;
     * registering null makes it return null.
     */
    private static volatile RuntimeMonitor runtimeMonitor = RuntimeMonitor.getInstance();
    private static volatile EngineMemoryEstimation memoryEstimation;
    private static volatile InfoFactory infoFactory;

    private PerformanceManager() {
    }

    public static void registerExtendPerformanceManager(EnginePerformanceManager manager) {
        extendManager = manager;
    }

    public static void registerRecorderManager(PerformanceRecorderManager manager) {
        recorderManager = manager;
    }

    public static void registerRuntimeMonitor(RuntimeMonitor monitor) {
        runtimeMonitor = monitor;
    }

    public static void registerMemoryEstimation(EngineMemoryEstimation estimation) {
        memoryEstimation = estimation;
    }

    public static void registerInfoFactory(InfoFactory factory) {
        infoFactory = factory;
    }

    /**
     * @return the registered manager's recorder, else the one that only sums cell times
     */
    public static AbstractPerformanceRecorder getRecorder() {
        // Read once, so a concurrent registration cannot change the manager between the null check
        // and the call.
        PerformanceRecorderManager manager = recorderManager;
        return manager == null ? UNREGISTERED_RECORDER : manager.getRecorder();
    }

    public static RuntimeMonitor getRuntimeMonitor() {
        return runtimeMonitor;
    }
}
