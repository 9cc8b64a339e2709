/*
 * Holds at most one Compare and hands the value under test to it in eval. Through compares it
 * exposes that Compare to the walks inherited from AbstractCondition: formula2Value replaces a
 * formula value with its result, and modColumnRow and buildExecuteSequenceList reach the formula.
 * CommonCondition builds on this class and supplies the column's value instead of the given one.
 * The XML form is an optional "Compare" child.
 */
package com.fr.data.condition;

import com.fr.data.core.Compare;
import com.fr.general.ComparatorUtils;
import com.fr.general.FRLogger;
import com.fr.stable.UtilEvalError;
import com.fr.stable.script.CalculatorProvider;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

import java.util.ArrayList;
import java.util.List;

/**
 * Compares the value under test (the current cell's value) with a value.
 */
public class ObjectCondition extends AbstractCondition {
    private Compare compare;

    public ObjectCondition() {
    }

    public ObjectCondition(Compare compare) {
        this.compare = compare;
    }

    public Compare getCompare() {
        return compare;
    }

    /**
     * A condition without a compare passes everything.
     */
    public boolean eval(Object value, CalculatorProvider calculator) {
        if (compare == null) {
            return true;
        }
        try {
            // An evaluation error is logged and treated as a failed check rather than thrown.
            return compare.eval(value, calculator);
        } catch (UtilEvalError e) {
            FRLogger.getLogger().error(e.getMessage(), e);
            return false;
        }
    }

    protected List compares() {
        List list = new ArrayList();
        if (compare != null) {
            // Returning the live Compare lets formula2Value call setValue on it, so the condition
            // then compares against a fixed result.
            list.add(compare);
        }
        return list;
    }

    public String[] dependence(CalculatorProvider calculator) {
        return dependenceOf(compare);
    }

    public void readXML(XMLableReader reader) {
        if (!reader.isAttr() && "Compare".equals(reader.getTagName())) {
            compare = reader.readXMLObject(new Compare());
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        // A missing compare writes no child, so reading it back leaves compare null and the
        // condition passes everything.
        if (compare != null) {
            writer.startTAG("Compare");
            compare.writeXML(writer);
            writer.end();
        }
    }

    public Object clone() throws CloneNotSupportedException {
        ObjectCondition c = (ObjectCondition) super.clone();
        if (compare != null) {
            // The Compare is cloned because formula2Value changes its value in place; a shared
            // Compare would alter the original as well.
            c.compare = (Compare) compare.clone();
        }
        return c;
    }

    public boolean equals(Object o) {
        // Requiring the same class keeps an ObjectCondition from equalling a CommonCondition with
        // the same compare; CommonCondition relies on this through super.equals.
        return o != null && o.getClass() == getClass() && ComparatorUtils.equals(compare, ((ObjectCondition) o).compare);
    }

    public int hashCode() {
        return compare == null ? 0 : compare.hashCode();
    }

    public String toString() {
        return "$$$ " + compare;
    }
}
