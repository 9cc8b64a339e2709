/*
 * Stores the extra settings of a template-sheet cell: how it expands, its widget, present,
 * highlights, insert policy and privilege control. Each setting lives in the inherited attribute
 * store under its own TemplateCellElementAttribute key, so these accessors only cast what that
 * store holds. readXML handles the child tags of a cell one at a time after the superclass has had
 * its turn, and writeOwnXML writes the same children back. Equality is delegated to contentEquals,
 * while the hash mixes place and value.
 */
package com.fr.report.cell;

import com.fr.base.present.Present;
import com.fr.form.ui.Widget;
import com.fr.general.xml.GeneralXMLTools;
import com.fr.privilege.finegrain.CellPrivilegeControl;
import com.fr.report.cell.cellattr.CellExpandAttr;
import com.fr.report.cell.cellattr.CellInsertPolicyAttr;
import com.fr.report.cell.cellattr.core.attribute.TemplateCellElementAttribute;
import com.fr.report.cell.cellattr.highlight.HighlightGroup;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;

/**
 * The cell of a template sheet. Besides the common attributes it keeps how it expands, its
 * widget, present, highlights, insert policy and privilege control; template cells are equal
 * when their content is.
 */
public class DefaultTemplateCellElement extends AbstractCellElement implements TemplateCellElement, WidgetAttrElem {

    private static final long serialVersionUID = 1L;

    public DefaultTemplateCellElement() {
    }

    public DefaultTemplateCellElement(int column, int row) {
        // A cell made this way holds no value and covers one column and one row.
        this(column, row, null);
    }

    public DefaultTemplateCellElement(int column, int row, Object value) {
        this(column, row, 1, 1, value);
    }

    public DefaultTemplateCellElement(int column, int row, int columnSpan, int rowSpan, Object value) {
        super(column, row, columnSpan, rowSpan, value);
    }

    public void setCellExpandAttr(CellExpandAttr cellExpandAttr) {
        // Kept under the EXPAND key and read back through the inherited getCellExpandAttr, which
        // this class does not override.
        setAttribute(TemplateCellElementAttribute.EXPAND, cellExpandAttr);
    }

    public Widget getWidget() {
        return (Widget) getAttribute(TemplateCellElementAttribute.WIDGET);
    }

    public void setWidget(Widget widget) {
        setAttribute(TemplateCellElementAttribute.WIDGET, widget);
    }

    public Present getPresent() {
        return (Present) getAttribute(TemplateCellElementAttribute.PRESENT);
    }

    public void setPresent(Present present) {
        setAttribute(TemplateCellElementAttribute.PRESENT, present);
    }

    public HighlightGroup getHighlightGroup() {
        return (HighlightGroup) getAttribute(TemplateCellElementAttribute.HIGHLIGHT);
    }

    public void setHighlightGroup(HighlightGroup highlightGroup) {
        setAttribute(TemplateCellElementAttribute.HIGHLIGHT, highlightGroup);
    }

    public CellInsertPolicyAttr getCellInsertPolicyAttr() {
        return (CellInsertPolicyAttr) getAttribute(TemplateCellElementAttribute.INSERTPOLICY);
    }

    public void setCellInsertPolicyAttr(CellInsertPolicyAttr cellInsertPolicyAttr) {
        setAttribute(TemplateCellElementAttribute.INSERTPOLICY, cellInsertPolicyAttr);
    }

    /**
     * @return the roles that may not see the cell (an empty control when none was set)
     */
    public CellPrivilegeControl getCellPrivilegeControl() {
        // When no control was set, a fresh empty control is returned and not stored, so changes
        // made to it are lost unless it is passed back to setCellPrivilegeControl.
        CellPrivilegeControl c = (CellPrivilegeControl) getAttribute(TemplateCellElementAttribute.PRIVILEGE);
        return c == null ? new CellPrivilegeControl() : c;
    }

    public void setCellPrivilegeControl(CellPrivilegeControl cellPrivilegeControl) {
        setAttribute(TemplateCellElementAttribute.PRIVILEGE, cellPrivilegeControl);
    }

    public void readXML(XMLableReader reader) {
        super.readXML(reader);
        // The superclass reads first; only a child tag of the cell is handled below, and an
        // unknown tag is ignored.
        if (!reader.isChildNode()) {
            return;
        }
        String tag = reader.getTagName();
        if ("Expand".equals(tag)) {
            setCellExpandAttr(reader.readXMLObject(new CellExpandAttr()));
        } else if ("Widget".equals(tag)) {
            // The child is read as a generic XMLable. If it turns out not to be a Widget, it is
            // dropped and the widget stays as it was.
            XMLable x = GeneralXMLTools.readXMLable(reader);
            if (x instanceof Widget) {
                setWidget((Widget) x);
            }
        } else if ("Present".equals(tag)) {
            XMLable x = GeneralXMLTools.readXMLable(reader);
            if (x instanceof Present) {
                setPresent((Present) x);
            }
        } else if ("HighlightList".equals(tag)) {
            setHighlightGroup(reader.readXMLObject(new HighlightGroup()));
        } else if ("CellInsertPolicy".equals(tag)) {
            setCellInsertPolicyAttr(reader.readXMLObject(new CellInsertPolicyAttr()));
        } else if ("CellPrivilegeControl".equals(tag)) {
            setCellPrivilegeControl(reader.readXMLObject(new CellPrivilegeControl()));
        }
    }

    protected void writeOwnXML(XMLPrintWriter writer) {
        // Each part is written only when it is set, so a cell that keeps the defaults adds no
        // children for them.
        if (getCellExpandAttr() != null) {
            getCellExpandAttr().writeXML(writer);
        }
        GeneralXMLTools.writeXMLable(writer, getWidget(), "Widget");
        GeneralXMLTools.writeXMLable(writer, getPresent(), "Present");
        if (getHighlightGroup() != null) {
            getHighlightGroup().writeXML(writer);
        }
        if (getCellInsertPolicyAttr() != null) {
            getCellInsertPolicyAttr().writeXML(writer);
        }
        // The raw attribute is read here instead of getCellPrivilegeControl, so a cell with no
        // control set does not write an empty one.
        CellPrivilegeControl pc = (CellPrivilegeControl) getAttribute(TemplateCellElementAttribute.PRIVILEGE);
        if (pc != null) {
            pc.writeXML(writer);
        }
    }

    public boolean equals(Object o) {
        return contentEquals(o);
    }

    public int hashCode() {
        // For example, column 2, row 3 and a null value give (2 * 31 + 3) * 31 = 2015.
        return (getColumn() * 31 + getRow()) * 31 + (getValue() == null ? 0 : getValue().hashCode());
    }
}
