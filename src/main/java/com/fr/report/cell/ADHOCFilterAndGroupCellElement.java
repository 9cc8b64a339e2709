package com.fr.report.cell;

/**
 * A template cell of an ad hoc analysis that groups and filters a data column.
 */
public interface ADHOCFilterAndGroupCellElement extends TemplateCellElement {
    /**
     * @return the index (as written in the analysis) of the data column of the cell
     */
    String getCellIndex();
}
