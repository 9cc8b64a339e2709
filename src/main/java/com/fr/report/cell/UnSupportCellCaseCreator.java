package com.fr.report.cell;

/**
 * For element cases whose cells only a calculation makes (the boxes of a fill-in result): asking
 * it for a cell is an error.
 */
public class UnSupportCellCaseCreator implements CellElementCaseCreator {

    private static final UnSupportCellCaseCreator INSTANCE = new UnSupportCellCaseCreator();

    private UnSupportCellCaseCreator() {
    }

    public static UnSupportCellCaseCreator getInstance() {
        return INSTANCE;
    }

    /**
     * @throws UnsupportedOperationException always: the calculation makes these cells
     */
    public CellElement createCellElement(int column, int row) {
        // In such an element case, setting a value at an empty place or merging an empty range
        // ends with this exception.
        throw new UnsupportedOperationException("Cells of this sheet are made by its calculation only.");
    }
}
