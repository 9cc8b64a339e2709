package com.fr.web.output.html;

import com.fr.page.ClippedECPage;
import com.fr.page.ClippedPageProvider;
import com.fr.page.PageCell;
import com.fr.page.PaintableClippedPage;
import com.fr.page.ReportHFProvider;
import com.fr.page.ReportPage;
import com.fr.page.ReportPageProvider;
import com.fr.report.cell.FloatElement;
import com.fr.report.report.ResultReport;
import com.fr.stable.ColumnRow;
import com.fr.stable.CoreGraphHelper;
import com.fr.stable.html.Tag;
import com.fr.stable.html.TextHtml;
import com.fr.stable.web.Repository;
import com.fr.web.output.html.chwriter.CellHtmlWriter;

import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.List;

/**
 * Writes a report page as HTML: each part of the page (a clipped element case) as a table whose
 * columns and rows have the part's widths and heights at the page's resolution, each cell
 * through the cell writer; a part that draws itself (a chart block) as its image. A page of
 * several parts, or of a part placed away from the corner (the blocks of a poly sheet), places
 * each part at its offset. A part's floats lie over its table. Optionally between the report's
 * header and footer.
 */
public class HTMLOutlet {

    private final ReportPageProvider page;
    private final CellHtmlWriter cellWriter;
    private final Repository repo;
    private ColumnRow frozenColumnRow;
    private boolean showHeaderAndFooter;

    /**
     * @param page       the page
     * @param cellWriter writes the cells
     * @param repo       the request's page data
     */
    public HTMLOutlet(ReportPageProvider page, CellHtmlWriter cellWriter, Repository repo) {
        this.page = page;
        this.cellWriter = cellWriter;
        this.repo = repo;
    }

    /**
     * @param frozenColumnRow the first cell that scrolls: the rows above it and the columns left
     *                        of it are marked frozen ("frozen-row", "frozen-column"); null for none
     */
    public void setFrozenColumnRow(ColumnRow frozenColumnRow) {
        this.frozenColumnRow = frozenColumnRow;
    }

    /**
     * @param showHeaderAndFooter whether the report's default header and footer are written
     *                            above and below the page
     */
    public void setShowHeaderAndFooter(boolean showHeaderAndFooter) {
        this.showHeaderAndFooter = showHeaderAndFooter;
    }

    /**
     * @return the page as a div ("pageContentDIV")
     */
    public Tag out() {
        Tag div = new Tag("div").cls("pageContentDIV");
        ResultReport report = page.getSourceResultReport();
        if (showHeaderAndFooter && report != null) {
            div.sub(hf(report.getHeader(0), "pageHeader"));
        }
        ClippedPageProvider[] parts = page.getPages();
        // A page without a resolution of its own (0 or less) uses the request's; table() works
        // this out the same way, so columns, offsets and images agree.
        int dpi = page.getResolution() > 0 ? page.getResolution() : repo.getResolution();
        boolean placed = isPlaced(parts);
        // Parts that are not placed go straight into the page div; placed parts go into a relative
        // holder, so their absolute left and top count from its corner.
        Tag holder = placed ? new Tag("div").css("position", "relative") : div;
        int width = 0;
        int height = 0;
        // Counts only the parts of cells: with parts [chart, cells, cells] the two parts of cells
        // get 0 and 1, so the ids get a suffix only on the second of them.
        int cellParts = 0;
        for (int i = 0; parts != null && i < parts.length; i++) {
            Tag part = null;
            if (parts[i] instanceof ClippedECPage) {
                // Must come before table(): the writer sizes painted values and adds id suffixes
                // from the part set here.
                cellWriter.setPart((ClippedECPage) parts[i], cellParts++, dpi);
                part = withFloats((ClippedECPage) parts[i], table((ClippedECPage) parts[i]));
            } else if (parts[i] instanceof PaintableClippedPage) {
                part = image((PaintableClippedPage) parts[i], dpi);
            }
            if (part != null && placed) {
                int x = parts[i].getOffsetX().toPixI(dpi);
                int y = parts[i].getOffsetY().toPixI(dpi);
                // The holder's children are all absolute, so it gets no size from them; its width
                // and height are the furthest right and bottom edges. For example, a part at x 100
                // that is 300 wide makes the width at least 400.
                width = Math.max(width, x + parts[i].getActualWidth().toPixI(dpi));
                height = Math.max(height, y + parts[i].getActualHeight().toPixI(dpi));
                part = new Tag("div").css("position", "absolute").css("left", x + "px").css("top", y + "px").sub(part);
            }
            // The part may be null here: an image part of zero size, or a part of a kind neither
            // branch handles.
            holder.sub(part);
        }
        if (placed) {
            div.sub(holder.css("width", width + "px").css("height", height + "px"));
        }
        if (showHeaderAndFooter && report != null) {
            div.sub(hf(report.getFooter(0), "pageFooter"));
        }
        return div;
    }

    /** Whether the parts are placed at their offsets: more than one, or one away from the corner. */
    private static boolean isPlaced(ClippedPageProvider[] parts) {
        if (parts == null || parts.length == 0) {
            return false;
        }
        // The offsets are compared exactly in FU, before any rounding to pixels.
        return parts.length > 1 || parts[0].getOffsetX().toFU() != 0 || parts[0].getOffsetY().toFU() != 0;
    }

