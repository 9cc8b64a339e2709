/*
 * Sorts the given rows into the condition groups read from XML. For each row, the column value is
 * tested against every group's condition, while a one-row name space lets the condition see the
 * row's other columns. The matching row lists become groups in the order of conditionGroups, and
 * unmatched rows are gathered for the others group. The groups are read and written as
 * ConditionGroup children with a display attribute and a Condition child, and clone copies each
 * group.
 */
package com.fr.report.cell.cellattr.core.group;

import com.fr.cache.list.IntList;
import com.fr.data.SingleRowNameSpace;
import com.fr.general.ComparatorUtils;
import com.fr.general.data.Condition;
import com.fr.general.xml.GeneralXMLTools;
import com.fr.general.data.DataModel;
import com.fr.script.Calculator;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLReadable;
import com.fr.stable.xml.XMLableReader;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Groups rows by conditions: each condition group takes the rows that meet its condition (the
 * row shown to the condition by its column names, the value as the value under test) and shows
 * its name. Rows that meet no condition are dropped, or form one more group when othersName is
 * set. A row may be in more than one group.
 */
public class CustomGrouper extends RecordGrouper {
    /**
     * Grows by one for each ConditionGroup element read; the order here is the order of the groups
     * returned.
     */
    private ConditionGroup[] conditionGroups = new ConditionGroup[0];
    /**
     * When null, rows that meet no condition are left out of the result.
     */
    private String othersName;

    public ConditionGroup[] getConditionGroups() {
        return conditionGroups;
    }

    public Group[] group(DataModel model, int column, int[] rows, Calculator calculator) {
        if (rows == null) {
            rows = new int[0];
        }
        IntList[] lists = new IntList[conditionGroups.length];
        for (int i = 0; i < lists.length; i++) {
            lists[i] = new IntList();
        }
        IntList others = new IntList();
        // Starts on row -1 and is moved to each row before its conditions run; it is removed in
        // the finally block even when a condition throws, so the calculator does not keep it.
        SingleRowNameSpace ns = new SingleRowNameSpace(model, -1, null);
        if (calculator != null) {
            calculator.pushNameSpace(ns);
        }
        try {
            for (int r = 0; r < rows.length; r++) {
                ns.setRowIndex(rows[r]);
                Object v = valueAt(model, rows[r], column);
                boolean any = false;
                for (int i = 0; i < conditionGroups.length; i++) {
                    ConditionGroup cg = conditionGroups[i];
                    // A null condition takes every row, so with such a group the others list stays
                    // empty. For values 12, 4 and 20 at rows 3, 5 and 7, a group with condition
                    // v>10 gets [3, 7] and a null-condition group gets [3, 5, 7].
                    if (cg.getCondition() == null || cg.getCondition().eval(v, calculator)) {
                        lists[i].add(rows[r]);
                        any = true;
                    }
                }
                if (!any) {
                    others.add(rows[r]);
                }
            }
        } finally {
            if (calculator != null) {
                calculator.removeNameSpace(ns);
            }
        }
        List groups = new ArrayList();
        for (int i = 0; i < lists.length; i++) {
            // Groups that no row met are skipped, so the result may have fewer groups than
            // conditions, or none.
            if (lists[i].size() > 0) {
                groups.add(new Group(conditionGroups[i].getDisplay(), lists[i].toArray()));
            }
        }
        if (othersName != null && others.size() > 0) {
            groups.add(new Group(othersName, others.toArray()));
        }
        return (Group[]) groups.toArray(new Group[groups.size()]);
    }

    /**
     * Reads ConditionGroup children (attribute display, a Condition child naming its class) and the others
     * name.
     */
    public void readXML(XMLableReader reader) {
        if (reader.isAttr()) {
            othersName = reader.getAttrAsString("others", null);
        } else if ("ConditionGroup".equals(reader.getTagName())) {
            final ConditionGroup cg = new ConditionGroup(reader.getAttrAsString("display", null), null);
            reader.readXMLObject(new XMLReadable() {
                public void readXML(XMLableReader r) {
                    if (!r.isAttr() && "Condition".equals(r.getTagName())) {
                        Object c = GeneralXMLTools.readXMLable(r);
                        if (c instanceof Condition) {
                            cg.setCondition((Condition) c);
                        }
                    }
                }
            });
            // Appending copies the array, keeping earlier groups first.
            ConditionGroup[] n = new ConditionGroup[conditionGroups.length + 1];
            System.arraycopy(conditionGroups, 0, n, 0, conditionGroups.length);
            n[conditionGroups.length] = cg;
            conditionGroups = n;
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        writer.attr("others", othersName);
        for (int i = 0; i < conditionGroups.length; i++) {
            writer.startTAG("ConditionGroup");
            if (conditionGroups[i].getDisplay() != null) {
                writer.attr("display", conditionGroups[i].getDisplay());
            }
            // The condition is written as a child named Condition, which readXML passes to
            // GeneralXMLTools.readXMLable.
            GeneralXMLTools.writeXMLable(writer, conditionGroups[i].getCondition(), "Condition");
            writer.end();
        }
    }

    public Object clone() throws CloneNotSupportedException {
        CustomGrouper g = (CustomGrouper) super.clone();
        g.conditionGroups = new ConditionGroup[conditionGroups.length];
        for (int i = 0; i < conditionGroups.length; i++) {
            g.conditionGroups[i] = (ConditionGroup) conditionGroups[i].clone();
        }
        return g;
    }

    public boolean equals(Object o) {
        return o instanceof CustomGrouper && ComparatorUtils.equals(othersName, ((CustomGrouper) o).othersName)
                && Arrays.equals(conditionGroups, ((CustomGrouper) o).conditionGroups);
    }

    /**
     * The group count alone keeps equal groupers hashing alike, since Arrays.equals needs the same
     * length.
     */
    public int hashCode() {
        return conditionGroups.length;
    }
}
