/*
 * Answers one variable, "$$son_range_indexlist", for the cell now being calculated.
 * getColumnRowRangeRowList finds that cell's BoxCE and decides from its expand attribute whether
 * rows or columns apply. It builds a 0/1 mask through resolveColumnRowRangeIndexList, which marks
 * each cell's span and recurses into the family members supplied by se.iterateFamilyMembers. It
 * then clears the cell's own span and returns a header value followed by the indexes still marked.
 */
package com.fr.report.core.cal;

import com.fr.cache.list.IntList;
import com.fr.report.cell.cellattr.CellExpandAttr;
import com.fr.stable.ColumnRow;
import com.fr.stable.script.AbstractNameSpace;
import com.fr.stable.script.CalculatorProvider;

import java.util.ArrayList;

public class Tool4ExecutedNameSpace extends AbstractNameSpace {

    private SE se;

    public Tool4ExecutedNameSpace(SE se) {
        this.se = se;
    }

    /**
     * 范围区域展开的索引列表
     * @param key 变量名
     * @param fr_ep 计算器
     * @return 索引列表，不是该变量时返回null
     */
    public Object getVariable(Object key, CalculatorProvider fr_ep) {
        // Any other key gives null, so this name space answers only this one name.
        if ("$$son_range_indexlist".equals(key)) {
            ColumnRow cr = (ColumnRow) fr_ep.getAttribute(ColumnRow.class);
            IntList gri = null;
            if (cr != null) {
                gri = getColumnRowRangeRowList(cr);
            }
            // If there is no current ColumnRow, or the cell does not qualify, the result is an
            // empty list, never null.
            return gri != null ? gri : new ArrayList();
        }
        return null;
    }

    /**
     * 是否是区域函数格子（范围区域函数）
     * 如果是：返回范围区域的格子索引列表（行或列，根据区域的方向） 区域内的格子索引用1表示，不在区域内的用0表示,非范围区域函数的list取该值的时候默认都是0
     * 如不是范围区域函数的格子：返回null
     *
     * @param cr 列行
     * @return 索引列表
     */
    private IntList getColumnRowRangeRowList(ColumnRow cr) {
        IntList fRowIndexList = new IntList(se.getBoxCase().getRowCount());
        IntList fInfoList = null;
        //如果是范围区域函数，这里解析出该区域内的格子的列行，单元格展开如果是范围区域函数的格子，这里为了保证顺序，就以下面的方式遍历算出哪些格子，而把结果放到结果数组中对应位置上
        //区域内的格子所在列或者行用1表示，不在区域中的格子所在列或者行用0表示
        BoxCE crBox = se.getBoxCase().getBox(cr.getRow(), cr.getColumn());
        if (crBox == null) {
            return null;
        }
        CellExpandAttr expand = crBox.getBeFrom().get_ce_from().getCellExpandAttr();
        // A missing expand attribute or direction 2 means the cell does not qualify.
        if (expand == null || expand.getDirection() == 2) {
            return null;
        }

        // 纯粹的范围函数最多一个方向展开
        IntList familyList = new IntList();
        // Only two cases qualify. Direction 0 with extendable 0 or 1 marks rows, and direction 1
        // with extendable 0 or 2 marks columns. Every other combination returns null.
        if (expand.getDirection() == 0
                && (expand.getExtendable() == 0 || expand.getExtendable() == 1)) {
            resolveColumnRowRangeIndexList(crBox, fRowIndexList, true);
            for (int j = 0; j < crBox.getRowSpan(); j++) {
                // The cell's own rows were marked by the resolve call and are cleared here, so
                // only family members remain. For example, a cell on rows 2..3 with a child on row
                // 4 gives mask [0,0,1,1,1], then [0,0,0,0,1], and the result is [-1, 4].
                fRowIndexList.set(crBox.getRow() + j, 0);
            }
            familyList.add(-1);
        } else if (expand.getDirection() == 1
                && (expand.getExtendable() == 0 || expand.getExtendable() == 2)) {
            resolveColumnRowRangeIndexList(crBox, fRowIndexList, false);
            for (int j = 0; j < crBox.getColumnSpan(); j++) {
                fRowIndexList.set(crBox.getColumn() + j, 0);
            }
            // The header for the column case is the box case's row count, even though the entries
            // that follow are column indexes.
            familyList.add(se.getBoxCase().getRowCount());
        } else {
            return null;
        }
        // fInfoList is the same list as familyList. Marked indexes are appended after the header
        // in ascending order.
        fInfoList = familyList;
        for (int i = 0; i < fRowIndexList.size(); i++) {
            if (fRowIndexList.get(i) == 1) {
                fInfoList.add(i);
            }
        }
        return fInfoList;
    }

    /**
     * 解析出范围区域函数的范围区域，并以数组形式保存：数组中对应列或者行上的索引为1，则该列或者行在范围区域内，否则为0
     *
     * @param ce                 起始格子
     * @param fRowIndexList      范围区域索引列表
     * @param fVertical          范围区域纵向展开
     */
    private void resolveColumnRowRangeIndexList(BoxCE ce, IntList fRowIndexList, final boolean fVertical) {
        if (fVertical) {
            for (int i = 0; i < ce.getRowSpan(); i++) {
                // Pads with zeros up to the index so that set stays within the list's size. The
                // mask therefore grows only as far as the highest marked row or column.
                while (fRowIndexList.size() <= ce.getRow() + i) {
                    fRowIndexList.add(0);
                }
                fRowIndexList.set(ce.getRow() + i, 1);
            }
        } else {
            for (int i = 0; i < ce.getColumnSpan(); i++) {
                while (fRowIndexList.size() <= ce.getColumn() + i) {
                    fRowIndexList.add(0);
                }
                fRowIndexList.set(ce.getColumn() + i, 1);
            }
        }
        // Each family member marks its own span in the same mask and then recurses into its own
        // members, so the whole family is covered.
        FamilyMemberEachAction rddr_only_resolve = new FamilyMemberEachAction() {
            public void run(BoxCE son) {
                resolveColumnRowRangeIndexList(son, fRowIndexList, fVertical);
            }
        };

        se.iterateFamilyMembers(ce, rddr_only_resolve);
    }
}
