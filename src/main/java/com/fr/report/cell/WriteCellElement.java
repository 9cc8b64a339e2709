package com.fr.report.cell;

import com.fr.base.present.Present;
import com.fr.form.ui.Widget;

/**
 * A cell of a sheet calculated for filling in: it keeps the value it had before the user edited
 * it, the widget that edits it, how its value is shown, and whether its row or column was deleted.
 */
public interface WriteCellElement extends ResultCellElement {

    /**
     * @return the value before the user's edits (Constants.INIT_NULL when not recorded)
     */
    Object getOriValue();

    /**
     * @param oriValue the value before the user's edits
     */
    void setOriValue(Object oriValue);

    /**
     * @return the widget that edits the cell, or null
     */
    Widget getWidget();

    /**
     * @return how the value is shown, or null
     */
    Present getPresent();

    /**
     * @return the value as shown (after the present), or the value itself
     */
    Object getShowValue();

    /**
     * @return whether the cell's row was deleted by the user
     */
    boolean isDel();

    /**
     * @param del whether the cell's row was deleted by the user
     */
    void setDel(boolean del);

    /**
     * @return whether the cell's column was deleted by the user
     */
    boolean isColDel();

    /**
     * @param colDel whether the cell's column was deleted by the user
     */
    void setColDel(boolean colDel);
}
