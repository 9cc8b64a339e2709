/*
 * Builds one node of the expansion tree used in report calculation: each BE links a left and an up
 * parent, a BEB that supplies the template cell and its source position, child BEs in sons, and
 * the result cells it produced. cc_ce_array evaluates the template cell once, dispatching on the
 * value type to an SE, padding the results to a required multiple and numbering them from 1, while
 * a shared set detects cycles. posterity copies a subtree count times into maps, replace_son_be
 * splices copies into the children, and the data-model accessors choose between per-BE and
 * BEB-wide storage.
 */
package com.fr.report.core.cal;

import com.fr.base.BaseUtils;
import com.fr.base.FRContext;
import com.fr.base.chart.BaseChartCollection;
import com.fr.calculate.cell.BEProvider;
import com.fr.general.Inter;
import com.fr.general.data.DataModel;
import com.fr.performance.PerformanceManager;
import com.fr.report.cell.TemplateCellElement;
import com.fr.report.cell.cellattr.CellExpandAttr;
import com.fr.report.cell.cellattr.core.SubReport;
import com.fr.report.cell.cellattr.core.group.DSColumn;
import com.fr.report.core.box.BoxElement;
import com.fr.script.Calculator;
import com.fr.stable.ColumnRow;
import com.fr.stable.DeathCycleException;
import com.fr.stable.Primitive;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * BuildElement
 */
public class BE extends BoxElement implements PE, BEProvider {

    PE left;
    PE up;

    BEB beb;
    /**
     * Stays null until results are computed or assigned; cc_ce_array treats null as not yet
     * computed.
     */
    BoxCE[] ce_array;//可以是一个BoxCellElement或多个，如果求值结果是数据集等

    BE[] sons;

    public BE(PE left, PE up) {

        // Set through the setters so a BoxCE left parent records this BE as one of its left sons.
        setLeftPE(left);
        setUpPE(up);

    }

    public PE getLeftPE() {
        return left;
    }

    public PE getUpPE() {
        return up;
    }

    public BEB getBEB() {
        return this.beb;
    }

    public void setBEB(BEB beb) {
        this.beb = beb;
    }

    /**
     * The navigation and result-box members below are not supported by BE and throw
     * UnsupportedOperationException.
     */
    public int getBEIndex() {
        throw new UnsupportedOperationException();
    }

    public NE getLeftNE() {
        throw new UnsupportedOperationException();
    }

    public Iterator getResultBoxIterator() {
        throw new UnsupportedOperationException();
    }

    public int getResultBoxSize() {
        throw new UnsupportedOperationException();
    }

    public NE getUpNE() {
        throw new UnsupportedOperationException();
    }

    public ColumnRow getColumnRowFrom() {
        return this.beb.columnrow_from();
    }

    public BoxCE[] getResultBoxCE() {
        return ce_array;
    }

    public void setResultBoxCE(BoxCE[] ce_array) {
        this.ce_array = ce_array;
    }

    /**
     * Replaces the first son identical to source_be with dest_bes in place; for sons [A, S, B] and
     * dest [X, Y] the result is [A, X, Y, B], an empty dest removes S, and a missing source leaves
     * sons unchanged.
     */
    void replace_son_be(BE source_be, BE[] dest_bes) {
        for (int i = 0; i < sons.length; i++) {
            if (sons[i] == source_be) {
                if (dest_bes.length == 1) {
                    sons[i] = dest_bes[0];
                } else {
                    BE[] old_sons = sons;
                    sons = new BE[old_sons.length + dest_bes.length - 1];
                    System.arraycopy(old_sons, 0, sons, 0, i);
                    System.arraycopy(dest_bes, 0, sons, i, dest_bes.length);
                    System.arraycopy(old_sons, i + 1, sons, i + dest_bes.length, old_sons.length - i - 1);
                }

                break;
            }
        }
    }

