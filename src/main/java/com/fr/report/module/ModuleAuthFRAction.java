package com.fr.report.module;

import com.fr.general.FRLogger;
import com.fr.general.VT4FR;
import com.fr.stable.LicUtils;

/**
 * Stands in for the licence service's authorisation of the engine's modules. The check stays in
 * force and no licence is granted here: when the engine starts, the one instance notes that no
 * licence authorises the licensed features, which keep refusing ({@link VT4FR}).
 */
public final class ModuleAuthFRAction {

    private static ModuleAuthFRAction instance;

    private final boolean licensed;

    private ModuleAuthFRAction() {
        // Read once, when the one instance is made, so a licence added later is not seen by it.
        licensed = LicUtils.getJsonFromLic() != null;
        if (!licensed) {
            FRLogger.getLogger().info("No licence: the licensed features of the engine are not available.");
        }
    }

    /**
     * The authorisation, made (and logged) on first use.
     *
     * @return the one instance
     */
    public static synchronized ModuleAuthFRAction getInstance() {
        // The synchronized method means two first callers still make, and log, only one instance.
        if (instance == null) {
            instance = new ModuleAuthFRAction();
        }
        return instance;
    }
}
