package com.fr.report.core;

import com.fr.report.cell.TemplateCellElement;
import com.fr.report.cell.cellattr.CellExpandAttr;
import com.fr.report.elementcase.TemplateElementCase;
import com.fr.stable.ColumnRow;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Helpers for the sheets that the engine calculates.
 */
public class SheetUtils {

    private SheetUtils() {
    }

    /**
     * Gives every cell an expand attribute and works out the parents left to default: the
     * default left parent of a cell is the nearest cell to its left, on its first row, that
     * expands top to bottom; the default upper parent is the nearest cell above it, in its first
     * column, that expands left to right. A cell with no such neighbour has no parent on that
     * side. Parents set by hand are kept.
     */
    public static void calculateDefaultParent(TemplateElementCase elementCase) {
        List cells = new ArrayList();
        // the cells covering each row and each column
        Map rowCover = new HashMap();
        Map columnCover = new HashMap();
        for (Iterator it = elementCase.cellIterator(); it.hasNext(); ) {
            TemplateCellElement ce = (TemplateCellElement) it.next();
            if (ce == null) {
                continue;
            }
            if (ce.getCellExpandAttr() == null) {
                // Attributes are set before any parent is looked up, so nearest can read every
                // candidate's direction.
                ce.setCellExpandAttr(new CellExpandAttr());
            }
            cells.add(ce);
            // A span of 0 counts as 1. A cell on row 2 spanning 3 covers rows 2, 3 and 4.
            for (int r = ce.getRow(), end = ce.getRow() + Math.max(ce.getRowSpan(), 1); r < end; r++) {
                cover(rowCover, r).add(ce);
            }
            for (int c = ce.getColumn(), end = ce.getColumn() + Math.max(ce.getColumnSpan(), 1); c < end; c++) {
                cover(columnCover, c).add(ce);
            }
        }
        // A second pass is needed because the covers must be complete before any neighbour is
        // searched.
        for (int i = 0; i < cells.size(); i++) {
            TemplateCellElement ce = (TemplateCellElement) cells.get(i);
            CellExpandAttr attr = ce.getCellExpandAttr();
            if (attr.isLeftParentDefault()) {
                // Only the cell's first row is searched for a left parent, and only its first
                // column for an upper one.
                attr.setLeftParentColumnRow(nearest((List) rowCover.get(Integer.valueOf(ce.getRow())), ce, true));
            }
            if (attr.isUpParentDefault()) {
                attr.setUpParentColumnRow(nearest((List) columnCover.get(Integer.valueOf(ce.getColumn())), ce, false));
            }
        }
    }

    private static List cover(Map map, int index) {
        Integer key = Integer.valueOf(index);
        List list = (List) map.get(key);
        if (list == null) {
            list = new ArrayList();
            map.put(key, list);
        }
        return list;
    }

    /**
     * The nearest candidate before the cell (left of it when left, above it otherwise) that
     * expands across that side, as its place; null for none.
     */
    private static ColumnRow nearest(List candidates, TemplateCellElement ce, boolean left) {
        if (candidates == null) {
            return null;
        }
        TemplateCellElement best = null;
        int bestEdge = -1;
        for (int i = 0; i < candidates.size(); i++) {
            TemplateCellElement c = (TemplateCellElement) candidates.get(i);
            CellExpandAttr a = c.getCellExpandAttr();
            if (c == ce || a == null) {
                continue;
            }
            int edge;
            if (left) {
                // edge is the candidate's last column. It must lie left of the cell, so a cell at
                // column 1 spanning 2 (edge 2) can be a parent only from column 3 on.
                edge = c.getColumn() + Math.max(c.getColumnSpan(), 1) - 1;
                if (a.getDirection() != CellExpandAttr.TOP_TO_BOTTOM || edge >= ce.getColumn()) {
                    continue;
                }
            } else {
                edge = c.getRow() + Math.max(c.getRowSpan(), 1) - 1;
                if (a.getDirection() != CellExpandAttr.LEFT_TO_RIGHT || edge >= ce.getRow()) {
                    continue;
                }
            }
            // The largest edge is the nearest. On a tie, the first candidate in cover order is
            // kept.
            if (edge > bestEdge) {
                bestEdge = edge;
                best = c;
            }
        }
        // The parent is named by its top-left cell.
        return best == null ? null : ColumnRow.valueOf(best.getColumn(), best.getRow());
    }
}
