package com.fr.page.generator;

import com.fr.base.DynamicUnitList;
import com.fr.base.Margin;
import com.fr.page.ClippedECPage;
import com.fr.page.PageGeneratorProvider;
import com.fr.page.PaperSettingProvider;
import com.fr.page.ReportPage;
import com.fr.page.ReportPageAttrProvider;
import com.fr.page.ReportPageProvider;
import com.fr.page.ReportSettingsProvider;
import com.fr.page.stable.PaperSetting;
import com.fr.report.cell.CellElement;
import com.fr.report.cell.cellattr.CellPageAttr;
import com.fr.report.report.ResultECReport;
import com.fr.stable.FT;
import com.fr.stable.unit.UNIT;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * Cuts a result sheet into pages by its paper: rows are taken while they fit the printable
 * height (paper less margins, header and footer), columns while they fit the printable width;
 * every page holds at least one row and one column. Repeated head rows (columns) go before the
 * body of every later page, repeated foot rows (columns) after the body of every page that ends
 * before them. A cell marked to break the page before (after) its row or column starts a new
 * page there. Page order 0 numbers the pages down first, then across; 1 across first.
 */
public abstract class AbstractReportPageGenerator implements PageGeneratorProvider {

    protected final ResultECReport report;
    protected final PaperSettingProvider paperSetting;

    /**
     * @param report       the result sheet
     * @param paperSetting the paper to cut for; null takes the sheet's own paper, else A4
     */
    protected AbstractReportPageGenerator(ResultECReport report, PaperSettingProvider paperSetting) {
        this.report = report;
        ReportSettingsProvider rs = report.getReportSettings();
        // The paper passed in wins over the sheet's own, which wins over the default.
        if (paperSetting != null) {
            this.paperSetting = paperSetting;
        } else if (rs != null && rs.getPaperSetting() != null) {
            this.paperSetting = rs.getPaperSetting();
        } else {
            this.paperSetting = new PaperSetting();
        }
    }

    /**
     * The head and foot ranges of one axis, as inclusive [from, to] in the sheet's own indices;
     * null for a range that is not set. Order: head, foot.
     */
    protected abstract FT[] repeatRanges(ReportPageAttrProvider attr, boolean rows);

    public ReportPageProvider[] getReportPages() {
        ReportPageAttrProvider attr = report.getReportPageAttr();
        // Without page attributes nothing repeats: head and foot are both null.
        FT[] rowRepeat = attr == null ? new FT[2] : repeatRanges(attr, true);
        FT[] colRepeat = attr == null ? new FT[2] : repeatRanges(attr, false);
        long[] paint = paintSize();
        Set<Integer> rowBreaks = new HashSet<Integer>();
        Set<Integer> colBreaks = new HashSet<Integer>();
        collectBreaks(rowBreaks, colBreaks);
        // Rows are cut by the printable height and columns by the printable width.
        List<FT[]> rowPages = cut(report.getRowHeightList_DEC(), report.getRowCount(), paint[1], rowRepeat[0], rowRepeat[1], rowBreaks);
        List<FT[]> colPages = cut(report.getColumnWidthList_DEC(), report.getColumnCount(), paint[0], colRepeat[0], colRepeat[1], colBreaks);
        ReportSettingsProvider rs = report.getReportSettings();
        // Without settings, pages are numbered down first.
        boolean downFirst = rs == null || rs.getPageOrder() == 0;
        // Every row cut is paired with every column cut: 3 row pages and 2 column pages make 6
        // pages.
        int total = rowPages.size() * colPages.size();
        ReportPageProvider[] pages = new ReportPageProvider[total];
        int n = 0;
        // Down first, the outer loop runs over column strips, so pages 1 to 3 go down the first
        // strip.
        for (int outer = 0; outer < (downFirst ? colPages.size() : rowPages.size()); outer++) {
            for (int inner = 0; inner < (downFirst ? rowPages.size() : colPages.size()); inner++) {
                int x = downFirst ? outer : inner;
                int y = downFirst ? inner : outer;
                ReportPage page = new ReportPage(report, n + 1, total, ReportPage.DEFAULT_RESOLUTION);
                // x is the index of the column cut and y of the row cut; pages are numbered from
                // 1.
                page.addClippedPage(new ClippedECPage(report, report, n + 1, paperSetting, rowPages.get(y), colPages.get(x), x, y));
                pages[n++] = page;
            }
        }
        return pages;
    }

