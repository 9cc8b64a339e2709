package com.fr.report.report;

import com.fr.base.DynamicUnitList;
import com.fr.data.TableDataSource;
import com.fr.general.ComparatorUtils;
import com.fr.general.data.MOD_COLUMN_ROW;
import com.fr.general.xml.GeneralXMLTools;
import com.fr.main.FineBook;
import com.fr.page.ReportHFProvider;
import com.fr.page.ReportPageAttrProvider;
import com.fr.page.ReportSettingsProvider;
import com.fr.page.stable.ReportSettings;
import com.fr.privilege.finegrain.ColumnRowPrivilegeControl;
import com.fr.report.block.ElementCaseBlockImplement;
import com.fr.report.cell.CellElement;
import com.fr.report.cell.FloatElement;
import com.fr.report.cell.ResultCellElement;
import com.fr.report.cellcase.CellCase;
import com.fr.report.elementcase.AbstractElementCase;
import com.fr.report.elementcase.mod.InsertColumnMOD;
import com.fr.report.elementcase.mod.InsertRowMOD;
import com.fr.report.elementcase.mod.RemoveColumnMOD;
import com.fr.report.elementcase.mod.RemoveRowMOD;
import com.fr.script.Calculator;
import com.fr.stable.unit.FU;
import com.fr.stable.unit.UNIT;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;

import java.util.Collections;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

/**
 * Base of the sheets that are one element case: the sheet hands its grid work to its block (made
 * by createElementCaseBlockImplement) and keeps what belongs to the sheet: the book, the page
 * settings, the headers and footers. Inserting or removing rows and columns goes through
 * __mod_column_row, so that subclasses move their own references too.
 */
public abstract class AbstractECReport implements ECReport, Cloneable {

    /** The grid of the sheet. */
    protected ElementCaseBlockImplement block;

    /**
     * Shared between copies: clone and cloneWithoutCellCase hand over the same book.
     */
    private FineBook book;
    private ReportSettingsProvider reportSettings;
    /**
     * A TreeMap keeps entries in ascending type order, and writeXML writes them in that order.
     */
    private TreeMap<Integer, ReportHFProvider> headers = new TreeMap<Integer, ReportHFProvider>();
    private TreeMap<Integer, ReportHFProvider> footers = new TreeMap<Integer, ReportHFProvider>();

    protected AbstractECReport() {
        // Runs before subclass fields are set, so createElementCaseBlockImplement must not read
        // them.
        block = createElementCaseBlockImplement();
    }

    /**
     * @return a new, empty grid for the sheet
     */
    protected abstract ElementCaseBlockImplement createElementCaseBlockImplement();

    public FineBook getBook() {
        return book;
    }

    public void setBook(FineBook book) {
        this.book = book;
    }

    /**
     * @return the data sets of the sheet's book, or null outside a book
     */
    public TableDataSource getTableDataSource() {
        // The book itself serves as the data source. Null before setBook.
        return book;
    }

    public ReportSettingsProvider getReportSettings() {
        return reportSettings;
    }

    public void setReportSettings(ReportSettingsProvider reportSettings) {
        this.reportSettings = reportSettings;
    }

    public ReportHFProvider getHeader(int type) {
        return headers.get(type);
    }

    /**
     * @param type   which pages (0 default, then first, last, odd, even)
     * @param header the header of those pages (null removes it)
     */
    public void setHeader(int type, ReportHFProvider header) {
        putHF(headers, type, header);
    }

    public ReportHFProvider getFooter(int type) {
        return footers.get(type);
    }

    /**
     * @param type   which pages (0 default, then first, last, odd, even)
     * @param footer the footer of those pages (null removes it)
     */
    public void setFooter(int type, ReportHFProvider footer) {
        putHF(footers, type, footer);
    }

    /**
     * Null removes the entry, so the maps never hold null values, and cloneHF depends on that.
     */
    private static void putHF(Map<Integer, ReportHFProvider> map, int type, ReportHFProvider hf) {
        if (hf == null) {
            map.remove(type);
        } else {
            map.put(type, hf);
        }
    }

    /**
     * @return the one element case of the sheet (its block)
     */
    public Iterator iteratorOfElementCase() {
        // A one-element list; its iterator cannot remove.
        return Collections.singletonList(block).iterator();
    }

