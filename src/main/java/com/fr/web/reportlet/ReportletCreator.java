package com.fr.web.reportlet;

import com.fr.report.ReportHelper;
import com.fr.stable.StringUtils;
import com.fr.stable.web.Weblet;
import com.fr.stable.web.WebletCreator;
import com.fr.web.utils.WebUtils;

import javax.servlet.http.HttpServletRequest;
import java.io.FileNotFoundException;

/**
 * Makes the reportlet a request names with its parameter "reportlet" (a template's path under
 * reportlets/), through the registered reportlet generators.
 */
public final class ReportletCreator implements WebletCreator {

    /** The request parameter that names a template. */
    public static final String REPORTLET = "reportlet";

    /**
     * One shared instance. The creator holds no state.
     */
    private static final ReportletCreator INSTANCE = new ReportletCreator();

    private ReportletCreator() {
    }

    /**
     * @return the one creator
     */
    public static ReportletCreator getInstance() {
        return INSTANCE;
    }

    /**
     * @return the reportlet of the request's "reportlet", null when it names none
     * @throws FileNotFoundException when no generator knows the named template
     */
    public Weblet createWeblet(HttpServletRequest req) throws Exception {
        // The name is looked up in every place getHTTPRequestParameter searches, the session
        // included, not just the URL.
        String path = WebUtils.getHTTPRequestParameter(req, REPORTLET);
        // A null, empty or whitespace-only name means the request names no reportlet. That is not
        // an error, and other creators can take the request.
        if (StringUtils.isBlank(path)) {
            return null;
        }
        Weblet weblet = ReportHelper.generateReportlet(path);
        if (weblet == null) {
            // A name that is given but that no generator knows is an error, unlike a missing name.
            throw new FileNotFoundException("No template " + path);
        }
        return weblet;
    }
}
