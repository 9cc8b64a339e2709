/*
 * Holds a template workbook's sheets and data sets through AbstractFineBook, plus its web and
 * parameter attributes, and maps them to XML. The base's export calls mainContentWriteXML for the
 * inside of the WorkBook element. The base's readStream clears the sheets and data sets, then
 * readXML dispatches each child element by its tag. Sheets are built from the class named in their
 * element and joined to the book before their content is read.
 */
package com.fr.main.impl;

import com.fr.base.FRContext;
import com.fr.base.TableData;
import com.fr.data.core.DataCoreXmlUtils;
import com.fr.general.ComparatorUtils;
import com.fr.general.GeneralUtils;
import com.fr.io.attr.ReportExportAttr;
import com.fr.main.AbstractFineBook;
import com.fr.main.TemplateWorkBook;
import com.fr.main.parameter.ReportParameterAttr;
import com.fr.main.workbook.ResultWorkBook;
import com.fr.report.core.sheet.SheetSequenceExecutor;
import com.fr.report.report.Report;
import com.fr.report.report.TemplateReport;
import com.fr.report.stable.fun.Actor;
import com.fr.report.worksheet.WorkSheet;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLReadable;
import com.fr.stable.xml.XMLableReader;
import com.fr.web.attr.ReportWebAttr;

import java.util.Iterator;
import java.util.Map;

/**
 * A template workbook, the content of a .cpt file: template sheets, named data sets, the
 * parameters, web page and export attributes. It is saved as a WorkBook element (TableDataMap,
 * one Report element per sheet with its class and name, then the attributes), and calculating
 * it runs its sheets in order.
 */
public class WorkBook extends AbstractFineBook implements TemplateWorkBook {

    /** The tag of the book's root element. */
    public static final String XML_TAG = "WorkBook";

    private ReportWebAttr reportWebAttr;
    private ReportParameterAttr reportParameterAttr;

    public TemplateReport getTemplateReport(int index) {
        // Yields null for an index out of range, as getReport does; a sheet that is not a
        // TemplateReport, added through the base's addReport(String, Report), makes the cast throw
        // ClassCastException.
        return (TemplateReport) getReport(index);
    }

    public void addReport(String name, TemplateReport report) {
        // The base ignores a null sheet and sets this book as the sheet's book before appending
        // the name and the sheet.
        super.addReport(name, report);
    }

    public ReportWebAttr getReportWebAttr() {
        return reportWebAttr;
    }

    public void setReportWebAttr(ReportWebAttr reportWebAttr) {
        this.reportWebAttr = reportWebAttr;
    }

    public ReportParameterAttr getReportParameterAttr() {
        return reportParameterAttr;
    }

    public void setReportParameterAttr(ReportParameterAttr reportParameterAttr) {
        this.reportParameterAttr = reportParameterAttr;
    }

    /**
     * @return whether a sheet has layer attributes (it is calculated page by page)
     */
    public boolean hasLayerReport() {
        // Only WorkSheet sheets count; the loop stops at the first one with layer attributes, and
        // an empty book gives false.
        for (int i = 0; i < getReportCount(); i++) {
            if (getReport(i) instanceof WorkSheet && ((WorkSheet) getReport(i)).getLayerReportAttr() != null) {
                return true;
            }
        }
        return false;
    }

    /**
     * Calculates the sheets in order (a sheet may wait for another it refers to).
     */
    public ResultWorkBook execute(Map parameterMap, Actor actor) {
        return new SheetSequenceExecutor(this, parameterMap).execute(actor);
    }

    public String openTag() {
        return XML_TAG;
    }

