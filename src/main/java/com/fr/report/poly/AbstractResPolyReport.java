/*
 * Result-side base of a poly report: blocks are read back as clipped pages, and the owning book is
 * kept as a ResultWorkBook. The page set comes from asking StableFactory for a named page
 * generator over this report, then wrapping its pages in a named page set.
 */
package com.fr.report.poly;

import com.fr.main.workbook.ResultWorkBook;
import com.fr.page.PageGeneratorProvider;
import com.fr.page.PageSetProvider;
import com.fr.page.PaperSettingProvider;
import com.fr.page.ReportPageAttrProvider;
import com.fr.report.report.Report;
import com.fr.report.report.ResultReport;
import com.fr.stable.bridge.StableFactory;

import java.util.HashMap;
import java.util.Map;

public abstract class AbstractResPolyReport extends AbstractPolyReport implements ResultReport{
	/**
	 * Casts whatever block the parent holds at index i, so each block in a result report must
	 * implement ClippedPolyPage or this throws ClassCastException.
	 */
	public ClippedPolyPage getClippedPolyBlock(int i){
		return (ClippedPolyPage)super.getBlock(i);
	}

    public void recalculate(Report report, Map parameterMap) {
    }


	/**
	 * set result work book
	 * @param rb the result work book
	 */
	public void setResultWorkBook(ResultWorkBook rb){
		setBook(rb);
	}

	/**
	 * get result work book
	 * @return the result work book
	 */
	public ResultWorkBook getResultWorkBook(){
		return (ResultWorkBook) super.getBook();
	}

    public ReportPageAttrProvider getReportPageAttr() {
        return null;
    }

    public PageSetProvider generateReportPageSet(PaperSettingProvider paperSetting) {
        Map map = new HashMap();
        map.put("0", AbstractResPolyReport.class);
        map.put("1", PaperSettingProvider.class);
        // The map pairs argument positions "0" and "1" with the classes given for this report and
        // the paper setting, and the generator's pages are then handed to the page-set factory.
        Object reportPages = StableFactory.getMarkedInstanceObjectFromClass("PolyReportPageGenerator", new Object[]{this, paperSetting}, map, PageGeneratorProvider.class);
        return (PageSetProvider)
				StableFactory.getMarkedInstanceObjectFromClass("ArrayPageSet", new Object[]{((PageGeneratorProvider)reportPages).getReportPages(), Boolean.valueOf(false)}, PageSetProvider.class);

    }
}
