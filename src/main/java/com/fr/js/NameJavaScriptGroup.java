package com.fr.js;

import com.fr.base.Formula;
import com.fr.general.ComparatorUtils;
import com.fr.general.data.MOD_COLUMN_ROW;
import com.fr.script.Calculator;
import com.fr.stable.ColumnRow;
import com.fr.stable.ParameterProvider;
import com.fr.stable.script.ExTool;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * The hyperlinks of a cell or of a chart's hot areas: an ordered list of named scripts, kept as
 * &lt;NameJavaScriptGroup&gt;&lt;NameJavaScript name&gt;&lt;JavaScript class&gt;.
 */
public class NameJavaScriptGroup implements XMLable, Serializable {

    private static final long serialVersionUID = 1L;
    /** The element that holds the group. */
    public static final String XML_TAG = "NameJavaScriptGroup";

    private List<NameJavaScript> list = new ArrayList<NameJavaScript>();

    public NameJavaScriptGroup() {
    }

    public int size() {
        return list.size();
    }

    public NameJavaScript getNameHyperlink(int index) {
        return list.get(index);
    }

    public void addNameHyperlink(NameJavaScript nameJavaScript) {
        // Null entries are dropped, so the list never holds null.
        if (nameJavaScript != null) {
            list.add(nameJavaScript);
        }
    }

    /**
     * Makes the formulas of every script's parameters follow an insert or delete of rows or columns.
     */
    public void modFormulaString(MOD_COLUMN_ROW mod) {
        for (NameJavaScript njs : list) {
            if (njs.getJavaScript() != null) {
                njs.getJavaScript().modFormulaString(mod);
            }
        }
    }

    /**
     * Binds the parameter formulas to one expanded cell: their cell ranges are rewritten to the
     * result cells they stand for from that cell (see Calculator.exStatement).
     *
     * @param calculator the calculator of the sheet being expanded
     * @param exTool     the expansion's range rewriter
     * @param cr         the result cell the group belongs to
     */
    public void analyzeCorrelative(Calculator calculator, ExTool exTool, ColumnRow cr) {
        // Without a calculator or a rewriter, nothing is rewritten.
        if (calculator == null || exTool == null) {
            return;
        }
        // The rewriter sits on the calculator only for this call. The old value is put back
        // afterwards, even on an exception, so an enclosing expansion keeps its own.
        Object old = calculator.getAttribute(ExTool.TAG);
        calculator.setAttribute(ExTool.TAG, exTool);
        try {
            for (NameJavaScript njs : list) {
                if (njs.getJavaScript() == null) {
                    continue;
                }
                ParameterProvider[] ps = njs.getJavaScript().getParameters();
                for (int i = 0; i < ps.length; i++) {
                    if (ps[i].getValue() instanceof Formula) {
                        Formula f = (Formula) ps[i].getValue();
                        // Formulas are rewritten in place, so a group whose formulas are shared
                        // with the template changes the template too.
                        f.setContent(calculator.exStatement(cr, f.getPureContent()));
                    }
                }
            }
        } finally {
            if (old == null) {
                calculator.removeAttribute(ExTool.TAG);
            } else {
                calculator.setAttribute(ExTool.TAG, old);
            }
        }
    }

    public void readXML(XMLableReader reader) {
        if (reader.isChildNode() && "NameJavaScript".equals(reader.getTagName())) {
            // Each NameJavaScript element becomes one entry, in document order.
            addNameHyperlink(reader.readXMLObject(new NameJavaScript()));
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        writer.startTAG(XML_TAG);
        for (NameJavaScript njs : list) {
            // The element is opened here because NameJavaScript.writeXML writes only its
            // attributes and child.
            writer.startTAG("NameJavaScript");
            njs.writeXML(writer);
            writer.end();
        }
        writer.end();
    }

    /**
     * A copy whose scripts are copies too.
     */
    public Object clone() throws CloneNotSupportedException {
        return cloneDeep();
    }

    private Object cloneDeep() throws CloneNotSupportedException {
        NameJavaScriptGroup cloned = (NameJavaScriptGroup) super.clone();
        // A fresh list, since super.clone alone would leave both groups sharing one list.
        cloned.list = new ArrayList<NameJavaScript>();
        for (NameJavaScript njs : list) {
            cloned.list.add((NameJavaScript) njs.clone());
        }
        return cloned;
    }

    public boolean equals(Object o) {
        // The lists are compared entry by entry, so order counts.
        return o instanceof NameJavaScriptGroup && ComparatorUtils.equals(((NameJavaScriptGroup) o).list, list);
    }

    public int hashCode() {
        return list.hashCode();
    }
}