    /**
     * @return true: the sheet is one element case
     */
    public boolean isElementCaseReport() {
        return true;
    }

    // ---- the grid, handed to the block ----

    public CellElement getCellElement(int column, int row) {
        return block.getCellElement(column, row);
    }

    public Object getCellValue(int column, int row) {
        return block.getCellValue(column, row);
    }

    public void setCellValue(int column, int row, Object value) {
        block.setCellValue(column, row, value);
    }

    public void addCellElement(CellElement cellElement) {
        block.addCellElement(cellElement);
    }

    public void addCellElement(CellElement cellElement, boolean replace) {
        block.addCellElement(cellElement, replace);
    }

    /**
     * Adds a result cell (for result sheets), replacing a cell at its place.
     */
    public void addCellElement(ResultCellElement cellElement) {
        block.addCellElement(cellElement);
    }

    /**
     * Adds a result cell (for result sheets).
     */
    public void addCellElement(ResultCellElement cellElement, boolean replace) {
        block.addCellElement(cellElement, replace);
    }

    public boolean removeCellElement(CellElement cellElement) {
        return block.removeCellElement(cellElement);
    }

    public CellElement removeCellElement(int column, int row) {
        return block.removeCellElement(column, row);
    }

    /**
     * Removes the result cell at (column, row) (for result sheets).
     */
    public ResultCellElement removeResultCellElement(int column, int row) {
        // A null result passes the cast; a cell that is not a ResultCellElement throws
        // ClassCastException.
        return (ResultCellElement) block.removeCellElement(column, row);
    }

    public void removeAllCellElements() {
        block.removeAllCellElements();
    }

    public Iterator cellIterator() {
        return block.cellIterator();
    }

    public Iterator intersect(int column, int row, int width, int height) {
        return block.intersect(column, row, width, height);
    }

    public Iterator getColumn(int column) {
        return block.getColumn(column);
    }

    public Iterator getRow(int row) {
        return block.getRow(row);
    }

    public int getColumnCount() {
        return block.getColumnCount();
    }

    public int getRowCount() {
        return block.getRowCount();
    }

    /**
     * Merges an area into one cell: the first cell in it (row by row) covers the whole area.
     *
     * @param column     the left column
     * @param row        the top row
     * @param columnSpan how many columns
     * @param rowSpan    how many rows
     */
    public void merge(int column, int row, int columnSpan, int rowSpan) {
        // The block takes inclusive row bounds first, then column bounds. Example: merge(2, 3, 2,
        // 4) covers rows 3 to 6 and columns 2 to 3.
        block.merge(row, row + rowSpan - 1, column, column + columnSpan - 1);
    }

    public void insertRow(int row) {
        block.getCellCase().insertRow(row);
        // The cells are shifted by the cell store; sizes and references move here, where
        // subclasses extend the change.
        __mod_column_row(new InsertRowMOD(row, block.getRowHeightList_DEC()));
    }

    public void insertColumn(int column) {
        block.getCellCase().insertColumn(column);
        __mod_column_row(new InsertColumnMOD(column, block.getColumnWidthList_DEC()));
    }

    public void removeRow(int row) {
        block.getCellCase().removeRow(row);
        __mod_column_row(new RemoveRowMOD(row, block.getRowHeightList_DEC()));
    }

    public void removeColumn(int column) {
        block.getCellCase().removeColumn(column);
        __mod_column_row(new RemoveColumnMOD(column, block.getColumnWidthList_DEC()));
    }

    /**
     * Moves the grid's sizes and references after an insert or delete; subclasses move their own.
     *
     * @return the change, or null when it was refused
     */
    protected Object __mod_column_row(MOD_COLUMN_ROW mod) {
        return block.__mod_column_row(mod);
    }

    public FU getRowHeight(int row) {
        return block.getRowHeight(row);
    }

    public void setRowHeight(int row, UNIT height) {
        block.setRowHeight(row, height);
    }

    public FU getColumnWidth(int column) {
        return block.getColumnWidth(column);
    }

    public void setColumnWidth(int column, UNIT width) {
        block.setColumnWidth(column, width);
    }

    public DynamicUnitList getRowHeightList_DEC() {
        return block.getRowHeightList_DEC();
    }

