/*
 * Answers the "get_current_info" command by writing the JSON text of the current report info from
 * SessionIDInfoUtils to the response, ignoring the request and the decoded URL.
 */
package com.fr.performance.service;

import com.fr.performance.utils.SessionIDInfoUtils;
import com.fr.web.core.ActionCMD;
import com.fr.web.utils.WebUtils;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class GetCurrentReportInfoAction implements ActionCMD {
    public void actionCMD(HttpServletRequest req, HttpServletResponse res, String decodeUrl) throws Exception {
        WebUtils.printAsString(res, SessionIDInfoUtils.getCurrentReportInfo().toJSONString());
    }

    public String getCMD() {
        return "get_current_info";
    }
}
