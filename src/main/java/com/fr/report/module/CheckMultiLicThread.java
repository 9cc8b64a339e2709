package com.fr.report.module;

import com.fr.general.FRLogger;
import com.fr.stable.LicUtils;

/**
 * Stands in for the licence service's check that one licence is not used by more servers than
 * it allows. The check needs a licence; none is granted here, so the thread finds nothing to
 * check and ends at once. It never reaches the network.
 */
public class CheckMultiLicThread extends Thread {

    /**
     * A daemon thread, so that it never holds the server up at shut-down.
     */
    public CheckMultiLicThread() {
        super("CheckMultiLicThread");
        setDaemon(true);
    }

    /**
     * Ends at once: without a licence there is no use of one to count.
     */
    public void run() {
        // The licence is read once per run; with or without one, the thread ends after this test.
        if (LicUtils.getJsonFromLic() == null) {
            FRLogger.getLogger().info("No licence: no check of its use by several servers.");
        }
    }
}
