package com.fr.general;

import com.fr.base.Env;
import com.fr.stable.EnvChangedListener;

import java.util.List;
import java.util.Locale;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Holds the environment that the server works in (the folder with the templates and
 * resources) and the locale of the texts it shows. Parts that cache something read from the
 * environment register an {@link EnvChangedListener} and are told when it changes.
 */
public final class GeneralContext {

    /**
     * Iteration works on a snapshot, so a listener added while listeners are being told cannot
     * break the loop, and it is not told this time.
     */
    private static final List<EnvChangedListener> LISTENERS = new CopyOnWriteArrayList<EnvChangedListener>();
    /**
     * volatile so every thread sees the new environment without locking.
     */
    private static volatile Env envProvider;

    private GeneralContext() {
    }

    /**
     * The current environment, null before one is set.
     *
     * @return the environment
     */
    public static Env getEnvProvider() {
        return envProvider;
    }

    /**
     * Makes an environment the current one and tells every listener, in the order they were
     * added. A listener that fails is logged and the others are still told.
     *
     * @param env the new environment
     */
    public static void setEnvProvider(Env env) {
        // The environment is set before the listeners are told, so a listener that reads
        // getEnvProvider gets the new one.
        envProvider = env;
        fireEnvChanged();
    }

    /**
     * Adds a listener told each time the environment changes.
     *
     * @param listener the listener
     */
    public static void addEnvChangedListener(EnvChangedListener listener) {
        // Null is ignored; a listener added twice is told twice.
        if (listener != null) {
            LISTENERS.add(listener);
        }
    }

    /**
     * Tells every listener that the environment changed.
     */
    public static void fireEnvChanged() {
        for (EnvChangedListener listener : LISTENERS) {
            try {
                listener.envChanged();
            } catch (Throwable e) {
                FRLogger.getLogger().error(e.getMessage(), e);
            }
        }
    }

    /**
     * The locale of the texts the server shows: the JVM's default.
     *
     * @return the locale
     */
    public static Locale getLocale() {
        return Locale.getDefault();
    }
}
