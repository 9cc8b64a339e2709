/*
 * Holds the BE items expanded from one template cell, ce_from, as the direct children of a box. It
 * answers the box-element queries (position, expand direction, value and the ad-hoc column names)
 * by reading that cell. The constructor and both add_more_be overloads set each added BE's beb to
 * this box. add_be_array instead merges by left parent. shouldShareResultSet walks the cell's left
 * and up parent cells through templateElementCase, so setTemplateElementCase must come before its
 * first call, or parents are not found.
 */
package com.fr.report.core.cal;

import com.fr.general.data.DataModel;
import com.fr.report.cell.ADHOCCalCellElement;
import com.fr.report.cell.ADHOCCellElement;
import com.fr.report.cell.ADHOCFilterAndGroupCellElement;
import com.fr.report.cell.ADHOCFilterAndGroupResultCellElement;
import com.fr.report.cell.TemplateCellElement;
import com.fr.report.cell.cellattr.CellExpandAttr;
import com.fr.report.cell.cellattr.core.group.DSColumn;
import com.fr.report.core.box.BoxElement;
import com.fr.report.core.box.BoxElementBox;
import com.fr.report.elementcase.TemplateElementCase;
import com.fr.stable.ColumnRow;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * @see BoxElement
 * <p>
 * BEB即BE集合类。
 */
public class BEB extends BoxElementBox {
	private String sourceDSName;             //BE原DS
	private transient DataModel sourceResultSet;    //BE结果集

	/**
	 * The add methods accept a null array here and allocate a new one; getSonBoxElement and
	 * get_be_array return this same array.
	 */
	BE[] be_array; //由 BoxElement 构成. 表示箱子中的直接子项.
	TemplateCellElement ce_from; //哪个CE扩展出的BE

	Map beSourceResultSet = new HashMap();

	private transient TemplateElementCase templateElementCase;//模板对象

	/**
	 * shareResultSetFlag is valid only once hasInitShareResultSetFlag is true, so the parent walk
	 * runs at most once per BEB.
	 */
	private boolean shareResultSetFlag;
	private boolean hasInitShareResultSetFlag;

	/**
	 * The result is cached on first call, so a later change to templateElementCase or to parent
	 * cells is not seen; sharing is allowed only when no cell in the parent family has a
	 * parameterised DSColumn.
	 */
	boolean shouldShareResultSet() {
		if (!hasInitShareResultSetFlag) {
			shareResultSetFlag = !hasDynamicParameterInParentFamily(ce_from);
			hasInitShareResultSetFlag = true;
		}
		return shareResultSetFlag;
	}

	/**
	 * Recurses up the left-parent chain, then the up-parent chain, then tests the cell itself; a
	 * null cell ends a branch with false, and any true result ends the walk early.
	 */
	private boolean hasDynamicParameterInParentFamily(TemplateCellElement tce) {
		if (tce == null) {
			return false;
		}
		if (hasDynamicParameterInParentFamily(getLeftParent(tce))) {
			return true;
		}
		if (hasDynamicParameterInParentFamily(getUpParent(tce))) {
			return true;
		}
		return hasDynamicParameter(tce);

	}

	private TemplateCellElement getLeftParent(TemplateCellElement tce) {
		ColumnRow col_row = tce.getCellExpandAttr().getLeftParentColumnRow();
		return getTemplateCellElement(col_row);
	}

	private TemplateCellElement getUpParent(TemplateCellElement tce) {
		ColumnRow col_row = tce.getCellExpandAttr().getUpParentColumnRow();
		return getTemplateCellElement(col_row);
	}

	private TemplateCellElement getTemplateCellElement(ColumnRow col_row) {
		if (col_row == null) {
			return null;
		}
		// Without a template case every parent lookup yields null, so only ce_from itself is
		// tested.
		if (templateElementCase != null) {
			return templateElementCase.getTemplateCellElement(col_row.column, col_row.row);
		}
		return null;
	}

	private boolean hasDynamicParameter(TemplateCellElement tce) {
		if (tce == null) {
			return false;
		}
		Object value = tce.getValue();
		if (!(value instanceof DSColumn)) {
			return false;
		}
		final DSColumn dsColumn = (DSColumn) value;
		// For example, a DSColumn with two parameters gives true, and a DSColumn with none or a
		// plain text value gives false.
		if (dsColumn.getParameters().length != 0) {
			return true;
		}
		return false;
	}

	/**
	 * 用BE数组创建BEB。
	 */
	BEB(BE bes[], TemplateCellElement ce_from) {
		//@ 设置每一个BE的beb.
		int len = bes.length;
		// bes must be non-null, since its length is read before anything else.
		for (int i = 0; i < len; i++) {
			bes[i].beb = this;
		}
		set_be_array(bes);
		this.ce_from = ce_from; //是哪个CE产生的BEB
	}

	/**
	 * Grows the array by exactly one through a copy; for example, 3 children become a new array of
	 * 4, with be at index 3.
	 */
	public void add_more_be(BE be) {
		if (be == null) {
			return;
		}

		if (this.be_array == null) {
			this.be_array = new BE[1];
		} else {
			BE[] org = this.be_array;
			this.be_array = new BE[org.length + 1];
			System.arraycopy(org, 0, this.be_array, 0, org.length);
		}
		this.be_array[this.be_array.length - 1] = be;
		be.beb = this;
	}

	/**
	 * Unlike the add_more_be overloads, this leaves the incoming elements' beb unchanged.
	 */
	void add_be_array(BE[] bes) {
		if (this.be_array == null) {
			this.be_array = bes;
		} else {
			this.be_array = mergerBeArrayInSort(bes, this.be_array);
		}
	}

