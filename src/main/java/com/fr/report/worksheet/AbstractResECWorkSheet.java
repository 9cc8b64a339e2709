/*
 * Base for computed worksheets whose element-case block holds result cells. It exposes the block's
 * row and column mapping arrays used by corrected sum formulas, re-evaluates formulas over the
 * sheet's cells through ReportUtils, and builds a page set for a paper setting. The page generator
 * depends on those mappings: if either array is null a sheet page generator is used, otherwise a
 * paginated report generator. Both are looked up by marker name through StableFactory, and their
 * pages are wrapped in an array page set. Subclasses supply the cell creator that the block is
 * built with.
 */
package com.fr.report.worksheet;

import com.fr.main.workbook.ResultWorkBook;
import com.fr.page.PageGeneratorProvider;
import com.fr.page.PageSetProvider;
import com.fr.page.PaperSettingProvider;
import com.fr.report.ReportHelper;
import com.fr.report.block.ElementCaseBlockImplement;
import com.fr.report.block.ResultElementCaseBlockImplement;
import com.fr.report.cell.CellElementCaseCreator;
import com.fr.report.cell.ResultCellElement;
import com.fr.report.core.ReportUtils;
import com.fr.report.report.AbstractECReport;
import com.fr.report.report.Report;
import com.fr.report.report.ResultECReport;
import com.fr.script.Calculator;
import com.fr.stable.bridge.StableFactory;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public abstract class AbstractResECWorkSheet extends AbstractECReport implements ResultECReport {
    public ResultWorkBook getResultWorkBook() {
        // The book is held by the parent; the cast holds when it was stored through
        // setResultWorkBook.
        return (ResultWorkBook) super.getBook();
    }

    /**
     * 获得纠偏求和公式需要的行转化信息
     *
     * @return 行转化信息
     */
    public int[] getRowMappingArray() {
        // All four mapping accessors delegate to the result block and store nothing here.
        return getResultElementCase().getRowMappingArray();
    }

    /**
     * 设置纠偏求和公式需要的行转化信息
     *
     * @param rowMappingArray 行转化信息
     */
    public void setRowMappingArray(int[] rowMappingArray) {
        this.getResultElementCase().setRowMappingArray(rowMappingArray);
    }

    /**
     * 获得纠偏求和公式需要的列转化信息
     *
     * @return 列转化信息
     */
    public int[] getColumnMappingArray() {
        return getResultElementCase().getColumnMappingArray();
    }

    /**
     * 设置纠偏求和公式需要的列转化信息
     *
     * @param columnMappingArray 列转化信息
     */
    public void setColumnMappingArray(int[] columnMappingArray) {
        this.getResultElementCase().setColumnMappingArray(columnMappingArray);
    }

    /**
     * 默认不做处理，直接返回传入的报表
     *
     * @return 传入的报表
     */
    public ResultECReport processWidgetAsImage(ResultECReport resultECWorkSheet) {
        return resultECWorkSheet;
    }

    private ResultElementCaseBlockImplement getResultElementCase() {
        // Every mapping accessor goes through this cast, which holds because
        // createElementCaseBlockImplement builds a ResultElementCaseBlockImplement.
        return (ResultElementCaseBlockImplement) block;
    }

    public void setResultWorkBook(ResultWorkBook rwbe) {
        super.setBook(rwbe);
    }

    public void recalculate(Report runtimeWorkBook, Map paras) {
        // Recalculates without forcing and discards the list of updated cells.
        recalculate(runtimeWorkBook, paras, false);
    }

    public List recalculate(Report runtimeWorkBook, Map paras, boolean forceRecalculate) {
        // Stored formula results are cleared first so every cell is evaluated afresh; this sheet,
        // not the runtimeWorkBook argument, is passed on as the report, and a new Calculator is
        // used.
        ReportHelper.clearFormulaResult(this);
        Iterator pbit = cellIterator();
        return recalculate(this, Calculator.createCalculator(), paras, pbit, forceRecalculate);
    }

    /**
     * 重新计算给定的单元格
     *
     * @param calculator 计算器
     * @param paras      计算参数
     * @param pbit       单元格迭代器
     * @return 更新的单元格
     */
    protected List recalculate(Report runtimeWorkBook, Calculator calculator, Map paras, Iterator pbit) {
        // Same as the five-argument form with forceRecalculate false.
        return recalculate(runtimeWorkBook, calculator, paras, pbit, false);
    }

    /**
     * 重新计算给定的单元格
     *
     * @param calculator 计算器
     * @param paras      参数
     * @param pbit       单元格遍历器
     * @return 更新的单元格
     */
    protected List recalculate(Report runtimeWorkBook, Calculator calculator, Map paras, Iterator pbit, boolean forceRecalculate) {
        // Every recalculate overload ends here, and the evaluation itself is done by ReportUtils.
        return ReportUtils.recalculate(runtimeWorkBook, calculator, paras, pbit, forceRecalculate);
    }

    /**
     * 生成当前报表的页面集合
     *
     * @return 页面集合 PageSet
     */
    public PageSetProvider generateReportPageSet(PaperSettingProvider paperSettingProvider) {
        // Paginates this sheet itself.
        return this.generateReportPageSet(this, paperSettingProvider);
    }

    /**
     * 生成报表的页面集合
     *
     * @param paperSettingProvider PaperSetting类型, 页面类型
     * @param resultECReport       报表
     * @return 页面集合PageSet
     */
    public PageSetProvider generateReportPageSet(ResultECReport resultECReport, PaperSettingProvider paperSettingProvider) {
        // Maps the constructor argument positions "0" and "1" to their declared types and is
        // passed alongside the argument array to the generator lookup.
        HashMap result = new HashMap();
        result.put("0", ResultECReport.class);
        result.put("1", PaperSettingProvider.class);
        // The choice reads the mappings of this sheet even when a different report is being
        // paginated.
        return this.checkMappingNull() ? this.getNoMappingPageSet(resultECReport, paperSettingProvider, result) : this.getPageSetWithMapping(resultECReport, paperSettingProvider, result);
    }

    private boolean checkMappingNull() {
        return this.getRowMappingArray() == null || this.getColumnMappingArray() == null;
    }

    private PageSetProvider getPageSetWithMapping(ResultECReport resultECReport, PaperSettingProvider paperSettingProvider, HashMap result) {
        // The generator is built from the report and the paper setting, and its pages go into an
        // array page set with false as the second argument.
        PageGeneratorProvider pg = (PageGeneratorProvider) StableFactory.getMarkedInstanceObjectFromClass("PaginateReportPageGenerator", new Object[]{resultECReport, paperSettingProvider}, result, PageGeneratorProvider.class);
        return (PageSetProvider) StableFactory.getMarkedInstanceObjectFromClass("ArrayPageSet", new Object[]{pg.getReportPages(), Boolean.valueOf(false)}, PageSetProvider.class);
    }

    private PageSetProvider getNoMappingPageSet(ResultECReport resultECReport, PaperSettingProvider paperSettingProvider, HashMap result) {
        PageGeneratorProvider pg = (PageGeneratorProvider) StableFactory.getMarkedInstanceObjectFromClass("SheetPageGenerator", new Object[]{resultECReport, paperSettingProvider}, result, PageGeneratorProvider.class);
        return (PageSetProvider) StableFactory.getMarkedInstanceObjectFromClass("ArrayPageSet", new Object[]{pg.getReportPages(), Boolean.valueOf(false)}, PageSetProvider.class);
    }

    public ResultCellElement getResultCellElement(int column, int row) {
        // Assumes every cell of this sheet is a ResultCellElement, or the cast fails.
        return (ResultCellElement) super.getCellElement(column, row);
    }

    protected ElementCaseBlockImplement createElementCaseBlockImplement() {
        // The block gets the subclass's cell creator, which is what makes the cast in
        // getResultElementCase valid.
        return new ResultElementCaseBlockImplement(this.getDefaultCellElementCaseCreator());
    }

    protected abstract CellElementCaseCreator getDefaultCellElementCaseCreator();
}