    public void mainContentWriteXML(XMLPrintWriter writer) {
        // TableDataMap is written even when there are no data sets; names come in the order they
        // were put, each with its data set's class so reading can rebuild it.
        writer.startTAG("TableDataMap");
        for (Iterator<String> it = getTableDataNameIterator(); it.hasNext(); ) {
            String name = it.next();
            TableData td = getTableData(name);
            writer.startTAG("TableData").attr("name", name).attr("class", td.getClass().getName());
            td.writeXML(writer);
            writer.end();
        }
        writer.end();
        writeReports(writer);
        if (reportParameterAttr != null) {
            reportParameterAttr.writeXML(writer);
        }
        if (reportWebAttr != null) {
            writer.startTAG("ReportWebAttr");
            reportWebAttr.writeXML(writer);
            writer.end();
        }
        if (getReportExportAttr() != null) {
            getReportExportAttr().writeXML(writer);
        }
        if (getFitAttr() != null) {
            writer.startTAG("ReportFitAttr").attr("fitInBrowser", getFitAttr().fitInBrowser()).end();
        }
    }

    public void readXML(XMLableReader reader) {
        // Only child elements are read, each handled by its tag; elements with other tags are
        // passed over.
        if (!reader.isChildNode()) {
            return;
        }
        String tag = reader.getTagName();
        if ("TableDataMap".equals(tag)) {
            reader.readXMLObject(new XMLReadable() {
                public void readXML(XMLableReader r) {
                    if (r.isChildNode() && "TableData".equals(r.getTagName())) {
                        String name = r.getAttrAsString("name", null);
                        // putTableData drops an entry whose name or read data set is null.
                        putTableData(name, DataCoreXmlUtils.readXMLTableData(r));
                    }
                }
            });
        } else if ("Report".equals(tag)) {
            readReport(reader);
        } else if ("ReportParameterAttr".equals(tag)) {
            reportParameterAttr = reader.readXMLObject(new ReportParameterAttr());
        } else if ("ReportWebAttr".equals(tag)) {
            reportWebAttr = reader.readXMLObject(new ReportWebAttr());
        } else if ("ReportExportAttr".equals(tag)) {
            setReportExportAttr(reader.readXMLObject(new ReportExportAttr()));
        } else if ("ReportFitAttr".equals(tag)) {
            // the book's own fit-in-browser setting, before the server's
            final boolean fit = reader.getAttrAsBoolean("fitInBrowser", false);
            // The provider is a lambda that returns the read flag; a missing attribute reads as
            // false.
            setFitAttr(() -> fit);
        }
    }

    /**
     * Reads a sheet: it joins the book before it reads, since old sheets carry book attributes.
     */
    private void readReport(XMLableReader reader) {
        String name = reader.getAttrAsString("name", null);
        String className = reader.getAttrAsString("class", null);
        Object o = null;
        try {
            o = className == null ? null : GeneralUtils.classForName(className)
                    .getDeclaredConstructor().newInstance();
        } catch (Exception e) {
            // A failed load or construction is logged, and reading goes on with the rest of the
            // book.
            FRContext.getLogger().error("Cannot create sheet " + className + ": " + e.getMessage(), e);
        }
        if (!(o instanceof TemplateReport)) {
            // The element still goes through the reader with no object to fill, and no sheet is
            // added; this covers a missing class attribute, a class that fails to load, and a
            // class that is not a TemplateReport.
            reader.readXMLObject((XMLReadable) null);
            return;
        }
        TemplateReport report = (TemplateReport) o;
        // Adding first lets the sheet reach its book while its XML is read; a missing name
        // attribute leaves the name null.
        addReport(name, report);
        reader.readXMLObject(report);
    }

    public Object clone() throws CloneNotSupportedException {
        // The base copies the sheets and the data-set map; here the parameter and export
        // attributes are copied too, while the web and fit attributes stay the same objects.
        WorkBook b = (WorkBook) super.clone();
        if (reportParameterAttr != null) {
            b.reportParameterAttr = (ReportParameterAttr) reportParameterAttr.clone();
        }
        if (getReportExportAttr() != null) {
            b.setReportExportAttr((ReportExportAttr) getReportExportAttr().clone());
        }
        return b;
    }

    public boolean equals(Object o) {
        // super.equals required the same class, so the casts hold; the web and fit attributes take
        // no part.
        return super.equals(o) && ComparatorUtils.equals(reportParameterAttr, ((WorkBook) o).reportParameterAttr)
                && ComparatorUtils.equals(getReportExportAttr(), ((WorkBook) o).getReportExportAttr());
    }
}
