package com.fr.report.cell;

import com.fr.base.present.Present;
import com.fr.form.ui.Widget;
import com.fr.report.cell.cellattr.core.attribute.WriteCellElementAttribute;
import com.fr.stable.Constants;

/**
 * Base of the cells of a fill-in result: the value before the user's edits, the widget that edits
 * the cell, the present and the value it gave, and whether the row or column was deleted or
 * inserted by the user.
 */
public abstract class AbstractWriteCellElement extends AbstractCellElement
        implements WriteCellElement, DynamicAttrElem, PresentValueElem, WidgetAttrElem {

    private static final long serialVersionUID = 1L;

    /**
     * Starts as Constants.INIT_NULL rather than null, so a value never set differs from an
     * original value of null.
     */
    private Object oriValue = Constants.INIT_NULL;
    private Present present;
    private Object presentValue;
    /**
     * del marks the row as deleted and colDel the column; the two are set separately.
     */
    private boolean del;
    private boolean colDel;
    private boolean newInsert;

    protected AbstractWriteCellElement() {
    }

    public Object getOriValue() {
        return oriValue;
    }

    public void setOriValue(Object oriValue) {
        this.oriValue = oriValue;
    }

    /**
     * @return the widget that edits the cell (kept among the optional attributes), or null
     */
    public Widget getWidget() {
        // Kept among the optional attributes, so a cell without a widget keeps the shared empty
        // holder; setting null removes it.
        return (Widget) getAttribute(WriteCellElementAttribute.WIDGET);
    }

    /**
     * @param widget the widget that edits the cell
     */
    public void setWidget(Widget widget) {
        setAttribute(WriteCellElementAttribute.WIDGET, widget);
    }

    public Present getPresent() {
        return present;
    }

    public void setPresent(Present present) {
        this.present = present;
    }

    public void setPresentValue(Object presentValue) {
        this.presentValue = presentValue;
    }

    /**
     * @return the value the present gave when there is a present, else the value
     */
    public Object getShowValue() {
        // Both a present and its value are needed; a present that gave null falls back to the
        // cell's value.
        return present != null && presentValue != null ? presentValue : getValue();
    }

    public boolean isDel() {
        return del;
    }

    public void setDel(boolean del) {
        this.del = del;
    }

    public boolean isColDel() {
        return colDel;
    }

    public void setColDel(boolean colDel) {
        this.colDel = colDel;
    }

    public void setNewInsert(boolean newInsert) {
        this.newInsert = newInsert;
    }
}
