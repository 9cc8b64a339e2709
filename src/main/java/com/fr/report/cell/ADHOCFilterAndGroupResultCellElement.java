package com.fr.report.cell;

/**
 * A template cell of an ad hoc analysis that shows the summary of a grouped data column.
 */
public interface ADHOCFilterAndGroupResultCellElement extends TemplateCellElement {
    /**
     * @return the index (as written in the analysis) of the data column of the cell
     */
    String getCellIndex();
}
