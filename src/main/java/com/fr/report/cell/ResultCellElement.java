package com.fr.report.cell;

/**
 * A cell of a calculated sheet.
 */
public interface ResultCellElement extends CellElement {
}
