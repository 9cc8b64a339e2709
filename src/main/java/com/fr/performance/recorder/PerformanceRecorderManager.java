package com.fr.performance.recorder;

/**
 * Gives the recorder that the engine hands its measures to.
 */
public interface PerformanceRecorderManager {

    /**
     * @return the recorder to use now
     */
    AbstractPerformanceRecorder getRecorder();
}
