package com.fr.performance.service;

import com.fr.stable.fun.impl.NoSessionIDService;
import com.fr.web.core.ActionCMD;
import com.fr.web.core.WebActionsDispatcher;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * The performance module's web service, op "fr_performance": its cmd picks the action
 * (get_current_info answers the running reports' performance info as JSON). It needs no report
 * session.
 */
public class PerformanceService extends NoSessionIDService {

    /**
     * The dispatcher chooses among these actions by the request's cmd. An action missing from this
     * array cannot be reached.
     */
    private static final ActionCMD[] ACTIONS = new ActionCMD[]{
            new GetCurrentReportInfoAction()
    };

    public String actionOP() {
        // Requests reach this service through this op value, so changing it changes what clients
        // must send.
        return "fr_performance";
    }

    public void process(HttpServletRequest req, HttpServletResponse res, String sessionID) throws Exception {
        WebActionsDispatcher.dealForActionCMD(req, res, sessionID, ACTIONS);
    }
}
