package com.fr.report.elementcase;

import com.fr.privilege.finegrain.ColumnRowPrivilegeControl;
import com.fr.report.cell.TemplateCellElement;

/**
 * The element case of a template: its cells are template cells (data columns, formulas, widgets,
 * conditions...) that a calculation expands.
 */
public interface TemplateElementCase extends ElementCase {

    /**
     * @return the template cell whose area covers (column, row), or null
     */
    TemplateCellElement getTemplateCellElement(int column, int row);

    /**
     * Adds a template cell at its own column and row.
     *
     * @param replace whether a cell already at that place is replaced
     */
    void addCellElement(TemplateCellElement cellElement, boolean replace);

    /**
     * Removes the template cell at (column, row).
     *
     * @return the cell removed, or null
     */
    TemplateCellElement removeTemplateCellElement(int column, int row);

    /**
     * @return the roles that may not see a column (never null)
     */
    ColumnRowPrivilegeControl getColumnPrivilegeControl(int column);

    /**
     * @return the roles that may not see a row (never null)
     */
    ColumnRowPrivilegeControl getRowPrivilegeControl(int row);
}
