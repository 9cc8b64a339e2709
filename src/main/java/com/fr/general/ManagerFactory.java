package com.fr.general;

import com.fr.base.ConfigManager;

/**
 * Hands out the server's managers to code that should not name them itself.
 */
public final class ManagerFactory {

    private ManagerFactory() {
    }

    /**
     * The server's configuration (charset, servlet mapping...) of the current environment.
     *
     * @return the configuration
     */
    public static ConfigManager getConfigProvider() {
        // Nothing is cached here; each call asks ConfigManager again.
        return ConfigManager.getInstance();
    }
}
