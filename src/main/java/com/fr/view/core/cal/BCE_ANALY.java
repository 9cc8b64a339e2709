package com.fr.view.core.cal;

import com.fr.form.ui.Widget;
import com.fr.report.cell.AbstractAnalyCellElement;
import com.fr.report.cell.WidgetAttrElem;
import com.fr.report.cell.cellattr.core.attribute.AnalyCellElementAttribute;
import com.fr.report.cell.cellattr.CellExpandAttr;
import com.fr.report.core.cal.BC;
import com.fr.report.core.cal.BE;
import com.fr.report.core.cal.BoxCE;
import com.fr.report.core.cal.NE;
import com.fr.report.core.cal.PE;
import com.fr.stable.ColumnRow;

import java.util.List;

/**
 * A calculated cell of the analysis mode: like the paged mode's cell it takes its place from the
 * box it was expanded from, and as an analysis cell it keeps its present, its widget and the
 * cells expanded under it.
 */
public class BCE_ANALY extends AbstractAnalyCellElement implements BoxCE, WidgetAttrElem {

    private static final long serialVersionUID = 1L;

    /**
     * The whole place (origin box, parents, column, row, spans, result index, left son boxes)
     * lives in this one BC, so clone must copy it.
     */
    private BC bc;

    /**
     * @param value   the cell's value
     * @param be_from the box it was expanded from
     */
    public BCE_ANALY(Object value, BE be_from) {
        this.value = value;
        // The place starts from the box the cell was expanded from.
        this.bc = new BC(be_from);
    }

    public BE getBeFrom() {
        return bc.getBeFrom();
    }

    public void setBeFrom(BE be) {
        bc.setBeFrom(be);
    }

    public PE getLeftPE() {
        return bc.getLeftPE();
    }

    public PE getUpPE() {
        return bc.getUpPE();
    }

    public ColumnRow getColumnRowFrom() {
        return bc.getColumnRowFrom();
    }

    /**
     * A plain cell is its own whole result.
     */
    public BoxCE[] getResultBoxCE() {
        return new BoxCE[]{this};
    }

    public int getColumn() {
        return bc.getColumn();
    }

    public void setColumn(int column) {
        bc.setColumn(column);
    }

    public int getColumnSpan() {
        return bc.getColumnSpan();
    }

    public void setColumnSpan(int columnSpan) {
        bc.setColumnSpan(columnSpan);
    }

    public int getRow() {
        return bc.getRow();
    }

    public void setRow(int row) {
        bc.setRow(row);
    }

    public int getRowSpan() {
        return bc.getRowSpan();
    }

    public void setRowSpan(int rowSpan) {
        bc.setRowSpan(rowSpan);
    }

    public void mark_result_index(int index) {
        bc.mark_result_index(index);
    }

    public int get_result_index() {
        return bc.get_result_index();
    }

    public Object getBoxValueFormula() {
        return bc.getBoxValueFormula();
    }

    public boolean isWrite() {
        return false;
    }

    public void addLeftSonBe(BE be) {
        bc.addLeftSonBe(be);
    }

    public List getLeftSonBes() {
        return bc.getLeftSonBes();
    }

    public void setLeftSonBe(List lsbes) {
        bc.setLeftSonBes(lsbes);
    }

    /** @return no data rows: the cell stands for none of its own */
    public int[] getRows() {
        // A new empty array on each call; BCE_Extend_ANALY returns its data rows instead.
        return new int[0];
    }

    /** @return false: the cell stands for no data rows of its own */
    public boolean isExtend() {
        return false;
    }

    /** @return the left parent cell, null when the left parent is no cell */
    public NE getLeftNE() {
        // A parent that is a PE but not an NE gives null, so callers must check before use.
        return getLeftPE() instanceof NE ? (NE) getLeftPE() : null;
    }

    /** @return the upper parent cell, null when the upper parent is no cell */
    public NE getUpNE() {
        return getUpPE() instanceof NE ? (NE) getUpPE() : null;
    }

    /** @return the widget the cell keeps from its template cell, null for none */
    public Widget getWidget() {
        // The cast means anything stored under WIDGET must be a Widget, or this throws
        // ClassCastException.
        return (Widget) getAttribute(AnalyCellElementAttribute.WIDGET);
    }

    /** The expansion of the template cell it comes from. */
    public CellExpandAttr getCellExpandAttr() {
        // Needs the origin box and its template cell to be set; if either is null this throws
        // NullPointerException.
        return getBeFrom().get_ce_from().getCellExpandAttr();
    }

    /** A copy with its own place. */
    public Object clone() throws CloneNotSupportedException {
        BCE_ANALY c = (BCE_ANALY) super.clone();
        // Without its own BC the copy and the original would share one place, and moving one would
        // move the other.
        c.bc = (BC) bc.clone();
        return c;
    }
}
