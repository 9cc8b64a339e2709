package com.fr.performance.recorder;

/**
 * Gives the recorder that the performance module records with: measures become lines of the
 * server log (LoggerPerformanceRecorder), and the per-cell times are summed for the running
 * report's info.
 */
public class PerformanceRecorderManagerImpl implements PerformanceRecorderManager {

    private static final PerformanceRecorderManagerImpl INSTANCE = new PerformanceRecorderManagerImpl();

    /**
     * Every calculation shares this one recorder, so its per-cell sums mix all reports. CellTime
     * synchronizes the concurrent adds.
     */
    private final AbstractPerformanceRecorder recorder = new LoggerPerformanceRecorder();

    private PerformanceRecorderManagerImpl() {
    }

    public static PerformanceRecorderManagerImpl getInstance() {
        return INSTANCE;
    }

    /**
     * @return the recorder shared by every calculation
     */
    public AbstractPerformanceRecorder getRecorder() {
        return recorder;
    }
}
