package com.fr.xml;

import com.fr.base.Formula;
import com.fr.base.Style;
import com.fr.general.FRLogger;
import com.fr.general.GeneralUtils;
import com.fr.general.xml.GeneralXMLTools;
import com.fr.report.cell.CellElement;
import com.fr.report.cell.FloatElement;
import com.fr.report.cell.cellattr.highlight.HighlightAction;
import com.fr.report.elementcase.ElementCase;
import com.fr.stable.xml.ObjectTokenizer;
import com.fr.stable.xml.ObjectXMLWriterFinder;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLReadable;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;

import java.util.List;

/**
 * Reads and writes the parts of a report template: cell values (formulas among them), cells,
 * float elements and highlight actions.
 */
public class ReportXMLUtils {

    /** The value type of a formula in an "O" element. */
    public static final String FORMULA_TYPE = "Formula";
    /** The attribute of a formula's "O" element that keeps it in fill-in and analysis results. */
    public static final String RESERVE_ON_WRITE_ATTR = "reserveOnWriteOrAnaly";

    private ReportXMLUtils() {
    }

    /**
     * Writes a value as an "O" element (a formula as its text, other values as the general
     * object writer does).
     */
    public static void writeValue(XMLPrintWriter writer, Object value) {
        if (value instanceof Formula) {
            // A formula gets its own "O" element here. Only other values go through the general
            // object writer.
            writer.startTAG(GeneralXMLTools.OBJECT_TAG);
            writeFormula(writer, (Formula) value);
            writer.end();
        } else {
            GeneralXMLTools.writeObject(writer, value);
        }
    }

    /**
     * Reads the value of the "O" element the reader is on.
     */
    public static Object readValue(XMLableReader reader) {
        // The "t" attribute chooses the reader: only "Formula" is read here, and every other type
        // goes to the general reader.
        if (FORMULA_TYPE.equals(reader.getAttrAsString("t", null))) {
            return readFormula(reader);
        }
        return GeneralXMLTools.readObject(reader);
    }

    /**
     * Reads the formula of the "O" element the reader is on: its text and whether it is kept on
     * writing.
     */
    private static Formula readFormula(XMLableReader reader) {
        Formula formula = new Formula(reader.getElementValue());
        // An absent attribute means false. This matches writeFormula, which writes the attribute
        // only when it is true.
        formula.setReserveOnWriteOrAnaly(reader.getAttrAsBoolean(RESERVE_ON_WRITE_ATTR, false));
        return formula;
    }

    /**
     * Writes a formula into the "O" element just opened: its type, whether it is kept on writing
     * and its text.
     */
    private static void writeFormula(XMLPrintWriter writer, Formula formula) {
        writer.attr("t", FORMULA_TYPE);
        // Written only when true, so a formula read back without it gets false.
        if (formula.isReserveOnWriteOrAnaly()) {
            writer.attr(RESERVE_ON_WRITE_ATTR, true);
        }
        // The text comes after the attributes, which have to be written while the element is still
        // open.
        writer.textNode(formula.getContent());
    }

    /**
     * Writes a cell with all its attributes (the cell writes itself when it can).
     */
    public static void writeCellElement(XMLPrintWriter writer, CellElement cellElement) {
        // A cell that is XMLable writes itself completely. The common attributes below are only
        // for other cells.
        if (cellElement instanceof XMLable) {
            ((XMLable) cellElement).writeXML(writer);
        } else {
            writeCellElementWithCommonResultAttr(writer, cellElement);
        }
    }

    /**
     * Writes the attributes every cell has: place, span, value, style, web and page attributes,
     * hyperlinks. A template cell written so reads back as a plain cell.
     */
    public static void writeCellElementWithCommonResultAttr(XMLPrintWriter writer, CellElement ce) {
        writer.startTAG("C").attr("c", ce.getColumn()).attr("r", ce.getRow());
        // Spans of 1 are left out, so a missing cs or rs stands for 1.
        if (ce.getColumnSpan() != 1) {
            writer.attr("cs", ce.getColumnSpan());
        }
        if (ce.getRowSpan() != 1) {
            writer.attr("rs", ce.getRowSpan());
        }
        writeCommonCellContent(writer, ce);
        writer.end();
    }

