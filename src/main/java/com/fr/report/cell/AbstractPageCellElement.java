package com.fr.report.cell;

/**
 * Base of the cells of a page (view) result: the common cell with its web and page attributes
 * and hyperlinks, told apart by identity.
 */
public abstract class AbstractPageCellElement extends AbstractCellElement implements ResultCellElement {

    private static final long serialVersionUID = 1L;

    protected AbstractPageCellElement() {
    }

    /**
     * Place, spans and value go to the common cell unchanged; a span below 1 is kept as it is.
     */
    protected AbstractPageCellElement(int column, int row, int columnSpan, int rowSpan, Object value) {
        super(column, row, columnSpan, rowSpan, value);
    }
}
