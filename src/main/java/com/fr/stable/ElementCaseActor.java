/*
 * A PageActor variant that builds ElementCaseResultWorkSheet results from the SE and keeps the
 * SE's data instead of releasing it.
 */
package com.fr.stable;

import com.fr.report.core.cal.SE;
import com.fr.report.worksheet.AbstractResECWorkSheet;
import com.fr.report.worksheet.ElementCaseResultWorkSheet;

public class ElementCaseActor extends PageActor{
	public AbstractResECWorkSheet createResultECWorkSheet(SE se) {
		return new ElementCaseResultWorkSheet(se);
	}

	public void release(SE se) {
		//报表块不释放数据
	}
}
