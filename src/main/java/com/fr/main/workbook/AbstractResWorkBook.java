package com.fr.main.workbook;

import com.fr.base.Margin;
import com.fr.base.PaperSize;
import com.fr.general.xml.GeneralXMLTools;
import com.fr.io.attr.ReportExportAttr;
import com.fr.main.AbstractFineBook;
import com.fr.page.PageSetChainProvider;
import com.fr.page.PageSetProvider;
import com.fr.page.PaperSettingProvider;
import com.fr.page.ReportSettingsProvider;
import com.fr.page.stable.PaperSetting;
import com.fr.report.core.ActiveReport;
import com.fr.report.core.ReportUtils;
import com.fr.report.poly.AbstractResPolyReport;
import com.fr.report.report.Report;
import com.fr.report.report.ResultECReport;
import com.fr.report.report.ResultReport;
import com.fr.stable.bridge.StableFactory;
import com.fr.stable.unit.FU;
import com.fr.stable.unit.UNIT;
import com.fr.stable.unit.UnitRectangle;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Base of the calculated workbooks: the result sheets of one calculation, the parameters it ran
 * with, and the template's export attributes.
 */
public abstract class AbstractResWorkBook extends AbstractFineBook implements ResultWorkBook {

    private Map parameterMap;

    /**
     * @param parameterMap the parameters the book was calculated with
     */
    public AbstractResWorkBook(Map parameterMap) {
        // Never null afterwards: no parameters gives the immutable empty map.
        this.parameterMap = parameterMap == null ? Collections.EMPTY_MAP : parameterMap;
    }

    /**
     * @return the parameters the book was calculated with
     */
    public Map getParameterMap() {
        return parameterMap;
    }

    public ResultReport getResultReport(int index) {
        return (ResultReport) getReport(index);
    }

    /**
     * @return true when every sheet is one element case
     */
    public boolean isElementCaseBook() {
        // A book with no sheets counts as an element case book.
        for (int i = 0; i < getReportCount(); i++) {
            if (!getReport(i).isElementCaseReport()) {
                return false;
            }
        }
        return true;
    }

    /**
     * Cuts each sheet into pages (on its paper in the list, or its own) and chains them; with no
     * list each sheet is one page (a layered sheet still pages as it fills).
     */
    public PageSetChainProvider generateReportPageSet(List paperSettingList) {
        PageSetProvider[] sets = new PageSetProvider[getReportCount()];
        for (int i = 0; i < sets.length; i++) {
            ResultReport report = getResultReport(i);
            // A null list means whole-sheet paper for every sheet. A short list gives null to the
            // sheets past its end.
            Object given = paperSettingList == null ? wholeSheetPaper(report)
                    : i < paperSettingList.size() ? paperSettingList.get(i) : null;
            // Null, or anything that is not a PaperSettingProvider, falls back to the sheet's own
            // paper setting. So does the null that wholeSheetPaper gives a layered sheet.
            PaperSettingProvider paper = given instanceof PaperSettingProvider ? (PaperSettingProvider) given
                    : ReportUtils.getReportSettings(report).getPaperSetting();
            sets[i] = report.generateReportPageSet(paper);
        }
        Map<String, Class> types = new HashMap<String, Class>();
        // The argument at index 0 is declared as the array type, so the factory looks for a
        // constructor taking PageSetProvider[].
        types.put("0", PageSetProvider[].class);
        // sets is wrapped in a one-element array. Passed bare, it would stand for the whole
        // argument list, with one argument per sheet.
        return StableFactory.getMarkedInstanceObjectFromClass("PageSetChain", new Object[]{sets}, types,
                PageSetChainProvider.class);
    }

    /**
     * A paper without margins that holds the whole sheet: its rows and columns (or its blocks),
     * header and footer; null for a layered sheet.
     */
    private static PaperSettingProvider wholeSheetPaper(ResultReport report) {
        long width = 0;
        long height = 0;
        // Tested first, so a layered sheet gets null whatever other type it also has.
        if (report instanceof ActiveReport) {
            return null;
        } else if (report instanceof ResultECReport) {
            ResultECReport ec = (ResultECReport) report;
            // The width of all the columns from column 0, in FU, and the same for the rows below.
            width = ec.getColumnWidthList_DEC().getRangeValueFromZero(ec.getColumnCount()).toFU();
            height = ec.getRowHeightList_DEC().getRangeValueFromZero(ec.getRowCount()).toFU();
        } else if (report instanceof AbstractResPolyReport) {
            AbstractResPolyReport poly = (AbstractResPolyReport) report;
            for (int i = 0; i < poly.getBlockCount(); i++) {
                UnitRectangle b = poly.getBlock(i).getBounds();
                // These are the far edges measured from the origin, not the blocks' own span. For
                // example, blocks at x 0 width 100 and x 50 width 200 give 250.
                width = Math.max(width, b.x.toFU() + b.width.toFU());
                height = Math.max(height, b.y.toFU() + b.height.toFU());
            }
        }
        ReportSettingsProvider rs = ReportUtils.getReportSettings(report);
        // Header and footer add to the height only, and a missing one counts as 0.
        height += (rs.getHeaderHeight() == null ? 0 : rs.getHeaderHeight().toFU())
                + (rs.getFooterHeight() == null ? 0 : rs.getFooterHeight().toFU());
        // At least 1 FU each way, so an empty sheet still gets a paper with a size.
        return new PaperSetting(new PaperSize(FU.getInstance(Math.max(1, width)), FU.getInstance(Math.max(1, height))),
                new Margin(UNIT.ZERO, UNIT.ZERO, UNIT.ZERO, UNIT.ZERO));
    }

    public String openTag() {
        return "ResultWorkBook";
    }

    /**
     * Writes each sheet as a Report element (its class and name).
     */
    public void mainContentWriteXML(XMLPrintWriter writer) {
        // Only sheets and export attributes are written. Data sets, parameters and the parameter
        // map are not, so readStream leaves the parameter map as it was.
        writeReports(writer);
        if (getReportExportAttr() != null) {
            getReportExportAttr().writeXML(writer);
        }
    }

    /**
     * Reads the sheets written by mainContentWriteXML.
     */
    public void readXML(XMLableReader reader) {
        if (!reader.isChildNode()) {
            return;
        }
        if ("Report".equals(reader.getTagName())) {
            String name = reader.getAttrAsString("name", null);
            // The sheet's class comes from the element, and anything that is not a Report is
            // dropped.
            XMLable x = GeneralXMLTools.readXMLable(reader);
            if (x instanceof Report) {
                // Unlike in WorkBook, the sheet joins the book only after it is read.
                addReport(name, (Report) x);
            }
        } else if ("ReportExportAttr".equals(reader.getTagName())) {
            setReportExportAttr(reader.readXMLObject(new ReportExportAttr()));
        }
    }
}
