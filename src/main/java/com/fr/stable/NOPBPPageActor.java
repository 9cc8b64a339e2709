package com.fr.stable;

import com.fr.main.workbook.ResultWorkBook;
import com.fr.page.PageSetChainProvider;
import com.fr.plugin.ExtraClassManager;
import com.fr.stable.fun.FunctionProcessor;

import javax.servlet.http.HttpServletRequest;

/**
 * 不分页预览模式（no page by page）
 */
public class NOPBPPageActor extends PageActor{

	/**
	 * 是否分页
	 * @param request HttpServletRequest
	 * @return boolean
	 */
	public boolean isPageByPage(HttpServletRequest request) {
		// The recorder may be absent, so recording is skipped when it is null; code 1 marks use of
		// no-page-by-page mode.
		FunctionProcessor recorder = ExtraClassManager.getInstance().getFunctionProcessor();
		if (recorder != null){
			recorder.recordFunction(1);
		}
		// Always false, whatever the request says, so the __bypagesize__ parameter read by the
		// parent has no effect here.
		return false;
	}
	
	/**
	 * 根据cpt所对应的ReportWorkBook获得PageSet对象
	 * @param book ResultWorkBook 已经执行完了的工作簿对象
	 * @return PageSetChainProvider
	 */
	public PageSetChainProvider getPageSet(ResultWorkBook book){
		// A null book gives a null page set instead of throwing; the null argument is passed
		// straight to generateReportPageSet.
		return book == null ? null : book.generateReportPageSet(null);
	}

}
