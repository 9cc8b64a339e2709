package com.fr.report.report;

import com.fr.report.elementcase.ResultElementCase;

/**
 * A calculated sheet that is one element case of result cells.
 */
public interface ResultECReport extends ResultReport, ECReport, ResultElementCase {
}
