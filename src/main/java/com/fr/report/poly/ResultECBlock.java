package com.fr.report.poly;

import com.fr.base.DynamicUnitList;
import com.fr.page.ClippedPageProvider;
import com.fr.page.ReportSettingsProvider;
import com.fr.report.block.ResultBlock;
import com.fr.report.cell.CellElement;
import com.fr.report.cell.DefaultPageCellElement;
import com.fr.report.cell.FloatElement;
import com.fr.report.cell.ResultCellElement;
import com.fr.report.core.block.PolyResultWorkSheet;
import com.fr.report.elementcase.ResultElementCase;
import com.fr.report.report.ResultReport;
import com.fr.stable.unit.FU;
import com.fr.stable.unit.UNIT;
import com.fr.stable.unit.UnitRectangle;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * A calculated block of cells of a poly sheet: the expanded cells at the block's place. Its
 * effective size is the size of its rows and columns; it cuts itself over pages and puts its
 * cells on the one-grid sheet of the pure page view.
 */
public class ResultECBlock extends AbstractECBlock implements ResultElementCase, ResultBlock, ClippedPolyPage {

    /**
     * Parallel to the rows of the block; null until set, and clone keeps null as null.
     */
    private int[] rowMappingArray;
    private int[] columnMappingArray;

    /** An empty block. */
    public ResultECBlock() {
        super();
    }

    /** Result blocks hold page cells. */
    protected CellElement createDefaultCellElementCase() {
        return new DefaultPageCellElement();
    }

    public ResultCellElement getResultCellElement(int column, int row) {
        // A cell that is not a ResultCellElement fails this cast with ClassCastException.
        return (ResultCellElement) getCellElement(column, row);
    }

    public void addCellElement(ResultCellElement cellElement) {
        super.addCellElement(cellElement);
    }

    public void addCellElement(ResultCellElement cellElement, boolean replace) {
        super.addCellElement(cellElement, replace);
    }

    public ResultCellElement removeResultCellElement(int column, int row) {
        return (ResultCellElement) removeCellElement(column, row);
    }

    public int[] getRowMappingArray() {
        return rowMappingArray;
    }

    /** Sets, for each result row, the template row it came from. */
    public void setRowMappingArray(int[] rowMappingArray) {
        this.rowMappingArray = rowMappingArray;
    }

    public int[] getColumnMappingArray() {
        return columnMappingArray;
    }

    /** Sets, for each result column, the template column it came from. */
    public void setColumnMappingArray(int[] columnMappingArray) {
        this.columnMappingArray = columnMappingArray;
    }

    /** The width of the block's columns. */
    public UNIT getEffectiveWidth() {
        // Sum of the widths of columns 0 to getColumnCount() - 1; the same list gives the left
        // edge of any column in addElemToSheet.
        return getColumnWidthList_DEC().getRangeValueFromZero(getColumnCount());
    }

    /** The height of the block's rows. */
    public UNIT getEffectiveHeight() {
        return getRowHeightList_DEC().getRangeValueFromZero(getRowCount());
    }

    public ClippedPageProvider createInnerClippedPage(ResultReport report, UnitRectangle intersect, ReportSettingsProvider settings,
                                                      UNIT x, UNIT y, int offsetX, int offsetY) {
        return new PolyECBlockPageGenerator(report, intersect, settings.getPaperSetting(), x, y, offsetX, offsetY).generatePage(this);
    }

    /**
     * Puts copies of the block's cells on the grid made of the row and column edges of all
     * blocks: a cell covers the grid rows from its top edge to its bottom edge (likewise columns).
     * Float elements keep their place, moved by the block's place.
     */
    public void addElemToSheet(ArrayList<UNIT> rowLines, ArrayList<UNIT> columnLines, PolyResultWorkSheet sheet) {
        DynamicUnitList heights = getRowHeightList_DEC();
        DynamicUnitList widths = getColumnWidthList_DEC();
        // Cell edges are absolute FU positions (block place plus summed sizes), so they can be
        // matched exactly against the sheet's grid lines.
        long top = getBounds().y.toFU();
        long left = getBounds().x.toFU();
        Iterator it = cellIterator();
        while (it.hasNext()) {
            ResultCellElement cell = (ResultCellElement) it.next();
            long y0 = top + heights.getRangeValueFromZero(cell.getRow()).toFU();
            // A span of 0 or less counts as one row, so the bottom edge always lies below the top.
            // Example: row 2, span 3 gives the edge after rows 0 to 4.
            long y1 = top + heights.getRangeValueFromZero(cell.getRow() + Math.max(1, cell.getRowSpan())).toFU();
            long x0 = left + widths.getRangeValueFromZero(cell.getColumn()).toFU();
            long x1 = left + widths.getRangeValueFromZero(cell.getColumn() + Math.max(1, cell.getColumnSpan())).toFU();
            // Grid row k lies between edges k - 1 and k. Taking the last match for the top and the
            // first for the bottom leaves out zero-height rows between equal edges. Example: edges
            // 0, 20, 40, 60 and a cell from 20 to 60 give row 2 with span 2.
            int row = lastIndexOf(rowLines, y0) + 1;
            int rowEnd = firstIndexOf(rowLines, y1);
            int column = lastIndexOf(columnLines, x0) + 1;
            int columnEnd = firstIndexOf(columnLines, x1);
            // A bottom or right edge that is not among the lines gives -1, so such a cell is
            // dropped.
            if (rowEnd < row || columnEnd < column) {
                continue;
            }
            try {
                // The block's own cell keeps its place; only the copy is moved to grid
                // coordinates.
                ResultCellElement copy = (ResultCellElement) cell.clone();
                copy.setColumn(column);
                copy.setRow(row);
                copy.setColumnSpan(columnEnd - column + 1);
                copy.setRowSpan(rowEnd - row + 1);
                // A cell already at that grid place is replaced.
                sheet.addCellElement(copy, true);
            } catch (CloneNotSupportedException e) {
                throw new IllegalStateException(e);
            }
        }
        Iterator floats = floatIterator();
        while (floats.hasNext()) {
            // Example: a float at left 10 FU in a block at x 100 FU lands at 110 FU.
            FloatElement fe = (FloatElement) ((FloatElement) floats.next()).clone();
            fe.setLeftDistance(FU.getInstance(fe.getLeftDistance().toFU() + left));
            fe.setTopDistance(FU.getInstance(fe.getTopDistance().toFU() + top));
            sheet.addFloatElement(fe);
        }
    }

    /** The last index of the position in the sorted edges, -1 when absent. */
    private static int lastIndexOf(ArrayList<UNIT> lines, long fu) {
        for (int i = lines.size() - 1; i >= 0; i--) {
            if (lines.get(i).toFU() == fu) {
                return i;
            }
        }
        return -1;
    }

    /** The first index of the position in the sorted edges, -1 when absent. */
    private static int firstIndexOf(ArrayList<UNIT> lines, long fu) {
        for (int i = 0; i < lines.size(); i++) {
            if (lines.get(i).toFU() == fu) {
                return i;
            }
        }
        return -1;
    }

    /** A copy with its own bounds, attributes (see AbstractECBlock) and mappings. */
    @Override
    public Object clone() throws CloneNotSupportedException {
        ResultECBlock b = (ResultECBlock) super.clone();
        // super.clone shares the arrays, so each copy gets its own.
        b.rowMappingArray = rowMappingArray == null ? null : rowMappingArray.clone();
        b.columnMappingArray = columnMappingArray == null ? null : columnMappingArray.clone();
        return b;
    }
}
