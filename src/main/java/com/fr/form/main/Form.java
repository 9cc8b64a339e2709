package com.fr.form.main;

import com.fr.form.FormProvider;
import com.fr.form.ui.ElementCaseEditor;
import com.fr.form.ui.ElementCaseEditorProvider;
import com.fr.main.impl.WorkBook;
import com.fr.main.workbook.ResultWorkBook;
import com.fr.report.core.cal.elementcase.FormECSequenceExecutor;
import com.fr.report.stable.fun.Actor;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * A form template, the content of a .frm file: data sets, parameters and web attributes as a
 * workbook has them, and the element case widgets laid on the page instead of sheets. It is saved
 * as a Form element (TableDataMap, the attributes, then one ElementCaseEditor element a widget),
 * and calculating it calculates the element cases into a result book named after the widgets.
 */
public class Form extends WorkBook implements FormProvider {

    /** The tag of the form's root element. */
    public static final String XML_TAG = "Form";

    /**
     * This order is the order that is saved, returned by getElementCases and so calculated and
     * shown.
     */
    private List<ElementCaseEditor> elementCases = new ArrayList<ElementCaseEditor>();

    public Form() {
    }

    /**
     * @param elementCases the element case widgets, in the order they are shown
     */
    public Form(ElementCaseEditor... elementCases) {
        for (ElementCaseEditor editor : elementCases) {
            addElementCase(editor);
        }
    }

    /**
     * Adds an element case widget after the others.
     */
    public void addElementCase(ElementCaseEditor editor) {
        elementCases.add(editor);
    }

    public ElementCaseEditorProvider[] getElementCases() {
        // A new array on each call, so changing it does not change the form.
        return elementCases.toArray(new ElementCaseEditorProvider[elementCases.size()]);
    }

    /**
     * Calculates the element cases, each against the form's data sets, a case that another one's
     * formulas name first; the actor is that of element cases whatever is asked.
     */
    public ResultWorkBook execute(Map parameterMap, Actor actor) {
        return new FormECSequenceExecutor(this, parameterMap).execute();
    }

    public String openTag() {
        return XML_TAG;
    }

    public void mainContentWriteXML(XMLPrintWriter writer) {
        // The workbook content goes first, so the ElementCaseEditor elements follow TableDataMap
        // and the attributes, as readXML expects.
        super.mainContentWriteXML(writer);
        for (ElementCaseEditor editor : elementCases) {
            writer.startTAG("ElementCaseEditor");
            editor.writeXML(writer);
            writer.end();
        }
    }

    public void readXML(XMLableReader reader) {
        // The workbook handles its own children. An ElementCaseEditor child is appended, so the
        // widgets keep their saved order.
        super.readXML(reader);
        if (reader.isChildNode() && "ElementCaseEditor".equals(reader.getTagName())) {
            addElementCase(reader.readXMLObject(new ElementCaseEditor()));
        }
    }

    /**
     * A copy with copies of the widgets.
     */
    public Object clone() throws CloneNotSupportedException {
        Form f = (Form) super.clone();
        // A fresh list filled with cloned widgets, so the copy and this form share neither the
        // list nor any widget.
        f.elementCases = new ArrayList<ElementCaseEditor>();
        for (ElementCaseEditor editor : elementCases) {
            f.addElementCase((ElementCaseEditor) editor.clone());
        }
        return f;
    }
}
