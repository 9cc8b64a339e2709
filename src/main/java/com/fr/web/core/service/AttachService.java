package com.fr.web.core.service;

import com.fr.stable.fun.impl.NoSessionIDService;
import com.fr.web.core.ActionCMD;
import com.fr.web.core.WebActionsDispatcher;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Serves the attachments that pages refer to (images of charts and cells kept by
 * {@link com.fr.web.RepositoryDeal#checkoutObject}), op "fr_attach", cmd "attach_image" with
 * the attachment's "id".
 */
public class AttachService extends NoSessionIDService {

    /** The op of the service. */
    public static final String OP = "fr_attach";

    /**
     * One action serves every request, and the dispatcher picks it by the cmd "attach_image".
     */
    private static final ActionCMD[] ACTIONS = {new AttachmentImageAction()};

    public String actionOP() {
        return OP;
    }

    /**
     * No report session is needed, because the attachment is found by its id alone.
     */
    public void process(HttpServletRequest req, HttpServletResponse res, String sessionID) throws Exception {
        WebActionsDispatcher.dealForActionCMD(req, res, sessionID, ACTIONS);
    }
}
