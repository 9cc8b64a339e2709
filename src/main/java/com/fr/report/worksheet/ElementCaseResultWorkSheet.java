/*
 * A result sheet that holds an SE and passes its range references to it for resolution.
 */
package com.fr.report.worksheet;

import com.fr.form.FormElementCaseResultProvider;
import com.fr.report.core.cal.SE;
import com.fr.stable.script.ColumnRowRange;

/**
 * 结果页面，用于结果显示
 * 结果页面和普通页面不同的，为和SE绑定到了一起
 */
public class ElementCaseResultWorkSheet extends PageRWorkSheet implements FormElementCaseResultProvider {
    private static final int TOOLBAR_SIZE = 20;
    private SE se;

	/**
	 * 生成结果页面报表
	 */
	public ElementCaseResultWorkSheet() {
		super();
	}

	/**
	 * 创建结果页面报表
	 * @param se   参数及数据源管理容器
	 */
	public ElementCaseResultWorkSheet(SE se) {
		super();
		this.se = se;
	}

	public SE getSe() {
		return se;
	}

	public void setSe(SE se) {
		this.se = se;
	}

	/**
	 * 对指定范围数据的引用，交给SE解析
	 * @param crr 引用范围
	 * @return 引用范围的值
	 */
	public Object resolveColumnRowRange(ColumnRowRange crr) {
		// se must already be set, through the SE constructor or setSe, because it is used here
		// without a null check.
		return se.resolveColumnRowRange(crr);
	}
}
