/*
 * Stores cells sparsely in two maps kept in step. cells keys each cell by its top-left place, in
 * row-then-column order; covered maps every place of a cell's span to that cell, so get needs one
 * lookup. add and removeCell change both maps directly. Row and column inserts and removals move
 * or resize the cells, then rebuild both maps and the counts from the cells map. add only raises
 * the counts; each rebuild recomputes them.
 */
package com.fr.report.cellcase;

import com.fr.report.cell.Cell;
import com.fr.report.cell.CellElement;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * A sparse cell store: cells by the place of their top-left corner, in row-major order, and an
 * index of every place a cell covers.
 */
public class DefaultCellCase implements CellCase {

    /** Cells by top-left place (row, then column). */
    private TreeMap<Long, Cell> cells = new TreeMap<Long, Cell>();
    /** The cell covering each place. */
    private HashMap<Long, Cell> covered = new HashMap<Long, Cell>();
    /**
     * One more than the rightmost column and lowest row that any cell covers.
     */
    private int columnCount;
    private int rowCount;

    private static long key(int column, int row) {
        // The row fills the high 32 bits and the column the low 32, so non-negative places sort by
        // row and then column; for example, column 3, row 2 gives 2 * 2^32 + 3. The mask keeps a
        // column's sign bits out of the row half.
        return ((long) row << 32) | (column & 0xffffffffL);
    }

    public Cell get(int column, int row) {
        return covered.get(key(column, row));
    }

    public void add(Cell cell, boolean replace) {
        // A null cell, or a cell at a negative place, is ignored.
        if (cell == null || cell.getColumn() < 0 || cell.getRow() < 0) {
            return;
        }
        List<Cell> inArea = coveringCells(cell);
        if (!inArea.isEmpty()) {
            // Without replace, an add whose area meets any covered place is dropped entirely; with
            // replace, every cell met is removed first.
            if (!replace) {
                return;
            }
            for (Cell c : inArea) {
                remove(c);
            }
        }
        cells.put(key(cell.getColumn(), cell.getRow()), cell);
        cover(cell);
        columnCount = Math.max(columnCount, cell.getColumn() + cell.getColumnSpan());
        rowCount = Math.max(rowCount, cell.getRow() + cell.getRowSpan());
    }

    /** The other cells covering a place of a cell's area. */
    private List<Cell> coveringCells(Cell cell) {
        List<Cell> list = new ArrayList<Cell>();
        for (int r = 0; r < cell.getRowSpan(); r++) {
            for (int c = 0; c < cell.getColumnSpan(); c++) {
                Cell other = covered.get(key(cell.getColumn() + c, cell.getRow() + r));
                // The cell itself is left out, so re-adding it does not remove it. Each other cell
                // is listed once, even when it covers several places.
                if (other != null && other != cell && !list.contains(other)) {
                    list.add(other);
                }
            }
        }
        return list;
    }

    private void cover(Cell cell) {
        for (int r = 0; r < cell.getRowSpan(); r++) {
            for (int c = 0; c < cell.getColumnSpan(); c++) {
                covered.put(key(cell.getColumn() + c, cell.getRow() + r), cell);
            }
        }
    }

    /** Removes a cell held here, from its place and the places of its area. */
    private void remove(Cell cell) {
        Long k = key(cell.getColumn(), cell.getRow());
        // Each entry is cleared only if it still points at this cell, so entries that belong to
        // another cell are kept.
        if (cells.get(k) == cell) {
            cells.remove(k);
        }
        for (int r = 0; r < cell.getRowSpan(); r++) {
            for (int c = 0; c < cell.getColumnSpan(); c++) {
                Long ck = key(cell.getColumn() + c, cell.getRow() + r);
                if (covered.get(ck) == cell) {
                    covered.remove(ck);
                }
            }
        }
    }

    public Cell removeCell(int column, int row) {
        Cell cell = get(column, row);
        if (cell != null) {
            remove(cell);
        }
        return cell;
    }

    public void clear() {
        cells.clear();
        covered.clear();
        columnCount = 0;
        rowCount = 0;
    }

    public void insertRow(int row) {
        // Iterates over a copy. Cells starting at or below the row move down; a cell starting
        // above that reaches the row grows, e.g. a cell at row 1 spanning 3 grows to 4 for an
        // insert at row 2.
        for (Cell c : new ArrayList<Cell>(cells.values())) {
            if (c.getRow() >= row) {
                c.setRow(c.getRow() + 1);
            } else if (c.getRow() + c.getRowSpan() > row) {
                c.setRowSpan(c.getRowSpan() + 1);
            }
        }
        rebuild();
    }

    public int removeRow(int row) {
        int removed = 0;
        for (Cell c : new ArrayList<Cell>(cells.values())) {
            // Only single-row cells on the row are dropped and counted. A taller cell starting on
            // the row stays there and shrinks by one, as does a cell starting above that reaches
            // it.
            if (c.getRow() == row && c.getRowSpan() == 1) {
                removed++;
                cells.remove(key(c.getColumn(), c.getRow()));
            } else if (c.getRow() > row) {
                c.setRow(c.getRow() - 1);
            } else if (c.getRow() + c.getRowSpan() > row) {
                c.setRowSpan(c.getRowSpan() - 1);
            }
        }
        rebuild();
        return removed;
    }

