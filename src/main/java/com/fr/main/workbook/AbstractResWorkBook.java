package com.fr.main.workbook;

import com.fr.general.xml.GeneralXMLTools;
import com.fr.io.attr.ReportExportAttr;
import com.fr.main.AbstractFineBook;
import com.fr.page.PageSetChainProvider;
import com.fr.page.PageSetProvider;
import com.fr.page.PaperSettingProvider;
import com.fr.report.core.ReportUtils;
import com.fr.report.report.Report;
import com.fr.report.report.ResultReport;
import com.fr.stable.bridge.StableFactory;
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
        for (int i = 0; i < getReportCount(); i++) {
            if (!getReport(i).isElementCaseReport()) {
                return false;
            }
        }
        return true;
    }

    /**
     * Cuts each sheet into pages (on its paper in the list, or its own) and chains them.
     */
    public PageSetChainProvider generateReportPageSet(List paperSettingList) {
        PageSetProvider[] sets = new PageSetProvider[getReportCount()];
        for (int i = 0; i < sets.length; i++) {
            ResultReport report = getResultReport(i);
            Object given = paperSettingList != null && i < paperSettingList.size() ? paperSettingList.get(i) : null;
            PaperSettingProvider paper = given instanceof PaperSettingProvider ? (PaperSettingProvider) given
                    : ReportUtils.getReportSettings(report).getPaperSetting();
            sets[i] = report.generateReportPageSet(paper);
        }
        Map<String, Class> types = new HashMap<String, Class>();
        types.put("0", PageSetProvider[].class);
        return StableFactory.getMarkedInstanceObjectFromClass("PageSetChain", new Object[]{sets}, types,
                PageSetChainProvider.class);
    }

    public String openTag() {
        return "ResultWorkBook";
    }

    /**
     * Writes each sheet as a Report element (its class and name).
     */
    public void mainContentWriteXML(XMLPrintWriter writer) {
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
            XMLable x = GeneralXMLTools.readXMLable(reader);
            if (x instanceof Report) {
                addReport(name, (Report) x);
            }
        } else if ("ReportExportAttr".equals(reader.getTagName())) {
            setReportExportAttr(reader.readXMLObject(new ReportExportAttr()));
        }
    }
}
