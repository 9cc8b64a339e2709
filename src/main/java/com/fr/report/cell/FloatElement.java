/*
 * Models an element that floats over the grid, holding its name, its place and size as UNIT
 * lengths, and its value, style, hyperlinks and privilege control. readXML and writeXML carry
 * these through XML, storing place and size together as FU numbers in one Location tag. clone
 * gives the copy its own formula, hyperlinks and privilege control. equals compares every part
 * except the privilege control, and hashCode uses the name only.
 */
package com.fr.report.cell;

import com.fr.base.Formula;
import com.fr.base.Style;
import com.fr.general.ComparatorUtils;
import com.fr.js.NameJavaScriptGroup;
import com.fr.privilege.finegrain.FloatPrivilegeControl;
import com.fr.stable.unit.FU;
import com.fr.stable.unit.UNIT;
import com.fr.stable.unit.UNITConstants;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;
import com.fr.xml.ReportXMLUtils;

import java.io.Serializable;

/**
 * An element that floats over the grid of an element case (a picture, a chart, a text, a
 * formula): its name, place from the top-left of the grid, size, value, style and hyperlinks.
 */
public class FloatElement implements XMLable, Cloneable, Serializable {

    private static final long serialVersionUID = 1L;

    /** The XML tag of a float element. */
    public static final String XML_TAG = "FloatElement";

    private String name;
    /**
     * A new element sits at the grid's top-left corner and is one default column wide and one
     * default row high.
     */
    private UNIT leftDistance = UNIT.ZERO;
    private UNIT topDistance = UNIT.ZERO;
    private UNIT width = UNITConstants.DEFAULT_COL_WIDTH;
    private UNIT height = UNITConstants.DEFAULT_ROW_HEIGHT;
    private Object value;
    private Style style;
    private NameJavaScriptGroup nameHyperlinkGroup;
    private FloatPrivilegeControl floatPrivilegeControl;

    public FloatElement() {
    }

