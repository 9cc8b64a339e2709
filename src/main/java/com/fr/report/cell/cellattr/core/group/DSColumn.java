package com.fr.report.cell.cellattr.core.group;

import com.fr.base.Formula;
import com.fr.base.Parameter;
import com.fr.data.SingleRowNameSpace;
import com.fr.general.ComparatorUtils;
import com.fr.general.FRLogger;
import com.fr.general.data.Condition;
import com.fr.general.data.DataModel;
import com.fr.general.data.TableDataColumn;
import com.fr.general.data.TableDataException;
import com.fr.general.xml.GeneralXMLTools;
import com.fr.parser.Values;
import com.fr.script.Calculator;
import com.fr.script.CurrentValueNameSpace;
import com.fr.stable.UtilEvalError;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

/**
 * The value of a template cell bound to a column of a data set. The cell expands into one box per
 * group: the rows given are filtered by the condition, grouped by the grouper, sorted, cut to the
 * selected count, and each group's value is turned by the result formula.
 */
public class DSColumn implements XMLable {
    /** No sorting: groups keep the order of their first rows. */
    public static final int ORDER_NONE = 0;
    public static final int ORDER_ASC = 1;
    public static final int ORDER_DESC = 2;

    /**
     * Rows by default are grouped with a FunctionGrouper in grouping mode.
     */
    private String dsName;
    private TableDataColumn column;
    private Condition condition;
    private RecordGrouper grouper = new FunctionGrouper();
    private int order = ORDER_NONE;
    private String sortFormula;
    private String result;
    /**
     * 0 or less means no cut.
     */
    private int selectCount;
    private Parameter[] parameters = new Parameter[0];
    private boolean reselect;

    public DSColumn() {
    }

    public DSColumn(String dsName, String columnName) {
        this.dsName = dsName;
        this.column = new TableDataColumn(columnName);
    }

    public String getDSName() {
        return dsName;
    }

    public TableDataColumn getColumn() {
        return column;
    }

    /**
     * The filter the rows must pass, null for none.
     */
    public Condition getCondition() {
        return condition;
    }

    public void setCondition(Condition condition) {
        this.condition = condition;
    }

    public RecordGrouper getGrouper() {
        return grouper;
    }

    public void setGrouper(RecordGrouper grouper) {
        this.grouper = grouper;
    }

    /**
     * ORDER_NONE, ORDER_ASC or ORDER_DESC.
     */
    public int getOrder() {
        return order;
    }

    public void setOrder(int order) {
        this.order = order;
    }

    /**
     * The formula groups are sorted by (the group value as $$$, the group's first row shown by
     * its column names); null sorts by the group value.
     */
    public String getSortFormula() {
        return sortFormula;
    }

    public void setSortFormula(String sortFormula) {
        this.sortFormula = sortFormula;
    }

    /**
     * The formula that makes the shown value of each group ($$$ is the group value), null for
     * the value itself.
     */
    public String getResult() {
        return result;
    }

    public void setResult(String result) {
        this.result = result;
    }

    /**
     * How many groups are kept from the top after sorting; 0 or less keeps all.
     */
    public void setSelectCount(int selectCount) {
        this.selectCount = selectCount;
    }

    /**
     * The parameters the data set is run with for this cell (the data set is run again when
     * there are any).
     */
    public Parameter[] getParameters() {
        return parameters;
    }

    /**
     * Whether the cell takes all rows of its data set rather than those of its parent cells.
     */
    public boolean isReselect() {
        return reselect;
    }

    /**
     * Whether anything beyond the plain column and grouping is set: a filter, a sort, a select,
     * a result formula, parameters or reselect.
     */
    public boolean isAttrNotEmpty() {
        // The sort formula is not among these fields.
        return condition != null || order != ORDER_NONE || selectCount > 0 || result != null
                || parameters.length > 0 || reselect;
    }

