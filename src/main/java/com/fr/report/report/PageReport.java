/*
 * A calculated sheet type that adds no methods to ResultReport.
 */
package com.fr.report.report;

public interface PageReport extends ResultReport {
}
