package com.fr.stable;

import com.fr.base.Formula;
import com.fr.base.ResultFormula;
import com.fr.base.present.Present;
import com.fr.general.DeclareRecordType;
import com.fr.general.Inter;
import com.fr.general.LogConfig;
import com.fr.main.impl.WorkBook;
import com.fr.page.cal.PagePolyWorkSheetExecutor;
import com.fr.report.cell.CellElement;
import com.fr.report.cell.DynamicAttrElem;
import com.fr.report.cell.PresentValueElem;
import com.fr.report.cell.cellattr.core.attribute.CellElementAttribute;
import com.fr.report.cell.cellattr.core.attribute.OptionalAttribute;
import com.fr.report.cell.cellattr.core.attribute.WriteCellElementAttribute;
import com.fr.report.core.cal.BoxCE;
import com.fr.report.core.cal.BoxFactory;
import com.fr.report.core.block.PolyWorkSheetExecutor;
import com.fr.report.core.cal.SE;
import com.fr.report.core.sheet.WorkBookExecutor;
import com.fr.report.poly.PolyWorkSheet;
import com.fr.report.stable.fun.Actor;
import com.fr.report.web.ToolBarManager;
import com.fr.report.worksheet.AbstractResECWorkSheet;
import com.fr.script.Calculator;
import com.fr.stable.script.ExTool;
import com.fr.stable.web.Repository;
import com.fr.write.cal.WB;
import com.fr.write.cal.sheet.WriteWorkBookExecutor;
import com.fr.write.core.WriteBoxFactory;

import java.util.Map;

/**
 * The fill-in ("write") mode: the template is calculated whole into fill-in sheets ({@link WB})
 * whose cells keep their widgets and the formulas kept for writing, with the relations between
 * cells, so that an edit recalculates the cells that depend on it, records can be added and
 * deleted, and the data checked and submitted. The calculation state stays with the sheet.
 */
public class WriteActor extends AbstractActor {

    /** The kind of toolbars of the fill-in page, see ReportUtils.getToolBarFromWorkBook. */
    private static final int TOOLBAR_WRITE = 1;

    public String description() {
        return Inter.getLocText("M-Write_Preview");
    }

    public String panelType() {
        return "write";
    }

    public String mainJavaScriptPath() {
        return "/com/fr/write/web/js/write.js";
    }

    /**
     * @return true: the cells keep their widgets (the editors)
     */
    public boolean hasWidget() {
        return true;
    }

    /**
     * @return true: formulas kept for writing keep their relations to the cells they read
     */
    public boolean considerBuildRelation() {
        return true;
    }

    public boolean shouldRecord() {
        return LogConfig.getLogConfig().isRecordExe4page();
    }

    public DeclareRecordType getRecordType() {
        return DeclareRecordType.EXECUTE_TYPE_WRITE;
    }

    /**
     * @return the factory of the fill-in boxes
     */
    public BoxFactory createBoxFactory() {
        return new WriteBoxFactory();
    }

    /**
     * @return a fill-in sheet that keeps the calculation
     */
    public AbstractResECWorkSheet createResultECWorkSheet(SE se) {
        // The sheet keeps the calculation se, which is why release leaves it untouched.
        return new WB(se);
    }

    /**
     * The fill-in sheet keeps working on the calculation (adding and deleting records,
     * recalculating edited cells, checks and submit), so nothing of it is released here; the
     * calculation has already released its data sets.
     */
    public void release(SE se) {
    }

    public OptionalAttribute cloneOptionalAttribute(OptionalAttribute attribute) {
        return attribute.lightClone4Write();
    }

    public CellElementAttribute createHyperCellAttr() {
        return WriteCellElementAttribute.NAMEHYPERLINKGROUP;
    }

    public CellElementAttribute createCellGUIAttr() {
        return WriteCellElementAttribute.CELLGUIATTR;
    }

    public CellElementAttribute createWidgetAttr() {
        return WriteCellElementAttribute.WIDGET;
    }

    /**
     * Keeps the formula in the cell, with its text rewritten for the expanded cell, so that it
     * is recalculated when a cell it reads is edited.
     */
    public void buildRelation(ExTool extool, Calculator calculator, Formula value, Formula formula, BoxCE boxCE) {
        // The kept formula starts from value; the rewritten text is set on it as its transfer
        // content.
        ResultFormula rf = new ResultFormula(value);
        // Relations are recorded only while the text is rewritten; the flag is cleared right
        // after, so later evaluations do not record them.
        extool.setCreateRelation(true);
        // substring(1) drops the leading '='; the text is rewritten relative to this expanded
        // cell's column and row.
        rf.setTransferContent(calculator.exStatement(ColumnRow.valueOf(boxCE.getColumn(), boxCE.getRow()),
                formula.getContent().substring(1)));
        extool.setCreateRelation(false);
        boxCE.setValue(rf);
    }

    /**
     * The cell must be both a DynamicAttrElem and a PresentValueElem; any other cell fails with a
     * ClassCastException.
     */
    public void present(CellElement cellElement, Present present, Object value) {
        ((DynamicAttrElem) cellElement).setPresent(present);
        ((PresentValueElem) cellElement).setPresentValue(value);
    }

    /**
     * @return the executor that gathers the fill-in sheets into a fill-in book
     */
    public WorkBookExecutor createWorkBookExecutor(WorkBook book, Map parameterMap) {
        return new WriteWorkBookExecutor(book, parameterMap);
    }

    /**
     * A poly sheet has no fill-in cells: it is calculated as for the paged view.
     */
    public PolyWorkSheetExecutor createPolySequenceExecutor(PolyWorkSheet sheet, Map parameterMap, Actor actor) {
        // The actor passed in is not used: a poly sheet gets the paged executor in this mode.
        return new PagePolyWorkSheetExecutor(sheet, parameterMap);
    }

    protected int toolBarType() {
        return TOOLBAR_WRITE;
    }

    /**
     * The template's toolbars of the fill-in page, else submit, check and export.
     */
    public ToolBarManager[] toolbarManagers(Repository repo) {
        ToolBarManager[] managers = getDefineToolBars(repo);
        // When the template defines no toolbars, the default fill-in toolbar is used.
        return managers != null ? managers : new ToolBarManager[]{ToolBarManager.createDefaultWriteToolBar()};
    }
}