    /**
     * Filters, groups, sorts, selects and turns the result of the given rows of a column.
     *
     * @param model      the data set
     * @param column     the column index in it
     * @param rows       the rows the cell may take; null for all rows of the model (a root cell
     *                   of a report calculated in layers)
     * @param calculator the calculation (its name spaces answer formulas)
     * @return the groups, one per box the cell expands into
     */
    public Group[] dealwith_condition_group_sort_select_result(DataModel model, int column, int[] rows, Calculator calculator) {
        // The calculator must not be null here, since name spaces are pushed on it directly.
        if (rows == null) {
            rows = allRows(model);
        }
        SingleRowNameSpace rowNS = new SingleRowNameSpace(model, -1, null);
        CurrentValueNameSpace valueNS = new CurrentValueNameSpace(null);
        // The row space is pushed first and the value space last, and they are removed in reverse
        // order in the finally block.
        calculator.pushNameSpace(rowNS);
        calculator.pushNameSpace(valueNS);
        try {
            int[] kept = filter(model, column, rows, calculator, rowNS);
            // A null grouper falls back to grouping equal values.
            RecordGrouper g = grouper == null ? new FunctionGrouper() : grouper;
            Group[] groups = g.group(model, column, kept, calculator);
            groups = sort(groups, calculator, rowNS, valueNS);
            // The cut comes after sorting, so it keeps the top groups by sort key. For example, 5
            // groups with selectCount 3 keeps the first 3 sorted ones.
            if (selectCount > 0 && groups.length > selectCount) {
                groups = (Group[]) Arrays.copyOf(groups, selectCount);
            }
            // The result formula runs only on the groups kept after the cut. A blank formula
            // counts as none.
            if (result != null && result.trim().length() > 0) {
                for (int i = 0; i < groups.length; i++) {
                    show(groups[i], calculator, rowNS, valueNS);
                    try {
                        groups[i].setValue(Values.toValue(calculator.evalValue(result)));
                    } catch (UtilEvalError e) {
                        FRLogger.getLogger().error("Result formula " + result + ": " + e.getMessage(), e);
                    }
                }
            }
            return groups;
        } finally {
            calculator.removeNameSpace(valueNS);
            calculator.removeNameSpace(rowNS);
        }
    }

    /** The indices of all rows of the model, read forward until it has no more. */
    private static int[] allRows(DataModel model) {
        List<Integer> list = new ArrayList<Integer>();
        try {
            // The model is read forward until hasRow says no.
            for (int r = 0; model.hasRow(r); r++) {
                list.add(Integer.valueOf(r));
            }
        } catch (TableDataException e) {
            FRLogger.getLogger().error(e.getMessage(), e);
        }
        int[] rows = new int[list.size()];
        for (int i = 0; i < rows.length; i++) {
            rows[i] = list.get(i).intValue();
        }
        return rows;
    }

    /**
     * The groups of dealwith_condition_group_sort_select_result, one by one.
     */
    public Iterator dataIterator(DataModel model, int column, int[] rows, Calculator calculator) {
        // The whole pipeline runs before the first element is returned.
        return Arrays.asList(dealwith_condition_group_sort_select_result(model, column, rows, calculator)).iterator();
    }

    private int[] filter(DataModel model, int column, int[] rows, Calculator calculator, SingleRowNameSpace rowNS) {
        if (condition == null) {
            // With no filter the caller's array is passed on as is, not copied.
            return rows;
        }
        int[] kept = new int[rows.length];
        int n = 0;
        for (int i = 0; i < rows.length; i++) {
            rowNS.setRowIndex(rows[i]);
            if (condition.eval(RecordGrouper.valueAt(model, rows[i], column), calculator)) {
                kept[n++] = rows[i];
            }
        }
        // The row is unbound afterwards so later formulas do not see the last filtered row.
        rowNS.setRowIndex(-1);
        return Arrays.copyOf(kept, n);
    }

    /**
     * Binds a group for a formula: its first row (or -1 when it has none) as the current row, and
     * its value as $$$.
     */
    private static void show(Group group, Calculator calculator, SingleRowNameSpace rowNS, CurrentValueNameSpace valueNS) {
        int[] a = group.getArray();
        rowNS.setRowIndex(a == null || a.length == 0 ? -1 : a[0]);
        valueNS.setCurrentValue(group.getValue());
    }

    private Group[] sort(Group[] groups, Calculator calculator, SingleRowNameSpace rowNS, CurrentValueNameSpace valueNS) {
        // Fewer than two groups, or no order, leaves the array untouched.
        if (order == ORDER_NONE || groups.length < 2) {
            return groups;
        }
        final Object[][] keyed = new Object[groups.length][];
        for (int i = 0; i < groups.length; i++) {
            Object key = groups[i].getValue();
            if (sortFormula != null && sortFormula.trim().length() > 0) {
                show(groups[i], calculator, rowNS, valueNS);
                try {
                    key = Values.toValue(calculator.evalValue(sortFormula));
                } catch (UtilEvalError e) {
                    FRLogger.getLogger().error("Sort formula " + sortFormula + ": " + e.getMessage(), e);
                }
            }
            keyed[i] = new Object[]{key, groups[i]};
        }
        // Descending is ascending with the sign flipped, so ties still keep their first-row order.
        final int sign = order == ORDER_DESC ? -1 : 1;
        // a stable sort keeps equal keys in their first-row order
        Arrays.sort(keyed, new Comparator() {
            public int compare(Object o1, Object o2) {
                return sign * ComparatorUtils.compare(((Object[]) o1)[0], ((Object[]) o2)[0]);
            }
        });
        Group[] sorted = new Group[groups.length];
        for (int i = 0; i < sorted.length; i++) {
            sorted[i] = (Group) keyed[i][1];
        }
        return sorted;
    }