    /**
     * For each son not yet in be_map, builds count BEs, the son itself in slot 0 and clones after
     * it, records them in be_map and under the son's template cell in ce_map, then recurses; sons
     * already mapped are skipped, so a shared descendant is copied once.
     */
    void posterity(Map be_map, int count, final Map ce_map) {
        if (sons == null) {
            return;
        }

        for (int i = 0; i < sons.length; i++) {
            if (!be_map.containsKey(sons[i])) {
                BE[] new_be_array = new BE[count];
                // With count 0 the array stays empty and the son itself is not kept.
                if (count > 0) {
                    new_be_array[0] = sons[i];
                }
                for (int k = 1; k < count; k++) {
                    try {
                        new_be_array[k] = (BE) sons[i].clone();
                    } catch (CloneNotSupportedException ex) {
                        FRContext.getLogger().error(ex.getMessage(), ex);
                        new_be_array[k] = sons[i];
                    }
                }
                be_map.put(sons[i], new_be_array);
                TemplateCellElement ce_from = sons[i].get_ce_from();
                List all_bes = (List) ce_map.get(ce_from);
                if (all_bes == null) {
                    all_bes = new ArrayList();
                    ce_map.put(ce_from, all_bes);
                }
                all_bes.addAll(Arrays.asList(new_be_array));
                // Recursion follows the original son, since clone gives each copy a sons array of
                // nulls.
                sons[i].posterity(be_map, count, ce_map);
            }
        }
    }

    /**
     * Identity search of this BE in its BEB's array; -1 when absent.
     */
    int index_in_beb() {
        for (int i = 0, len = beb.be_array.length; i < len; i++) {
            if (beb.be_array[i] == this) {
                return i;
            }
        }

        return -1;
    }

    /**
     * 根据ce, 将其封装成一个ce变成一个CE Array挂到自己身上
     */
    protected BoxCE[] cc_ce_array(BoxCE[] ce) {
        // Only the first assignment counts; once set, later arrays are ignored and the stored one
        // is returned.
        if (this.ce_array == null) {
            this.ce_array = ce;
            for (int i = 0, len = this.ce_array.length; i < len; i++) {
                ce_array[i].mark_result_index(i + 1);
            }
        }
        return this.ce_array;
    }

    protected BoxCE[] cc_ce_array(Calculator cal, Set be_cc_set, LinkedList be_repeat, SE se) {
        if (ce_array == null) {
            // This BE is already being computed further up the call chain, so its value would
            // depend on itself.
            if (be_cc_set.contains(this)) {
                throw new DeathCycleException(Inter.getLocText("NS_exception_deathCircle") + get_ce_from());
            }

            // be_cc_set marks BEs in progress and be_repeat records their order; both entries are
            // removed once this call completes.
            be_cc_set.add(this);
            be_repeat.add(this);
            Object ce_value = get_ce_from().getValue();
            // Dispatch on the template value: data set columns, sub reports and charts each get
            // their own SE handler, and anything else is treated as a normal value.
            if (ce_value instanceof DSColumn) {
                cal.setCurrentColumnRow(this.getColumnRowFrom());
                this.ce_array = se.dealWithBEDSColumn(this, (DSColumn) ce_value);
            } else if (ce_value instanceof SubReport) {
                this.ce_array = se.dealWithSubReport(this, (SubReport) ce_value);
            } else if (ce_value instanceof BaseChartCollection) {
                try {
                    // Formulas are evaluated on a clone rather than on the template's chart
                    // object.
                    BaseChartCollection collection = (BaseChartCollection) ((BaseChartCollection) ce_value).clone();
                    cal.setCurrentColumnRow(this.getColumnRowFrom());
                    collection.dealFormula(cal);
                    this.ce_array = se.dealWithBENormal(this, collection);
                } catch (CloneNotSupportedException ignore) {
                    FRContext.getLogger().error(ignore.getMessage());
                }
            } else {
                if (ce_value instanceof String) {
                    ce_value = BaseUtils.textToString((String) ce_value);
                }
                this.ce_array = se.dealWithBENormal(this, ce_value);
            }

            // 按倍数用空格子补足结果
            CellExpandAttr ce_attr = get_ce_from().getCellExpandAttr();
            if (ce_attr != null && ce_attr.getMultipleNumber() != -1) {
                int multiple_number = ce_attr.getMultipleNumber();
                List ext_ce_array = new ArrayList(ce_array.length);
                for (int i = 0; i < ce_array.length; i++) {
                    ext_ce_array.add(ce_array[i]);
                }
                // Pads the result count up to the next multiple: 5 results with multiple 3 gives
                // fill_number 2 and one empty cell, 6 results stay 6; -1 turns padding off.
                int fill_number = ce_array.length % multiple_number;
                for (int i = fill_number; i < multiple_number && fill_number > 0; i++) {
                    BoxCE_Extend fill_value = createBoxCE_Extends(new int[]{}, Primitive.NULL, this);
                    ext_ce_array.add(fill_value);
                }
                ce_array = (BoxCE[]) (BoxCE[]) ext_ce_array.toArray(new BoxCE[ext_ce_array.size()]);
            }
            // Result indexes are 1-based and follow array order, padding included.
            for (int i = 0, len = ce_array.length; i < len; i++) {
                ce_array[i].mark_result_index(i + 1);
            }

            be_cc_set.remove(this);
            // Nested calls remove their own entries before returning, so the last entry is this
            // BE.
            be_repeat.removeLast();
        }
        return ce_array;
    }

