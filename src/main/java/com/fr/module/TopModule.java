package com.fr.module;

import com.fr.stable.script.ValueConverter;
import com.fr.stable.xml.ObjectTokenizer;
import com.fr.stable.xml.ObjectXMLWriterFinder;

/**
 * A part of the server that {@link com.fr.general.ModuleContext} starts once and stops at
 * shut-down. A module registers its services, classes and resources in {@link #start()}.
 */
public abstract class TopModule {

    /**
     * Starts the module. The base does nothing; modules register their parts here.
     */
    public void start() {
    }

    /**
     * Stops the module and frees what it holds. Called at shut-down for modules whose
     * {@link #isNeedReleaseResource()} is true; the base holds nothing.
     */
    public void stop() {
    }

    /**
     * Whether the module holds something (timers, threads, files) that {@link #stop()} must free.
     *
     * @return false in the base
     */
    public boolean isNeedReleaseResource() {
        // When this is false, stop() is not called for the module at shut-down.
        return false;
    }

    /**
     * The module's name in the current locale.
     *
     * @return the name
     */
    public abstract String getInterNationalName();

    /**
     * The locale files (base names of .properties bundles) that the module brings.
     *
     * @return the locale files
     */
    public abstract String[] getLocaleFile();

    /**
     * The tokenizer for the objects in template XML that this module reads; null when the
     * module brings none.
     *
     * @return the tokenizer
     */
    public ObjectTokenizer startXMLReadObjectTokenizer() {
        // Null means the module adds no tokenizer.
        return null;
    }

    /**
     * The finder of XML writers for the objects that this module writes; null when the module
     * brings none.
     *
     * @return the writer finder
     */
    public ObjectXMLWriterFinder startObjectXMLWriterFinder() {
        // Null means the module adds no writer finder.
        return null;
    }

    /**
     * The converter of cell values for formulas that this module brings; null when none.
     *
     * @return the converter
     */
    public ValueConverter valueConverter() {
        // Null means the module adds no converter.
        return null;
    }
}