    public DynamicUnitList getColumnWidthList_DEC() {
        return block.getColumnWidthList_DEC();
    }

    public Iterator floatIterator() {
        return block.floatIterator();
    }

    public FloatElement getFloatElement(String name) {
        return block.getFloatElement(name);
    }

    public void addFloatElement(FloatElement floatElement) {
        block.addFloatElement(floatElement);
    }

    public FloatElement removeFloatElement(String name) {
        return block.removeFloatElement(name);
    }

    public boolean removeFloatElement(FloatElement floatElement) {
        return block.removeFloatElement(floatElement);
    }

    public void removeAllFloatElements() {
        block.removeAllFloatElements();
    }

    public void bringFloatElementForward(FloatElement floatElement) {
        block.bringFloatElementForward(floatElement);
    }

    public void bringFloatElementToFront(FloatElement floatElement) {
        block.bringFloatElementToFront(floatElement);
    }

    public void sendFloatElementBackward(FloatElement floatElement) {
        block.sendFloatElementBackward(floatElement);
    }

    public void sendFloatElementToBack(FloatElement floatElement) {
        block.sendFloatElementToBack(floatElement);
    }

    public void shrinkTOFitRowHeightForCellElement(CellElement cellElement) {
        block.shrinkTOFitRowHeightForCellElement(cellElement);
    }

    public void shrinkTOFitColumnWidthForCellElement(CellElement cellElement) {
        block.shrinkTOFitColumnWidthForCellElement(cellElement);
    }

    public void shrinkToFitPaper(Calculator calculator) {
        block.shrinkToFitPaper(calculator);
    }

    public ReportPageAttrProvider getReportPageAttr() {
        return block.getReportPageAttr();
    }

    public void setReportPageAttr(ReportPageAttrProvider reportPageAttr) {
        block.setReportPageAttr(reportPageAttr);
    }

    public ColumnRowPrivilegeControl getColumnPrivilegeControl(int column) {
        return block.getColumnPrivilegeControl(column);
    }

    public ColumnRowPrivilegeControl getRowPrivilegeControl(int row) {
        return block.getRowPrivilegeControl(row);
    }

    /**
     * Puts another cell store under the grid (a calculation's expanded boxes).
     */
    public void setCellCase(CellCase cellCase) {
        block.setCellCase(cellCase);
    }

    /**
     * Brings the cell store up to date after its cells were changed from outside.
     */
    public void recalculateCellCase() {
        block.recalculateCellCase();
    }

    /**
     * Lets the cell at (column, row) be swapped out of memory, or not.
     */
    public void cacheCellElement(int column, int row, boolean cache) {
        block.cacheCellElement(column, row, cache);
    }

    /**
     * Drops what was swapped out of memory.
     */
    public void releaseCellElementCache() {
        block.releaseCellElementCache();
    }

    // ---- XML ----

    /**
     * Reads the sheet's own children: ReportSettings, Header and Footer (with their type). The
     * element case is read by subclasses (its tags differ between sheets and results).
     */
    public void readXML(XMLableReader reader) {
        // Attributes of the sheet's own tag are not handled here.
        if (!reader.isChildNode()) {
            return;
        }
        String tag = reader.getTagName();
        if ("ReportSettings".equals(tag)) {
            reportSettings = reader.readXMLObject(new ReportSettings());
        } else if ("Header".equals(tag) || "Footer".equals(tag)) {
            // A missing type counts as the default pages (0).
            int type = reader.getAttrAsInt("reportPageType", 0);
            XMLable x = GeneralXMLTools.readXMLable(reader);
            // Anything read that is not a header or footer, including null, is dropped.
            if (x instanceof ReportHFProvider) {
                // A later entry of the same type replaces an earlier one.
                putHF("Header".equals(tag) ? headers : footers, type, (ReportHFProvider) x);
            }
        }
    }

    /**
     * Writes the page settings, headers and footers, and the element case (ElementCase).
     */
    public void writeXML(XMLPrintWriter writer) {
        // Settings that are not XMLable, or null, are not written.
        if (reportSettings instanceof XMLable) {
            ((XMLable) reportSettings).writeXML(writer);
        }
        writeHF(writer, "Header", headers);
        writeHF(writer, "Footer", footers);
        // This class writes the ElementCase tag, but subclasses read it back.
        writer.startTAG("ElementCase");
        block.writeXML(writer);
        writer.end();
    }

