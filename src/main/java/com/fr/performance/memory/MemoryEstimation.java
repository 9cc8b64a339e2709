/*
 * Gives rough byte estimates for two things: the memory an Excel export of a result workbook
 * needs, and the raw pixel memory of a BufferedImage. A workbook estimate multiplies a per-cell
 * cost, chosen by exporter type, by the cell count summed over element-case sheets. An image
 * estimate multiplies the pixel count by bytes per pixel, derived from the raster's sample model.
 * A single stateless instance is shared through getInstance.
 */
package com.fr.performance.memory;

import com.fr.base.ExcelUtils;
import com.fr.io.exporter.AppExporter;
import com.fr.io.exporter.Excel2007Exporter;
import com.fr.io.exporter.ExcelExporter;
import com.fr.io.exporter.LargeDataPageExcelExporter;
import com.fr.main.workbook.ResultWorkBook;
import com.fr.performance.EngineMemoryEstimation;
import com.fr.report.report.ResultECReport;
import com.fr.report.report.ResultReport;

import java.awt.image.BufferedImage;
import java.awt.image.ComponentSampleModel;
import java.awt.image.DataBuffer;
import java.awt.image.MultiPixelPackedSampleModel;
import java.awt.image.SampleModel;
import java.awt.image.SinglePixelPackedSampleModel;

/**
 * memory estimation
 */
public class MemoryEstimation implements EngineMemoryEstimation {
    private static final MemoryEstimation INSTANCE = new MemoryEstimation();

    private MemoryEstimation() {
    }

    public static MemoryEstimation getInstance() {
        return INSTANCE;
    }

    /**
     * 估算内存, 单位为Byte
     */
    public long estimateMemory(AppExporter exporter, ResultWorkBook wb) {
        // Order matters: the POI check runs before any type check, so when POI is present every
        // ExcelExporter, LargeDataPageExcelExporter included, costs 800 bytes per cell. For
        // example, 1000 rows by 20 columns give 20000 cells, so 16,000,000 bytes at 800 or
        // 3,600,000 bytes at 180.
        if (exporter instanceof ExcelExporter) {
            if (isExcel2007Export()) {
                return calculateCellCount(wb) * 800L;
            } else if (exporter instanceof Excel2007Exporter){
                return calculateCellCount(wb) * 800L;
            } else if (exporter instanceof LargeDataPageExcelExporter) {
                return 0L;
            } else {
                return calculateCellCount(wb) * 180L;
            }
        } else {

            // Non-Excel exporters get an estimate of zero.
            return 0L;
        }
    }

    private boolean isExcel2007Export() {
        return ExcelUtils.checkPOIJarExist();
    }

    private long calculateCellCount(ResultWorkBook wb) {
        int cnt = wb.getReportCount();
        long count = 0L;
        for (int i = 0; i < cnt; i++) {
            ResultReport resultReport = wb.getResultReport(i);
            // Only element-case result reports are counted; other report kinds add nothing.
            if (resultReport instanceof ResultECReport) {
                count += calculateCellCount((ResultECReport) resultReport);
            }
        }
        return count;
    }

    /**
     * 估算excel的单元格
     */
    private long calculateCellCount(ResultECReport report) {
        // Casting to long before multiplying keeps large row-by-column products from overflowing
        // int.
        return (long) report.getRowCount() * report.getColumnCount();
    }

    /**
     * 估算图片内存
     */
    public long estimateImageMemory(BufferedImage image) {
        // Integer division turns bits into whole bytes, so a 1-bit binary image estimates to 0. An
        // int RGB image uses 32-bit packed pixels, which is 4 bytes each, so 100 by 50 pixels
        // gives 20000 bytes.
        int unitSize = getElementSize(image.getRaster().getSampleModel()) / 8;
        return (long) image.getWidth() * image.getHeight() * unitSize;
    }

    /**
     * 每个元素所占据bits
     */
    private int getElementSize(SampleModel sampleModel) {
        int size = DataBuffer.getDataTypeSize(sampleModel.getDataType());
        // Packed models hold several pixels in one data element, so bits per pixel come from the
        // sample size; component models use one element per band, and single-pixel packed models
        // hold a whole pixel in one element.
        if (sampleModel instanceof MultiPixelPackedSampleModel) {
            MultiPixelPackedSampleModel mppsm = (MultiPixelPackedSampleModel) sampleModel;
            return mppsm.getSampleSize(0) * mppsm.getNumBands();
        } else if (sampleModel instanceof ComponentSampleModel) {
            return sampleModel.getNumBands() * size;
        } else if (sampleModel instanceof SinglePixelPackedSampleModel) {
            return size;
        } else {
            return size * sampleModel.getNumBands();
        }
    }
}