    public void insertColumn(int column) {
        for (Cell c : new ArrayList<Cell>(cells.values())) {
            if (c.getColumn() >= column) {
                c.setColumn(c.getColumn() + 1);
            } else if (c.getColumn() + c.getColumnSpan() > column) {
                c.setColumnSpan(c.getColumnSpan() + 1);
            }
        }
        rebuild();
    }

    public int removeColumn(int column) {
        int removed = 0;
        for (Cell c : new ArrayList<Cell>(cells.values())) {
            // The same rules as removeRow, applied to columns.
            if (c.getColumn() == column && c.getColumnSpan() == 1) {
                removed++;
                cells.remove(key(c.getColumn(), c.getRow()));
            } else if (c.getColumn() > column) {
                c.setColumn(c.getColumn() - 1);
            } else if (c.getColumn() + c.getColumnSpan() > column) {
                c.setColumnSpan(c.getColumnSpan() - 1);
            }
        }
        rebuild();
        return removed;
    }

    /** Indexes the cells again by their (changed) places, and counts rows and columns. */
    private void rebuild() {
        List<Cell> all = new ArrayList<Cell>(cells.values());
        // Both maps are emptied and refilled from the cells' current places and spans, so a moved
        // cell is found only under its new key.
        cells.clear();
        covered.clear();
        columnCount = 0;
        rowCount = 0;
        for (Cell c : all) {
            cells.put(key(c.getColumn(), c.getRow()), c);
            cover(c);
            columnCount = Math.max(columnCount, c.getColumn() + c.getColumnSpan());
            rowCount = Math.max(rowCount, c.getRow() + c.getRowSpan());
        }
    }

    public Iterator cellIterator() {
        // A snapshot in key order, so changes to the case do not disturb an iteration.
        return new ArrayList<Cell>(cells.values()).iterator();
    }

    public Iterator intersect(int column, int row, int columnSpan, int rowSpan) {
        return cellsIn(column, row, columnSpan, rowSpan).iterator();
    }

    private List<Cell> cellsIn(int column, int row, int columnSpan, int rowSpan) {
        List<Cell> list = new ArrayList<Cell>();
        // The far edges are computed as long so that a span of Integer.MAX_VALUE, as getRow and
        // getColumn pass, does not wrap; for example, 5 plus Integer.MAX_VALUE would turn negative
        // as an int.
        long right = (long) column + columnSpan;
        long bottom = (long) row + rowSpan;
        for (Cell c : cells.values()) {
            // Cells come in row order, so once one starts at or below the bottom edge, none of the
            // rest can meet the area.
            if (c.getRow() >= bottom) {
                break;
            }
            if (c.getColumn() < right && c.getColumn() + c.getColumnSpan() > column
                    && c.getRow() + c.getRowSpan() > row) {
                list.add(c);
            }
        }
        return list;
    }

    /**
     * Every cell stays in memory here: there is nothing to swap out.
     */
    public void toCache(int column, int row, boolean cache) {
        // in-memory store
    }

    /**
     * Every cell stays in memory here: there is nothing to drop.
     */
    public void releaseCache() {
        // in-memory store
    }

    public Iterator getColumn(int column) {
        return intersect(column, 0, 1, Integer.MAX_VALUE);
    }

    public Iterator getRow(int row) {
        return intersect(0, row, Integer.MAX_VALUE, 1);
    }

    public int getColumnCount() {
        return columnCount;
    }

    public int getRowCount() {
        return rowCount;
    }

    /**
     * Indexes the cells again, for cells whose place or span was changed from outside.
     */
    public void recalculate() {
        rebuild();
    }

    /**
     * A copy holding copies of the cells.
     */
    public Object clone() throws CloneNotSupportedException {
        DefaultCellCase c = (DefaultCellCase) super.clone();
        c.cells = new TreeMap<Long, Cell>();
        c.covered = new HashMap<Long, Cell>();
        for (Map.Entry<Long, Cell> e : cells.entrySet()) {
            // Cells that are CellElements are cloned; any other Cell is shared with the original.
            Cell copy = cloneCell(e.getValue());
            c.cells.put(e.getKey(), copy);
            c.cover(copy);
        }
        return c;
    }

    private static Cell cloneCell(Cell cell) throws CloneNotSupportedException {
        if (cell instanceof CellElement) {
            return (Cell) ((CellElement) cell).clone();
        }
        return cell;
    }

    /**
     * Two cases are equal when they hold equal cells at the same places.
     */
    public boolean equals(Object o) {
        // Only the cells map is compared, because covered follows from it.
        return o instanceof DefaultCellCase && cells.equals(((DefaultCellCase) o).cells);
    }

    public int hashCode() {
        return cells.size();
    }
}
