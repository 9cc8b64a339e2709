package com.fr.stable;

/**
 * Limits of the export formats.
 */
public class ExportConstants {

    /** The most rows one sheet of an Excel 97-2003 workbook holds. */
    public static final int MAX_ROWS = 65536;

    /** The most columns one sheet of an Excel 97-2003 workbook holds. */
    public static final int MAX_COLS = 256;

    /**
     * Only a holder of limits: the private constructor keeps it from being instantiated.
     */
    private ExportConstants() {
    }
}
