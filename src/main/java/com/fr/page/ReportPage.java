package com.fr.page;

import com.fr.page.stable.PaperSetting;
import com.fr.report.report.ResultReport;
import com.fr.stable.unit.FU;
import com.fr.stable.unit.UNIT;

import java.util.ArrayList;
import java.util.List;

/**
 * One page of a report: the clipped parts on it, its number and the resolution it is drawn at.
 */
public class ReportPage implements ReportPageProvider, Cloneable {

    /** The resolution of a page made without one. */
    public static final int DEFAULT_RESOLUTION = 96;

    private final ResultReport sourceReport;
    private List<ClippedPageProvider> clippedPages = new ArrayList<ClippedPageProvider>();
    private int currentPageNumber;
    private int totalPages;
    private int resolution;

    /**
     * @param sourceReport      the report the page is cut from
     * @param currentPageNumber 1-based page number
     * @param totalPages        number of pages, 0 while not known
     * @param resolution        dots per inch to draw at; 0 or less means 96
     */
    public ReportPage(ResultReport sourceReport, int currentPageNumber, int totalPages, int resolution) {
        this.sourceReport = sourceReport;
        this.currentPageNumber = currentPageNumber;
        this.totalPages = totalPages;
        this.resolution = resolution > 0 ? resolution : DEFAULT_RESOLUTION;
    }

    public ResultReport getSourceResultReport() {
        return sourceReport;
    }

    public void addClippedPage(ClippedPageProvider page) {
        clippedPages.add(page);
    }

    public ClippedPageProvider[] getPages() {
        return clippedPages.toArray(new ClippedPageProvider[clippedPages.size()]);
    }

    /**
     * The paper of the first clipped part that knows its paper, else of the report's settings,
     * else A4 portrait.
     */
    public PaperSettingProvider getPaperSetting() {
        for (int i = 0; i < clippedPages.size(); i++) {
            if (clippedPages.get(i) instanceof ClippedECPage) {
                PaperSettingProvider ps = ((ClippedECPage) clippedPages.get(i)).getPaperSetting();
                if (ps != null) {
                    return ps;
                }
            }
        }
        ReportSettingsProvider rs = getReportSettings();
        if (rs != null && rs.getPaperSetting() != null) {
            return rs.getPaperSetting();
        }
        return new PaperSetting();
    }

    public ReportSettingsProvider getReportSettings() {
        return sourceReport == null ? null : sourceReport.getReportSettings();
    }

    public UNIT getPaperWidth() {
        PaperSettingProvider ps = getPaperSetting();
        return ps.getOrientation() == PaperSettingProvider.LANDSCAPE ? ps.getPaperSize().getHeight() : ps.getPaperSize().getWidth();
    }

    public UNIT getPaperHeight() {
        PaperSettingProvider ps = getPaperSetting();
        return ps.getOrientation() == PaperSettingProvider.LANDSCAPE ? ps.getPaperSize().getWidth() : ps.getPaperSize().getHeight();
    }

    public int getWebPageWidth() {
        return getPaperWidth().toPixI(resolution);
    }

    public int getWebPageHeight() {
        return getPaperHeight().toPixI(resolution);
    }

    /**
     * The size of the parts on the page: the farthest right and bottom edge of any part.
     */
    public UNIT[] getContentSize() {
        long w = 0, h = 0;
        for (int i = 0; i < clippedPages.size(); i++) {
            ClippedPageProvider p = clippedPages.get(i);
            w = Math.max(w, p.getOffsetX().toFU() + p.getActualWidth().toFU());
            h = Math.max(h, p.getOffsetY().toFU() + p.getActualHeight().toFU());
        }
        return new UNIT[]{FU.getInstance(w), FU.getInstance(h)};
    }

    public int getCurrentPageNumber() {
        return currentPageNumber;
    }

    public void setCurrentPageNumber(int number) {
        this.currentPageNumber = number;
    }

    public int getTotalPages() {
        return totalPages;
    }

    public void setTotalPages(int totalPages) {
        this.totalPages = totalPages;
    }

    public int getResolution() {
        return resolution;
    }

    /**
     * A copy of this page at another resolution; it shares the clipped parts.
     */
    public ReportPageProvider deriveResolution(int resolution) {
        try {
            ReportPage page = (ReportPage) super.clone();
            page.clippedPages = new ArrayList<ClippedPageProvider>(clippedPages);
            page.resolution = resolution > 0 ? resolution : DEFAULT_RESOLUTION;
            return page;
        } catch (CloneNotSupportedException e) {
            throw new IllegalStateException(e);
        }
    }
}
