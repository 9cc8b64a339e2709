/*
 * Keeps JoinConditions in insertion order and folds their outcomes in eval. The walks over
 * references (compares, modColumnRow, buildExecuteSequenceList) reach only those joined conditions
 * that are AbstractConditions and recurse into nested lists. This lets the inherited formula2Value
 * fix the formulas of nested ObjectConditions and CommonConditions, but not those of
 * FormulaConditions, which have no compares. The XML form is one "JoinCondition" element per
 * entry, holding the join attribute and a "Condition" child.
 */
package com.fr.data.condition;

import com.fr.general.data.Condition;
import com.fr.general.data.MOD_COLUMN_ROW;
import com.fr.general.xml.GeneralXMLTools;
import com.fr.script.Calculator;
import com.fr.stable.script.CalculatorProvider;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLReadable;
import com.fr.stable.xml.XMLableReader;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Conditions joined by AND and OR, evaluated left to right with AND binding tighter: a OR b AND c
 * is a OR (b AND c). An empty list passes everything.
 */
public class ListCondition extends AbstractCondition {
    private List joinConditions = new ArrayList();

    public void addJoinCondition(JoinCondition joinCondition) {
        joinConditions.add(joinCondition);
    }

    /**
     * Joins a condition to the list.
     *
     * @param join      JoinCondition.AND or JoinCondition.OR (ignored for the first one)
     * @param condition the condition
     */
    public void addJoinCondition(int join, Condition condition) {
        addJoinCondition(new JoinCondition(join, condition));
    }

    public int getJoinConditionCount() {
        return joinConditions.size();
    }

    public JoinCondition getJoinCondition(int index) {
        return (JoinCondition) joinConditions.get(index);
    }

    public boolean eval(Object value, CalculatorProvider calculator) {
        if (joinConditions.isEmpty()) {
            return true;
        }
        // result holds the OR of the finished AND runs, and term the run still open. For a=false,
        // OR b=true, AND c=false: term becomes false; at b, result stays false and term becomes
        // true; at c, term becomes false; the return is false, as in a OR (b AND c).
        boolean result = false;
        boolean term = true;
        for (int i = 0; i < joinConditions.size(); i++) {
            JoinCondition jc = getJoinCondition(i);
            // An entry without a condition counts as true. Every condition is evaluated, with no
            // short-circuit, so each one logs its own errors.
            boolean v = jc.getCondition() == null || jc.getCondition().eval(value, calculator);
            // The i > 0 test makes the first entry's join irrelevant; an OR there still only
            // starts the first run.
            if (i > 0 && jc.getJoin() == JoinCondition.OR) {
                // An OR closes the open run into result and starts a new run with this entry's
                // value.
                result = result || term;
                term = v;
            } else {
                term = term && v;
            }
        }
        // The last run is still open when the loop ends, so it is joined here.
        return result || term;
    }

    protected List compares() {
        List list = new ArrayList();
        for (int i = 0; i < joinConditions.size(); i++) {
            Condition c = getJoinCondition(i).getCondition();
            // A condition that is not an AbstractCondition contributes no compares.
            if (c instanceof AbstractCondition) {
                list.addAll(((AbstractCondition) c).compares());
            }
        }
        return list;
    }

    /**
     * Moves the references of the joined conditions, nested lists included.
     */
    public void modColumnRow(MOD_COLUMN_ROW mod) {
        for (int i = 0; i < joinConditions.size(); i++) {
            Condition c = getJoinCondition(i).getCondition();
            // Only AbstractConditions are reached, so other Condition types keep their references
            // unmoved.
            if (c instanceof AbstractCondition) {
                ((AbstractCondition) c).modColumnRow(mod);
            }
        }
    }

    /**
     * Adds the blocks of the joined conditions, nested lists included.
     */
    public void buildExecuteSequenceList(List list, Calculator calculator) {
        for (int i = 0; i < joinConditions.size(); i++) {
            Condition c = getJoinCondition(i).getCondition();
            if (c instanceof AbstractCondition) {
                ((AbstractCondition) c).buildExecuteSequenceList(list, calculator);
            }
        }
    }

    public String[] dependence(CalculatorProvider calculator) {
        List list = new ArrayList();
        for (int i = 0; i < joinConditions.size(); i++) {
            Condition c = getJoinCondition(i).getCondition();
            // Any non-null condition is asked here, not only AbstractConditions, and duplicate
            // cells from different entries are kept.
            if (c != null) {
                list.addAll(Arrays.asList(c.dependence(calculator)));
            }
        }
        return (String[]) list.toArray(new String[list.size()]);
    }

    /**
     * Reads JoinCondition children: attribute join, and a Condition child naming its class.
     */
    public void readXML(XMLableReader reader) {
        if (!reader.isAttr() && "JoinCondition".equals(reader.getTagName())) {
            // The join is read from the element's attributes, with AND when the attribute is
            // absent; the condition stays null until a Condition child is read.
            final JoinCondition jc = new JoinCondition(reader.getAttrAsInt("join", JoinCondition.AND), null);
            reader.readXMLObject(new XMLReadable() {
                public void readXML(XMLableReader r) {
                    if (!r.isAttr() && "Condition".equals(r.getTagName())) {
                        Object c = GeneralXMLTools.readXMLable(r);
                        if (c instanceof Condition) {
                            jc.setCondition((Condition) c);
                        }
                    }
                }
            });
            // The entry is added even when no Condition child was read or the child was not a
            // Condition, and such an entry then evaluates as true.
            joinConditions.add(jc);
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        for (int i = 0; i < joinConditions.size(); i++) {
            JoinCondition jc = getJoinCondition(i);
            writer.startTAG("JoinCondition").attr("join", jc.getJoin());
            GeneralXMLTools.writeXMLable(writer, jc.getCondition(), "Condition");
            writer.end();
        }
    }

    public Object clone() throws CloneNotSupportedException {
        ListCondition lc = (ListCondition) super.clone();
        // A new list is needed because super.clone would share the same list; each entry is then
        // cloned along with its condition.
        lc.joinConditions = new ArrayList();
        for (int i = 0; i < joinConditions.size(); i++) {
            lc.joinConditions.add(getJoinCondition(i).clone());
        }
        return lc;
    }

    public boolean equals(Object o) {
        // List equality depends on order, so the same conditions joined in another order are not
        // equal.
        return o instanceof ListCondition && joinConditions.equals(((ListCondition) o).joinConditions);
    }

    public int hashCode() {
        return joinConditions.hashCode();
    }
}
