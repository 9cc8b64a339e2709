package com.fr.io.exporter;

import org.apache.poi.ss.usermodel.Workbook;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Wraps the Apache POI workbooks the Excel exporters write.
 */
public class POIWrapper {

    /**
     * Holds only the nested action class, so it is never instantiated.
     */
    private POIWrapper() {
    }

    /**
     * The workbook an export writes into: an .xls workbook (the relocated HSSFWorkbook) or an
     * .xlsx workbook (XSSFWorkbook or the streaming SXSSFWorkbook).
     */
    public static class POIWorkbookAction {

        /**
         * Final, so an action always writes into the workbook it was built with.
         */
        private final Workbook workbook;

        /**
         * @param workbook the workbook to write into
         */
        public POIWorkbookAction(Workbook workbook) {
            this.workbook = workbook;
        }

        /** The workbook. */
        public Workbook getWorkbook() {
            return workbook;
        }

        /** Writes the workbook to the stream; the stream stays open. */
        public void write(OutputStream out) throws IOException {
            workbook.write(out);
        }
    }
}
