package com.fr.stable;

/**
 * Told when the current environment (the folder of templates and resources) changes, so that
 * what was read from the old one can be dropped.
 */
public interface EnvChangedListener {

    /**
     * Called after the environment changed.
     */
    void envChanged();
}
