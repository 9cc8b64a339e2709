package com.fr.report.cell;

import com.fr.base.present.Present;
import com.fr.form.ui.Widget;
import com.fr.privilege.finegrain.CellPrivilegeControl;
import com.fr.report.cell.cellattr.CellExpandAttr;
import com.fr.report.cell.cellattr.CellInsertPolicyAttr;
import com.fr.report.cell.cellattr.highlight.HighlightGroup;
import com.fr.stable.xml.XMLable;

/**
 * A cell of a template: besides its value and style it says how it expands, which widget edits
 * it when filling in, how its value is presented, its conditional highlights and what a row
 * inserted by a user copies from it.
 */
public interface TemplateCellElement extends CellElement, ExpandAttrElem, XMLable {

    /**
     * @param cellExpandAttr how the cell expands
     */
    void setCellExpandAttr(CellExpandAttr cellExpandAttr);

    /**
     * @return the widget that edits the cell when filling in, or null
     */
    Widget getWidget();

    /**
     * @param widget the widget that edits the cell when filling in
     */
    void setWidget(Widget widget);

    /**
     * @return how the cell's value is shown (a dictionary, a formula...), or null
     */
    Present getPresent();

    /**
     * @param present how the cell's value is shown
     */
    void setPresent(Present present);

    /**
     * @return the conditional highlights, or null
     */
    HighlightGroup getHighlightGroup();

    /**
     * @param highlightGroup the conditional highlights
     */
    void setHighlightGroup(HighlightGroup highlightGroup);

    /**
     * @return what a row inserted by a user copies from the cell, or null
     */
    CellInsertPolicyAttr getCellInsertPolicyAttr();

    /**
     * @param cellInsertPolicyAttr what a row inserted by a user copies from the cell
     */
    void setCellInsertPolicyAttr(CellInsertPolicyAttr cellInsertPolicyAttr);

    /**
     * @return the roles that may not see the cell, or null
     */
    CellPrivilegeControl getCellPrivilegeControl();

    /**
     * @param cellPrivilegeControl the roles that may not see the cell
     */
    void setCellPrivilegeControl(CellPrivilegeControl cellPrivilegeControl);
}
