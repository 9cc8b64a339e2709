package com.fr.report.cell;

import com.fr.base.BaseUtils;
import com.fr.base.Style;
import com.fr.general.ComparatorUtils;
import com.fr.js.NameJavaScriptGroup;
import com.fr.report.cell.cellattr.CellExpandAttr;
import com.fr.report.cell.cellattr.CellGUIAttr;
import com.fr.report.cell.cellattr.CellPageAttr;
import com.fr.report.cell.cellattr.core.attribute.CellElementAttribute;
import com.fr.report.cell.cellattr.core.attribute.OptionalAttribute;
import com.fr.report.cell.cellattr.core.attribute.SharedOptionalAttribute;
import com.fr.report.cell.cellattr.core.attribute.TemplateCellElementAttribute;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;
import com.fr.xml.ReportXMLUtils;

import java.io.Serializable;

/**
 * Base of the cells: place, span, value and style, and the optional attributes (web and page
 * attributes, hyperlinks, and what subclasses add) kept in an {@link OptionalAttribute} holder
 * that cells without any share.
 */
public abstract class AbstractCellElement implements CellElement, XMLable, Cloneable, Serializable {

    private static final long serialVersionUID = 1L;

    /** The XML tag of a cell. */
    public static final String XML_TAG = "C";

    private int column;
    private int row;
    /**
     * Spans are at least 1 through the setters and readXML; only the constructor stores them
     * unchecked.
     */
    private int columnSpan = 1;
    private int rowSpan = 1;
    protected Object value;
    private Style style;
    /**
     * One empty holder serves every cell without attributes and must never be written to;
     * setAttribute copies it first.
     */
    private OptionalAttribute optionalAttributes = SharedOptionalAttribute.EMPTY_ATTR;

    protected AbstractCellElement() {
    }

    protected AbstractCellElement(int column, int row, int columnSpan, int rowSpan, Object value) {
        this.column = column;
        this.row = row;
        this.columnSpan = columnSpan;
        this.rowSpan = rowSpan;
        this.value = value;
    }

    public int getColumn() {
        return column;
    }

    public void setColumn(int column) {
        this.column = column;
    }

    public int getRow() {
        return row;
    }

    public void setRow(int row) {
        this.row = row;
    }

    public int getColumnSpan() {
        return columnSpan;
    }

    public void setColumnSpan(int columnSpan) {
        // 0 or a negative span becomes 1.
        this.columnSpan = Math.max(columnSpan, 1);
    }

    public int getRowSpan() {
        return rowSpan;
    }

    public void setRowSpan(int rowSpan) {
        this.rowSpan = Math.max(rowSpan, 1);
    }

    public Object getValue() {
        return value;
    }

    public void setValue(Object value) {
        this.value = value;
    }

    /**
     * @return true: a cell object stands at its place
     */
    public boolean isExist() {
        return true;
    }

    /**
     * @return the cell's style, the default style when none was set
     */
    public Style getStyle() {
        // Never null: an unset style reads as the default style.
        return style == null ? Style.DEFAULT_STYLE : style;
    }

    public void setStyle(Style style) {
        this.style = style;
    }

    /**
     * @return the optional attributes (a shared, empty holder when the cell has none)
     */
    public OptionalAttribute getOptionalAttributes() {
        return optionalAttributes;
    }

    /**
     * @param optionalAttributes the optional attributes (null: none)
     */
    public void setOptionalAttributes(OptionalAttribute optionalAttributes) {
        // Null puts the shared empty holder back.
        this.optionalAttributes = optionalAttributes == null ? SharedOptionalAttribute.EMPTY_ATTR : optionalAttributes;
    }

    /**
     * @return the optional attribute of a key, or null
     */
    protected Object getAttribute(CellElementAttribute key) {
        return optionalAttributes.get(key);
    }

    /**
     * Sets an optional attribute (null removes it); a shared holder is copied first.
     */
    protected void setAttribute(CellElementAttribute key, Object attr) {
        // The shared holder is used by many cells, so it is never changed in place.
        if (optionalAttributes instanceof SharedOptionalAttribute) {
            // Removing from a shared holder changes nothing and makes no copy.
            if (attr == null) {
                return;
            }
            optionalAttributes = ((SharedOptionalAttribute) optionalAttributes).copyToNewOptionalAttribute();
        }
        optionalAttributes.put(key, attr);
    }

    public CellGUIAttr getCellGUIAttr() {
        return (CellGUIAttr) getAttribute(TemplateCellElementAttribute.CELLGUIATTR);
    }

    public void setCellGUIAttr(CellGUIAttr cellGUIAttr) {
        setAttribute(TemplateCellElementAttribute.CELLGUIATTR, cellGUIAttr);
    }

