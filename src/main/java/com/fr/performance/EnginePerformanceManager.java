package com.fr.performance;

import com.fr.main.workbook.ResultWorkBook;
import com.fr.report.cell.CellElement;
import com.fr.report.core.ActiveReport;
import com.fr.report.report.ResultECReport;
import com.fr.report.report.ResultReport;

import java.awt.image.BufferedImage;
import java.util.Iterator;

/**
 * The report engine's part of the performance work: it holds the memory estimation that the
 * engine's exports and images are measured with.
 */
public class EnginePerformanceManager {

    private static final EnginePerformanceManager INSTANCE = new EnginePerformanceManager();

    /**
     * Static and volatile, so a registration replaces the estimation for every caller and is seen
     * by threads already running.
     */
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

    /**
     * Records for each calculated sheet the memory its images take, as the estimation gives it;
     * nothing before an estimation is registered. A layered sheet, whose rows come as its pages
     * are read, is passed over.
     *
     * @param book the calculated workbook
     */
    public static void recordReportMemory(ResultWorkBook book) {
        // Read once, so the whole book is measured with one estimation even if another is
        // registered meanwhile.
        EngineMemoryEstimation estimation = memoryEstimation;
        if (estimation == null || book == null) {
            return;
        }
        for (int i = 0; i < book.getReportCount(); i++) {
            ResultReport report = book.getResultReport(i);
            // Only cell reports are measured; an ActiveReport gets no record at all, not a record
            // of 0.
            if (!(report instanceof ResultECReport) || report instanceof ActiveReport) {
                continue;
            }
            long bytes = 0;
            for (Iterator it = ((ResultECReport) report).cellIterator(); it.hasNext(); ) {
                Object value = ((CellElement) it.next()).getValue();
                if (value instanceof BufferedImage) {
                    bytes += estimation.estimateImageMemory((BufferedImage) value);
                }
            }
            // A sheet without images is still recorded, with 0 bytes. The recorder is looked up
            // for each sheet, so one registered midway takes the rest.
            PerformanceManager.getRecorder().recordReportMemory(book.getReportName(i), bytes);
        }
    }
}
