package com.fr.stable.fun;

/**
 * A plug-in that supplies the values of cells in Excel exports. Named in extra.xml by the tag ExcelExportCellValueProvider; the server keeps one.
 */
public interface ExcelExportCellValueProvider {
}
