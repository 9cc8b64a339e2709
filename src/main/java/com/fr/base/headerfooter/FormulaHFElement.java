package com.fr.base.headerfooter;

/**
 * A header or footer element given by a formula; the text it shows is the formula's value, set
 * when the report is calculated.
 */
public class FormulaHFElement implements HFElement, Cloneable, java.io.Serializable {
    private String formulaContent;
    private String text = "";

    public FormulaHFElement() {
    }

    public FormulaHFElement(String formulaContent) {
        this.formulaContent = formulaContent;
    }

    public String getFormulaContent() {
        return formulaContent;
    }

    public void setFormulaContent(String formulaContent) {
        this.formulaContent = formulaContent;
    }

    /**
     * The text shown: the value the formula gave, empty before it is calculated.
     */
    public String getText() {
        return text;
    }

    public void setText(String text) {
        // Null is stored as "", so getText, toString and writeXML never see null.
        this.text = text == null ? "" : text;
    }

    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

    public String toString() {
        return text;
    }

    /**
     * Reads the formula (Formula child) and the last text it gave (Text child).
     */
    public void readXML(com.fr.stable.xml.XMLableReader reader) {
        if (!reader.isChildNode()) {
            return;
        }
        if ("Formula".equals(reader.getTagName())) {
            formulaContent = reader.getElementValue();
        } else if ("Text".equals(reader.getTagName())) {
            setText(reader.getElementValue());
        }
    }

    /**
     * Writes the formula and the text it gave.
     */
    public void writeXML(com.fr.stable.xml.XMLPrintWriter writer) {
        // With no formula, no Formula child is written, and reading the XML back leaves the
        // formula null.
        if (formulaContent != null) {
            writer.startTAG("Formula").textNode(formulaContent).end();
        }
        // Empty text is not written. Reading it back keeps the field's initial "", so the text
        // matches what was saved.
        if (text.length() > 0) {
            writer.startTAG("Text").textNode(text).end();
        }
    }
}
