/*
 * Pages a calculated poly sheet by laying a grid of printable-area rectangles over the area its
 * blocks cover. The constructor fixes the settings once: the sheet's own when no paper is given,
 * else a new settings object with the given paper and the sheet's header height, footer height and
 * page order. getReportPages sizes the grid from those settings and walks it in page order,
 * calling makePage for each grid cell. makePage clips every block to that cell, and cells that get
 * no part are dropped.
 */
package com.fr.page.generator;

import com.fr.base.Margin;
import com.fr.page.ClippedPageProvider;
import com.fr.page.PageGeneratorProvider;
import com.fr.page.PaperSettingProvider;
import com.fr.page.ReportPage;
import com.fr.page.ReportPageProvider;
import com.fr.page.ReportSettingsProvider;
import com.fr.page.stable.ReportSettings;
import com.fr.report.block.Block;
import com.fr.report.poly.AbstractResPolyReport;
import com.fr.stable.unit.FU;
import com.fr.stable.unit.UNIT;
import com.fr.stable.unit.UnitRectangle;

import java.util.ArrayList;
import java.util.List;

/**
 * Cuts a calculated poly sheet into pages: the area its blocks cover is laid on a grid of
 * printable-area rectangles (paper less margins, header and footer); each grid rectangle that a
 * block meets is a page, holding the part of every block inside it, placed where it lies in the
 * rectangle. Page order 0 numbers down first, 1 across first.
 */
public class PolyReportPageGenerator implements PageGeneratorProvider {

    private final AbstractResPolyReport report;
    private final ReportSettingsProvider settings;

    /**
     * @param report       the calculated poly sheet
     * @param paperSetting the paper; null takes the sheet's own
     */
    public PolyReportPageGenerator(AbstractResPolyReport report, PaperSettingProvider paperSetting) {
        this.report = report;
        ReportSettingsProvider own = report.getReportSettings();
        // A given paper goes into a new settings object, so the sheet's own settings object is not
        // changed; header, footer and order are copied across only when the sheet has settings.
        if (paperSetting == null && own != null) {
            this.settings = own;
        } else {
            ReportSettings s = new ReportSettings();
            if (own != null) {
                s.setHeaderHeight(own.getHeaderHeight());
                s.setFooterHeight(own.getFooterHeight());
                s.setPageOrder(own.getPageOrder());
            }
            if (paperSetting != null) {
                s.setPaperSetting(paperSetting);
            }
            this.settings = s;
        }
    }

    public ReportPageProvider[] getReportPages() {
        PaperSettingProvider ps = settings.getPaperSetting();
        UNIT pw = ps.getPaperSize().getWidth();
        UNIT ph = ps.getPaperSize().getHeight();
        if (ps.getOrientation() == PaperSettingProvider.LANDSCAPE) {
            UNIT t = pw;
            pw = ph;
            ph = t;
        }
        Margin m = ps.getMargin();
        // Clamped to at least 1 FU so the grid divisions below never divide by zero when margins,
        // header and footer fill the whole paper.
        long w = Math.max(1, pw.toFU() - m.getLeft().toFU() - m.getRight().toFU());
        long h = Math.max(1, ph.toFU() - m.getTop().toFU() - m.getBottom().toFU()
                - settings.getHeaderHeight().toFU() - settings.getFooterHeight().toFU());
        long areaW = 0, areaH = 0;
        for (int i = 0; i < report.getBlockCount(); i++) {
            UnitRectangle b = report.getBlock(i).getBounds();
            areaW = Math.max(areaW, b.x.toFU() + b.width.toFU());
            areaH = Math.max(areaH, b.y.toFU() + b.height.toFU());
        }
        // Ceiling division: blocks reaching 25 FU with a 10 FU cell give (25 + 9) / 10 = 3
        // columns; with no blocks the grid still has one row and one column.
        int columns = (int) Math.max(1, (areaW + w - 1) / w);
        int rows = (int) Math.max(1, (areaH + h - 1) / h);
        boolean downFirst = settings.getPageOrder() == 0;
        List<ReportPageProvider> pages = new ArrayList<ReportPageProvider>();
        for (int outer = 0; outer < (downFirst ? columns : rows); outer++) {
            for (int inner = 0; inner < (downFirst ? rows : columns); inner++) {
                int x = downFirst ? outer : inner;
                int y = downFirst ? inner : outer;
                // The number is the count of pages kept so far plus one, so grid cells holding no
                // block leave no gap in the numbering; x * w and y * h are the cell's top-left
                // corner on the sheet.
                ReportPage page = makePage(x, y, x * w, y * h, w, h, pages.size() + 1);
                if (page.getPages().length > 0) {
                    pages.add(page);
                }
            }
        }
        // A sheet whose blocks put no part on any cell still yields one empty page.
        if (pages.isEmpty()) {
            pages.add(new ReportPage(report, 1, 1, ReportPage.DEFAULT_RESOLUTION));
        }
        return pages.toArray(new ReportPageProvider[pages.size()]);
    }

    /** The page of grid place (x, y) covering the sheet rectangle (left, top, w, h). */
    private ReportPage makePage(int x, int y, long left, long top, long w, long h, int number) {
        // The total is passed as 0, the value meaning not known while the grid is still being
        // walked.
        ReportPage page = new ReportPage(report, number, 0, ReportPage.DEFAULT_RESOLUTION);
        for (int i = 0; i < report.getBlockCount(); i++) {
            Block block = report.getBlock(i);
            UnitRectangle b = block.getBounds();
            // Intersection of block and cell; a cell at left 10, width 10 and a block at x 4,
            // width 10 give x0 = 10, x1 = 14, a part 4 FU wide at offset 0 in the cell.
            long x0 = Math.max(left, b.x.toFU());
            long y0 = Math.max(top, b.y.toFU());
            long x1 = Math.min(left + w, b.x.toFU() + b.width.toFU());
            long y1 = Math.min(top + h, b.y.toFU() + b.height.toFU());
            // Skips blocks that miss or only touch the cell, so a part never has zero or negative
            // size.
            if (x1 <= x0 || y1 <= y0) {
                continue;
            }
            UnitRectangle intersect = new UnitRectangle(FU.getInstance(x0), FU.getInstance(y0),
                    FU.getInstance(x1 - x0), FU.getInstance(y1 - y0));
            // The part's offset is measured from the cell's top-left corner, not the sheet's; a
            // null part is left off the page.
            ClippedPageProvider part = report.getClippedPolyBlock(i).createInnerClippedPage(report, intersect, settings,
                    FU.getInstance(x0 - left), FU.getInstance(y0 - top), x, y);
            if (part != null) {
                page.addClippedPage(part);
            }
        }
        return page;
    }
}
