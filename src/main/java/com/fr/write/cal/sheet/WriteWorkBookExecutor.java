package com.fr.write.cal.sheet;

import com.fr.main.impl.WorkBook;
import com.fr.main.workbook.AbstractResWorkBook;
import com.fr.report.core.sheet.WorkBookExecutor;
import com.fr.report.stable.fun.Actor;
import com.fr.stable.ActorFactory;
import com.fr.write.main.WriteRWorkBook;

import java.util.Map;

/**
 * Gathers the calculated sheets of a workbook for the fill-in view into a fill-in result book.
 */
public class WriteWorkBookExecutor extends WorkBookExecutor {

    /**
     * The parameters are kept by the superclass and passed on to the result book.
     */
    public WriteWorkBookExecutor(WorkBook workbook, Map parameterMap) {
        super(workbook, parameterMap);
    }

    /** The fill-in view's actor. */
    public Actor getExeType() {
        // Picks the actor registered as "write", so the sheets are calculated for the fill-in
        // view.
        return ActorFactory.getActor("write");
    }

    protected AbstractResWorkBook createResultWorkBook() {
        // The result book gets the same parameter map the sheets were calculated with.
        return new WriteRWorkBook(parameterMap);
    }
}
