package com.fr.io.exporter;

import com.fr.base.Painter;
import com.fr.base.Style;
import com.fr.io.core.ExcelExporterReport;
import com.fr.io.core.PageToSheetExcelExporterReport;
import com.fr.page.PageCell;
import com.fr.page.PageSetProvider;
import com.fr.page.ReportPageProvider;
import org.apache.poi.xwpf.usermodel.BreakType;
import org.apache.poi.xwpf.usermodel.XWPFDocument;
import org.apache.poi.xwpf.usermodel.XWPFTable;
import org.apache.poi.xwpf.usermodel.XWPFTableCell;
import org.apache.poi.xwpf.usermodel.XWPFTableRow;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTTblGrid;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTTcPr;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.STMerge;

import java.io.OutputStream;
import java.math.BigInteger;
import java.util.List;

/**
 * Word export (.docx): every page's cells as a table of the page's rows and columns, each cell
 * with its shown text (a painter, such as a chart, shows none) and spanning the columns and rows
 * it covers; a page break between pages.
 */
public class WordExporter extends AbstractAppExporter {

    /** Twips (1/20 pt) per inch, as a resolution. */
    private static final int TWIPS = 1440;

    /**
     * Pages are read in order up to the first null page; later pages are not written. The stream
     * is flushed but not closed.
     */
    public void export(OutputStream out, PageSetProvider pageSet) throws Exception {
        XWPFDocument doc = new XWPFDocument();
        for (int i = 0; i < pageSet.size(); i++) {
            ReportPageProvider page = pageSet.getPage(i);
            if (page == null) {
                break;
            }
            // There is no break before the first page, so the document does not open on an empty
            // page.
            if (i > 0) {
                doc.createParagraph().createRun().addBreak(BreakType.PAGE);
            }
            table(doc, new PageToSheetExcelExporterReport(page));
        }
        doc.write(out);
        out.flush();
    }

    /** The page's grid as a table: a cell spans its columns (gridSpan) and is merged down its rows (vMerge). */
    private static void table(XWPFDocument doc, ExcelExporterReport grid) {
        int rows = grid.getRowCount(), columns = grid.getColumnCount();
        if (rows == 0 || columns == 0) {
            return;
        }
        // Maps every grid position to the cell covering it, so a spanning cell is found from any
        // row and column it covers. Uncovered positions stay null. Every cell must lie inside rows
        // by columns, or the array index throws.
        PageCell[][] at = new PageCell[rows][columns];
        List<PageCell> cells = grid.getCells();
        for (int i = 0; i < cells.size(); i++) {
            PageCell pc = cells.get(i);
            for (int r = pc.getRow(); r < pc.getRow() + pc.getRowSpan(); r++) {
                for (int c = pc.getColumn(); c < pc.getColumn() + pc.getColumnSpan(); c++) {
                    at[r][c] = pc;
                }
            }
        }
        // Each row starts with one cell, and further cells are appended per column group, so a row
        // gets one table cell per span.
        XWPFTable table = doc.createTable(rows, 1);
        CTTblGrid widths = table.getCTTbl().addNewTblGrid();
        for (int c = 0; c < columns; c++) {
            // At a resolution of 1440 per inch the count is in twips, the unit of gridCol widths:
            // a one-inch column gives 1440.
            widths.addNewGridCol().setW(BigInteger.valueOf(grid.getColumnWidth(c).toPixI(TWIPS)));
        }
        for (int r = 0; r < rows; r++) {
            XWPFTableRow row = table.getRow(r);
            // Steps past every column a cell spans, so a spanning cell takes one table cell; an
            // uncovered position steps by one.
            for (int c = 0; c < columns; c += at[r][c] == null ? 1 : at[r][c].getColumnSpan()) {
                // The table cell is made before the null check, so an uncovered position still
                // takes a cell and the row keeps its width.
                XWPFTableCell cell = c == 0 ? row.getCell(0) : row.addNewTableCell();
                PageCell pc = at[r][c];
                if (pc == null) {
                    continue;
                }
                CTTcPr pr = cell.getCTTc().addNewTcPr();
                if (pc.getColumnSpan() > 1) {
                    pr.addNewGridSpan().setVal(BigInteger.valueOf(pc.getColumnSpan()));
                }
                if (pc.getRowSpan() > 1) {
                    // The top row of a vertical span restarts the merge; the rows below continue
                    // it.
                    pr.addNewVMerge().setVal(pc.getRow() == r ? STMerge.RESTART : STMerge.CONTINUE);
                }
                // Only the top row gets the text, so a merged cell shows it once.
                if (pc.getRow() == r) {
                    cell.setText(text(pc));
                }
            }
        }
    }

    /** The text the page shows in the cell: its value in its style's format, none for a painter. */
    private static String text(PageCell pc) {
        Object value = pc.getCell().getValue();
        // A cell without a style is formatted with the default style's format.
        Style style = pc.getCell().getStyle() == null ? Style.DEFAULT_STYLE : pc.getCell().getStyle();
        return value instanceof Painter ? "" : Style.valueToText(value, style.getFormat());
    }
}
