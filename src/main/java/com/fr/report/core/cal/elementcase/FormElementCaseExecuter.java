/*
 * Collects results by element-case index and turns them into a PageRWorkBook. The constructor
 * fills reslist with nulls so that addResult can set any index below size. result() then adds each
 * non-null result under the widget name at the same index of form.getElementCases().
 */
package com.fr.report.core.cal.elementcase;

import com.fr.form.FormProvider;
import com.fr.form.ui.ElementCaseEditorProvider;
import com.fr.main.workbook.PageRWorkBook;
import com.fr.main.workbook.ResultWorkBook;
import com.fr.report.report.PageReport;
import com.fr.report.report.ResultECReport;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class FormElementCaseExecuter {
    public List reslist;
    private FormProvider form;
    private Map parameterMap;

    /**
     * 构造函数。
     *
     * @param tei          需要执行的表单
     * @param parameterMap 参数
     * @param size         结果数量
     */
    public FormElementCaseExecuter(FormProvider tei, Map parameterMap, int size) {
        this.form = tei;
        this.parameterMap = parameterMap;
        this.reslist = new ArrayList(size);
        for (int i = 0; i < size; i++) {
            // ArrayList.set needs an existing element, so every slot is filled first.
            reslist.add(null);
        }
    }

    /**
     * Set the result at the given index.
     *
     * @param i   index
     * @param res the result
     */
    public void addResult(int i, ResultECReport res) {
        reslist.set(i, res);
    }

    public ResultWorkBook result() {
        ResultWorkBook resultWorkBook = null;

    	PageRWorkBook worksheet = new PageRWorkBook(parameterMap);
        ElementCaseEditorProvider[] children = form.getElementCases();

        for (int i = 0, size = reslist.size(); i < size; i++) {
        	//表单跟sheet不一样可能会出现halfWay,这种情况下跳过
        	if(reslist.get(i) == null){
        		continue;
        	}
        	// The report takes the name of the widget at the same index. Each stored result must
        	// also be a PageReport, or the cast fails.
        	worksheet.addReport(children[i].getWidgetName(), (PageReport)reslist.get(i));
        }
        
        resultWorkBook = worksheet;

        return resultWorkBook;
    }
}
