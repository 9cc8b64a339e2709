package com.fr.performance;

import com.fr.io.exporter.AppExporter;
import com.fr.main.workbook.ResultWorkBook;

import java.awt.image.BufferedImage;

/**
 * Estimates the memory that the report engine's objects take.
 */
public interface EngineMemoryEstimation {

    /**
     * @param exporter the exporter
     * @param wb       the calculated workbook it exports
     * @return the bytes the export takes
     */
    long estimateMemory(AppExporter exporter, ResultWorkBook wb);

    /**
     * @param image an image held by a report
     * @return the bytes of its pixels
     */
    long estimateImageMemory(BufferedImage image);
}
