/*
 * Page cell element that carries one evaluated value from report calculation and hands every
 * coordinate, span, result-index and parent query to an owned BC. The constructor stores the value
 * and wraps the source BE in a fresh BC; getCellExpandAttr and getBoxValueFormula reach back
 * through that BE to its template cell.
 */
package com.fr.report.core.cal;

import com.fr.base.FRContext;
import com.fr.base.Utils;
import com.fr.base.present.Present;
import com.fr.data.core.db.handler.BlobDelegate;
import com.fr.report.cell.AbstractPageCellElement;
import com.fr.report.cell.cellattr.CellExpandAttr;
import com.fr.stable.ColumnRow;

import java.sql.Blob;
import java.sql.SQLException;
import java.util.List;

/**
 * 求值结果都保存在这里
 */
public class BCE extends AbstractPageCellElement implements BoxCE {

    private static final long serialVersionUID = 1L;

    /**
     * Owns the packed position and the link to the source BE; lightClone gives each copy its own.
     */
    private BC bc; //复用了一个类来做好坐标工作

    BCE(Object value, BE be_from) {
        // A Blob is read fully into bytes and wrapped in a BlobDelegate, so the cell holds its
        // bytes in memory.
        if (value instanceof Blob) {
            Blob blob = (Blob) value;
            try {
                this.value = new BlobDelegate(blob, Utils.inputStream2Bytes(blob.getBinaryStream()));
            } catch (SQLException sqle) {
                // On SQLException only the message is logged and value is not assigned.
                FRContext.getLogger().error(sqle.getMessage());
            }
        } else {
            this.value = value;
        }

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
     * A single result cell is its own only result box.
     */
    public BoxCE[] getResultBoxCE() {
        return new BoxCE[]{this};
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

    public void addLeftSonBe(BE be) {
        this.bc.addLeftSonBe(be);
    }

    public List getLeftSonBes() {
        return this.bc.getLeftSonBes();
    }

    public void setLeftSonBe(List lsbes) {
        this.bc.setLeftSonBes(lsbes);
    }

    /**
     * to String
     */
    public String toString() {
        String ret_str;
        // Without a source BE, fall back to the packed column and row.
        if (this.getBeFrom() == null) {
            ret_str = "CE:" + this.getColumn() + "," + this.getRow() + "<" + this.hashCode() + ">";
        } else {
            ret_str = "CE:" + this.getColumnRowFrom() + "<" + this.hashCode() + ">";
        }
        return ret_str;
    }

    public Object lightClone() throws CloneNotSupportedException {
        BCE bce = (BCE) super.clone();
        // The BC is cloned as well, so position changes on the copy leave the original's position
        // untouched.
        bce.bc = (BC) bc.clone();
        return bce;
    }

    /**
     * 获取展开属性
     *
     * @return 展开属性
     */
    public CellExpandAttr getCellExpandAttr() {
        // Needs a source BE; reads the expand settings of the template cell it came from.
        return this.getBeFrom().get_ce_from().getCellExpandAttr();
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        } else if (!(obj instanceof BCE)) {
            return false;
        } else {
            // Once the type matches, equality rests on hashCode alone.
            return ((BCE) obj).hashCode() == hashCode();
        }
    }

    public Present getPresent(){
        return null;
    }

    /*
    * 获取该单元格占据的行号
    */
    public int[] getRows(){
        // Plain result cells occupy no data rows and are not extended; BCE_Extend overrides both.
        return new int[0];
    }

    /*
    * 当前单元格是否是将数据集中一列分格出来
    */
    public boolean isExtend(){
        return false;
    }
}
