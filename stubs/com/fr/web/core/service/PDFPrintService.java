package com.fr.web.core.service;

import com.fr.stable.fun.impl.NoSessionIDService;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Stand-in: the PDF print client in the user's browser asks this op for the pages to send to its printer.
 * That host is not rebuilt here, so this service only holds its op ("fr_pdfprint") in the dispatcher and
 * answers every request with the status 501 (not implemented).
 */
public class PDFPrintService extends NoSessionIDService {

    /**
     * @return "fr_pdfprint"
     */
    public String actionOP() {
        return "fr_pdfprint";
    }

    /**
     * Answers 501: the host this op serves is not part of this build.
     */
    public void process(HttpServletRequest req, HttpServletResponse res, String sessionID) throws Exception {
        res.sendError(HttpServletResponse.SC_NOT_IMPLEMENTED, "op fr_pdfprint serves a host that is not part of this build");
    }
}
