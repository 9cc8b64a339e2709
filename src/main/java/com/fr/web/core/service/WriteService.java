package com.fr.web.core.service;

import com.fr.stable.fun.Service;
import com.fr.web.core.ActionCMD;
import com.fr.web.core.WebActionsDispatcher;
import com.fr.write.web.action.WriteAppendRowAction;
import com.fr.write.web.action.WriteCellValueAction;
import com.fr.write.web.action.WriteDeleteRowAction;
import com.fr.write.web.action.WriteSubmitAction;
import com.fr.write.web.action.WriteVerifyAction;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * The fill-in page's requests, op "fr_write", on the report session of a template opened for
 * writing: edit a cell (cal_write_cell), check (write_verify), submit (submit_w_report), add
 * (append_w_row) and delete (delete_w_row) records.
 */
public class WriteService implements Service {

    /**
     * The same action instances answer every request of this op, so nothing a request sets may be
     * kept in them between requests.
     */
    private static final ActionCMD[] ACTIONS = {
            new WriteCellValueAction(),
            new WriteVerifyAction(),
            new WriteSubmitAction(),
            new WriteAppendRowAction(),
            new WriteDeleteRowAction()
    };

    public String actionOP() {
        return "fr_write";
    }

    public void process(HttpServletRequest req, HttpServletResponse res, String op, String sessionID) throws Exception {
        // The op is not passed on; the dispatcher picks one of these actions by what the request
        // carries.
        WebActionsDispatcher.dealForActionCMD(req, res, sessionID, ACTIONS);
    }
}