    public CellPageAttr getCellPageAttr() {
        return (CellPageAttr) getAttribute(TemplateCellElementAttribute.CELLPAGEATTR);
    }

    public void setCellPageAttr(CellPageAttr cellPageAttr) {
        setAttribute(TemplateCellElementAttribute.CELLPAGEATTR, cellPageAttr);
    }

    public CellExpandAttr getCellExpandAttr() {
        return (CellExpandAttr) getAttribute(TemplateCellElementAttribute.EXPAND);
    }

    public NameJavaScriptGroup getNameHyperlinkGroup() {
        return (NameJavaScriptGroup) getAttribute(TemplateCellElementAttribute.NAMEHYPERLINKGROUP);
    }

    public void setNameHyperlinkGroup(NameJavaScriptGroup group) {
        setAttribute(TemplateCellElementAttribute.NAMEHYPERLINKGROUP, group);
    }

    /**
     * Reads the cell's element: its place and span, then value, style, web and page attributes
     * and hyperlinks; subclasses read their own children after calling this.
     */
    public void readXML(XMLableReader reader) {
        if (reader.isAttr()) {
            // A missing place gives column 0 and row 0; spans below 1 are raised to 1.
            column = reader.getAttrAsInt("c", 0);
            row = reader.getAttrAsInt("r", 0);
            columnSpan = Math.max(reader.getAttrAsInt("cs", 1), 1);
            rowSpan = Math.max(reader.getAttrAsInt("rs", 1), 1);
            // The attribute pass carries only place and span.
            return;
        }
        if (!reader.isChildNode()) {
            return;
        }
        String tag = reader.getTagName();
        if ("O".equals(tag)) {
            // Tags not matched here are left for subclass readXML.
            value = ReportXMLUtils.readValue(reader);
        } else if ("Style".equals(tag)) {
            style = Style.readXMLStyle(reader);
        } else if ("CellGUIAttr".equals(tag)) {
            setCellGUIAttr(reader.readXMLObject(new CellGUIAttr()));
        } else if ("CellPageAttr".equals(tag)) {
            setCellPageAttr(reader.readXMLObject(new CellPageAttr()));
        } else if (NameJavaScriptGroup.XML_TAG.equals(tag)) {
            setNameHyperlinkGroup(reader.readXMLObject(new NameJavaScriptGroup()));
        }
    }

    /**
     * Writes the cell as a "C" element: the common content, then what subclasses add.
     */
    public void writeXML(XMLPrintWriter writer) {
        writer.startTAG(XML_TAG).attr("c", column).attr("r", row);
        // Spans of 1 are not written; readXML reads a missing span as 1, so it round-trips.
        if (columnSpan != 1) {
            writer.attr("cs", columnSpan);
        }
        if (rowSpan != 1) {
            writer.attr("rs", rowSpan);
        }
        // The common content is written before the subclass's children.
        ReportXMLUtils.writeCommonCellContent(writer, this);
        writeOwnXML(writer);
        writer.end();
    }

    /**
     * Writes the children a subclass adds inside the cell's element (none here).
     */
    protected void writeOwnXML(XMLPrintWriter writer) {
    }

    /**
     * A copy with its own copy of the value (a formula, a data column ...) and its own optional
     * attributes.
     */
    public Object clone() throws CloneNotSupportedException {
        AbstractCellElement c = (AbstractCellElement) super.clone();
        // The copy's value is cloned, so editing a formula in the copy leaves the original
        // unchanged.
        c.value = BaseUtils.cloneObject(value);
        // A shared holder is kept as it is; the first set on either cell copies it.
        if (!(optionalAttributes instanceof SharedOptionalAttribute)) {
            c.optionalAttributes = (OptionalAttribute) optionalAttributes.clone();
        }
        return c;
    }

    /**
     * Whether another cell of the same class has the same place, span, value, style and optional
     * attributes. Cells are equal only to themselves (box cells of a calculation are told apart
     * by identity); template cells compare by content through this.
     */
    protected boolean contentEquals(Object o) {
        // The classes must match exactly; a subclass instance never equals its parent.
        if (o == null || o.getClass() != getClass()) {
            return false;
        }
        AbstractCellElement c = (AbstractCellElement) o;
        // Styles compare through getStyle, so a null style equals an explicit default style.
        return column == c.column && row == c.row && columnSpan == c.columnSpan && rowSpan == c.rowSpan
                && ComparatorUtils.equals(value, c.value) && ComparatorUtils.equals(getStyle(), c.getStyle())
                && ComparatorUtils.equals(optionalAttributes, c.optionalAttributes);
    }

    public String toString() {
        // A cell at column 2, row 3 with value 10 prints as ClassName[2,3]:10.
        return getClass().getSimpleName() + "[" + column + "," + row + "]:" + value;
    }
}
