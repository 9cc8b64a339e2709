/*
 * Narrows the inherited element-case block to template cells: the getter and the remover cast what
 * the block returns, and the add method accepts only template cells. The casts hold only while
 * every cell stored is a template cell.
 */
package com.fr.report.worksheet;

import com.fr.report.block.ElementCaseBlockImplement;
import com.fr.report.cell.CellElementCaseCreator;
import com.fr.report.cell.TemplateCellElement;
import com.fr.report.elementcase.TemplateElementCase;

/**
 * The element case of a template sheet: its cells are template cells.
 */
public class TemplateElementCaseBlockImplement extends ElementCaseBlockImplement implements TemplateElementCase {

    /**
     * The creator is handed to the block unchanged.
     */
    public TemplateElementCaseBlockImplement(CellElementCaseCreator creator) {
        super(creator);
    }

    /**
     * Throws ClassCastException when the cell at that place is not a template cell.
     */
    public TemplateCellElement getTemplateCellElement(int column, int row) {
        return (TemplateCellElement) getCellElement(column, row);
    }

    /**
     * Only the parameter type is narrowed; placement and the replace flag behave as in the
     * inherited method.
     */
    public void addCellElement(TemplateCellElement cellElement, boolean replace) {
        super.addCellElement(cellElement, replace);
    }

    public TemplateCellElement removeTemplateCellElement(int column, int row) {
        return (TemplateCellElement) removeCellElement(column, row);
    }
}
