package com.fr.report.report;

import com.fr.report.cellcase.CellElementCaseGetter;

/**
 * A result sheet whose pages are calculated as they are asked for (layered reports): it answers
 * as a result sheet, and gives its row and column sizes one by one.
 */
public interface LazyPage extends ResultECReport, CellElementCaseGetter {
}
