package com.fr.report.stable.fun;

import com.fr.general.DeclareRecordType;
import com.fr.json.JSONArray;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.stable.web.Repository;

import javax.servlet.http.HttpServletRequest;

/**
 * The mode in which a report is calculated and shown (page, no-page, view, write, preview ...).
 * An actor decides what the calculation builds and how the web page shows the result; it is
 * registered under its panel type in {@link com.fr.stable.ActorFactory}.
 * Members taking report-engine types join this contract as those types come into the build.
 */
public interface Actor {

    /**
     * @return the text that describes the mode
     */
    String description();

    /**
     * @return the panel type, the name under which the actor is registered
     */
    String panelType();

    /**
     * @return the class path resource of the mode's main script
     */
    String mainJavaScriptPath();

    /**
     * @return whether a sheet may be calculated when it is first asked for
     */
    boolean canCalculateOnDemand();

    /**
     * @return whether every cell is calculated before the result is built
     */
    boolean willPreCalculate();

    /**
     * @return whether the mode serves scheduled calculations
     */
    boolean canBeUseForSchedule();

    /**
     * @return whether the cells' scripts are built dynamically
     */
    boolean isDynamicJavaScript();

    /**
     * @return whether the cells keep their widgets
     */
    boolean hasWidget();

    /**
     * @return whether formulas kept for writing or analysis build relations
     */
    boolean considerBuildRelation();

    /**
     * @return whether poly sheets are calculated block by block
     */
    boolean supportPolyExecute();

    /**
     * @return whether the executions are recorded
     */
    boolean shouldRecord();

    /**
     * @return the kind under which the executions are recorded
     */
    DeclareRecordType getRecordType();

    /**
     * @param request the request
     * @return whether the result is shown page by page
     */
    boolean isPageByPage(HttpServletRequest request);

    /**
     * @param repo the request's repository
     * @return the panel configuration for the web page
     * @throws JSONException if the configuration can't be built
     */
    JSONObject panelConfig(Repository repo) throws JSONException;

    /**
     * @param repo the request's repository
     * @return for each report of the session whether it is shown
     * @throws JSONException if the array can't be built
     */
    JSONArray processMultipleSheet(Repository repo) throws JSONException;

    /**
     * @param repo the request's repository
     * @return the index of the one sheet shown, or -1 when all are shown
     */
    int calculateCurrentSheetIndex(Repository repo);

    /**
     * @param repo the request's repository
     * @return the number of reports of the session
     */
    int getReportCountInRepo(Repository repo);

    /**
     * The pages of a calculated workbook as this mode cuts them.
     *
     * @param book the calculated workbook
     * @return the page sets, one per report
     */
    com.fr.page.PageSetChainProvider getPageSet(com.fr.main.workbook.ResultWorkBook book);


    /**
     * The optional attributes a result cell keeps of its template cell's (the page ones by
     * default: hyperlinks, web and page attributes).
     */
    default com.fr.report.cell.cellattr.core.attribute.OptionalAttribute cloneOptionalAttribute(
            com.fr.report.cell.cellattr.core.attribute.OptionalAttribute attribute) {
        return attribute.lightClone4Page();
    }

    /**
     * @return the key of a result cell's hyperlinks in this mode
     */
    default com.fr.report.cell.cellattr.core.attribute.CellElementAttribute createHyperCellAttr() {
        return com.fr.report.cell.cellattr.core.attribute.PageCellElementAttribute.NAMEHYPERLINKGROUP;
    }

    /**
     * @return the key of a result cell's web attributes in this mode
     */
    default com.fr.report.cell.cellattr.core.attribute.CellElementAttribute createCellGUIAttr() {
        return com.fr.report.cell.cellattr.core.attribute.PageCellElementAttribute.CELLGUIATTR;
    }

    /**
     * @return the key of a result cell's widget in this mode; null by default (no widgets)
     */
    default com.fr.report.cell.cellattr.core.attribute.CellElementAttribute createWidgetAttr() {
        return null;
    }

    /**
     * Puts the value a present gave into a result cell (by default the cell shows that value in
     * place of its own).
     *
     * @param cellElement the result cell
     * @param present     the present of its template cell
     * @param value       what the present gave
     */
    default void present(com.fr.report.cell.CellElement cellElement, com.fr.base.present.Present present, Object value) {
        cellElement.setValue(value);
    }

    /**
     * The result sheet a calculation fills for this mode (a page result sheet by default).
     *
     * @param se the calculation
     * @return the empty result sheet
     */
    default com.fr.report.worksheet.AbstractResECWorkSheet createResultECWorkSheet(com.fr.report.core.cal.SE se) {
        return new com.fr.report.worksheet.PageRWorkSheet();
    }

    /**
     * Lets a cell of a result sheet be swapped out of memory, or not.
     */
    default void cacheCellElement(com.fr.report.worksheet.AbstractResECWorkSheet sheet, int column, int row, boolean cache) {
        sheet.cacheCellElement(column, row, cache);
    }

    /**
     * The factory of the boxes that a sheet's cells expand into (page boxes by default).
     */
    default com.fr.report.core.cal.BoxFactory createBoxFactory() {
        return new com.fr.report.core.cal.BoxFactory();
    }

    /**
     * Lets go of what a sheet's calculation holds once its result is made (all of it by default).
     */
    default void release(com.fr.report.core.cal.SE se) {
        se.releaseSE(false);
    }

    /**
     * @return a new result block for the calculation of a block of a poly sheet
     */
    com.fr.report.poly.ResultECBlock createResultECBlock();

    /**
     * Turns a cell's relation formula into what the result cell holds.
     *
     * @param tool        the tool that rewrites references to result cells
     * @param calculator  the calculation
     * @param formula     the formula kept in the result
     * @param exFormula   the formula whose references are rewritten
     * @param boxce       the result cell
     */
    void buildRelation(com.fr.stable.script.ExTool tool, com.fr.script.Calculator calculator,
                       com.fr.base.Formula formula, com.fr.base.Formula exFormula, com.fr.report.core.cal.BoxCE boxce);

    /**
     * The executor that calculates the sheets of a workbook for this mode.
     */
    com.fr.report.core.sheet.WorkBookExecutor createWorkBookExecutor(com.fr.main.impl.WorkBook book, java.util.Map parameterMap);

    /** The executor that calculates a poly sheet for this mode. */
    com.fr.report.core.block.PolyWorkSheetExecutor createPolySequenceExecutor(com.fr.report.poly.PolyWorkSheet sheet,
                                                                             java.util.Map parameterMap, Actor actor);

    /** A new calculated chart block of a poly sheet, drawn by the painter. */
    com.fr.report.poly.ResultChartBlock getChartBlock4Ploy(com.fr.base.chart.BaseChartPainter painter);
}
