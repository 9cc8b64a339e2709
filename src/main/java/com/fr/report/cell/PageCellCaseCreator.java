/*
 * Shared single factory that gives page-result element cases a new DefaultPageCellElement at the
 * asked place, one column and row wide, with no value.
 */
package com.fr.report.cell;

/**
 * Makes the plain cells of a page result.
 */
public class PageCellCaseCreator implements CellElementCaseCreator {

    private static final PageCellCaseCreator INSTANCE = new PageCellCaseCreator();

    private PageCellCaseCreator() {
    }

    public static PageCellCaseCreator getInstance() {
        return INSTANCE;
    }

    public CellElement createCellElement(int column, int row) {
        return new DefaultPageCellElement(column, row);
    }
}
