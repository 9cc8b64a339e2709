package com.fr.main;

import com.fr.base.TableData;
import com.fr.io.attr.ReportExportAttr;
import com.fr.main.parameter.ReportParameterAttr;
import com.fr.main.workbook.ResultWorkBook;
import com.fr.report.report.TemplateReport;
import com.fr.report.stable.fun.Actor;
import com.fr.web.attr.ReportWebAttr;

import java.util.Map;

/**
 * A template workbook (a .cpt file): template sheets, data sets, parameters, web and export
 * attributes. Calculating it gives a result workbook.
 */
public interface TemplateWorkBook extends FineBook {

    /**
     * @param index the place of a sheet
     * @return the template sheet at that place
     */
    TemplateReport getTemplateReport(int index);

    /**
     * Adds a sheet at the end.
     *
     * @param name   the sheet's name
     * @param report the sheet
     */
    void addReport(String name, TemplateReport report);

    /**
     * Puts a named data set, replacing one of the same name.
     */
    void putTableData(String name, TableData tableData);

    /**
     * Removes all the data sets.
     */
    void clearAllTableData();

    /**
     * @return the web page attributes, or null
     */
    ReportWebAttr getReportWebAttr();

    /**
     * @param reportWebAttr the web page attributes
     */
    void setReportWebAttr(ReportWebAttr reportWebAttr);

    /**
     * @return the parameters of the book, or null
     */
    ReportParameterAttr getReportParameterAttr();

    /**
     * @param reportParameterAttr the parameters of the book
     */
    void setReportParameterAttr(ReportParameterAttr reportParameterAttr);

    /**
     * @return the export attributes, or null
     */
    ReportExportAttr getReportExportAttr();

    /**
     * @param reportExportAttr the export attributes
     */
    void setReportExportAttr(ReportExportAttr reportExportAttr);

    /**
     * @return whether one of the sheets is calculated in layers (page by page as rows come)
     */
    boolean hasLayerReport();

    /**
     * Calculates every sheet.
     *
     * @param parameterMap the parameters
     * @param actor        what the calculation is for
     * @return the result workbook
     */
    ResultWorkBook execute(Map parameterMap, Actor actor);
}
