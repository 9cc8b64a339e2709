package com.fr.base;

/**
 * Helpers of the Excel exports.
 */
public class ExcelUtils {

    /**
     * A class of the library that writes .xlsx workbooks (the OOXML part of POI).
     */
    private static final String POI_OOXML_CLASS = "org.apache.poi.xssf.usermodel.XSSFWorkbook";

    /**
     * Null until the first check. Two threads may both look the class up; both get the same
     * answer.
     */
    private static volatile Boolean poiJarExist;

    private ExcelUtils() {
    }

    /**
     * Whether the POI library for .xlsx (Excel 2007) workbooks is on the class path, so that
     * exports can write that format; looked up once.
     */
    public static boolean checkPOIJarExist() {
        Boolean exist = poiJarExist;
        if (exist == null) {
            try {
                // false loads the class without running its static setup. A LinkageError, e.g. a
                // missing dependency, also counts as absent.
                Class.forName(POI_OOXML_CLASS, false, ExcelUtils.class.getClassLoader());
                exist = Boolean.TRUE;
            } catch (ClassNotFoundException | LinkageError e) {
                exist = Boolean.FALSE;
            }
            poiJarExist = exist;
        }
        return exist.booleanValue();
    }
}
