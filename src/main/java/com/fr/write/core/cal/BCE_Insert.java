/*
 * A write cell that is marked as newly inserted when it is constructed.
 */
package com.fr.write.core.cal;

import com.fr.general.ComparatorUtils;
import com.fr.report.cell.TemplateCellElement;
import com.fr.report.cell.cellattr.CellInsertPolicyAttr;
import com.fr.report.core.cal.BE;

public class BCE_Insert extends BCE_WRITE {
	
	private static final long serialVersionUID = 1L;

	public BCE_Insert(Object value, BE be) {
		super(value, be);
		setNewInsert(true);
	}
	
	public BCE_Insert(Object value) {
		this(value, null);
	}
	
	/**
	 * Returns this cell's own value only when the template cell has an insert policy equal to the
	 * default one. With no policy attribute, or with any other policy, it falls back to the
	 * template cell's value.
	 */
	public Object getBoxValueFormula() {
		TemplateCellElement cellElement = bc.getBeFrom().get_ce_from();
		if (cellElement.getCellInsertPolicyAttr() != null 
						&& ComparatorUtils.equals(CellInsertPolicyAttr.INSERT_POLICY_DEFAULT, cellElement.getCellInsertPolicyAttr().getInsertPolicy())) {
			return getValue();
		}
		return cellElement.getValue();
	}
}
