package com.fr.stable.fun;

/**
 * A plug-in that brings its own texts for the user interface.
 */
public interface LocaleFinder {

    /**
     * The base name of the plug-in's locale files, read as a resource bundle through the
     * plug-in's class loader (for example "com/foo/locale/foo").
     *
     * @return the base name
     */
    String find();
}
