package com.fr.report.fun;

/**
 * A plug-in that decides how a report is fitted into the browser's window. It is named in
 * extra.xml (ReportFitProcessor tag) and given back by ExtraClassManager.getReportFitProcessor().
 */
public interface ReportFitProcessor {
}