    /** A part that draws itself (a chart block) as an image the page loads from the server. */
    private Tag image(PaintableClippedPage part, int dpi) {
        int w = part.getActualWidth().toPixI(dpi);
        int h = part.getActualHeight().toPixI(dpi);
        // A block of zero width or height gives no image.
        if (w <= 0 || h <= 0) {
            return null;
        }
        BufferedImage image = CoreGraphHelper.createBufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = image.createGraphics();
        try {
            part.paint(g, dpi);
        } finally {
            // The graphics are released even when painting throws.
            g.dispose();
        }
        return new Tag("img").attr("src", repo.checkoutObject(image, "image"))
                .css("width", w + "px").css("height", h + "px").css("display", "block");
    }

    /** The part's table, and over it the part's floats when it has any. */
    private Tag withFloats(ClippedECPage part, Tag table) {
        List<FloatElement> floats = part.getPageFloats();
        // Without floats the table is returned as it is, with no extra div.
        if (floats.isEmpty()) {
            return table;
        }
        // Relative, so the floats' absolute left and top (see writeFloat) count from the table's
        // top left corner.
        Tag div = new Tag("div").css("position", "relative").sub(table);
        for (FloatElement fe : floats) {
            div.sub(cellWriter.writeFloat(fe));
        }
        return div;
    }

    private Tag table(ClippedECPage part) {
        int dpi = page.getResolution() > 0 ? page.getResolution() : repo.getResolution();
        Tag table = new Tag("table").cls("x-table").attr("cellspacing", "0").attr("cellpadding", "0")
                .css("border-collapse", "collapse").css("table-layout", "fixed");
        Tag colgroup = new Tag("colgroup");
        for (int c = 0; c < part.getColumnCount(); c++) {
            colgroup.sub(new Tag("col").css("width", part.getColumnWidth(c).toPixI(dpi) + "px"));
        }
        table.sub(colgroup);
        List<List<PageCell>> rows = new ArrayList<List<PageCell>>();
        for (int r = 0; r < part.getRowCount(); r++) {
            rows.add(new ArrayList<PageCell>());
        }
        // the places the cells cover, so that an empty place before a cell keeps its column
        boolean[][] covered = new boolean[rows.size()][part.getColumnCount()];
        for (PageCell cell : part.getPageCells()) {
            // A cell whose row lies outside the part is left out, and it marks no place as
            // covered.
            if (cell.getRow() >= 0 && cell.getRow() < rows.size()) {
                rows.get(cell.getRow()).add(cell);
                // The span is clipped to the part: a span past the last row or column marks only
                // the places that exist, and a negative column starts at 0.
                for (int r = cell.getRow(); r < Math.min(rows.size(), cell.getRow() + cell.getRowSpan()); r++) {
                    for (int c = Math.max(0, cell.getColumn()); c < Math.min(part.getColumnCount(), cell.getColumn() + cell.getColumnSpan()); c++) {
                        covered[r][c] = true;
                    }
                }
            }
        }
        for (int r = 0; r < rows.size(); r++) {
            Tag tr = new Tag("tr").css("height", part.getRowHeight(r).toPixI(dpi) + "px");
            // Rows are compared as report rows through toReportRow, and columns by the cell
            // element's own column, so that both are in the same frame as frozenColumnRow.
            if (frozenColumnRow != null && part.toReportRow(r) < frozenColumnRow.getRow()) {
                tr.cls("frozen-row");
            }
            List<PageCell> cells = rows.get(r);
            // Sorted by column so that the gaps are filled from left to right.
            cells.sort((a, b) -> a.getColumn() - b.getColumn());
            int column = 0;
            for (PageCell cell : cells) {
                // Adds an empty td for each place before this cell that no cell covers. For
                // example, if A1 spans two rows, it covers column 0 of row 2, so that row gets no
                // td there.
                for (; column < Math.min(cell.getColumn(), part.getColumnCount()); column++) {
                    if (!covered[r][column]) {
                        tr.sub(new Tag("td"));
                    }
                }
                // Moves past the columns this cell spans; a column beyond the part only ends the
                // filling loop at the column count.
                column = cell.getColumn() + cell.getColumnSpan();
                Tag td = cellWriter.writeCell(cell);
                if (frozenColumnRow != null && cell.getCell().getColumn() < frozenColumnRow.getColumn()) {
                    td.cls("frozen-column");
                }
                tr.sub(td);
            }
            table.sub(tr);
        }
        return table;
    }

    /** A header or footer: the texts of its left, centre and right parts. */
    private Tag hf(ReportHFProvider hf, String cls) {
        if (hf == null) {
            return null;
        }
        Tag div = new Tag("div").cls(cls);
        div.sub(hfPart(hf.getLeftList(), "left"));
        div.sub(hfPart(hf.getCenterList(), "center"));
        div.sub(hfPart(hf.getRightList(), "right"));
        return div;
    }

    private Tag hfPart(List elements, String align) {
        return new Tag("div").css("text-align", align).sub(new TextHtml(ReportPage.hfText(elements, page)));
    }
}
