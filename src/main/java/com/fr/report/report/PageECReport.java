/*
 * Joins PageReport and ResultECReport into one calculated sheet made of one element case, adding
 * no members.
 */
package com.fr.report.report;

public interface PageECReport extends PageReport, ResultECReport {
}
