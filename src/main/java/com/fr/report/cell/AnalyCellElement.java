package com.fr.report.cell;

import com.fr.report.core.cal.NE;

/**
 * A cell of a sheet calculated for analysis (expand and collapse in the browser). It is a node of
 * the expansion: it knows its left and upper parent cells.
 */
public interface AnalyCellElement extends ResultCellElement, NE {
}
