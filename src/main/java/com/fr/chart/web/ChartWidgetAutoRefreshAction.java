package com.fr.chart.web;

import com.fr.base.chart.BaseChartPainter;
import com.fr.base.chart.ChartWebSource;
import com.fr.stable.CodeUtils;
import com.fr.web.core.ActionCMD;
import com.fr.web.utils.WebUtils;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import java.io.PrintWriter;

/**
 * Answers cmd "auto_refresh" of a chart that refreshes itself every few seconds: the
 * configuration of the chart painter registered under "chartID" in the session now (a page
 * calculated again registers its new painter under the same id), as JSON.
 */
public class ChartWidgetAutoRefreshAction implements ActionCMD {

    public String getCMD() {
        return "auto_refresh";
    }

    public void actionCMD(HttpServletRequest req, HttpServletResponse res, String sessionID) throws Exception {
        String chartID = CodeUtils.cjkDecode(WebUtils.getHTTPRequestParameter(req, "chartID"));
        // This is read on every call, so a page calculated again is answered with its new painter
        // under the same id.
        Object painter = ChartWebSource.getChartSource(sessionID, chartID);
        // Null for an unknown id or session, or a source of another type, is answered with 404.
        if (!(painter instanceof BaseChartPainter)) {
            res.sendError(HttpServletResponse.SC_NOT_FOUND, "No chart " + chartID);
            return;
        }
        res.setContentType("application/json");
        PrintWriter writer = WebUtils.createPrintWriter(res);
        writer.print(((BaseChartPainter) painter).createExportJSONConfig().toString());
        writer.flush();
        writer.close();
    }
}
