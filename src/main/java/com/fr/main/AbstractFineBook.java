package com.fr.main;

import com.fr.base.TableData;
import com.fr.general.ComparatorUtils;
import com.fr.io.attr.ReportExportAttr;
import com.fr.report.report.Report;
import com.fr.stable.fun.ReportFitAttrProvider;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLReadable;
import com.fr.stable.xml.XMLVersion;
import com.fr.stable.xml.XMLableReader;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * Base of the workbooks: named sheets in order (each knows its book), named data sets, and the
 * XML file the book is saved as (an element named by openTag, holding what mainContentWriteXML
 * writes).
 */
public abstract class AbstractFineBook implements FineBook, XMLReadable, Cloneable {

    /**
     * Kept in step with reports: the name at index i belongs to the sheet at index i, so every
     * change touches both lists.
     */
    private List<String> reportNames = new ArrayList<String>();
    private List<Report> reports = new ArrayList<Report>();
    private LinkedHashMap<String, TableData> tableDataMap = new LinkedHashMap<String, TableData>();
    private ReportFitAttrProvider fitAttr;
    private ReportExportAttr reportExportAttr;

    public int getReportCount() {
        return reports.size();
    }

    public Report getReport(int index) {
        // Out of range gives null rather than an exception, so callers loop up to getReportCount.
        return index < 0 || index >= reports.size() ? null : reports.get(index);
    }

    public String getReportName(int index) {
        return index < 0 || index >= reportNames.size() ? null : reportNames.get(index);
    }

    /**
     * @return the place of the sheet of that name, or -1
     */
    public int getReportIndex(String name) {
        // The first sheet with that name wins, because names are not checked for duplicates when
        // sheets are added.
        return reportNames.indexOf(name);
    }

    /**
     * Adds a sheet at the end and makes this its book.
     */
    public void addReport(String name, Report report) {
        // A null sheet is dropped before either list changes, so names and sheets stay the same
        // length.
        if (report == null) {
            return;
        }
        report.setBook(this);
        reportNames.add(name);
        reports.add(report);
    }

    /**
     * Removes all the sheets.
     */
    public void removeReports() {
        reports.clear();
        reportNames.clear();
    }

    public TableData getTableData(String name) {
        return tableDataMap.get(name);
    }

    public void putTableData(String name, TableData tableData) {
        // Null names or data sets are ignored. Putting an existing name replaces the data set but
        // keeps its first position, since LinkedHashMap keeps insertion order when a key is put
        // again.
        if (name != null && tableData != null) {
            tableDataMap.put(name, tableData);
        }
    }

    public void clearAllTableData() {
        tableDataMap.clear();
    }

    /**
     * @return the names of the data sets, in the order they were put
     */
    public Iterator<String> getTableDataNameIterator() {
        // This iterates a copy of the names, so callers may put or clear data sets while iterating
        // without a ConcurrentModificationException.
        return new ArrayList<String>(tableDataMap.keySet()).iterator();
    }

    public ReportFitAttrProvider getFitAttr() {
        return fitAttr;
    }

    public void setFitAttr(ReportFitAttrProvider fitAttr) {
        this.fitAttr = fitAttr;
    }

    public ReportExportAttr getReportExportAttr() {
        return reportExportAttr;
    }

    public void setReportExportAttr(ReportExportAttr reportExportAttr) {
        this.reportExportAttr = reportExportAttr;
    }

    /**
     * Writes each sheet as a Report element (its class and name).
     */
    protected void writeReports(XMLPrintWriter writer) {
        for (int i = 0; i < getReportCount(); i++) {
            Report report = getReport(i);
            writer.startTAG("Report").attr("class", report.getClass().getName()).attr("name", getReportName(i));
            report.writeXML(writer);
            writer.end();
        }
    }

    /**
     * @return the tag of the book's root element
     */
    public abstract String openTag();

    /**
     * Writes the inside of the book's root element.
     */
    public abstract void mainContentWriteXML(XMLPrintWriter writer);

    /**
     * Saves the book as XML.
     *
     * @return true when written
     */
    public boolean export(OutputStream out) throws Exception {
        XMLPrintWriter writer = XMLPrintWriter.create(out);
        writer.startTAG(openTag()).attr(XMLVersion.ATTR_NAME, XMLVersion.CURRENT.toString());
        mainContentWriteXML(writer);
        writer.end();
        // The stream is flushed, not closed; the caller owns it and closes it.
        writer.flush();
        return true;
    }

    /**
     * Loads the book from XML saved by export: sheets and data sets are replaced.
     */
    public void readStream(InputStream in) throws Exception {
        XMLableReader reader = XMLableReader.createXMLableReader(in);
        // With no reader the book is left as it was, and nothing is cleared.
        if (reader == null) {
            return;
        }
        // Cleared first so the sheets and data sets read here replace the old ones rather than add
        // to them.
        removeReports();
        clearAllTableData();
        reader.readXMLObject(this);
    }

    /**
     * A copy with copies of the sheets (each knowing the copy as its book) and the same data sets.
     */
    public Object clone() throws CloneNotSupportedException {
        AbstractFineBook b = (AbstractFineBook) super.clone();
        // super.clone shares the lists. Fresh ones keep the copy's addReport from adding to this
        // book.
        b.reportNames = new ArrayList<String>();
        b.reports = new ArrayList<Report>();
        for (int i = 0; i < reports.size(); i++) {
            b.addReport(reportNames.get(i), (Report) reports.get(i).clone());
        }
        // This is a new map, but the TableData objects and the fit and export attributes are
        // shared with this book.
        b.tableDataMap = new LinkedHashMap<String, TableData>(tableDataMap);
        return b;
    }

    public boolean equals(Object o) {
        // Data sets are compared by name only. Fit and export attributes are not compared here.
        return o != null && o.getClass() == getClass()
                && reportNames.equals(((AbstractFineBook) o).reportNames)
                && ComparatorUtils.equals(reports, ((AbstractFineBook) o).reports)
                && tableDataMap.keySet().equals(((AbstractFineBook) o).tableDataMap.keySet());
    }

    public int hashCode() {
        // Equal books have equal sheet names, so hashing on the names alone agrees with equals.
        return reportNames.hashCode();
    }
}
