package com.fr.page;

import com.fr.base.FRContext;
import com.fr.base.Formula;
import com.fr.base.headerfooter.FormulaHFElement;
import com.fr.page.stable.PaperSetting;
import com.fr.parser.Variable;
import com.fr.report.core.SimpleColumnRowNameSpace;
import com.fr.report.elementcase.ElementCase;
import com.fr.report.report.ResultReport;
import com.fr.script.Calculator;
import com.fr.stable.Primitive;
import com.fr.stable.UtilEvalError;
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
        // Kept positive: 0 or less falls back to 96, so pixel sizes are never worked out at a zero
        // or negative resolution.
        this.resolution = resolution > 0 ? resolution : DEFAULT_RESOLUTION;
    }

    public ResultReport getSourceResultReport() {
        return sourceReport;
    }

    public void addClippedPage(ClippedPageProvider page) {
        clippedPages.add(page);
        // Parts are renumbered on every add, so a part added after the number or total was set
        // still gets the current values.
        numberParts();
    }

    /** Tells the cell parts this page's number and total, for the cells that show them. */
    private void numberParts() {
        // Only cell parts take a page number; other kinds of part are skipped.
        for (int i = 0; i < clippedPages.size(); i++) {
            if (clippedPages.get(i) instanceof ClippedECPage) {
                ((ClippedECPage) clippedPages.get(i)).setPageNumber(currentPageNumber, totalPages);
            }
        }
    }

    /**
     * The text of a part of a header or footer on a page: the texts of its formula elements, a
     * formula of the page names worked out for this page.
     */
    public static String hfText(List elements, ReportPageProvider page) {
        StringBuilder sb = new StringBuilder();
        // A null list gives an empty string; elements that are not formula elements add nothing.
        for (int i = 0; elements != null && i < elements.size(); i++) {
            if (elements.get(i) instanceof FormulaHFElement) {
                FormulaHFElement e = (FormulaHFElement) elements.get(i);
                String formula = e.getFormulaContent();
                // Only formulas that name the page number or total are worked out per page; any
                // other formula element uses its stored text.
                if (formula != null && (formula.contains(Variable.PAGE_NUMBER) || formula.contains(Variable.TOTAL_PAGE_NUMBER))) {
                    // No element case is given, so cell references in a header or footer formula
                    // have no cells to read.
                    sb.append(calculate(Formula.getPureFormulaContent(formula), null, page.getCurrentPageNumber(), page.getTotalPages()));
                } else {
                    sb.append(e.getText());
                }
            }
        }
        return sb.toString();
    }

    /**
     * The value on one page of a formula that waits for the pages: the page names are bound to the
     * page's number and total, cell references read the given element case.
     *
     * @param statement the formula without its '='
     * @param ec        the cells the formula's references read, or null
     * @return the value, or the error value when the formula fails
     */
    public static Object calculate(String statement, ElementCase ec, int number, int total) {
        Calculator c = Calculator.createCalculator();
        c.set(Variable.PAGE_NUMBER, Integer.valueOf(number));
        c.set(Variable.TOTAL_PAGE_NUMBER, Integer.valueOf(total));
        // May be null, as it is for headers and footers.
        c.setAttribute(ElementCase.class, ec);
        // Column-row names in the statement are resolved through this name space.
        c.pushNameSpace(new SimpleColumnRowNameSpace());
        try {
            return c.evalValue(statement);
        } catch (UtilEvalError e) {
            FRContext.getLogger().error("error happens at calculating page formula " + statement + ": " + e.getMessage(), e);
            // A failing formula is logged and gives the error value, so one bad header never stops
            // the page from being drawn.
            return Primitive.ERROR_VALUE;
        }
    }

    public ClippedPageProvider[] getPages() {
        // A new array on each call; changing it does not change the page's parts.
        return clippedPages.toArray(new ClippedPageProvider[clippedPages.size()]);
    }

    /**
     * The paper of the first clipped part that knows its paper, else of the report's settings,
     * else A4 portrait.
     */
    public PaperSettingProvider getPaperSetting() {
        // Parts are tried in the order they were added, so the first cell part with a paper
        // decides.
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
        // Landscape swaps the sides: a 210 by 297 paper turned landscape is 297 wide.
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
        // A page with no parts is 0 by 0.
        long w = 0, h = 0;
        for (int i = 0; i < clippedPages.size(); i++) {
            ClippedPageProvider p = clippedPages.get(i);
            // The size is the farthest edge, not a sum: parts at x 0 width 100 and x 50 width 30
            // give a width of 100.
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
        // The parts are told the new number at once.
        numberParts();
    }

    public int getTotalPages() {
        return totalPages;
    }

    public void setTotalPages(int totalPages) {
        this.totalPages = totalPages;
        // The parts are told the new total at once.
        numberParts();
    }

    public int getResolution() {
        return resolution;
    }

    /**
     * A copy of this page at another resolution; it shares the clipped parts.
     */
    public ReportPageProvider deriveResolution(int resolution) {
        try {
            // The report, the number, the total and the parts themselves stay shared with this
            // page.
            ReportPage page = (ReportPage) super.clone();
            // Only the list is copied, so adding parts to the copy does not add them here.
            page.clippedPages = new ArrayList<ClippedPageProvider>(clippedPages);
            page.resolution = resolution > 0 ? resolution : DEFAULT_RESOLUTION;
            return page;
        } catch (CloneNotSupportedException e) {
            // This class is Cloneable, so this branch is not reached.
            throw new IllegalStateException(e);
        }
    }
}