    public FloatElement(Object value) {
        this.value = value;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public UNIT getLeftDistance() {
        return leftDistance;
    }

    public void setLeftDistance(UNIT leftDistance) {
        // A null length is stored as zero. This holds for all four length setters, so the lengths
        // are never null, and toFU in writeXML and equals can always be called on them.
        this.leftDistance = leftDistance == null ? UNIT.ZERO : leftDistance;
    }

    public UNIT getTopDistance() {
        return topDistance;
    }

    public void setTopDistance(UNIT topDistance) {
        this.topDistance = topDistance == null ? UNIT.ZERO : topDistance;
    }

    public UNIT getWidth() {
        return width;
    }

    public void setWidth(UNIT width) {
        this.width = width == null ? UNIT.ZERO : width;
    }

    public UNIT getHeight() {
        return height;
    }

    public void setHeight(UNIT height) {
        this.height = height == null ? UNIT.ZERO : height;
    }

    public Object getValue() {
        return value;
    }

    public void setValue(Object value) {
        this.value = value;
    }

    public Style getStyle() {
        return style;
    }

    public void setStyle(Style style) {
        this.style = style;
    }

    public NameJavaScriptGroup getNameHyperlinkGroup() {
        return nameHyperlinkGroup;
    }

    public void setNameHyperlinkGroup(NameJavaScriptGroup nameHyperlinkGroup) {
        this.nameHyperlinkGroup = nameHyperlinkGroup;
    }

    /**
     * @return the roles that may not see the element (an empty control when none was set)
     */
    public FloatPrivilegeControl getFloatPrivilegeControl() {
        // Unlike the template cell's control, the empty control is created once and kept, so
        // changes to the returned object stay with the element.
        if (floatPrivilegeControl == null) {
            floatPrivilegeControl = new FloatPrivilegeControl();
        }
        return floatPrivilegeControl;
    }

    public void readXML(XMLableReader reader) {
        // The attribute pass reads only the name; when the attribute is missing, the name becomes
        // null.
        if (reader.isAttr()) {
            name = reader.getAttrAsString("name", null);
            return;
        }
        if (!reader.isChildNode()) {
            return;
        }
        String tag = reader.getTagName();
        if ("Location".equals(tag)) {
            // A missing attribute reads as "0". Text that is not a whole number makes
            // Long.parseLong throw NumberFormatException.
            leftDistance = FU.getInstance(Long.parseLong(reader.getAttrAsString("leftDistance", "0")));
            topDistance = FU.getInstance(Long.parseLong(reader.getAttrAsString("topDistance", "0")));
            width = FU.getInstance(Long.parseLong(reader.getAttrAsString("width", "0")));
            height = FU.getInstance(Long.parseLong(reader.getAttrAsString("height", "0")));
        } else if ("O".equals(tag)) {
            value = ReportXMLUtils.readValue(reader);
        } else if ("Style".equals(tag)) {
            style = Style.readXMLStyle(reader);
        } else if (NameJavaScriptGroup.XML_TAG.equals(tag)) {
            nameHyperlinkGroup = reader.readXMLObject(new NameJavaScriptGroup());
        } else if ("FloatPrivilegeControl".equals(tag)) {
            floatPrivilegeControl = reader.readXMLObject(new FloatPrivilegeControl());
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        writer.startTAG(XML_TAG);
        // The name is written only when set, so a nameless element reads back with a null name.
        if (name != null) {
            writer.attr("name", name);
        }
        // Place and size are always written as FU numbers, the same form that readXML parses from
        // the Location tag.
        writer.startTAG("Location").attr("leftDistance", leftDistance.toFU()).attr("topDistance", topDistance.toFU())
                .attr("width", width.toFU()).attr("height", height.toFU()).end();
        if (value != null) {
            ReportXMLUtils.writeValue(writer, value);
        }
        if (style != null) {
            writer.startTAG("Style");
            style.writeXML(writer);
            writer.end();
        }
        if (nameHyperlinkGroup != null) {
            nameHyperlinkGroup.writeXML(writer);
        }
        // A control that is empty, as one created only by the getter is, leaves no trace. Reading
        // the output back gives a null field, and the getter then makes a new empty control.
        if (floatPrivilegeControl != null && !floatPrivilegeControl.isEmpty()) {
            floatPrivilegeControl.writeXML(writer);
        }
        writer.end();
    }

    /**
     * A copy with its own value formula, hyperlinks and privilege control.
     */
    public Object clone() {
        try {
            // Object.clone copies the fields shallowly, so the style, the lengths and any value
            // that is not a Formula stay shared between the original and the copy.
            FloatElement f = (FloatElement) super.clone();
            if (value instanceof Formula) {
                f.value = ((Formula) value).clone();
            }
            if (nameHyperlinkGroup != null) {
                f.nameHyperlinkGroup = (NameJavaScriptGroup) nameHyperlinkGroup.clone();
            }
            if (floatPrivilegeControl != null) {
                f.floatPrivilegeControl = (FloatPrivilegeControl) floatPrivilegeControl.clone();
            }
            return f;
        } catch (CloneNotSupportedException e) {
            // The checked exception from the inner clones is rethrown as an unchecked
            // IllegalStateException that keeps the cause.
            throw new IllegalStateException(e);
        }
    }

    public boolean equals(Object o) {
        if (!(o instanceof FloatElement)) {
            return false;
        }
        FloatElement f = (FloatElement) o;
        // Lengths are compared by their FU numbers, so two UNIT objects of the same length count
        // as equal. The privilege control is left out of the comparison.
        return ComparatorUtils.equals(name, f.name) && leftDistance.toFU() == f.leftDistance.toFU()
                && topDistance.toFU() == f.topDistance.toFU() && width.toFU() == f.width.toFU()
                && height.toFU() == f.height.toFU() && ComparatorUtils.equals(value, f.value)
                && ComparatorUtils.equals(style, f.style)
                && ComparatorUtils.equals(nameHyperlinkGroup, f.nameHyperlinkGroup);
    }

    public int hashCode() {
        // The hash stays consistent with equals because equal elements have equal names. Every
        // nameless element hashes to 0.
        return name == null ? 0 : name.hashCode();
    }
}
