package com.fr.stable.web;

import com.fr.stable.script.CalculatorProvider;
import com.fr.web.Browser;

import javax.servlet.http.HttpServletRequest;

/**
 * What the web writers of a report or chart know about the request they answer: the request
 * itself, its session, the device it comes from, the resolution to draw at, the calculator of the
 * session, and a place to leave objects (such as images) for the browser to fetch later.
 */
public interface Repository {

    /**
     * The request being answered.
     */
    HttpServletRequest getHttpServletRequest();

    /**
     * The id of the session the request belongs to.
     */
    String getSessionID();

    /**
     * The device the request comes from.
     */
    Device getDevice();

    /**
     * The browser the request comes from.
     */
    Browser getBrowser();

    /**
     * The resolution in dots per inch at which images are drawn for this request.
     */
    int getResolution();

    /**
     * The calculator of the session, for formulas written in the page.
     */
    CalculatorProvider getCalculator();

    /**
     * Keeps an object in the session for the browser to fetch later and returns the relative
     * URL that fetches it.
     *
     * @param object the object, such as an image
     * @param type   the kind of object, such as "image", which decides how it is sent
     * @return the URL of the object
     */
    String checkoutObject(Object object, String type);
}
