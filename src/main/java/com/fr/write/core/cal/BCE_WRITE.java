/*
 * A write cell element that stores a value and forwards its placement, parent and son accessors to
 * the bc field. Blob values are copied into bytes on construction. The Excel-import helpers append
 * neighbouring report cells to the result array of a cell's first left or up son, using
 * BE_WRITE.add_ce_array.
 */
package com.fr.write.core.cal;

import com.fr.base.FRContext;
import com.fr.base.Utils;
import com.fr.data.core.db.handler.BlobDelegate;
import com.fr.report.cell.AbstractWriteCellElement;
import com.fr.report.cell.CellElement;
import com.fr.report.cell.TemplateCellElement;
import com.fr.report.core.cal.BC;
import com.fr.report.core.cal.BCE;
import com.fr.report.core.cal.BE;
import com.fr.report.core.cal.BoxCE;
import com.fr.report.core.cal.PE;
import com.fr.report.report.ResultECReport;
import com.fr.stable.ColumnRow;

import java.sql.Blob;
import java.sql.SQLException;
import java.util.List;

public class BCE_WRITE extends AbstractWriteCellElement implements BoxCE {

	private static final long serialVersionUID = 1L;

    /**
     * Set in the constructor from the given BE; both clone methods give the copy its own
     * bc.clone().
     */
    protected BC bc;

	public BCE_WRITE(Object value, BE be) {
		super();

        // The Blob's contents are read into bytes at once, so the stored value is a BlobDelegate
        // rather than the Blob itself. On SQLException only the message is logged, and this.value
        // is not assigned here.
        if(value instanceof Blob) {
            Blob blob = (Blob)value;
            try {
                this.value = new BlobDelegate(blob, Utils.inputStream2Bytes(blob.getBinaryStream()));
            } catch (SQLException e) {
                FRContext.getLogger().error(e.getMessage());
            }
        } else {
            this.value = value;
        }

        bc = new BC(be);
	}

	public BE getBeFrom() {
		return bc.getBeFrom();
	}

	public void setBeFrom(BE beFrom) {
        bc.setBeFrom(beFrom);
	}

	public void addLeftSonBe(BE be) {
		this.bc.addLeftSonBe(be);
	}

	public List getLeftSonBes() {
		return bc.getLeftSonBes();
	}

	public void setLeftSonBe(List beList) {
		bc.setLeftSonBes(beList);
	}

	public void addUpSonBe(BE be) {
		this.bc.addUpSonBe(be);
	}

	public List getUpSonBes() {
		return bc.getUpSonBes();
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
     * A write cell is its own only result, so the array has exactly one element.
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

	public void mark_result_index(int result_index) {
		bc.mark_result_index(result_index);
	}

	public int get_result_index() {
		return bc.get_result_index();
	}

    public Object getBoxValueFormula(){
        return bc.getBoxValueFormula();
    }

	/**
	 * 把第一个左子格扩展出的其余单元格加入它的结果数组.
	 */
	public void doExcelImportWithLeftSon(ResultECReport report,
			CellElement celement, int row, int column, int childBoxColumn) {
		// celement must be a BCE_WRITE, and each fetched cell must be a BoxCE, or the casts throw
		// ClassCastException.
		BCE_WRITE form_ce = (BCE_WRITE)celement;
		List leftBes = form_ce.getLeftSonBes();
		
		// With no left son, nothing is added. For a son template cell of rowSpan 3, the loop runs
		// for i = 1 and 2 and appends getCellElement(row+1, column+1) and getCellElement(row+1,
		// column+2); rowSpan 1 adds nothing.
		if (!leftBes.isEmpty()) {
			BE_WRITE leftBeo = (BE_WRITE)leftBes.get(0);
			
			TemplateCellElement ce = leftBeo.get_ce_from();
			int rowSpan = ce.getRowSpan();
			
			for (int i = 1; i < rowSpan; i++) {
				leftBeo.add_ce_array((BoxCE)report.getCellElement(row+1, column+i));
			}
		}
	}

	/**
	 * 把第一个上子格扩展出的其余单元格加入它的结果数组.
	 */
	public void doExcelImportWithUpSon(ResultECReport report,
			CellElement celement, int row, int column, int chidBoxRow) {
		BCE_WRITE form_ce = (BCE_WRITE)celement;
		List upBes = form_ce.getUpSonBes();
		
		// Mirrors the left-son case using columnSpan: a columnSpan of 2 appends only
		// getCellElement(row+1, column+1), and an empty up-son list adds nothing.
		if (!upBes.isEmpty()) {
			BE_WRITE upBeo = (BE_WRITE)upBes.get(0);
			
			TemplateCellElement ce = upBeo.get_ce_from();
			int columnSpan = ce.getColumnSpan();
			
			for (int i = 1; i < columnSpan; i++) {
				upBeo.add_ce_array((BoxCE)report.getCellElement(row + i, column+1));
			}
		}
	}


    /**
     * 是填报单元格.
     * @return 是返回true.
     */
    public boolean isWrite() {
    	return true;
    }

    /**
     * 打印出来的字符串
     */
    public String toString(){
        return "CE:" + this.getColumnRowFrom() + "<" + this.hashCode() + ">";
    }

	/**
	 * 浅拷贝
	 * @return Object
	 * @throws CloneNotSupportedException
	 */
	public Object lightClone() throws CloneNotSupportedException {
        // Same as clone(): without its own bc, the copy's position setters would change the
        // original cell.
        BCE_WRITE bce = (BCE_WRITE)super.clone();
        bce.bc = (BC)bc.clone();
		return bce;
	}

    public Object clone() throws CloneNotSupportedException {
        BCE_WRITE bce = (BCE_WRITE)super.clone();
        bce.bc = (BC)bc.clone();
        return bce;
    }

    /**
     * 判断相等
     * @param ob BCE
     * @return true if equals
     */
    public boolean equals(Object ob){
        if (this == ob) {
            return true;
        }

        //完全的判等应该连bc里的都判断
        if((ob instanceof BCE) && (((BCE) ob).hashCode() == this.hashCode())){
            return true;
        }

        return false;
    }

	public int[] getRows() {
		// Plain write cells cover no extended rows; BCE_Extend_WRITE overrides this method and
		// isExtend.
		return new int[0];
	}

	public boolean isExtend() {
		return false;
	}

}
