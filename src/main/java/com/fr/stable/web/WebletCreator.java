package com.fr.stable.web;

import javax.servlet.http.HttpServletRequest;

/**
 * Makes the weblets of one kind out of the requests that name one; each module registers its
 * creators with the weblet factory when it starts.
 */
public interface WebletCreator {

    /**
     * The weblet that the request names, when it names one of this creator's kind (for a report
     * template, the request parameter "reportlet").
     *
     * @param req the request
     * @return the weblet, or null when the request names none of this kind
     * @throws Exception when the request names one that cannot be made (such as a missing template)
     */
    Weblet createWeblet(HttpServletRequest req) throws Exception;
}
