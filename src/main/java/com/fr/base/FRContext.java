package com.fr.base;

import com.fr.general.FRLogger;
import com.fr.general.GeneralContext;

/**
 * The server's shared context: its logger and the current environment. The environment is
 * kept by {@link GeneralContext}, so both give the same one, and a change is announced to the
 * listeners added there.
 */
public class FRContext {

    private FRContext() {
    }

    /**
     * @return the server's logger
     */
    public static FRLogger getLogger() {
        return FRLogger.getLogger();
    }

    /**
     * @return the current environment, null before one is set
     */
    public static Env getCurrentEnv() {
        // Read on every call rather than kept here, so a later setCurrentEnv is seen at once.
        return GeneralContext.getEnvProvider();
    }

    /**
     * Makes the environment the current one and tells the environment listeners (caches read
     * from the old environment drop what they hold).
     *
     * @param env the new environment
     */
    public static void setCurrentEnv(Env env) {
        GeneralContext.setEnvProvider(env);
    }
}
