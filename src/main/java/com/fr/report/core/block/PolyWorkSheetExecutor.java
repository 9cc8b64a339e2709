/*
 * Base for executing a multi-object sheet built from template blocks. reslist keeps one slot per
 * template block, and addResult fills a slot once that block's result exists, after trimming its
 * bounds. Subclasses provide the overall result, the actor type, the merged result worksheet and
 * default cells. For page-only mode, initPageSheetInOne merges all blocks into one grid: it
 * gathers the row and column boundary positions of every element case, sorts them, turns the gaps
 * between them into row heights and column widths, fills the grid with default cells, and finally
 * lets each result block place its elements.
 */
package com.fr.report.core.block;

import com.fr.base.DynamicUnitList;
import com.fr.report.block.Block;
import com.fr.report.block.ResultBlock;
import com.fr.report.cell.ResultCellElement;
import com.fr.report.core.sheet.SheetExecutor;
import com.fr.report.elementcase.ElementCase;
import com.fr.report.poly.AbstractResPolyReport;
import com.fr.report.poly.PolyCoreUtils;
import com.fr.report.poly.PolyWorkSheet;
import com.fr.report.poly.TemplateBlock;
import com.fr.report.report.ResultReport;
import com.fr.report.stable.fun.Actor;
import com.fr.stable.unit.FU;
import com.fr.stable.unit.UNIT;
import com.fr.stable.unit.UNITConstants;
import com.fr.stable.unit.UnitRectangle;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public abstract class PolyWorkSheetExecutor {
    //多对象模板的源
    protected PolyWorkSheet tplReport;//原多对象(源模板)
    /**
     * Created only by initPageSheetInOne; null until then.
     */
    protected PolyResultWorkSheet allInOneSheet = null;//适用于纯页模式
    /**
     * Holds one entry per template block at the template's index; entries stay null until
     * addResult sets them.
     */
    public List reslist;

    protected Map parameterMap; // 报表参数

    public PolyWorkSheetExecutor(PolyWorkSheet pt, Map parameterMap) {

        this.tplReport = pt;

        this.parameterMap = parameterMap;
        init(pt);
    }

    void init(PolyWorkSheet pt) {
        int templateSize = pt.getBlockCount();
        // Pre-filled with nulls so that addResult can set any index below the block count; set on
        // an empty ArrayList would throw IndexOutOfBoundsException.
        reslist = new ArrayList(pt.getBlockCount());
        for (int j = 0, size = templateSize; j < size; j++) {
            reslist.add(null);
        }
    }


    public SheetExecutor createExecutor(TemplateBlock block, BlockSequenceExecutor bsExecuter) {
        return block.createExecutor(tplReport, parameterMap, bsExecuter);
    }

    /**
     * Edits the rectangle returned by getBounds: a frozen width or height is reduced by DELTA,
     * otherwise it is replaced by the block's effective width or height.
     */
    public void addResult(int index, ResultBlock block) {
        UnitRectangle sourcerec = block.getBounds();
        if (PolyCoreUtils.isFreezeWidth(block)) {
            sourcerec.width = sourcerec.width.subtract(UNITConstants.DELTA);
        } else {
            sourcerec.width = block.getEffectiveWidth();
        }
        if (PolyCoreUtils.isFreezeHeight(block)) {
            sourcerec.height = sourcerec.height.subtract(UNITConstants.DELTA);
        } else {
            sourcerec.height = block.getEffectiveHeight();
        }

        // The index must lie in [0, block count) as sized by init, or ArrayList.set throws.
        reslist.set(index, block);
    }

    /**
     * 执行多对象模板报表
     */
    public abstract ResultReport result();

    public abstract Actor getExeType();

    /*————————以下为纯页方法————————*/

    protected abstract PolyResultWorkSheet initResultWorksheet();

    protected abstract ResultCellElement createDefaultCellElement(int col, int row);

    /**
     * 初始化纯页报表
     *
     * @param tw 纯页报表模板
     */
    protected void initPageSheetInOne(AbstractResPolyReport tw) {
        // Both lists hold absolute boundary positions, not sizes; their gaps become heights and
        // widths later.
        ArrayList<UNIT> rowList = new ArrayList<UNIT>();
        ArrayList<UNIT> colList = new ArrayList<UNIT>();
        //获取行,列的信息
        analyElementColumnRow(rowList, colList, tw);
        // The boundaries are collected before the sheet exists, and the sheet must exist before
        // sizes and blank cells are set on it.
        allInOneSheet = initResultWorksheet();
        allInOneSheet.copyReportAttr(tw);
        //设置好行高列宽
        setNewColRowSize(rowList, colList);
        //填充空白单元格
        fillBlankCell(rowList.size(), colList.size());

        int cnt = tw.getBlockCount();
        for (int i = 0; i < cnt; i++) {
            ResultBlock block = (ResultBlock) tw.getBlock(i);
            // Each block receives the sorted boundary lists together with the merged sheet.
            block.addElemToSheet(rowList, colList, allInOneSheet);
        }
    }

    /**
     * 填充空白的单元格
     *
     * @param maxRow 当前sheet的行数
     * @param maxCol 当前sheet的列数
     */
    private void fillBlankCell(int maxRow, int maxCol) {
        // Grid dimensions equal the boundary counts, matching setNewColRowSize, which defines one
        // row or column per boundary.
        for (int row = 0; row < maxRow; row++) {
            for (int col = 0; col < maxCol; col++) {
                ResultCellElement resultCellElem = createDefaultCellElement(col, row);
                allInOneSheet.addCellElement(resultCellElem);
            }
        }
        allInOneSheet.setRowMappingArray(new int[0]);
        allInOneSheet.setColumnMappingArray(new int[0]);
    }


    /**
     * 将所有单元的行高列宽设定到纯页报表上
     *
     * @param rowList 行list
     * @param colList 列list
     */
    private void setNewColRowSize(ArrayList<UNIT> rowList, ArrayList<UNIT> colList) {
        // Row i spans from boundary i - 1 to boundary i, with row 0 starting at zero; boundaries
        // 10, 30, 60 give heights 10, 20, 30, so the first row covers the space above the first
        // element case.
        for (int i = 0; i < rowList.size(); i++) {
            FU distance;
            UNIT startH;
            UNIT endH;

            startH = (i == 0) ? UNIT.ZERO : rowList.get(i - 1);
            endH = rowList.get(i);
            distance = endH.subtract(startH);
            allInOneSheet.setRowHeight(i, distance);

        }
        for (int i = 0; i < colList.size(); i++) {
            FU distance;
            UNIT startW;
            UNIT endW;

            startW = (i == 0) ? UNIT.ZERO : colList.get(i - 1);
            endW = colList.get(i);
            distance = endW.subtract(startW);

            allInOneSheet.setColumnWidth(i, distance);


        }
    }

    /**
     * 获得每个element的行高和列宽信息
     *
     * @param rowList    单元的行list
     * @param colList    单元的列list
     * @param thisReport 报表
     */
    private void analyElementColumnRow(ArrayList<UNIT> rowList, ArrayList<UNIT> colList, AbstractResPolyReport thisReport) {
        // Each element case contributes its top edge followed by one boundary per row, and its
        // left edge followed by one boundary per column.
        Iterator it = thisReport.iteratorOfElementCase();
        while (it.hasNext()) {
            Block ec = (Block) it.next();
            UnitRectangle rec = ec.getBounds();
            UNIT start = rec.getY();
            int size = ((ElementCase) ec).getRowCount();
            analyColumnRow(start, rowList, ((ElementCase) ec).getRowHeightList_DEC(), size);
            start = rec.getX();
            size = ((ElementCase) ec).getColumnCount();
            analyColumnRow(start, colList, ((ElementCase) ec).getColumnWidthList_DEC(), size);
        }
        // Boundaries from all cases are merged by sorting, and duplicates are kept, so two cases
        // sharing an edge produce a row or column of zero size.
        sort(rowList, colList);
    }

    /**
     * 对行高和列宽的list进行从小到大的排列
     *
     * @param rowList 行list
     * @param colList 列list
     */
    private void sort(ArrayList<UNIT> rowList, ArrayList<UNIT> colList) {
        Comparator<UNIT> comparator = new Comparator<UNIT>() {
            public int compare(UNIT u1, UNIT u2) {
                // Orders units by the sign of their difference: equal gives 0, larger gives 1,
                // smaller gives -1.
                return u1.subtract(u2).equal_zero() ?
                        0 : u1.subtract(u2).more_than_zero() ? 1 : -1;
            }
        };
        Collections.sort(rowList, comparator);
        Collections.sort(colList, comparator);
    }

    /**
     * 填充行高和列宽的list
     *
     * @param start    起始位置
     * @param list     单元的行list或列list
     * @param dulList  单元的每行行高list
     * @param rowCount 单元的行数
     */
    private void analyColumnRow(UNIT start, ArrayList<UNIT> list, DynamicUnitList dulList, int rowCount) {
        // Adds start, then getRangeValueFromZero(i + 1) shifted by start for each i, so rowCount
        // rows give rowCount + 1 entries.
        list.add(start);
        for (int i = 0; i < rowCount; i++) {
            list.add(dulList.getRangeValueFromZero(i + 1).add(start));
        }
    }
}
