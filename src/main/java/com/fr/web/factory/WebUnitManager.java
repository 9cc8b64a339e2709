package com.fr.web.factory;

import java.util.LinkedHashSet;
import java.util.Set;

/**
 * The scripts of the browser-side unit tests that the started modules bring, in the order
 * registered, each once.
 */
public final class WebUnitManager {

    private static final WebUnitManager INSTANCE = new WebUnitManager();

    /**
     * A linked set keeps the order paths were first registered in and drops a repeated path.
     */
    private final Set<String> files = new LinkedHashSet<String>();

    private WebUnitManager() {
    }

    /**
     * @return the one manager
     */
    public static WebUnitManager getInstance() {
        return INSTANCE;
    }

    /**
     * Adds test scripts (class-path resource paths); a path registered already keeps its place.
     *
     * @param paths the paths, may be null
     */
    public synchronized void registerFiles4WebUnitTest(String[] paths) {
        // A null array, or a null entry in it, is skipped, so a module with no test scripts may
        // pass null.
        if (paths == null) {
            return;
        }
        for (String path : paths) {
            if (path != null) {
                files.add(path);
            }
        }
    }
}
