package com.fr.report.write;

import com.fr.base.Formula;
import com.fr.base.ParameterMapNameSpace;
import com.fr.data.TableDataSource;
import com.fr.general.data.MOD_COLUMN_ROW;
import com.fr.parser.Values;
import com.fr.report.report.Report;
import com.fr.script.Calculator;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;
import com.fr.write.DMLReport;

import java.util.Map;

/**
 * The base of the submitters: an optional condition, a formula over the submit's parameters,
 * decides whether the submitter applies to a submit.
 */
public abstract class AbstractSubmiter implements Submiter {

    private Formula condition;

    /**
     * Checks the condition. A subclass calls this first and writes nothing when it throws.
     *
     * @throws MismatchException when a condition is set and is not true for this submit
     * @throws Exception         when the condition cannot be evaluated
     */
    public void execute(Report report, TableDataSource ds, Map parameters) throws Exception {
        // No condition, or an empty one, means the submitter applies to every submit.
        if (condition == null || condition.isEmpty()) {
            return;
        }
        // A new calculator is made each time. The condition sees the report, the data sets and
        // this submit's parameters, and nothing from an earlier submit.
        Calculator c = Calculator.createCalculator();
        c.setAttribute(DMLReport.class, report);
        c.setAttribute(TableDataSource.class, ds);
        c.pushNameSpace(ParameterMapNameSpace.create(parameters));
        // Anything that Values.toBoolean does not take as true is a mismatch.
        if (!Values.toBoolean(Values.unwrap(c.evalValue(condition.getContent())))) {
            throw new MismatchException("The submit condition " + condition.getContent() + " is not met.");
        }
    }

    public boolean isBuiltin() {
        return false;
    }

    /**
     * Moves the cell references of the condition.
     */
    public Object __mod_column_row(MOD_COLUMN_ROW modColumnRow) {
        if (condition != null) {
            condition.modColumnRow(modColumnRow);
        }
        return modColumnRow;
    }

    public void readXML(XMLableReader reader) {
        if (reader.isChildNode() && "Condition".equals(reader.getTagName())) {
            String content = reader.getElementValue();
            // A Condition element without a value clears the condition.
            condition = content == null ? null : new Formula(content);
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        if (condition != null) {
            writer.startTAG("Condition").textNode(condition.getContent()).end();
        }
    }

    public Object clone() throws CloneNotSupportedException {
        AbstractSubmiter cloned = (AbstractSubmiter) super.clone();
        if (condition != null) {
            // The copy gets its own Formula, so moving the copy's cell references leaves this
            // one's unchanged.
            cloned.condition = (Formula) condition.clone();
        }
        return cloned;
    }
}
