/*
 * Changes how a highlighted cell is shown by using a held present. A cell that is a
 * DynamicAttrElem takes the present itself; any other cell has its value replaced by the present's
 * result for that value and place. Formula binding and dependence are handed to the present, and
 * the present is written as one Present child element.
 */
package com.fr.report.cell.cellattr.highlight;

import com.fr.base.present.Present;
import com.fr.general.ComparatorUtils;
import com.fr.general.xml.GeneralXMLTools;
import com.fr.report.cell.CellElement;
import com.fr.report.cell.DynamicAttrElem;
import com.fr.script.Calculator;
import com.fr.stable.ColumnRow;
import com.fr.stable.script.CalculatorProvider;
import com.fr.stable.script.ExTool;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;

/**
 * Shows a cell's value through another present: a result cell that keeps its present gets it,
 * any other cell gets the presented value.
 */
public class PresentHighlightAction extends AbstractHighlightAction {

    private Present present;

    public PresentHighlightAction() {
    }

    public PresentHighlightAction(Present present) {
        this.present = present;
    }

    public Present getPresent() {
        return present;
    }

    public void setPresent(Present present) {
        this.present = present;
    }

    public void action(CellElement cellElement, Calculator calculator) {
        // With no present, the action leaves the cell as it is.
        if (present == null) {
            return;
        }
        if (cellElement instanceof DynamicAttrElem) {
            ((DynamicAttrElem) cellElement).setPresent(present);
        } else {
            // The present gets the cell's current value and its place; for example, a cell at
            // column 2, row 5 passes ColumnRow.valueOf(2, 5).
            cellElement.setValue(present.present(cellElement.getValue(), calculator,
                    ColumnRow.valueOf(cellElement.getColumn(), cellElement.getRow())));
        }
    }

    public void analyzeCorrelative(CalculatorProvider calculator, ExTool exTool, ColumnRow cellColumnRow) {
        // The present's methods take a Calculator, so any other provider binds nothing here and,
        // in dependence, depends on nothing.
        if (present != null && calculator instanceof Calculator) {
            present.analyzeCorrelative((Calculator) calculator, exTool, cellColumnRow);
        }
    }

    public String[] dependence(CalculatorProvider calculator) {
        if (present != null && calculator instanceof Calculator) {
            return present.dependence((Calculator) calculator);
        }
        return new String[0];
    }

    public void readXML(XMLableReader reader) {
        if (reader.isChildNode() && "Present".equals(reader.getTagName())) {
            XMLable x = GeneralXMLTools.readXMLable(reader);
            if (x instanceof Present) {
                // A child that does not read back as a Present leaves the field unchanged.
                present = (Present) x;
            }
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        GeneralXMLTools.writeXMLable(writer, present, "Present");
    }

    public Object clone() throws CloneNotSupportedException {
        PresentHighlightAction a = (PresentHighlightAction) super.clone();
        if (present != null) {
            // The copy gets its own present, so the copy and the original never share one present
            // object.
            a.present = (Present) present.clone();
        }
        return a;
    }

    public boolean equals(Object obj) {
        return obj instanceof PresentHighlightAction && ComparatorUtils.equals(present, ((PresentHighlightAction) obj).present);
    }

    public int hashCode() {
        return present == null ? 0 : present.hashCode();
    }
}