    /**
     * Factory for padding cells; subclasses can override it to produce another BoxCE_Extend type.
     */
    protected BoxCE_Extend createBoxCE_Extends(int[] rows, Object value, BE be) {
        return new BCE_Extend(rows, value, be);
    }

    /**
     * Appends one cell and gives it the new array length as its 1-based index; null is ignored.
     */
    public void insert_more_ce(BoxCE ce) {
        if (ce == null) {
            return;
        }
        if (ce_array == null) {
            ce_array = new BoxCE[]{ce};
        } else {
            BoxCE[] old_array = this.ce_array;
            ce_array = new BoxCE[this.ce_array.length + 1];
            System.arraycopy(old_array, 0, ce_array, 0, old_array.length);
            ce_array[ce_array.length - 1] = ce;
        }

        ce.mark_result_index(ce_array.length);
    }

    public void insert_more_ce(List<BoxCE> extend_ce_list) {
        if (extend_ce_list.isEmpty()) {
            return;
        }

        int origin_length;

        if (this.ce_array == null) {
            origin_length = 0;
            this.ce_array = new BoxCE[extend_ce_list.size()];
        } else {
            BoxCE[] old_array = this.ce_array;
            origin_length = ce_array.length;
            this.ce_array = new BoxCE[this.ce_array.length + extend_ce_list.size()];
            System.arraycopy(old_array, 0, this.ce_array, 0, old_array.length);
        }
        // New cells continue the numbering: with 2 existing cells and 3 added, they get indexes 3,
        // 4 and 5.
        for (int j = 0; j < extend_ce_list.size(); j++) {
            BoxCE ce = extend_ce_list.get(j);
            this.ce_array[origin_length + j] = ce;
            ce.mark_result_index(origin_length + j + 1);
        }
    }

    public TemplateCellElement get_ce_from() {
        return beb.ce_from;
    }

    public Object clone() throws CloneNotSupportedException {
        PerformanceManager.getRuntimeMonitor().checkAddBeCount(1);

        BE new_BE = (BE) super.clone();

        if (sons != null) {
            // The copy gets a sons array of the same length filled with nulls, while ce_array and
            // beb are shared by the shallow copy.
            new_BE.sons = new BE[this.sons.length];
        }

        // Re-setting the parents makes a BoxCE left parent list the copy as a left son too.
        cloneParentRelation(new_BE);
        return new_BE;
    }

    private void cloneParentRelation(BE new_BE) {
        if (this.left != null) {
            new_BE.setLeftPE(this.left);
        }
        if (this.up != null) {
            new_BE.setUpPE(this.up);
        }
    }

    public String toString() {
        return "BE:" + this.beb.columnrow_from() + "<" + this.hashCode() + ">";
    }

    public void setLeftPE(PE left) {
        this.left = left;
        if (left instanceof BoxCE) {
            ((BoxCE) left).addLeftSonBe(this);
        }
    }

    public void setUpPE(PE up) {
        this.up = up;
    }

    String getSourceDSName() {
        return this.beb.getSourceDSName();
    }

    void setSourceDSName(String sourceDSName) {
        this.beb.setSourceDSName(sourceDSName);
    }

    DataModel getSourceResultSet() {
        // Without sharing, each BE keeps its own data model in the BEB's map; otherwise all read
        // the BEB-wide one.
        if (!beb.shouldShareResultSet()) {
            return (DataModel) beb.beSourceResultSet.get(this);
        }
        return beb.getSourceResultSet();
    }

    void setSourceResultSet(DataModel sourceResultSet) {
        if (!beb.shouldShareResultSet()) {
            beb.beSourceResultSet.put(this, sourceResultSet);
        }
        // The BEB-wide data model is always overwritten, even when a per-BE entry was stored.
        this.beb.setSourceResultSet(sourceResultSet);
    }
}
