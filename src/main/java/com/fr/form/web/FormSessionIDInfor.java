package com.fr.form.web;

import com.fr.form.main.Form;
import com.fr.main.TemplateWorkBook;
import com.fr.main.workbook.ResultWorkBook;
import com.fr.report.report.ResultReport;
import com.fr.stable.StringUtils;
import com.fr.web.core.ReportSessionIDInfor;

import java.util.Map;

/**
 * The session of a form opened by a request: the form read from reportlets/, whose element cases
 * are its reports. They are calculated together with the session's parameters the first time one
 * is shown, and again after the parameters change.
 */
public class FormSessionIDInfor extends ReportSessionIDInfor {

    private final String bookPath;
    private final Form form;
    /**
     * Null until a case is first shown, and again after the parameters change or release. Guarded
     * by this.
     */
    private ResultWorkBook result;

    /**
     * @param remoteAddress the address of the client that opened the session
     * @param bookPath      the form's path under reportlets/
     * @param form          the form
     * @param parameterMap  the parameters of the request that opened it
     */
    public FormSessionIDInfor(String remoteAddress, String bookPath, Form form, Map<String, Object> parameterMap) {
        super(remoteAddress, parameterMap);
        this.bookPath = bookPath;
        this.form = form;
    }

    public TemplateWorkBook getContextBook() {
        return form;
    }

    public String getBookPath() {
        return bookPath;
    }

    /**
     * @return the title the form's web settings give, else the form's path
     */
    public String getWebTitle() {
        // A missing or blank title falls back to the path.
        if (form.getReportWebAttr() != null && StringUtils.isNotBlank(form.getReportWebAttr().getTitle())) {
            return form.getReportWebAttr().getTitle();
        }
        return bookPath;
    }

    /**
     * @return the number of element cases of the form
     */
    public int getReportCount() {
        return form.getElementCases().length;
    }

    /**
     * @return the name of the element case's widget
     */
    public String getReportName(int index) {
        // The index is not checked here. getReport2Show checks it before calling.
        return form.getElementCases()[index].getWidgetName();
    }

    /**
     * The calculated element case at an index (the result book holds the cases under their widgets'
     * names); null for an index out of the form or a case not calculated.
     */
    public synchronized ResultReport getReport2Show(int index) {
        // Checked first, so a bad index never starts a calculation.
        if (index < 0 || index >= getReportCount()) {
            return null;
        }
        if (result == null) {
            // All cases are calculated at once. Later calls reuse the result until it is cleared.
            result = form.execute(getParameterMap4Execute4Consisent(), null);
        }
        String name = getReportName(index);
        for (int i = 0; i < result.getReportCount(); i++) {
            // Matched by name, so when two cases share a name both show the first match.
            if (name.equals(result.getReportName(i))) {
                return (ResultReport) result.getReport(i);
            }
        }
        return null;
    }

    public void apply4Parameters(Map<String, Object> parameters) {
        if (parameters == null) {
            return;
        }
        // Merged, so earlier parameters stay unless overwritten. Clearing the result makes the
        // next getReport2Show recalculate with them.
        getParameterMap().putAll(parameters);
        synchronized (this) {
            result = null;
        }
    }

    /**
     * Drops the calculated cases and the parameters.
     */
    public void release() {
        synchronized (this) {
            // The result is dropped before super releases the parameters.
            result = null;
        }
        super.release();
    }
}
