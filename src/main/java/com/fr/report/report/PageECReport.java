package com.fr.report.report;

public interface PageECReport extends com.fr.report.report.PageReport, com.fr.report.report.ResultECReport {
}
