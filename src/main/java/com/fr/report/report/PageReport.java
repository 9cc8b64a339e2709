package com.fr.report.report;

public interface PageReport extends com.fr.report.report.ResultReport {
}
