/*
 * Form cell element that carries one evaluated value and hands coordinate, span, result-index,
 * parent and son queries to an owned BC, in the same way as BCE. Unlike BCE, the constructor
 * stores the value exactly as given, with no Blob handling, and toString always goes through the
 * source BE.
 */
package com.fr.report.core.cal;

import com.fr.base.present.Present;
import com.fr.report.cell.AbstractFormCellElement;
import com.fr.stable.ColumnRow;

import java.util.List;

/**
 * 求值结果都保存在这里
 */
public class BCE_Form extends AbstractFormCellElement implements BoxCE {

    private static final long serialVersionUID = 1L;

    /**
     * Owns the packed position and the link to the source BE; lightClone gives each copy its own.
     */
    private BC bc; //复用了一个类来做好坐标工作

    BCE_Form(Object value, BE be_from) {
        this.value = value;
        this.bc = new BC(be_from);
    }

    public BE getBeFrom() {
        return this.bc.getBeFrom();
    }

    public void setBeFrom(BE be) {
        this.bc.setBeFrom(be);
    }

    public PE getLeftPE() {
        return this.bc.getLeftPE();
    }

    public PE getUpPE() {
        return this.bc.getUpPE();
    }

    public ColumnRow getColumnRowFrom() {
        return this.bc.getColumnRowFrom();
    }

    /**
     * A single form cell is its own only result box.
     */
    public BoxCE[] getResultBoxCE() {
        return new BoxCE[]{this};
    }

    public void addLeftSonBe(BE be) {
        this.bc.addLeftSonBe(be);
    }

    public List getLeftSonBes() {
        return this.bc.getLeftSonBes();
    }

    public void setLeftSonBe(List lsbes) {
        this.bc.setLeftSonBes(lsbes);
    }

    public void addUpSonBe(BE be) {
        this.bc.addUpSonBe(be);
    }

    public List getUpSonBes() {
        return this.bc.getUpSonBes();
    }

    public int getColumn() {
        return this.bc.getColumn();
    }

    public void setColumn(int column) {
        this.bc.setColumn(column);
    }

    public int getColumnSpan() {
        return this.bc.getColumnSpan();
    }

    public void setColumnSpan(int columnSpan) {
        this.bc.setColumnSpan(columnSpan);
    }

    public int getRow() {
        return this.bc.getRow();
    }

    public void setRow(int row) {
        this.bc.setRow(row);
    }

    public int getRowSpan() {
        return this.bc.getRowSpan();
    }

    public void setRowSpan(int rowSpan) {
        this.bc.setRowSpan(rowSpan);
    }

    public void mark_result_index(int index) {
        this.bc.mark_result_index(index);
    }

    public int get_result_index() {
        return this.bc.get_result_index();
    }

    public Object getBoxValueFormula() {
        return this.bc.getBoxValueFormula();
    }

    public boolean isWrite() {
        return false;
    }

    /**
     * to String
     */
    public String toString() {
        // Calls getColumnRowFrom unconditionally, so it requires a non-null source BE.
        String ret_str = "CE:" + this.getColumnRowFrom() + "<" + this.hashCode() + ">";

        return ret_str;
    }

    public Object lightClone() throws CloneNotSupportedException {
        BCE_Form bce = (BCE_Form) super.clone();
        // Cloning the BC keeps the copy's position independent of the original.
        bce.bc = (BC) bc.clone();
        return bce;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        } else if (!(obj instanceof BCE_Form)) {
            return false;
        } else {
            // Once the type matches, equality rests on hashCode alone.
            return ((BCE_Form) obj).hashCode() == hashCode();
        }
    }

    public Present getPresent(){
        return null;
    }

    /*
    * 获取该单元格占据的行号
    */
    public int[] getRows(){
        // Non-extended form cells occupy no data rows; BCE_Extend_Form overrides this and
        // isExtend.
        return new int[0];
    }

    /*
    * 当前单元格是否是将数据集中一列分格出来
    */
    public boolean isExtend(){
        return false;
    }
}
