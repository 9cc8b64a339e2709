package com.fr.report.fun;

/**
 * A plug-in that takes part before a report is calculated, named in report.xml by the tag
 * ReportPretreatmentProcessor; the report engine keeps the one read last.
 */
public interface ReportPretreatmentProcessor {
}