    /** The indices where a cell asks a new page to start, by row and by column. */
    private void collectBreaks(Set<Integer> rowBreaks, Set<Integer> colBreaks) {
        Iterator it = report.cellIterator();
        while (it.hasNext()) {
            CellElement cell = (CellElement) it.next();
            CellPageAttr attr = cell.getCellPageAttr();
            if (attr == null) {
                continue;
            }
            if (attr.isPageBeforeRow()) {
                rowBreaks.add(cell.getRow());
            }
            if (attr.isPageAfterRow()) {
                // A break after a cell goes after the last row it spans, a span of 0 counting as
                // 1: row 4 spanning 3 rows breaks before row 7.
                rowBreaks.add(cell.getRow() + Math.max(1, cell.getRowSpan()));
            }
            if (attr.isPageBeforeColumn()) {
                colBreaks.add(cell.getColumn());
            }
            if (attr.isPageAfterColumn()) {
                colBreaks.add(cell.getColumn() + Math.max(1, cell.getColumnSpan()));
            }
        }
    }

    /** Printable width and height in FU: paper (turned when landscape) less margins, header and footer. */
    private long[] paintSize() {
        UNIT w = paperSetting.getPaperSize().getWidth();
        UNIT h = paperSetting.getPaperSize().getHeight();
        if (paperSetting.getOrientation() == PaperSettingProvider.LANDSCAPE) {
            UNIT t = w;
            w = h;
            h = t;
        }
        Margin m = paperSetting.getMargin();
        // Not floored; if margins exceed the paper, every page still takes one row or column.
        long pw = w.toFU() - m.getLeft().toFU() - m.getRight().toFU();
        long ph = h.toFU() - m.getTop().toFU() - m.getBottom().toFU();
        ReportSettingsProvider rs = report.getReportSettings();
        if (rs != null) {
            // A missing header or footer height counts as 0; only the height is reduced.
            ph -= (rs.getHeaderHeight() == null ? 0 : rs.getHeaderHeight().toFU())
                    + (rs.getFooterHeight() == null ? 0 : rs.getFooterHeight().toFU());
        }
        return new long[]{pw, ph};
    }

    /**
     * Cuts indices 0..count-1 of one axis into pages, each a list of bands (FT from inclusive,
     * to exclusive). head and foot are inclusive ranges or null; a page ends before any index in
     * breaks.
     */
    static List<FT[]> cut(DynamicUnitList sizes, int count, long available, FT head, FT foot, Set<Integer> breaks) {
        List<FT[]> pages = new ArrayList<FT[]>();
        // An empty axis still gives one page with an empty band, so a sheet always has at least
        // one page.
        if (count <= 0) {
            pages.add(new FT[]{new FT(0, 0)});
            return pages;
        }
        // Head and foot are inclusive, so their end index is raised by one.
        long headSize = head == null ? 0 : sizes.getRangeValue(head.from, head.to + 1).toFU();
        long footSize = foot == null ? 0 : sizes.getRangeValue(foot.from, foot.to + 1).toFU();
        int start = 0;
        while (start < count) {
            // The head repeats only from the second page on, and only once the body is past the
            // head rows, so it is never shown twice.
            boolean withHead = head != null && !pages.isEmpty() && start > head.to;
            long room = available - (withHead ? headSize : 0);
            // the foot goes on this page when the body stops before it, so keep room for it
            long roomWithFoot = room - (foot != null && start < foot.from ? footSize : 0);
            int end = start;
            long used = 0;
            while (end < count) {
                long s = sizes.get(end).toFU();
                // Rows before the foot must leave room for it; rows from the foot on use the full
                // room.
                long limit = foot != null && end < foot.from ? roomWithFoot : room;
                // The first row of a page is always taken, even when it is too big or a break
                // falls on it, so every page advances.
                if (end > start && (used + s > limit || breaks.contains(end))) {
                    break;
                }
                used += s;
                end++;
            }
            List<FT> bands = new ArrayList<FT>();
            if (withHead) {
                bands.add(new FT(head.from, head.to + 1));
            }
            bands.add(new FT(start, end));
            // A body reaching into the foot rows shows them in place instead of repeating them.
            if (foot != null && end <= foot.from) {
                bands.add(new FT(foot.from, foot.to + 1));
            }
            pages.add(bands.toArray(new FT[bands.size()]));
            start = end;
        }
        return pages;
    }
}
