package com.fr.stable.fun;

/**
 * A plug-in that adds script files to the ones the server sends to the browser.
 */
public interface JavaScriptFileHandler {

    /**
     * The class-path paths of the script files to add, such as "/com/foo/web/foo.js".
     *
     * @return the paths
     */
    String[] pathsForFiles();
}
