/*
 * Relocated copy of an outside library: hands on to org.json (org.json.JSONException).
 * Only the members that the code calls.
 */
package com.fr.json;

/**
 * The error of the JSON classes of this package: a parse or a put that org.json refuses.
 * It is an org.json.JSONException, so code that catches either one sees it.
 */
public class JSONException extends org.json.JSONException {

    private static final long serialVersionUID = 1L;

    public JSONException(String message) {
        super(message);
    }

    public JSONException(String message, Throwable cause) {
        super(message, cause);
    }

    public JSONException(Throwable cause) {
        super(cause.getMessage(), cause);
    }

    /**
     * Turns an error thrown by org.json into one of this class.
     */
    static JSONException wrap(org.json.JSONException e) {
        if (e instanceof JSONException) {
            return (JSONException) e;
        }
        return new JSONException(e.getMessage(), e);
    }
}
