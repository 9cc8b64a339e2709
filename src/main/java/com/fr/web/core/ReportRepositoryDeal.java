package com.fr.web.core;

import com.fr.web.RepositoryDeal;

import javax.servlet.http.HttpServletRequest;

/**
 * The page data of a request in a report session.
 */
public class ReportRepositoryDeal extends RepositoryDeal {

    /** The resolution of the screen, in dots per inch, that pages are drawn at. */
    public static final int SCREEN_RESOLUTION = 96;

    /**
     * @param req     the request
     * @param session its report session
     */
    public ReportRepositoryDeal(HttpServletRequest req, ReportSessionIDInfor session) {
        // At 96 dots per inch, a one-inch-wide cell is drawn 96 pixels wide.
        this(req, session, SCREEN_RESOLUTION);
    }

    /**
     * @param req        the request
     * @param session    its report session
     * @param resolution dots per inch to draw images at
     */
    public ReportRepositoryDeal(HttpServletRequest req, ReportSessionIDInfor session, int resolution) {
        super(req, session, resolution);
    }
}
