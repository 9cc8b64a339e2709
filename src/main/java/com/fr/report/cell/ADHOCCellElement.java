package com.fr.report.cell;

/**
 * A template cell of an ad hoc analysis that shows a data column.
 */
public interface ADHOCCellElement extends TemplateCellElement {
    /**
     * @return the index (as written in the analysis) of the data column of the cell
     */
    String getCellIndex();
}
