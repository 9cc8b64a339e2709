package com.fr.web.core;

import com.fr.base.ParameterMapNameSpace;
import com.fr.main.TemplateWorkBook;
import com.fr.main.parameter.ReportParameterAttr;
import com.fr.main.workbook.ResultWorkBook;
import com.fr.performance.PerformanceManager;
import com.fr.report.report.ResultReport;
import com.fr.report.stable.fun.Actor;
import com.fr.script.Calculator;
import com.fr.stable.PageActor;
import com.fr.stable.ParameterProvider;
import com.fr.stable.StringUtils;
import com.fr.web.cache.ReportCache;
import com.fr.web.cache.ReportEntry;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import java.util.Map;

/**
 * The session of a report template opened by a request: the template read from reportlets/ and
 * the actor (page, no-page, view, write ...) that calculates it. The whole workbook is
 * calculated with the session's parameters the first time a report is shown, and again after
 * the parameters change.
 */
public class ReportSession extends ReportSessionIDInfor {

    private final String bookPath;
    private final TemplateWorkBook book;
    private final Actor actor;
    private ResultWorkBook resultBook;

    /**
     * @param remoteAddress the address of the client that opened the session
     * @param bookPath      the template's path under reportlets/
     * @param book          the template
     * @param parameterMap  the parameters of the request that opened it
     * @param actor         the actor that calculates and shows the template
     */
    public ReportSession(String remoteAddress, String bookPath, TemplateWorkBook book,
                         Map<String, Object> parameterMap, Actor actor) {
        super(remoteAddress, parameterMap);
        this.bookPath = bookPath;
        this.book = book;
        this.actor = actor;
    }

    /**
     * The open report session of the id; when there is none, answers the error page and
     * returns null.
     */
    public static ReportSession getOrAnswerTimeout(HttpServletRequest req, HttpServletResponse res, String sessionID) {
        SessionIDInfor session = SessionDealWith.getSessionIDInfor(sessionID);
        if (!(session instanceof ReportSession)) {
            // An id that names no session, or a session of another kind, gets the same timeout
            // page.
            ErrorHandlerHelper.getErrorHandler().error(req, res, "SessionID: \"" + sessionID + "\" time out.");
            return null;
        }
        return (ReportSession) session;
    }

    public TemplateWorkBook getContextBook() {
        return book;
    }

    /**
     * @return the template, which defines the parameters and the reports
     */
    public TemplateWorkBook getWorkBookDefine() {
        return book;
    }

    public String getBookPath() {
        return bookPath;
    }

    /**
     * @return the actor that calculates and shows the template
     */
    public Actor getActor() {
        return actor;
    }

    /**
     * @return the title the template's web settings give, else the template's path
     */
    public String getWebTitle() {
        if (book.getReportWebAttr() != null && StringUtils.isNotBlank(book.getReportWebAttr().getTitle())) {
            return book.getReportWebAttr().getTitle();
        }
        return bookPath;
    }

    /**
     * The calculated workbook: got on first use and after the parameters change, with the
     * session's parameters and the template parameters' defaults for those the session lacks.
     * A page actor gets it through its report cache; other actors calculate through a cache that
     * serves nothing again. Either way the run is logged as the actor asks.
     *
     * @return the calculated workbook
     */
    public synchronized ResultWorkBook getResultWorkBook() {
        // The method holds the lock, so only the first caller calculates. Callers arriving during
        // the run wait and then get the same result.
        if (resultBook == null) {
            // The run works on a copy, so the defaults go into the copy and not into the session's
            // parameters. Parameters taken during the run do not change it either.
            Map<String, Object> parameters = getParameterMap4Execute4Consisent();
            putParameterDefaults(parameters);
            PerformanceManager.getRecorder().setWorkBookName(bookPath);
            if (actor instanceof PageActor) {
                PageActor pageActor = (PageActor) actor;
                // results are kept for later sessions only where the template gives a cache time
                boolean shared = book.getReportWebAttr() != null && book.getReportWebAttr().getCacheValidateTime() > 0;
                resultBook = pageActor.getResultBookFromCacheIfNeed(book, bookPath,
                        pageActor.createReportCache(book, ReportEntry.getEntry(bookPath, actor), parameters, shared),
                        parameters, 0);
            } else {
                // A valid time of 0 means this cache never serves a result again. It is used once
                // and then dropped.
                resultBook = new ReportCache(bookPath, parameters, actor, 0).getResultWorkBook(book);
            }
        }
        return resultBook;
    }

    /**
     * Puts in the default of each template parameter that the parameters do not give, in the
     * template's order; a formula default is evaluated with the parameters so far.
     */
    private void putParameterDefaults(Map<String, Object> parameters) {
        ReportParameterAttr attr = book.getReportParameterAttr();
        if (attr == null) {
            return;
        }
        Calculator calculator = Calculator.createCalculator();
        calculator.pushNameSpace(ParameterMapNameSpace.create(parameters));
        for (ParameterProvider p : attr.getParameters()) {
            // Every template parameter is evaluated, even one the parameters already give; the
            // value is used only where one is missing.
            ParameterProvider value = Calculator.processParameters(calculator, new ParameterProvider[]{p})[0];
            // A parameter without a name or without a default adds nothing, and a value already
            // given is never overwritten.
            if (p.getName() != null && value.getValue() != null && !parameters.containsKey(p.getName())) {
                parameters.put(p.getName(), value.getValue());
            }
        }
    }

    public ResultReport getReport2Show(int index) {
        ResultWorkBook result = getResultWorkBook();
        // No result or an index out of range gives null rather than an exception.
        if (result == null || index < 0 || index >= result.getReportCount()) {
            return null;
        }
        return result.getResultReport(index);
    }

    public void apply4Parameters(Map<String, Object> parameters) {
        if (parameters == null) {
            return;
        }
        // New values replace those of the same names; other names keep their values.
        getParameterMap().putAll(parameters);
        // This lock waits for a calculation already running. Its result, taken with the old
        // parameters, is then dropped too.
        synchronized (this) {
            resultBook = null;
        }
    }

    /**
     * Drops the calculated workbook and the parameters.
     */
    public void release() {
        synchronized (this) {
            // The result is dropped under the lock before the parameters go.
            resultBook = null;
        }
        super.release();
    }
}
