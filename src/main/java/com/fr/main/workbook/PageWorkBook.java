package com.fr.main.workbook;

/**
 * A workbook calculated for page (view) output.
 */
public interface PageWorkBook extends ResultWorkBook {
}
