package com.fr.stable.fun;

/**
 * A plug-in that adds style sheets to the ones the server sends to the browser.
 */
public interface CssFileHandler {

    /**
     * The class-path paths of the style sheets to add, such as "/com/foo/web/foo.css".
     *
     * @return the paths
     */
    String[] pathsForFiles();
}
