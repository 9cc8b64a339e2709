package com.fr.view.cal;

import com.fr.page.cal.PagePolyWorkSheetExecutor;
import com.fr.report.poly.PolyWorkSheet;
import com.fr.report.stable.fun.Actor;
import com.fr.stable.ActorFactory;

import java.util.Map;

/**
 * Calculates a poly sheet for the analysis view: its blocks are calculated by the analysis actor
 * (analysis blocks and cells) and placed as in the paged view.
 */
public class AnalyPolyWorkSheetExecutor extends PagePolyWorkSheetExecutor {

    /**
     * @param sheet        the poly sheet template
     * @param parameterMap the parameters of the calculation
     */
    public AnalyPolyWorkSheetExecutor(PolyWorkSheet sheet, Map parameterMap) {
        super(sheet, parameterMap);
    }

    /** The analysis view's actor. */
    public Actor getExeType() {
        // The name must match the one ViewModule registers in start, so poly sheets are calculated
        // by the actor that module installs.
        return ActorFactory.getActor("view");
    }
}
