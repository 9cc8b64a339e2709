package com.fr.web.core;

import com.fr.main.TemplateWorkBook;
import com.fr.main.workbook.ResultWorkBook;
import com.fr.report.report.ResultReport;
import com.fr.report.stable.fun.Actor;
import com.fr.stable.StringUtils;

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
     * The calculated workbook: calculated with the session's parameters on first use and after
     * the parameters change.
     *
     * @return the calculated workbook
     */
    public synchronized ResultWorkBook getResultWorkBook() {
        if (resultBook == null) {
            resultBook = book.execute(getParameterMap4Execute4Consisent(), actor);
        }
        return resultBook;
    }

    public ResultReport getReport2Show(int index) {
        ResultWorkBook result = getResultWorkBook();
        if (result == null || index < 0 || index >= result.getReportCount()) {
            return null;
        }
        return result.getResultReport(index);
    }

    public void apply4Parameters(Map<String, Object> parameters) {
        if (parameters == null) {
            return;
        }
        getParameterMap().putAll(parameters);
        synchronized (this) {
            resultBook = null;
        }
    }

    /**
     * Drops the calculated workbook and the parameters.
     */
    public void release() {
        synchronized (this) {
            resultBook = null;
        }
        super.release();
    }
}
