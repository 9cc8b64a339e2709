package com.fr.log;

import com.fr.general.ExecuteInfo;
import com.fr.general.FRLogger;
import com.fr.report.stable.fun.Actor;

/**
 * Helpers of the execute log.
 */
public final class LogUtils {

    private LogUtils() {
    }

    /**
     * Records one calculation of a template in the execute log (the log database while the server
     * runs) when the log settings ask for the actor's kind of calculation
     * ({@link Actor#shouldRecord()}), under the actor's record type.
     *
     * @param reportName the template's path
     * @param actor      the actor that calculated it
     * @param info       the parameters, time and SQL of the calculation
     */
    public static void recordExecuteInfoWithCondition(String reportName, Actor actor, ExecuteInfo info) {
        // A null actor, or one whose kind the log settings leave out, records nothing and throws
        // nothing.
        if (actor != null && actor.shouldRecord()) {
            FRLogger.getLogger().getRecordManager().recordExecuteInfo(reportName, actor.getRecordType(), info);
        }
    }
}
