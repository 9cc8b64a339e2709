package com.fr.base;

/**
 * State of the drawing core that belongs to the running thread.
 */
public class FRCoreContext {

    /**
     * Set to TRUE by the Flash (SWF) exporter while it draws pages on this thread, and cleared
     * afterwards; painters that must draw differently for Flash output test it.
     */
    public static final ThreadLocal<Boolean> TMAP = new ThreadLocal<Boolean>();

    /**
     * No instances; only the static per-thread flag is used.
     */
    private FRCoreContext() {
    }
}
