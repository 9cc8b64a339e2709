package com.fr.performance;

/**
 * The report engine's part of the performance work: it holds the memory estimation that the
 * engine's exports and images are measured with.
 */
public class EnginePerformanceManager {

    private static final EnginePerformanceManager INSTANCE = new EnginePerformanceManager();

    private static volatile EngineMemoryEstimation memoryEstimation;

    private EnginePerformanceManager() {
    }

    public static EnginePerformanceManager getInstance() {
        return INSTANCE;
    }

    /**
     * @param estimation the estimation to use from now on
     */
    public static void registerMemoryEstimation(EngineMemoryEstimation estimation) {
        memoryEstimation = estimation;
    }

    /**
     * @return the registered estimation, null before the performance module starts
     */
    public static EngineMemoryEstimation getMemoryEstimation() {
        return memoryEstimation;
    }
}
