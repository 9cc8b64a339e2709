package com.fr.report.stable.fun;

import com.fr.base.Formula;
import com.fr.base.chart.BaseChartPainter;
import com.fr.base.present.Present;
import com.fr.general.DeclareRecordType;
import com.fr.json.JSONArray;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.main.impl.WorkBook;
import com.fr.main.workbook.ResultWorkBook;
import com.fr.page.PageSetChainProvider;
import com.fr.report.cell.CellElement;
import com.fr.report.cell.cellattr.core.attribute.CellElementAttribute;
import com.fr.report.cell.cellattr.core.attribute.OptionalAttribute;
import com.fr.report.core.block.PolyWorkSheetExecutor;
import com.fr.report.core.cal.BoxCE;
import com.fr.report.core.cal.BoxFactory;
import com.fr.report.core.cal.SE;
import com.fr.report.core.sheet.WorkBookExecutor;
import com.fr.report.poly.PolyWorkSheet;
import com.fr.report.poly.ResultChartBlock;
import com.fr.report.poly.ResultECBlock;
import com.fr.report.worksheet.AbstractResECWorkSheet;
import com.fr.script.Calculator;
import com.fr.stable.script.ExTool;
import com.fr.stable.web.Repository;

import javax.servlet.http.HttpServletRequest;
import java.util.Map;

/**
 * The mode in which a report is calculated and shown (page, no-page, view, write, preview ...).
 * An actor decides what the calculation builds and how the web page shows the result; it is
 * registered under its panel type in {@link com.fr.stable.ActorFactory}.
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
    PageSetChainProvider getPageSet(ResultWorkBook book);

    /**
     * @param attribute the optional attributes of a template cell
     * @return those a result cell keeps of them in this mode
     */
    OptionalAttribute cloneOptionalAttribute(OptionalAttribute attribute);

    /**
     * @return the key of a result cell's hyperlinks in this mode
     */
    CellElementAttribute createHyperCellAttr();

    /**
     * @return the key of a result cell's web attributes in this mode
     */
    CellElementAttribute createCellGUIAttr();

    /**
     * @return the key of a result cell's widget in this mode, null when the mode has no widgets
     */
    CellElementAttribute createWidgetAttr();

    /**
     * Puts the value a present gave into a result cell.
     *
     * @param cellElement the result cell
     * @param present     the present of its template cell
     * @param value       what the present gave
     */
    void present(CellElement cellElement, Present present, Object value);

    /**
     * The result sheet a calculation fills for this mode.
     *
     * @param se the calculation
     * @return the empty result sheet
     */
    AbstractResECWorkSheet createResultECWorkSheet(SE se);

    /**
     * Lets a cell of a result sheet be swapped out of memory, or not.
     */
    void cacheCellElement(AbstractResECWorkSheet sheet, int column, int row, boolean cache);

    /**
     * @return the factory of the boxes that a sheet's cells expand into
     */
    BoxFactory createBoxFactory();

    /**
     * Lets go of what a sheet's calculation holds once its result is made.
     */
    void release(SE se);

    /**
     * @return a new result block for the calculation of a block of a poly sheet
     */
    ResultECBlock createResultECBlock();

    /**
     * Turns a cell's relation formula into what the result cell holds.
     *
     * @param tool        the tool that rewrites references to result cells
     * @param calculator  the calculation
     * @param formula     the formula kept in the result
     * @param exFormula   the formula whose references are rewritten
     * @param boxce       the result cell
     */
    void buildRelation(ExTool tool, Calculator calculator, Formula formula, Formula exFormula, BoxCE boxce);

    /**
     * The executor that calculates the sheets of a workbook for this mode.
     */
    WorkBookExecutor createWorkBookExecutor(WorkBook book, Map parameterMap);

    /** The executor that calculates a poly sheet for this mode. */
    PolyWorkSheetExecutor createPolySequenceExecutor(PolyWorkSheet sheet, Map parameterMap, Actor actor);

    /** A new calculated chart block of a poly sheet, drawn by the painter. */
    ResultChartBlock getChartBlock4Ploy(BaseChartPainter painter);
}
