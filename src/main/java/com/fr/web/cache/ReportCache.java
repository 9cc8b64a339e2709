package com.fr.web.cache;

import com.fr.general.ExecuteInfo;
import com.fr.general.FRLogManager;
import com.fr.general.FRLogger;
import com.fr.log.LogUtils;
import com.fr.main.TemplateWorkBook;
import com.fr.main.workbook.ResultWorkBook;
import com.fr.performance.EnginePerformanceManager;
import com.fr.performance.PerformanceManager;
import com.fr.report.stable.fun.Actor;

import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * The result of a template calculated with one set of parameters, served again while it is
 * younger than the valid time. The valid time a template notes ({@link #updateValidTime})
 * applies to every cache of that template from the next read on.
 */
public class ReportCache {

    /**
     * The weak keys let a template that nothing else holds be dropped along with its noted time.
     * The map is synchronized because updateValidTime runs without any cache's lock.
     */
    private static final Map<TemplateWorkBook, Long> TEMPLATE_VALID_TIMES =
            Collections.synchronizedMap(new WeakHashMap<TemplateWorkBook, Long>());

    private final String reportName;
    private final Map<String, Object> parameters;
    private final Actor actor;
    private long validTime;
    private ResultWorkBook result;
    private long calculatedAt;

    /**
     * @param reportName the template's path, under which a calculation is logged
     * @param parameters the parameters
     * @param actor      the actor that calculates
     * @param validTime  milliseconds a result may be served again; 0 or less serves none again
     */
    public ReportCache(String reportName, Map<String, Object> parameters, Actor actor, long validTime) {
        this.reportName = reportName;
        this.parameters = parameters;
        this.actor = actor;
        this.validTime = validTime;
    }

    /**
     * Notes a template's current valid time (its web settings' cache time, 0 without them).
     *
     * @param wb the template
     */
    public static void updateValidTime(TemplateWorkBook wb) {
        if (wb != null) {
            // put replaces the earlier note, so the last call for a template wins.
            TEMPLATE_VALID_TIMES.put(wb, wb.getReportWebAttr() == null ? 0L : wb.getReportWebAttr().getCacheValidateTime());
        }
    }

    synchronized void setValidTime(long validTime) {
        this.validTime = validTime;
    }

    /**
     * The template's result: the cached one while it is valid, else calculated now and kept; a
     * calculation is written to the run log when the log settings ask for the actor's kind.
     *
     * @param wb the template
     * @return the result
     */
    public synchronized ResultWorkBook getResultWorkBook(TemplateWorkBook wb) {
        Long noted = TEMPLATE_VALID_TIMES.get(wb);
        // A noted time, even 0, overrides the time this cache was given. A noted 0 stops every
        // cache of that template from serving again.
        long valid = noted != null ? noted.longValue() : validTime;
        long now = System.currentTimeMillis();
        // For example, a valid time of 60000 with calculatedAt 1000 serves the cache up to now
        // 60999; at 61000 the template is calculated again.
        if (result != null && valid > 0 && now - calculatedAt < valid) {
            PerformanceManager.getRecorder().recordReportFromCache();
            return result;
        }
        String paramString = FRLogger.createParamString(parameters);
        FRLogManager.declareExecuteStart(reportName, paramString, actor.getRecordType());
        // The finally ends the declared run even when execute throws. A failed run keeps the
        // earlier result and time.
        try {
            result = wb.execute(parameters, actor);
            PerformanceManager.getRecorder().recordCalculateTime(FRLogManager.getDeclareElapsedTime());
            EnginePerformanceManager.recordReportMemory(result);
            LogUtils.recordExecuteInfoWithCondition(reportName, actor,
                    new ExecuteInfo(paramString, FRLogManager.getDeclareSQLContent()));
        } finally {
            FRLogManager.declareExecuteEnd();
        }
        // now was taken before the calculation, so the valid time counts from its start, not its
        // end.
        calculatedAt = now;
        return result;
    }
}
