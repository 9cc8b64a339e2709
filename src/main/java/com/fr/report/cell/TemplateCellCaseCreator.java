/*
 * Shared single factory that gives template element cases a new DefaultTemplateCellElement at the
 * asked place, one column and row wide, with no value.
 */
package com.fr.report.cell;

/**
 * Makes template cells.
 */
public class TemplateCellCaseCreator implements CellElementCaseCreator {

    private static final TemplateCellCaseCreator INSTANCE = new TemplateCellCaseCreator();

    private TemplateCellCaseCreator() {
    }

    public static TemplateCellCaseCreator getInstance() {
        return INSTANCE;
    }

    public CellElement createCellElement(int column, int row) {
        return new DefaultTemplateCellElement(column, row);
    }
}
