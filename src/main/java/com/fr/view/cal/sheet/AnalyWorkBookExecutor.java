package com.fr.view.cal.sheet;

import com.fr.main.impl.WorkBook;
import com.fr.main.workbook.AbstractResWorkBook;
import com.fr.main.workbook.AnalyRWorkBook;
import com.fr.report.core.sheet.WorkBookExecutor;
import com.fr.report.stable.fun.Actor;
import com.fr.stable.ActorFactory;

import java.util.Map;

/**
 * Gathers the calculated sheets of a workbook for the analysis view into an analysis result book.
 */
public class AnalyWorkBookExecutor extends WorkBookExecutor {

    /**
     * @param workbook     the template
     * @param parameterMap the parameters of the calculation
     */
    public AnalyWorkBookExecutor(WorkBook workbook, Map parameterMap) {
        super(workbook, parameterMap);
    }

    /** The analysis view's actor. */
    public Actor getExeType() {
        // The same "view" name as ViewModule and the poly sheet executor, so the book and its poly
        // sheets are calculated by one actor.
        return ActorFactory.getActor("view");
    }

    /**
     * Each calculation gets a new analysis result book, which carries this calculation's
     * parameters.
     */
    protected AbstractResWorkBook createResultWorkBook() {
        return new AnalyRWorkBook(parameterMap);
    }
}
