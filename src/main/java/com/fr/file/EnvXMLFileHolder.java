package com.fr.file;

import com.fr.general.GeneralContext;

import java.util.function.Supplier;

/**
 * Holds the one settings object of a kind for the current environment: it is made and read from
 * its file on first use, and dropped when the environment changes so that the next use reads the
 * new environment's file.
 *
 * @param <T> the kind of settings object
 */
public final class EnvXMLFileHolder<T extends XMLFileManager> {

    private final Supplier<T> maker;
    private T instance;

    /**
     * @param maker makes an empty settings object
     */
    public EnvXMLFileHolder(Supplier<T> maker) {
        this.maker = maker;
        // The listener stays registered for the holder's whole life, so each holder is meant to be
        // made once and kept in a static field.
        GeneralContext.addEnvChangedListener(this::envChanged);
    }

    /**
     * @return the settings object of the current environment, read from its file on first use
     */
    public synchronized T get() {
        if (instance == null) {
            instance = maker.get();
            instance.readXMLFile();
        }
        return instance;
    }

    /**
     * This is synchronized with get, so a get after a change always makes a new object; callers
     * may still hold the old one.
     */
    private synchronized void envChanged() {
        instance = null;
    }
}
