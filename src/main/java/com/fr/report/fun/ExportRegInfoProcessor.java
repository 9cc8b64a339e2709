package com.fr.report.fun;

/**
 * A plug-in that takes part in writing the registration note into exported files, named in
 * report.xml by the tag ExportRegInfoProcessor; the report engine keeps the one read last.
 */
public interface ExportRegInfoProcessor {
}
