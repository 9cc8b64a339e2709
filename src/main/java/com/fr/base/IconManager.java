package com.fr.base;

import com.fr.web.Browser;

import java.net.URL;

/**
 * The icons of the web page's toolbar buttons. A button names its icon ({@link Icon#getName()}),
 * which the page uses as the CSS class of the button's icon; the toolbar style sheet
 * ({@link #getCssFile(String, Browser)}, served as resource "toolbar.css") gives each class its
 * image, which the servlet serves as op=resource (see {@link #getIcon(String)}).
 */
public class IconManager {

    /** The icon of the export button. */
    public static final Icon EXPORT = new Icon("export", "/com/fr/web/images/toolbar/export.png");

    /**
     * Only the icons in this array get a style rule and can be served by getIcon, so a new icon
     * must be added here as well as declared.
     */
    private static final Icon[] ICONS = {EXPORT};

    /** The last Internet Explorer that draws no alpha channel of a PNG background. */
    private static final int IE_NO_PNG_ALPHA_VERSION = 6;

    private static final IconManager INSTANCE = new IconManager();

    private IconManager() {
    }

    /**
     * @return the icon manager of the server
     */
    public static IconManager getIconManager() {
        return INSTANCE;
    }

    /**
     * The toolbar style sheet: for each icon whose image is on the class path, a rule that gives
     * the icon's class its image, fetched from the servlet. Internet Explorer 6 and older get
     * the image through the alpha image filter instead, since they do not draw a PNG's
     * transparency as a background.
     *
     * @param servletURL the servlet's URL, e.g. "/webroot/ReportServer"
     * @param browser    the browser that asks
     * @return the style sheet, "" when no image is present
     */
    public String getCssFile(String servletURL, Browser browser) {
        // A null browser gets the plain background rule. Only Internet Explorer versions 6 and
        // older get the filter.
        boolean alphaFilter = browser != null && browser.isIE() && browser.getVersion() <= IE_NO_PNG_ALPHA_VERSION;
        StringBuilder css = new StringBuilder();
        for (Icon icon : ICONS) {
            // An icon whose image is missing from the class path gets no rule, so the sheet never
            // points at an image the servlet cannot find.
            if (icon.getImageURL() == null) {
                continue;
            }
            // Example:
            // "/webroot/ReportServer?op=resource&resource=/com/fr/web/images/toolbar/export.png";
            // the path is appended without encoding.
            String url = servletURL + "?op=resource&resource=" + icon.getPath();
            css.append('.').append(icon.getName()).append('{');
            if (alphaFilter) {
                // Clears the background image so that only the filter draws the icon.
                css.append("background-image:none;filter:progid:DXImageTransform.Microsoft.AlphaImageLoader(src='")
                        .append(url).append("',sizingMethod='crop');");
            } else {
                css.append("background-image:url(").append(url).append(");background-repeat:no-repeat;");
            }
            css.append("}\n");
        }
        return css.toString();
    }

    /**
     * The icon whose image has a path, so that the servlet serves the images of the icons and no
     * other file.
     *
     * @param path the image's class-path path, as in the style sheet
     * @return the icon, null when no icon has that image
     */
    public Icon getIcon(String path) {
        for (Icon icon : ICONS) {
            // The match is exact and case-sensitive. A null path finds no icon, because
            // equals(null) is false.
            if (icon.getPath().equals(path)) {
                return icon;
            }
        }
        return null;
    }

    /**
     * A toolbar icon: its name (the CSS class of the button's icon) and the class-path path of
     * its image.
     */
    public static final class Icon {

        private final String name;
        private final String path;

        Icon(String name, String path) {
            this.name = name;
            this.path = path;
        }

        /**
         * @return the icon's name, the CSS class of a button's icon
         */
        public String getName() {
            return name;
        }

        /**
         * @return the class-path path of the image, e.g. "/com/fr/web/images/toolbar/export.png"
         */
        public String getPath() {
            return path;
        }

        /**
         * @return where the image is on the class path, null when it is not present
         */
        public URL getImageURL() {
            // The lookup runs on every call, so an image added to or removed from the class path
            // is seen at once.
            return IconManager.class.getResource(path);
        }
    }
}