    private static void writeHF(XMLPrintWriter writer, String tag, Map<Integer, ReportHFProvider> map) {
        for (Map.Entry<Integer, ReportHFProvider> e : map.entrySet()) {
            // Entries that are not XMLable are skipped. The concrete class name is written next to
            // the page type.
            if (e.getValue() instanceof XMLable) {
                writer.startTAG(tag).attr("reportPageType", e.getKey().intValue())
                        .attr("class", e.getValue().getClass().getName());
                ((XMLable) e.getValue()).writeXML(writer);
                writer.end();
            }
        }
    }

    // ---- copies ----

    /**
     * A copy with its own grid, settings, headers and footers (the book is shared).
     */
    public Object clone() throws CloneNotSupportedException {
        // super.clone shares every field; the grid and the sheet's own attributes are then
        // replaced, and the book stays shared.
        AbstractECReport c = (AbstractECReport) super.clone();
        c.block = (ElementCaseBlockImplement) block.clone();
        copyOwnAttrs(c);
        return c;
    }

    /**
     * Copies all but the cells of this sheet onto another: the grid's sizes, print attributes and
     * float elements, the page settings, headers and footers.
     */
    public void cloneWithoutCellCase(AbstractECReport target) throws CloneNotSupportedException {
        if (target == null) {
            return;
        }
        block.cloneWithoutCellCase(target.block);
        // The target joins this sheet's book; copyReadOnlyAttr leaves the target's book as it was.
        target.book = book;
        copyOwnAttrs(target);
    }

    /**
     * Gives a result sheet the attributes it reads but does not change: the page settings,
     * headers and footers, and the print attributes (repeated rows and columns).
     */
    public void copyReadOnlyAttr(AbstractECReport target) {
        if (target == null) {
            return;
        }
        try {
            copyOwnAttrs(target);
            ReportPageAttrProvider attr = block.getReportPageAttr();
            // Each sheet gets its own print attributes; null stays null.
            target.block.setReportPageAttr(attr == null ? null : (ReportPageAttrProvider) attr.clone());
        } catch (CloneNotSupportedException e) {
            // Clone failures surface unchecked, because this method declares none.
            throw new IllegalStateException(e);
        }
    }

    /**
     * Takes all but the cells of another element case as this sheet's grid attributes: sizes,
     * print attributes and float elements (a form's element case giving them to its result).
     */
    public void takeElementCaseAttrs(AbstractElementCase source) throws CloneNotSupportedException {
        if (source != null) {
            // This copies from source into this sheet's grid. A null source changes nothing.
            source.cloneWithoutCellCase(block);
        }
    }

    private void copyOwnAttrs(AbstractECReport target) throws CloneNotSupportedException {
        // Only ReportSettings are copied; any other provider is shared by both sheets.
        target.reportSettings = reportSettings instanceof ReportSettings
                ? (ReportSettings) ((ReportSettings) reportSettings).clone() : reportSettings;
        target.headers = cloneHF(headers);
        target.footers = cloneHF(footers);
    }

    /** Copies of the headers (footers), so that calculating a result's leaves the template's alone. */
    private static TreeMap<Integer, ReportHFProvider> cloneHF(Map<Integer, ReportHFProvider> map) throws CloneNotSupportedException {
        TreeMap<Integer, ReportHFProvider> copy = new TreeMap<Integer, ReportHFProvider>();
        for (Map.Entry<Integer, ReportHFProvider> e : map.entrySet()) {
            // Needs non-null values, which putHF guarantees.
            copy.put(e.getKey(), (ReportHFProvider) e.getValue().clone());
        }
        return copy;
    }

    /**
     * Sheets are equal when their grids are (cells, sizes, floats, print attributes).
     */
    public boolean equals(Object o) {
        // Book, page settings, headers and footers are not compared.
        return o instanceof AbstractECReport && ComparatorUtils.equals(block, ((AbstractECReport) o).block);
    }

    public int hashCode() {
        // Only the counts go in. Example: 10 rows and 4 columns give 314. Equal sheets must keep
        // equal counts for this to stay consistent with equals.
        return block.getRowCount() * 31 + block.getColumnCount();
    }
}
