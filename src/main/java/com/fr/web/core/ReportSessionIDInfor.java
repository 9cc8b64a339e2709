package com.fr.web.core;

import com.fr.data.TableDataSource;
import com.fr.main.TemplateWorkBook;
import com.fr.report.report.ResultReport;

import java.util.HashMap;
import java.util.Map;

/**
 * A session that shows a report template: the template, the parameters it is calculated with,
 * and the calculated reports to show.
 */
public abstract class ReportSessionIDInfor extends SessionIDInfor {

    /**
     * @param remoteAddress the address of the client that opened the session
     * @param parameterMap  the parameters of the request that opened it
     */
    protected ReportSessionIDInfor(String remoteAddress, Map<String, Object> parameterMap) {
        super(remoteAddress, parameterMap);
    }

    /**
     * @return the template that the session shows
     */
    public abstract TemplateWorkBook getContextBook();

    /**
     * @return the template's path under reportlets/
     */
    public abstract String getBookPath();

    /**
     * @return the template, whose data sets the session's widgets and submits use
     */
    public TableDataSource getTableDataSource() {
        // The template itself serves as the data source; it is not a calculated copy.
        return getContextBook();
    }

    /**
     * @return the number of reports (sheets) of the template
     */
    public int getReportCount() {
        // The count comes from the template, not from a result, so it is known before any
        // calculation.
        return getContextBook().getReportCount();
    }

    /**
     * @param index the report's index
     * @return the report's name (its sheet's name)
     */
    public String getReportName(int index) {
        // The name comes from the template, so asking for it never starts a calculation.
        return getContextBook().getReportName(index);
    }

    /**
     * The calculated report at an index, calculated first if it is not yet.
     *
     * @param index the report's index
     * @return the calculated report
     */
    public abstract ResultReport getReport2Show(int index);

    /**
     * Takes further parameters (such as those of a parameter panel or a process task); the
     * reports are calculated again with them when next shown.
     *
     * @param parameters the parameters by name
     */
    public abstract void apply4Parameters(Map<String, Object> parameters);

    /**
     * The parameters the reports are calculated with, as a copy that stays as it is while the
     * session takes further parameters.
     *
     * @return the parameters by name
     */
    public Map<String, Object> getParameterMap4Execute4Consisent() {
        // The copy holds the values of this moment. Later puts into the session's map do not reach
        // it, and what callers add to it leaves the session unchanged.
        synchronized (getParameterMap()) {
            return new HashMap<String, Object>(getParameterMap());
        }
    }
}
