package com.fr.report.cell;

/**
 * A cell of a page result that is not a calculation box: a blank made to fill a page, a cell
 * copied when columns or rows break.
 */
public class DefaultPageCellElement extends AbstractPageCellElement {

    private static final long serialVersionUID = 1L;

    public DefaultPageCellElement() {
    }

    /**
     * A new blank covers one column and one row and holds no value.
     */
    public DefaultPageCellElement(int column, int row) {
        this(column, row, 1, 1, null);
    }

    public DefaultPageCellElement(int column, int row, int columnSpan, int rowSpan, Object value) {
        super(column, row, columnSpan, rowSpan, value);
    }
}
