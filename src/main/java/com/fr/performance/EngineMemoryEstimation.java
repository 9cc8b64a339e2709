package com.fr.performance;

import java.awt.image.BufferedImage;

/**
 * Estimates the memory that the report engine's objects take.
 */
public interface EngineMemoryEstimation {

    /**
     * @param image an image held by a report
     * @return the bytes of its pixels
     */
    long estimateImageMemory(BufferedImage image);
}
