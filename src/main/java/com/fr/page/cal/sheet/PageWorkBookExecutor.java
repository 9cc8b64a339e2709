package com.fr.page.cal.sheet;

import com.fr.main.impl.WorkBook;
import com.fr.main.workbook.PageRWorkBook;
import com.fr.main.workbook.AbstractResWorkBook;
import com.fr.report.core.sheet.WorkBookExecutor;
import com.fr.report.stable.fun.Actor;
import com.fr.stable.ActorFactory;

import java.util.Map;

/**
 * Gathers the calculated sheets of a workbook for the paged view into a paged result book.
 */
public class PageWorkBookExecutor extends WorkBookExecutor {

    /**
     * @param workbook     the template
     * @param parameterMap the parameters of the calculation
     */
    public PageWorkBookExecutor(WorkBook workbook, Map parameterMap) {
        super(workbook, parameterMap);
    }

    /** The paged view's actor. */
    public Actor getExeType() {
        // The same "page" actor as the poly sheet executor.
        return ActorFactory.getActor("page");
    }

    protected AbstractResWorkBook createResultWorkBook() {
        // The result book keeps the parameters of this calculation.
        return new PageRWorkBook(parameterMap);
    }
}
