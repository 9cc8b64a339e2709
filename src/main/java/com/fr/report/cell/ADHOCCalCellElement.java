package com.fr.report.cell;

/**
 * A template cell of an ad hoc analysis that shows a calculated data column.
 */
public interface ADHOCCalCellElement extends TemplateCellElement {
    /**
     * @return the name of the data column the cell calculates
     */
    String getColName();
}
