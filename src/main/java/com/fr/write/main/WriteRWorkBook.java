/*
 * A workbook of filled-in result reports built from a map. It drops null reports, hands reports
 * back as WriteECReport, and throws UnsupportedOperationException for all four stream and XML
 * operations.
 */
package com.fr.write.main;

import com.fr.main.workbook.AbstractResWorkBook;
import com.fr.main.workbook.WriteWorkBook;
import com.fr.report.report.Report;
import com.fr.report.report.WriteECReport;
import com.fr.stable.xml.XMLPrintWriter;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.Map;

/**
 * 填报结果WorkBook，不支持导出和读写.
 */
public class WriteRWorkBook extends AbstractResWorkBook implements WriteWorkBook {

    public WriteRWorkBook(Map reports){
        super(reports);
    }

    /**
     * 加一张新报表
     */
    public void addReport(String reportName, Report report) {
        // Null reports are dropped silently instead of being passed to the base workbook.
        if (report == null) {
            return;
        }
        super.addReport(reportName, report);
    }


    public WriteECReport getWriteReport(int index){
        // Throws ClassCastException if the report at this index is not a WriteECReport.
        return (WriteECReport)super.getReport(index);
    }

    /**
     * 是电子表格了
     */
    public boolean isElementCaseBook() {
        return true;
    }

    @Override
    public boolean export(OutputStream outputStream) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void readStream(InputStream inputStream) throws Exception {
        throw new UnsupportedOperationException();
    }

    @Override
    public String openTag() {
        throw new UnsupportedOperationException();
    }

    @Override
    public void mainContentWriteXML(XMLPrintWriter writer) {
        throw new UnsupportedOperationException();
    }
}
