package com.fr.form.web;

import com.fr.base.TemplateUtils;
import com.fr.form.main.Form;
import com.fr.main.impl.WorkBook;
import com.fr.web.core.ReportDispatcher;
import com.fr.web.core.Reportlet;
import com.fr.web.core.SessionDealWith;
import com.fr.web.core.SessionIDInfor;
import com.fr.web.reportlet.NormalReportletGenerator;
import com.fr.web.reportlet.ReportletGenerator;
import com.fr.web.utils.WebUtils;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import java.io.PrintWriter;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Makes the reportlets of the forms (.frm files) under reportlets/: a request naming one opens a
 * form session and gets the form's page, which asks op=fr_form for each element case's content.
 * A path that leaves that folder ("..") is not a form.
 */
public final class FormReportletGenerator implements ReportletGenerator {

    /**
     * Holds no state, so one instance serves every request.
     */
    private static final FormReportletGenerator INSTANCE = new FormReportletGenerator();

    private FormReportletGenerator() {
    }

    /**
     * @return the one generator
     */
    public static FormReportletGenerator getInstance() {
        return INSTANCE;
    }

    /**
     * @return the reportlet of a .frm path, null for any other path
     */
    public Reportlet generate(String reportPath) {
        // Locale.ENGLISH keeps the lower-casing independent of the server's locale, so "A.FRM"
        // matches. Any "..", even inside a name such as "a..b.frm", refuses the path.
        if (reportPath == null || !reportPath.toLowerCase(Locale.ENGLISH).endsWith(".frm") || reportPath.contains("..")) {
            return null;
        }
        return new FormReportlet(reportPath);
    }

    /** A form read from reportlets/ for each session. */
    private static class FormReportlet extends NormalReportletGenerator.TemplateReportlet {

        FormReportlet(String path) {
            super(path);
        }

        protected WorkBook createEmptyBook() {
            // The template is read into a Form, which the cast in createSessionIDInfor relies on.
            return new Form();
        }

        public SessionIDInfor createSessionIDInfor(HttpServletRequest req, Map<String, Object> parameterMap) throws Exception {
            // The form is read anew for each session, so sessions never share it.
            return new FormSessionIDInfor(req.getRemoteAddr(), getPath(), (Form) createTemplateWorkBook(), parameterMap);
        }

        /**
         * Opens the session and answers the form's page (form.tpl).
         */
        public void dealWithWeblet(HttpServletRequest req, HttpServletResponse res) throws Exception {
            String sessionID = SessionDealWith.generateSessionID(req, res, this);
            // No page is written when no session ID was made.
            if (sessionID == null) {
                return;
            }
            // Set for later code handling this request.
            req.setAttribute(ReportDispatcher.SESSION_ID, sessionID);
            FormSessionIDInfor session = (FormSessionIDInfor) SessionDealWith.getSessionIDInfor(sessionID);
            Map<String, Object> map = new HashMap<String, Object>();
            map.put("sessionID", sessionID);
            map.put("title", session.getWebTitle());
            // The page asks form_content for reportIndex 0 up to count - 1.
            map.put("count", Integer.valueOf(session.getReportCount()));
            res.setContentType("text/html;charset=UTF-8");
            PrintWriter writer = WebUtils.createPrintWriter(res, "UTF-8");
            TemplateUtils.dealWithTemplate("/com/fr/form/web/form.tpl", writer, map);
            // Closing flushes the page to the response.
            writer.close();
        }
    }
}