	public void add_more_be(List<BE> bs_list) {
		// An empty list returns before any allocation, so a null array stays null.
		if (bs_list.isEmpty()) {
			return;
		}
		int insert_index = 0;

		if (this.be_array == null) {
			this.be_array = new BE[bs_list.size()];
		} else {
			BE[] org = this.be_array;
			insert_index = this.be_array.length;
			this.be_array = new BE[this.be_array.length + bs_list.size()];
			System.arraycopy(org, 0, this.be_array, 0, org.length);
		}

		for (int i = 0; i < bs_list.size(); i++) {
			BE be = bs_list.get(i);
			this.be_array[insert_index + i] = be;
			be.beb = this;
		}
	}

	/**
	 * 两个be数组按照父亲的类别做一个归并排序
	 */
	private BE[] mergerBeArrayInSort(BE[] be1, BE[] be2) {
		// The merge walks be2 in runs of elements whose getLeftBE is the same object, compared by
		// identity. After each run it takes the matching run from be1, then appends whatever
		// remains of be1. For example, be2 [a(P), b(P), c(Q)] and be1 [x(P), y(Q), z(R)] give [a,
		// b, x, c, y, z]. An empty be2 copies be1 unchanged.
		BE[] result_be = new BE[be2.length + be1.length];
		int i = 0, j = 0, count = 0;
		BE be = null;
		while (i != be2.length) {
			be = getLeftBE(be2[i]);
			while (i < be2.length && getLeftBE(be2[i]) == be) {

				result_be[count++] = be2[i++];
			}

			while (j < be1.length && getLeftBE(be1[j]) == be) {

				result_be[count++] = be1[j++];
			}

		}
		System.arraycopy(be1, j, result_be, count, be1.length - j);
		return result_be;
	}

	private BE getLeftBE(BE be) {
		// When the left parent is a box cell, the BE that cell came from is used, so elements
		// under cells of the same parent BE group together.
		if (be.getLeftPE() instanceof BoxCE) {
			BoxCE ce = (BoxCE) be.getLeftPE();
			return ce.getBeFrom();
		} else {
			return (BE) be.getLeftPE();
		}
	}

	ColumnRow columnrow_from() {
		return ColumnRow.valueOf(ce_from.getColumn(), ce_from.getRow());
	}

	/**
	 * 获得BE 数组
	 *
	 * @return BE数组
	 */
	public BE[] get_be_array() {
		return be_array;
	}

	void set_be_array(BE[] be_array) {
		this.be_array = be_array;
	}

	private int getAddCount(BE[] new_bes) {
		return getCount(new_bes) - getCount(be_array);
	}

	private int getCount(BE[] bes) {
		if (bes == null) {
			return 0;
		}
		return bes.length;
	}

	@Override
	public String toString() {
		// Shows the origin cell position and the child count, with 0 when the array is null.
		return "BEB[" + columnrow_from() + ":" + (be_array == null ? 0 : be_array.length) + "]";
	}

	@Override
	public BoxElement[] getSonBoxElement() {
		return be_array;
	}

	@Override
	public int getColumnIndex() {
		return ce_from.getColumn();
	}

	@Override
	public int getRowIndex() {
		return ce_from.getRow();
	}

	@Override
	protected int getExpandDirection() {
		CellExpandAttr cellExpandAttr = ce_from.getCellExpandAttr();
		// When there is no expand attribute, direction code 2 is returned.
		if (cellExpandAttr == null) {
			return 2;
		}
		return cellExpandAttr.getDirection();
	}

	@Override
	public Object getCellValue() {
		if (ce_from != null) {
			return ce_from.getValue();
		}
		return null;
	}

	/**
	 * Each of the four ad-hoc getters returns null unless ce_from is the matching cell subtype.
	 * The group and group-result variants return the cell's getCellIndex value.
	 */
	@Override
	public String getColName4ADHOC() {
		if (ce_from instanceof ADHOCCalCellElement) {
			return ((ADHOCCalCellElement) ce_from).getColName();
		}
		return null;
	}

	@Override
	public String getColIndex4ADHOC() {
		if (ce_from instanceof ADHOCCellElement) {
			return ((ADHOCCellElement) ce_from).getCellIndex();
		}
		return null;
	}

	@Override
	public String getColName4ADHOCGroup() {
		if (ce_from instanceof ADHOCFilterAndGroupCellElement) {
			return ((ADHOCFilterAndGroupCellElement) ce_from).getCellIndex();
		}
		return null;
	}

	@Override
	public String getColName4ADHOCGroupResult() {
		if (ce_from instanceof ADHOCFilterAndGroupResultCellElement) {
			return ((ADHOCFilterAndGroupResultCellElement) ce_from).getCellIndex();
		}
		return null;
	}

	@Override
	public CellExpandAttr getCellExpandAttr() {
		return ce_from.getCellExpandAttr();
	}

	String getSourceDSName() {
		return sourceDSName;
	}

	void setSourceDSName(String sourceDSName) {
		this.sourceDSName = sourceDSName;
	}

	/**
	 * The result set is transient, so it is not serialised with the box.
	 */
	DataModel getSourceResultSet() {
		return sourceResultSet;
	}

	void setSourceResultSet(DataModel sourceResultSet) {
		this.sourceResultSet = sourceResultSet;
	}

	public void setTemplateElementCase(TemplateElementCase templateElementCase) {
		this.templateElementCase = templateElementCase;
	}
}
