package com.fr.form.ui;

import com.fr.form.FormElementCaseProvider;
import com.fr.report.worksheet.FormElementCase;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

/**
 * The widget of a form that shows an element case: a grid of template cells calculated like a
 * small sheet, which the formulas of the form's other cases address by the widget's name
 * (name@B1). Saved as the widget's children and FormElementCase, the cells.
 */
public class ElementCaseEditor extends Widget implements ElementCaseEditorProvider {

    /**
     * A new editor starts with empty cells and never with null.
     */
    private FormElementCase elementCase = new FormElementCase();

    public ElementCaseEditor() {
    }

    /**
     * @param widgetName  the widget's name
     * @param elementCase the template cells
     */
    public ElementCaseEditor(String widgetName, FormElementCase elementCase) {
        setWidgetName(widgetName);
        this.elementCase = elementCase;
        // The cells take the widget's name, because other cases' formulas use that name (name@B1)
        // to reach them. The two names must stay the same.
        elementCase.setName(widgetName);
    }

    /**
     * @return "elementcase"
     */
    public String getXType() {
        return "elementcase";
    }

    public FormElementCaseProvider getElementCase() {
        return elementCase;
    }

    /**
     * Reads the widget's children and FormElementCase, which takes the widget's name.
     */
    public void readXML(XMLableReader reader) {
        super.readXML(reader);
        if (reader.isChildNode() && "FormElementCase".equals(reader.getTagName())) {
            elementCase = reader.readXMLObject(new FormElementCase());
            // The name comes from the widget's children, which writeXML writes before
            // FormElementCase. In a file written here, the name is therefore already read at this
            // point.
            elementCase.setName(getWidgetName());
        }
    }

    /**
     * Writes the widget's children and FormElementCase.
     */
    public void writeXML(XMLPrintWriter writer) {
        super.writeXML(writer);
        // Written after the widget's children. readXML relies on this so that the name is known
        // when the cells are read.
        writer.startTAG("FormElementCase");
        elementCase.writeXML(writer);
        writer.end();
    }

    /**
     * A copy with its own cells.
     */
    public Object clone() throws CloneNotSupportedException {
        ElementCaseEditor cloned = (ElementCaseEditor) super.clone();
        // The cells are cloned, so editing the copy's grid leaves this widget's cells as they are.
        cloned.elementCase = (FormElementCase) elementCase.clone();
        return cloned;
    }
}
