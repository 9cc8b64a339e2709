package com.fr.stable.fun;

import javax.servlet.http.HttpServletRequest;

/**
 * Where the server looks for the value of a request parameter. The places are asked in turn
 * until one has a value: the request's parameters, its attributes, the JSON parameters it
 * carries, the session, and last the request body.
 */
public interface RequestParameterHandler {

    /**
     * The value from the request's parameters (query string or form), or null.
     */
    Object getParameterFromRequest(HttpServletRequest req, String paraName);

    /**
     * The value from the request's attributes, or null.
     */
    Object getParameterFromAttribute(HttpServletRequest req, String paraName);

    /**
     * The value from the JSON object in the request parameter "__parameters__", or null.
     */
    Object getParameterFromJSONParameters(HttpServletRequest req, String paraName);

    /**
     * The value from the attributes of the request's HTTP session, or null.
     */
    Object getParameterFromSession(HttpServletRequest req, String paraName);

    /**
     * The value from the parameters written in the request body, or null.
     */
    Object getParameterFromRequestInputStream(HttpServletRequest req, String paraName);
}