    /**
     * Writes the common content of a cell inside its element: value, style, web and page
     * attributes, hyperlinks.
     */
    public static void writeCommonCellContent(XMLPrintWriter writer, CellElement ce) {
        // A null value writes no "O" element at all.
        if (ce.getValue() != null) {
            writeValue(writer, ce.getValue());
        }
        // The default style is compared by identity: only that very object is left out. An equal
        // but separate style is still written.
        if (ce.getStyle() != null && ce.getStyle() != Style.DEFAULT_STYLE) {
            writer.startTAG("Style");
            ce.getStyle().writeXML(writer);
            writer.end();
        }
        if (ce.getCellGUIAttr() != null) {
            ce.getCellGUIAttr().writeXML(writer);
        }
        if (ce.getCellPageAttr() != null) {
            ce.getCellPageAttr().writeXML(writer);
        }
        if (ce.getNameHyperlinkGroup() != null) {
            ce.getNameHyperlinkGroup().writeXML(writer);
        }
    }

    /**
     * Reads the float elements inside the element the reader is on (a FloatElementList) into a
     * list.
     *
     * @param elementCase the element case the floats belong to (their size and place are their own)
     */
    public static void readFloatElementList(XMLableReader reader, final List list, ElementCase elementCase) {
        reader.readXMLObject(new XMLReadable() {
            public void readXML(XMLableReader r) {
                // Only direct FloatElement children are read. Other children are passed over, and
                // floats are added to the list in document order.
                if (r.isChildNode() && FloatElement.XML_TAG.equals(r.getTagName())) {
                    list.add(r.readXMLObject(new FloatElement()));
                }
            }
        });
    }

    /**
     * Writes a float element.
     */
    public static void writeFloatElement(XMLPrintWriter writer, FloatElement floatElement) {
        floatElement.writeXML(writer);
    }

    /**
     * Reads the highlight action of the element the reader is on, of the class its "class"
     * attribute names.
     *
     * @return the action, or null when the class cannot be made
     */
    public static HighlightAction readHighlightAction(XMLableReader reader) {
        String className = reader.getAttrAsString("class", null);
        // Without a "class" attribute there is nothing to make, and null comes back without a log.
        if (className == null) {
            return null;
        }
        try {
            // The class needs a no-argument constructor; one that fails to load or construct is
            // logged and gives null.
            Object o = GeneralUtils.classForName(className).getDeclaredConstructor().newInstance();
            // A class that is not a HighlightAction gives null without a log.
            if (o instanceof HighlightAction) {
                return reader.readXMLObject((HighlightAction) o);
            }
        } catch (Exception e) {
            FRLogger.getLogger().error("Cannot create highlight action " + className + ": " + e.getMessage(), e);
        }
        return null;
    }

    /**
     * Reads the report's own value types from "O" elements (formulas).
     */
    public static class ReportObjectTokenizer implements ObjectTokenizer {
        public Object tokenizerObject(XMLableReader reader, String type) {
            if (FORMULA_TYPE.equals(type)) {
                return readFormula(reader);
            }
            // Null tells the caller that this tokenizer does not read the type.
            return null;
        }
    }

    /**
     * Writes the report's own value types into "O" elements (formulas).
     */
    public static class ReportObjectXMLWriterFinder implements ObjectXMLWriterFinder {
        public boolean writeObject(XMLPrintWriter writer, Object obj) {
            if (obj instanceof Formula) {
                // The "O" element is already open here; only its attributes and text are written.
                writeFormula(writer, (Formula) obj);
                return true;
            }
            // False leaves the value to the other writers.
            return false;
        }
    }
}