    /**
     * Reads attributes dsName, columnName, order, sortFormula, result, selectCount, reselect and
     * the children Condition and RG (each naming its class) and Parameter (name, value; a value
     * starting with '=' is a formula).
     */
    public void readXML(XMLableReader reader) {
        if (reader.isAttr()) {
            dsName = reader.getAttrAsString("dsName", null);
            String c = reader.getAttrAsString("columnName", null);
            column = c == null ? null : new TableDataColumn(c);
            order = reader.getAttrAsInt("order", ORDER_NONE);
            sortFormula = reader.getAttrAsString("sortFormula", null);
            result = reader.getAttrAsString("result", null);
            selectCount = reader.getAttrAsInt("selectCount", 0);
            reselect = reader.getAttrAsBoolean("reselect", false);
            // The attribute pass returns here. Missing attributes reset to their defaults:
            // ORDER_NONE, 0 and false.
            return;
        }
        String tag = reader.getTagName();
        if ("Condition".equals(tag)) {
            Object c = GeneralXMLTools.readXMLable(reader);
            // A Condition child that is not a Condition clears the filter.
            condition = c instanceof Condition ? (Condition) c : null;
        } else if ("RG".equals(tag)) {
            Object g = GeneralXMLTools.readXMLable(reader);
            // A child that is not a grouper leaves the current grouper in place.
            if (g instanceof RecordGrouper) {
                grouper = (RecordGrouper) g;
            }
        } else if ("Parameter".equals(tag)) {
            String v = reader.getAttrAsString("value", null);
            // A value starting with '=' becomes a formula; anything else stays a plain string.
            Object value = v != null && v.startsWith("=") ? (Object) new Formula(v) : v;
            // Each Parameter tag appends one parameter, keeping document order.
            Parameter[] n = (Parameter[]) Arrays.copyOf(parameters, parameters.length + 1);
            n[parameters.length] = new Parameter(reader.getAttrAsString("name", null), value);
            parameters = n;
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        writer.attr("dsName", dsName);
        if (column != null) {
            writer.attr("columnName", TableDataColumn.getColumnName(column));
        }
        // Order, selectCount and reselect are written only when they differ from the defaults
        // readXML falls back to.
        if (order != ORDER_NONE) {
            writer.attr("order", order);
        }
        writer.attr("sortFormula", sortFormula).attr("result", result);
        if (selectCount > 0) {
            writer.attr("selectCount", selectCount);
        }
        if (reselect) {
            writer.attr("reselect", true);
        }
        GeneralXMLTools.writeXMLable(writer, condition, "Condition");
        GeneralXMLTools.writeXMLable(writer, grouper, "RG");
        for (int i = 0; i < parameters.length; i++) {
            Object v = parameters[i].getValue();
            writer.startTAG("Parameter").attr("name", parameters[i].getName());
            if (v != null) {
                writer.attr("value", v instanceof Formula ? ((Formula) v).getContent() : v.toString());
            }
            writer.end();
        }
    }

    public Object clone() throws CloneNotSupportedException {
        DSColumn c = (DSColumn) super.clone();
        if (condition != null) {
            c.condition = (Condition) condition.clone();
        }
        if (grouper != null) {
            c.grouper = (RecordGrouper) grouper.clone();
        }
        if (column != null) {
            c.column = (TableDataColumn) column.clone();
        }
        // Each parameter is cloned into a fresh array, so the copy shares none with the original.
        c.parameters = new Parameter[parameters.length];
        for (int i = 0; i < parameters.length; i++) {
            c.parameters[i] = (Parameter) parameters[i].clone();
        }
        return c;
    }

    public boolean equals(Object o) {
        if (!(o instanceof DSColumn)) {
            return false;
        }
        DSColumn d = (DSColumn) o;
        return ComparatorUtils.equals(dsName, d.dsName) && ComparatorUtils.equals(column, d.column)
                && ComparatorUtils.equals(condition, d.condition) && ComparatorUtils.equals(grouper, d.grouper)
                && order == d.order && ComparatorUtils.equals(sortFormula, d.sortFormula)
                && ComparatorUtils.equals(result, d.result) && selectCount == d.selectCount
                && reselect == d.reselect && Arrays.equals(parameters, d.parameters);
    }

    public int hashCode() {
        // Only dsName and column are hashed. Both are part of equals, so equal columns hash alike.
        return (dsName == null ? 0 : dsName.hashCode()) * 31 + (column == null ? 0 : column.hashCode());
    }

    public String toString() {
        return dsName + "." + TableDataColumn.getColumnName(column);
    }
}
