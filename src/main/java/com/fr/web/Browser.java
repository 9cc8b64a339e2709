package com.fr.web;

import javax.servlet.http.HttpServletRequest;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The browser a request comes from, read from its User-Agent header, and what the pages must
 * do for it. Only Internet Explorer needs other pages: before version 9 it draws no canvas
 * (charts use the canvas emulation scripts "chart_ie"), and the pages for it are laid out in
 * quirks mode (no DOCTYPE, centred content wrapped in a center tag); version 6 and older draw
 * 3D charts with VML.
 */
public class Browser {

    /** The first IE version that draws canvas and lays out pages in standards mode. */
    private static final int IE_CANVAS_VERSION = 9;
    /** The last IE version for which 3D charts are drawn with VML. */
    private static final int IE_VML_VERSION = 6;

    /**
     * \s* accepts both "MSIE 8.0" and "MSIE8"; only the major version digits are captured.
     */
    private static final Pattern MSIE = Pattern.compile("MSIE\\s*(\\d+)");
    /**
     * IE 11 carries no MSIE token, only "Trident/7.0; rv:11.0"; this is tried second, so an MSIE
     * token wins when both appear.
     */
    private static final Pattern TRIDENT_RV = Pattern.compile("Trident/.*rv:(\\d+)");

    private final boolean ie;
    private final int version;

    private Browser(boolean ie, int version) {
        this.ie = ie;
        this.version = version;
    }

    /**
     * Reads the browser of a request from its User-Agent header.
     *
     * @param req the request
     * @return the browser; a request without the header counts as a browser other than IE
     */
    public static Browser resolve(HttpServletRequest req) {
        return resolve(req == null ? null : req.getHeader("User-Agent"));
    }

    /**
     * Reads the browser from a User-Agent text.
     *
     * @param userAgent the text, may be null
     * @return the browser
     */
    public static Browser resolve(String userAgent) {
        if (userAgent != null) {
            Matcher m = MSIE.matcher(userAgent);
            if (m.find()) {
                // A digit run too long for an int makes parseInt throw NumberFormatException.
                return new Browser(true, Integer.parseInt(m.group(1)));
            }
            m = TRIDENT_RV.matcher(userAgent);
            if (m.find()) {
                return new Browser(true, Integer.parseInt(m.group(1)));
            }
        }
        // Other browsers get version 0; the version checks below stay false for them only because
        // ie is false.
        return new Browser(false, 0);
    }

    /**
     * @return whether the browser is Internet Explorer
     */
    public boolean isIE() {
        return ie;
    }

    /**
     * @return the major version of IE, 0 for other browsers
     */
    public int getVersion() {
        return version;
    }

    private boolean isOldIE() {
        // Example: "MSIE 8.0" gives 8 < 9, so canvas emulation, quirks mode and center wrapping;
        // IE 9 and 11 get none of these.
        return ie && version < IE_CANVAS_VERSION;
    }

    /**
     * @return whether the browser draws on a canvas
     */
    public boolean supportCanvas() {
        return !isOldIE();
    }

    /**
     * @return whether the chart scripts must bring the canvas emulation (IE before 9)
     */
    public boolean shouldLoadCanvas() {
        return isOldIE();
    }

    /**
     * @return whether pages are laid out for the browser's quirks mode, without a DOCTYPE (IE before 9)
     */
    public boolean shouldCheckHTMLType() {
        return isOldIE();
    }

    /**
     * @return whether centred content must be wrapped in a center tag (quirks mode, IE before 9)
     */
    public boolean shouldWrapCenter() {
        return isOldIE();
    }

    /**
     * @return whether 3D charts are drawn for VML (IE 6 and older)
     */
    public boolean shouldConsiderVML() {
        // Example: IE 6 gives true, IE 7 gives false.
        return ie && version <= IE_VML_VERSION;
    }

    /**
     * @return whether image-map areas must drop the focus at once, since IE outlines a focused area
     */
    public boolean isNoBlurInImage() {
        // True for every IE version, 11 included.
        return ie;
    }
}
