/*
 * Computes a worksheet as a layered report: a background LayerThread fills a result sheet row by
 * row and records page row ranges, while LayerSet hands out pages and blocks until the requested
 * one exists. The constructor splits template columns into page-width bands. init_report4page
 * creates the result sheet and starts the thread, whose LayerSE expands family members through
 * ex_FamilyMemberArray, ex_concurrent and ex_sons, and closes pages in pageBreak and
 * appendOnePage. The executing flag, the page lists and the lock4ReportPage monitor are shared
 * between the two threads. Formulas read already produced values through LayerNameSpace, and
 * highlights and hyperlinks through LayerValueNameSpace.
 */
package com.fr.report.core.cal.layer;

import com.fr.base.BaseUtils;
import com.fr.base.DynamicUnitList;
import com.fr.base.FRContext;
import com.fr.base.Formula;
import com.fr.base.Margin;
import com.fr.base.PaperSize;
import com.fr.base.SynchronizedLiveDataModelUtils;
import com.fr.cache.list.FRCacheList;
import com.fr.cache.list.IntList;
import com.fr.data.impl.AbstractDBDataModel;
import com.fr.data.impl.DBTableData;
import com.fr.data.impl.GroupCachedDBDataModel;
import com.fr.data.impl.LayerDBDataModel;
import com.fr.general.ComparatorUtils;
import com.fr.general.FArray;
import com.fr.general.Inter;
import com.fr.general.data.DataModel;
import com.fr.general.data.TableDataColumn;
import com.fr.js.NameJavaScriptGroup;
import com.fr.page.ClippedPageProvider;
import com.fr.page.PageSetProvider;
import com.fr.page.PaperSettingProvider;
import com.fr.page.ReportPageProvider;
import com.fr.page.ReportSettingsProvider;
import com.fr.parser.SheetIntervalLiteral;
import com.fr.report.ReportHelper;
import com.fr.report.cell.CellElement;
import com.fr.report.cell.DefaultPageCellElement;
import com.fr.report.cell.FloatElement;
import com.fr.report.cell.ResultCellElement;
import com.fr.report.cell.TemplateCellElement;
import com.fr.report.cell.cellattr.CellExpandAttr;
import com.fr.report.cell.cellattr.CellPageAttr;
import com.fr.report.cell.cellattr.core.SubReport;
import com.fr.report.cell.cellattr.core.group.DSColumn;
import com.fr.report.cell.cellattr.core.group.FunctionGrouper;
import com.fr.report.cell.cellattr.core.group.Group;
import com.fr.report.cell.cellattr.highlight.HighlightGroup;
import com.fr.report.core.ActiveReport;
import com.fr.report.core.ReportUtils;
import com.fr.report.core.SheetUtils;
import com.fr.report.core.cal.FamilyMemberIteratorAction;
import com.fr.report.core.cal.IntReference;
import com.fr.report.core.utils.ScriptUtils;
import com.fr.report.elementcase.ResultElementCase;
import com.fr.report.report.AbstractECReport;
import com.fr.report.report.ECReport;
import com.fr.report.report.LazyPage;
import com.fr.report.report.PageECReport;
import com.fr.report.report.Report;
import com.fr.report.report.ResultReport;
import com.fr.report.worksheet.PageRWorkSheet;
import com.fr.report.worksheet.WorkSheet;
import com.fr.stable.ArrayUtils;
import com.fr.stable.ColumnRow;
import com.fr.stable.FT;
import com.fr.stable.ParameterProvider;
import com.fr.stable.Primitive;
import com.fr.stable.bridge.StableFactory;
import com.fr.stable.script.AbstractNameSpace;
import com.fr.stable.script.CalculatorProvider;
import com.fr.stable.script.ColumnRowHunter;
import com.fr.stable.script.ColumnRowLiteral;
import com.fr.stable.script.ColumnRowRange;
import com.fr.stable.script.Expression;
import com.fr.stable.unit.FU;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;
import com.fr.third.antlr.ANTLRException;

import java.awt.print.Printable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * 分层报表: 由后台线程逐行计算并生成分页信息, 取页时若页面尚未生成则等待.
 */
public class LayerReport extends ActiveReport implements LazyPage {
    /**
     * Number of remaining generated row pages below which hasPage calls wakeup, and only while
     * isWaiting is set.
     */
    private static final int WARNING_LINE = 200;
    /**
     * Backlog of generated row pages, counted past the furthest one a reader has requested, that
     * appendOnePage needs before it notifies a waiting reader. For example, with 150 row pages
     * listed and row page 40 requested, 150 - 40 = 110 > 100 wakes the reader.
     */
    private static final int SATISFY_LINE = 100;
    /**
     * Calculator attribute key under which ex_concurrent publishes the stack of parent cells, so
     * that LayerNameSpace.intersect can read it while a formula is evaluated.
     */
    private static final String PSINFO_LIST = "PSINFO_LIST";
    /**
     * Passed to LayerSE as the calculation parameters and returned unchanged by
     * getExecuteParameters.
     */
    private Map parameterMap;
    private ReportSettingsProvider reportSettings;
    /**
     * True from the moment init_report4page starts the thread until LayerThread.release runs in
     * its finally block. While it is true, LayerSet reports an unbounded size and hasPage waits
     * instead of giving up.
     */
    private boolean executing = false;
    private PageRWorkSheet report4page;
    /**
     * Each entry is an FT[] for one vertical page: either the body row range alone, or the
     * repeated header rows followed by the body rows. The layer thread appends entries while page
     * readers read them, so the list is synchronized.
     */
    private List page_row_index_ft_list = Collections.synchronizedList(new ArrayList());
    /**
     * Column bands [from, to) that fit the printable width. The constructor fills it once, and it
     * always holds at least one band, so hasPage can divide by its size.
     */
    private List page_column_index_ft_list = new ArrayList();
    /**
     * Printable height left after the margins, header and footer. checkPageBreakAfterInsert
     * compares the accumulated row heights of the open page against it.
     */
    private long paperPaintHeight_fu;
    private LayerThread thread;
    /**
     * Monitor held while shutdown raises forceShutDown.
     */
    private final Object lock = new Object();
    private boolean isWaiting = false;
    /**
     * Highest row-page index any reader has asked for. appendOnePage measures the backlog of
     * produced pages against it.
     */
    private int largest_index_in_page_row_list = 0;
    /**
     * Monitor that page readers wait on in hasPage. appendOnePage and LayerThread.release notify
     * it.
     */
    private final Object lock4ReportPage = new Object();
    /**
     * Set by a reader just before it waits and cleared by whichever side notifies, so notifyAll is
     * only issued when a reader has registered.
     */
    private boolean waiting4Pages = false;

    /**
     * Runs the whole layer calculation once. Because release sits in the finally block, executing
     * is cleared and waiting readers are woken even when dynamic_ex throws.
     */
    private class LayerThread extends Thread {

        /**
         * Polled by ex_concurrent, appendOnePage and the family iterator action so that the fill
         * loops stop early.
         */
        private boolean forceShutDown = false;
        private LayerSE layerSE;

        public void run() {
            try {
                // The LayerSE constructor captures report4page, which is why init_report4page
                // assigns the sheet before it starts this thread.
                layerSE = new LayerSE(packee, parameterMap);
                SynchronizedLiveDataModelUtils.put(layerSE);
                layerSE.dynamic_ex();
            } finally {
                release();
            }
        }

        /**
         * Raises the flag under lock and then polls every 100 ms until release has cleared
         * executing, so the caller blocks until the calculation has actually stopped. The method
         * returns at once if the thread is no longer executing.
         */
        public void shutdown() {
            if (executing) {
                synchronized (lock) {
                    this.forceShutDown = true;
                    wakeup();
                }
                while (executing) {
                    try {
                        Thread.sleep(100);
                    } catch (InterruptedException ignore) {
                        FRContext.getLogger().error(ignore.getMessage(), ignore);
                    }

                }
            }
        }

        /**
         * Frees the table data and the namespace value lists, then clears executing before it
         * enters lock4ReportPage. A reader entering the monitor afterwards therefore sees false
         * and does not wait, while a reader already waiting is notified here.
         */
        public void release() {
            // layerSE stays null when the LayerSE constructor itself failed, so there is nothing
            // to free.
            if (layerSE != null) {
                layerSE.releaseTableData();
                layerSE.lns.release();
            }
            executing = false;
            synchronized (lock4ReportPage) {
                if (waiting4Pages) { //就算没有生成一页, 但等页的线程是需要醒来的.
                    FRContext.getLogger().info(Inter.getLocText(
                            new String[]{"Finally", "Layer-Wake_Up_Thread_For_Page_Retriever"}, new String[]{","}));
                    lock4ReportPage.notifyAll();
                    waiting4Pages = false;
                }
            }
        }
    }

    private void wakeup() {
    }

    private void sleepdown() {
    }

    /**
     * Derives the printable width and height from the paper, orientation, margins and
     * header/footer heights, then groups template columns into page-width bands. For example, with
     * widths 400, 400 and 400 and a printable width of 1000, columns 0 and 1 sum to 800 and form
     * band [0,2). Column 2 pushes the sum to 1200 and starts band [2,3), with the running sum
     * reset to 400.
     */
    public LayerReport(WorkSheet sheet, Map parameters) {
        super(sheet);

        this.parameterMap = parameters;
        reportSettings = ReportUtils.getReportSettings(sheet);
        PaperSettingProvider ps = reportSettings.getPaperSetting();
        PaperSize ps_size = ps.getPaperSize();
        Margin margin = ps.getMargin();

        long paperPaintWidth_fu = ps_size.getWidth().toFU();
        paperPaintHeight_fu = ps_size.getHeight().toFU();
        if (ps.getOrientation() == 1) {//横版对调了
            paperPaintWidth_fu = ps_size.getHeight().toFU();
            paperPaintHeight_fu = ps_size.getWidth().toFU();
        }

        //留一下边距
        paperPaintWidth_fu = paperPaintWidth_fu - margin.getLeft().toFU() - margin.getRight().toFU();//宽度
        paperPaintHeight_fu = paperPaintHeight_fu - margin.getTop().toFU() - margin.getBottom().toFU();//高度

        //再减去页眉页脚的高度.
        paperPaintHeight_fu = paperPaintHeight_fu - reportSettings.getHeaderHeight().toFU() - reportSettings.getFooterHeight().toFU();

        DynamicUnitList columns = ReportHelper.getColumnWidthList(sheet);
        long paper_column_fu = 0;
        // The first band starts as [0,1) before the loop, so a first column wider than the page
        // still stays in band 0 instead of producing an empty band.
        FT column_ft = new FT(0, 1);
        page_column_index_ft_list.add(column_ft);
        for (int i = 0, len = sheet.getColumnCount(); i < len; i++) {
            paper_column_fu += columns.get(i).toFU();
            // The i > 0 test keeps column 0 in the first band even when it alone exceeds the
            // width.
            if (paper_column_fu > paperPaintWidth_fu && i > 0) {
                column_ft = new FT(i, i + 1);
                page_column_index_ft_list.add(column_ft);
                // The running width restarts with the column that opened the new band.
                paper_column_fu = columns.get(i).toFU();
            } else {
                column_ft.setTo(i + 1);
            }
        }
    }

    /**
     * Every read accessor in this class goes through init_report4page, so the first read of any
     * kind starts the background calculation. While that calculation runs, the values seen are
     * those of the rows produced so far. The mutating overrides throw
     * UnsupportedOperationException, leaving LayerSE as the writer of the result sheet.
     */
    public ResultCellElement getResultCellElement(int col, int row) {
        return (ResultCellElement) init_report4page().getCellElement(col, row);
    }

    public void addCellElement(ResultCellElement c) {
        throw new UnsupportedOperationException();
    }

    public void addCellElement(ResultCellElement c, boolean extend_size) {
        throw new UnsupportedOperationException();
    }

    public ResultCellElement getPageCellElement(int col, int row) {
        throw new UnsupportedOperationException();
    }

    public boolean removeCellElement(ResultCellElement ce) {
        throw new UnsupportedOperationException();
    }

    public ResultCellElement removePageCellElement(int col, int row) {
        throw new UnsupportedOperationException();
    }

    public void addFloatElement(FloatElement fe) {
        throw new UnsupportedOperationException();
    }

    public void bringFloatElementForward(FloatElement fe) {
        throw new UnsupportedOperationException();
    }

    public void bringFloatElementToFront(FloatElement fe) {
        throw new UnsupportedOperationException();
    }

    public Iterator cellIterator() {
        return init_report4page().cellIterator();
    }

    public Iterator floatIterator() {
        return init_report4page().floatIterator();
    }

    /**
     * The returned LayerSet calls init_report4page in its constructor, so asking for the page set
     * also starts the calculation.
     */
    public PageSetProvider generateReportPageSet(PaperSettingProvider paperSetting) {
        FRContext.getLogger().info(ALERT_INFO);

        return new LayerSet(paperSetting);
    }

    public CellElement getCellElement(int col, int row) {
        return init_report4page().getCellElement(col, row);
    }

    public Object getCellValue(int col, int row) {
        return init_report4page().getCellValue(col, row);
    }

    public Iterator getColumn(int col) {
        return init_report4page().getColumn(col);
    }

    public int getColumnCount() {
        return init_report4page().getColumnCount();
    }

    public FloatElement getFloatElement(String name) {
        return init_report4page().getFloatElement(name);
    }

    public Iterator getRow(int row) {
        return init_report4page().getRow(row);
    }

    /**
     * Grows while the layer thread is still appending rows.
     */
    public int getRowCount() {
        return init_report4page().getRowCount();
    }

    public void insertColumn(int col) {
        throw new UnsupportedOperationException();
    }

    public void insertRow(int row) {
        throw new UnsupportedOperationException();
    }

    public Iterator intersect(int col, int row, int column_span, int row_span) {
        return init_report4page().intersect(col, row, column_span, row_span);
    }

    public void merge(int col, int row, int column_span, int row_span) {
        throw new UnsupportedOperationException();
    }

    public void readXML(XMLableReader reader) {
        throw new UnsupportedOperationException();
    }

    public void removeAllCellElements() {
        throw new UnsupportedOperationException();
    }

    public void removeAllFloatElements() {
        throw new UnsupportedOperationException();
    }

    public boolean removeCellElement(CellElement ce) {
        throw new UnsupportedOperationException();
    }

    public CellElement removeCellElement(int col, int row) {
        throw new UnsupportedOperationException();
    }

    public void removeColumn(int col) {
        throw new UnsupportedOperationException();
    }

    public FloatElement removeFloatElement(String name) {
        throw new UnsupportedOperationException();
    }

    public boolean removeFloatElement(FloatElement fe) {
        throw new UnsupportedOperationException();
    }

    public void removeRow(int row) {
        throw new UnsupportedOperationException();
    }

    public void sendFloatElementBackward(FloatElement fe) {
        throw new UnsupportedOperationException();
    }

    public void sendFloatElementToBack(FloatElement fe) {
        throw new UnsupportedOperationException();
    }

    /**
     * 重算.
     *
     * @param report 报表
     * @param map    参数
     */
    public void recalculate(Report report, Map map) {
        throw new UnsupportedOperationException();
    }

    public void setCellValue(int col, int row, Object v) {
        throw new UnsupportedOperationException();
    }

    public Map getExecuteParameters() {
        return parameterMap;
    }

    public void writeXML(XMLPrintWriter writer) {
        throw new UnsupportedOperationException();
    }

    /**
     * 初始化执行结果的报表工作簿
     */
    ECReport init_report4page() {
        if (report4page == null) {
            report4page = new PageRWorkSheet();
            report4page.setResultWorkBook(getResultWorkBook());
            packee.copyReadOnlyAttr(report4page);
            // The result sheet takes the template column widths, which are the same widths the
            // constructor used to build the column bands.
            for (int i = 0; i < packee.getColumnCount(); i++) {
                report4page.setColumnWidth(i, packee.getColumnWidth(i));
            }
            // Set before start, so size and hasPage already treat the report as running when this
            // method returns, even if the thread has not yet been scheduled.
            executing = true;
            thread = new LayerThread();
            thread.start();
        }
        return report4page;
    }

    public Thread getLayerThread() {
        return thread;
    }

    /**
     * Frees the cached cells of the result sheet. It is called by LayerSet.release and by
     * finalize.
     */
    public void release() {
        if (report4page != null) {
            report4page.releaseCellElementCache();
        }
    }

    protected void finalize() throws Throwable {
        super.finalize();
        release();
    }

    public int[] getColumnMappingArray() {
        throw new UnsupportedOperationException();
    }

    public int[] getRowMappingArray() {
        throw new UnsupportedOperationException();
    }

    public ResultCellElement removeResultCellElement(int col, int row) {
        throw new UnsupportedOperationException();
    }

    public boolean isElementCaseReport() {
        return true;
    }

    public void shrinkTOFitRowHeightForCellElement(CellElement ce) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    public void shrinkTOFitColumnWidthForCellElement(CellElement ce) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    /**
     * Built from this report, so the row heights reflect only the rows produced so far.
     */
    public DynamicUnitList getRowHeightList_DEC() {
        return ReportHelper.createRowHeightList(this);
    }

    public DynamicUnitList getColumnWidthList_DEC() {
        return ReportHelper.createColumnWidthList(this);
    }

    /**
     * Scans the result column of ce_from from row upward and returns the nearest cell produced
     * from that template cell, or null after passing row 0.
     */
    class CellElementRectIndex {
        //从指定行往上找由该模板格生成的单元格.
        public ResultCellElement get(TemplateCellElement ce_from, int row) {
            for (int i = row; i >= 0; i--) {
                PCE ce = (PCE) LayerReport.this.getCellElement(ce_from.getColumn(), i);
                if (ce.getCe_from().equals(ce_from)) {
                    return ce;
                }
            }
            return null;
        }
    }


    /**
     * Resolves cell references inside formulas evaluated during the layer fill. value2D is indexed
     * by template row and column and holds what that template cell has produced so far: a single
     * value, or a list once a second value arrives.
     */
    private class LayerNameSpace extends AbstractNameSpace implements ColumnRowRange.IntersectAction {
        private Object[][] value2D = null;

        LayerNameSpace() {
            // One slot per template row. The column arrays are allocated lazily in
            // refreshColumnRowEl.
            value2D = new Object[packee.getRowCount()][];
        }

        /**
         * Records a produced value under its template position. For example, template cell B3
         * producing 10 and then 20 stores 10 first, then replaces it with the list [10, 20], and
         * appends any later values. Rows beyond the template's row count are ignored.
         */
        private void refreshColumnRowEl(int column, int row, Object value) {
            if (value2D.length <= row) {
                return;
            }
            Object[] row_ob = value2D[row];
            if (row_ob == null) {
                row_ob = new Object[packee.getColumnCount()];
                value2D[row] = row_ob;
            }
            if (row_ob[column] != null) {
                Object v = row_ob[column];
                if (v instanceof Delegate) {
                    //Delegate 的值保持不变.
                } else if (v instanceof List) {
                    ((List) v).add(value);
                } else {
                    List new_v = new FRCacheList(2048, "V2D");
                    new_v.add(v);
                    new_v.add(value);
                    row_ob[column] = new_v;
                }
            } else {
                row_ob[column] = value;
            }
        }

        /**
         * A single ColumnRow is turned into a range, so both forms go through
         * ColumnRowRange.resolve, which calls back into intersect with this namespace.
         */
        public Object getVariable(Object name, CalculatorProvider calculator) {
            if (name instanceof ColumnRow) {
                name = ColumnRowRange.columnRow2Range((ColumnRow) name);
            }
            if (name instanceof ColumnRowRange) {
                //检测一下 a[1:10]
                if (name.toString().matches("\\w*\\[{1}\\w*\\:{1}\\S*")) {
                    FRContext.getLogger().error(Inter.getLocText("NS_LayerReport_adFormula"));
                }
                return ((ColumnRowRange) name).resolve(calculator, LayerNameSpace.this);
            }
            // Sheet intervals are only logged and fall through to a null result.
            if (name instanceof SheetIntervalLiteral) {
                FRContext.getLogger().error(Inter.getLocText("NS_LayerReport_sheets"));
            }
            return null;
        }

        public Object intersect(CalculatorProvider cal, int col, int row, int column_span, int row_span) {
            // Both attributes are set by LayerSE: the parent stack by ex_concurrent, and the
            // current member by generateGroupIterator. The spans are used only by the oldIntersect
            // fallback.
            List psinfo_list = (List) cal.getAttribute(PSINFO_LIST);
            LayerSheetExecutor.LayerFamilyMember current_member = (LayerSheetExecutor.LayerFamilyMember) cal.getAttribute(LayerSheetExecutor.LayerFamilyMember.class);
            //引用的是当前的某个父格时, 直接取父格的值.
            PSInfo res = findParentIfInResovle(col, row, psinfo_list);
            // The parent's single current value is returned wrapped in a one-element FArray.
            if (res != null) {
                List l = new ArrayList();
                l.add(res.cell.getValue());
                return new FArray(l);
            }
            //否则在公共父格的范围内取值.
            PCE ce = findCommonParentPce(psinfo_list, current_member);
            // The values are gathered only from the rows covered by the innermost parent block
            // that contains the current cell.
            if (ce != null) {
                List l = resovleInCommonParentRect(col, row, ce);
                return new FArray(l);
            }
            return oldIntersect(col, row, column_span, row_span);
        }
        
        /**
         * 兼容旧的引用取值方式
         * @param column_index 列号
         * @param row_index 行号
         * @param column_span 列跨度
         * @param row_span 行跨度
         * @return  值
         */
        private Object oldIntersect(int column_index, int row_index, int column_span, int row_span) {
            List value_list = new ArrayList();
            for (int i = 0; i < row_span; i++) {
                int the_row = row_index + i;
                if (value2D.length <= the_row) {
                    continue; //行坐标越界
                }
                Object[] row_ob = value2D[the_row];
                if (row_ob == null) {
                    continue;
                }
                for (int j = 0; j < column_span; j++) {
                    int the_col = column_index + j;
                    if (row_ob.length <= the_col) {
                        continue; //列坐标越界
                    }
                    Object v = row_ob[the_col];
                    if (v instanceof Delegate) {//Delegate
                        v = ((Delegate) v).getObject();
                    }
                    if (v instanceof FArray) {
                        value_list.addAll(((FArray) v).toList());
                    } else if (v instanceof List) {
                        value_list.addAll((List) v);
                    } else if (v != null) {
                        value_list.add(v);
                    }
                }
            }
            // A single value is returned unwrapped, and any other count, including zero, becomes
            // an FArray. The final check maps a null single value to Primitive.NULL.
            Object res = null;
            if (value_list == null) {
                res = Primitive.NULL;
            } else if (value_list.size() == 1) {
                res = value_list.get(0);
            } else {
                res = new FArray(value_list);
            }
            return res == null ? Primitive.NULL : res;
        }

        //在公共分层上解析
        private List resovleInCommonParentRect(int column, int parent_row, PCE ce) {
            List l = new ArrayList();
            int start_row = ce.getRow();
            int end_row = start_row + ce.getRectHight();
            for (int i = start_row; i < end_row; i++) {
                CellElement cell = report4page.getCellElement(column, i);
                if (cell instanceof PCE) {
                    PCE new_ce = (PCE) cell;
                    //只取从该行开始且来源于指定模板行的格子.
                    if (new_ce != null && new_ce.getRow() == i) {
                        if (new_ce.getCe_from().getRow() == parent_row) {
                            l.add(new_ce.getValue());
                        }
                    }
                } else {
                    continue;
                }
            }
            return l;
        }

        //在公共分层上解析
        private PCE findCommonParentPce(List psinfo_list, LayerSheetExecutor.LayerFamilyMember current_member) {
            PCE ce = null;
            for (int i = psinfo_list.size() - 1; i >= 0; i--) {
                PSInfo p = (PSInfo) psinfo_list.get(i);//找到公共的父格
                if (p.lfm.rect.contain(current_member.current_cr.row, current_member.current_cr.column)) {
                    ce = p.cell;
                    break;
                }
            }
            return ce;
        }

        //在之前的分层上解析
        private PSInfo findParentIfInResovle(int column_index, int row_index, List psinfo_list) {//寻找最下侧的父格, 在当前格.
            int count = 0;
            for (int i = psinfo_list.size() - 1; i >= 0; i--) { //倒序找
                PSInfo p = (PSInfo) psinfo_list.get(i);
                PCE ce = p.cell;
                if (ce.getCe_from().getRow() == row_index && ce.getCe_from().getColumn() == column_index) {
                    return p;
                }
            }
            return null;
        }

        /**
         * Empties the value lists so they can be discarded, while single values stay in value2D.
         */
        public void release() {
            for (int i = 0, row = value2D.length; i < row; i++) {
                if (value2D[i] != null) {
                    for (int j = 0, col = value2D[i].length; j < col; j++) {
                        Object v = value2D[i][j];
                        if (v instanceof List) {
                            ((List) v).clear();
                        }
                    }
                }
            }
        }
    }

    /**
     * Executor that writes the expanded cells into report4page and tracks the open page. It runs
     * entirely on the layer thread.
     */
    public class LayerSE extends LayerSheetExecutor {
        private PageECReport _report4page;
        private LayerNameSpace lns;
        /**
         * Height of the rows on the open page, including any repeated header rows.
         */
        private long current_page_height_fu = 0;
        /**
         * Header rows placed in front of the open page; null when none repeat.
         */
        private FT current_page_head_rows = null;//页眉
        /**
         * Header rows found by rowHeightList for the pages that follow. appendOnePage copies them
         * into current_page_head_rows.
         */
        private FT next_page_head_rows = null;//下一页页眉...
        /**
         * Reused for every hyperlink and highlight evaluation. set refreshes its value and parent
         * stack before each use.
         */
        private LayerValueNameSpace lvns = new LayerValueNameSpace(null, null);

        LayerSE(WorkSheet report, Map map) {
            super(report, map);
            _report4page = LayerReport.this.report4page;
            ((AbstractECReport) _report4page).cacheCellElement(4096, 2, true);
            lns = new LayerNameSpace();
            // Pushing lns makes the calculator resolve cell references in formulas from the values
            // recorded during this fill.
            calculator.pushNameSpace(lns);
        }


        /**
         * Records one page and resets the height counter. For example, header [0,2) with body
         * [2,30) becomes the entry {[0,2), [2,30)}, and the next page starts with the height of
         * rows 0 and 1 already counted.
         */
        private void appendOnePage(FT row_ret) {
            if (current_page_head_rows != null) {
                page_row_index_ft_list.add(new FT[]{current_page_head_rows, row_ret});
            } else {
                page_row_index_ft_list.add(new FT[]{row_ret});
            }
            if (next_page_head_rows != null) {//开始新的一页时，使用下一页页眉
                // A fresh FT is used so that rowHeightList, which extends next_page_head_rows in
                // place, does not change the header of the page now open.
                current_page_head_rows = new FT(next_page_head_rows.getFrom(), next_page_head_rows.getTo());
            }
            current_page_height_fu = 0;
            if (current_page_head_rows != null) {//页眉重新计算页高
                for (int i = current_page_head_rows.getFrom(); i < current_page_head_rows.getTo(); i++) {
                    current_page_height_fu += _report4page.getRowHeight(i).toFU();
                }
            }
            //已生成但尚未被取走的页足够多时, 唤醒等页的线程.
            if (!thread.forceShutDown && (page_row_index_ft_list.size() - largest_index_in_page_row_list) > SATISFY_LINE) {
                synchronized (lock4ReportPage) {
                    if (waiting4Pages) {
                        FRContext.getLogger().info(Inter.getLocText("Layer-Generated_Pages") + ":" + page_row_index_ft_list.size());
                        FRContext.getLogger().info(Inter.getLocText("Layer-Wake_Up_Thread_For_Page_Retriever"));
                        lock4ReportPage.notifyAll();
                        waiting4Pages = false;
                    }
                }
                sleepdown();
            }
        }

        /**
         * The order matters: default parents and the genealogy must exist before do_fill walks
         * family members. current_ft is the open page's row range, which pageBreak moves forward
         * as rows are added.
         */
        public void dynamic_ex() {
            SheetUtils.calculateDefaultParent(report);
            buildGenealogy();
            FT current_ft = new FT(0, 0);
            do_fill(current_ft);//生成所有DBFamilyM
            if ((current_ft.to - current_ft.from) > 0) {//还有剩余的行
                appendOnePage(current_ft);//作为最后一页
            }
        }

        /**
         * dealwith_layer supplies the top-level members. The call starts with no rows inserted and
         * a null parent stack, which makes ex_concurrent create and publish a new stack.
         */
        private void do_fill(FT current_ft) {//生成所有DBFamilyM
            List list = new ArrayList();
            dealwith_layer(list);
            ex_FamilyMemberArray((LayerFamilyMember[]) list.toArray(new LayerFamilyMember[list.size()]), resultSet, null, 0, current_ft, null);
        }

        /**
         * Returns the total rows inserted, as accumulated by the iterator action across every
         * group of members it is given.
         */
        private int ex_FamilyMemberArray(LayerFamilyMember[] current_chain, DataModel rs, int[] source_row_indices, int base_inserted_rows, FT current_ft, List psinfo_list) {
            LayerSEFamilyMemberIteratorAction e = new LayerSEFamilyMemberIteratorAction(rs, source_row_indices, base_inserted_rows, current_ft, psinfo_list);
            iterateFamilyMemberArray(current_chain, e);
            return e.res_inserted_rows;
        }

        //数据列不是按划分方式1的函数分组时, 需要按组节点缓存数据
        public boolean needDataGroupCache() {
            return dsColumn != null &&
                    (!(dsColumn.getGrouper() instanceof FunctionGrouper) ||
                            ((FunctionGrouper) dsColumn.getGrouper()).getDivideMode() != 1);
        }

        public String getKeyColumnName() {
            if (needDataGroupCache()) {
                return TableDataColumn.getColumnName(dsColumn.getColumn());
            }
            return null;
        }

        /**
         * When getColumnIndex returns below -1, the cell's own value becomes the groups. A formula
         * is evaluated without the first character of its content, and an evaluation failure is
         * logged while the Formula object is kept. An FArray in a cell whose expand direction is 0
         * gives one Group per element, and anything else gives a single Group. These groups carry
         * an empty row index array, which ex_sons passes on as the sons' source rows. Otherwise
         * the DSColumn iterates the model, restricted to source_row_indices.
         */
        private Iterator generateGroupIterator(LayerFamilyMember fm, DataModel model, int[] source_row_indices) {
            int column = fm.getColumnIndex(model);
            // Stored so that LayerNameSpace.intersect can find the member whose formula is being
            // evaluated.
            calculator.setAttribute(LayerFamilyMember.class, fm);
            if (column < -1) {
                Object v = fm.current.getValue();
                if (v instanceof Formula) {
                    String s = ((Formula) v).getContent();
                    try {
                        v = calculator.evalValue(s.substring(1));
                    } catch (Exception ignore) {
                        FRContext.getLogger().error(ignore.getMessage(), ignore);
                    }
                } else if (v instanceof DSColumn) {
                    v = "";
                } else if (v instanceof String) {
                    //数据语句编辑－>字符串赋值
                    v = BaseUtils.textToString((String) v);
                }
                if (v instanceof FArray && fm.current.getCellExpandAttr() != null && fm.current.getCellExpandAttr().getDirection() == 0) {
                    int len = ((FArray) v).length();
                    Group[] temp = new Group[len];
                    for (int i = 0; i < len; i++) {
                        temp[i] = new Group(((FArray) v).elementAt(i), new int[0]);
                    }
                    return Arrays.asList(temp).iterator();
                } else {
                    return Arrays.asList(new Group[]{new Group(v, new int[0])}).iterator();
                }
            }
            return ((DSColumn) fm.current.getValue()).dataIterator(model, column, source_row_indices, calculator);
        }

        /*
        平级的格子一起展开, 每一轮各取一个分组值写入, 有子格时递归处理子格, 返回插入的行数.
        */
        private int ex_concurrent(LayerFamilyMember[] current_chain, DataModel rs, int rs_start_row, int[] source_row_indices, int base_inserted_rows, FT current_ft, List psinfo_list) {
            int res_inserted_rows = 0;
            Iterator[] iterator_array = new Iterator[current_chain.length];
            // Only the top-level call receives null. It creates the stack that all nested calls
            // then share through the calculator attribute.
            if (psinfo_list == null) {
                psinfo_list = new ArrayList();
                calculator.setAttribute(PSINFO_LIST, psinfo_list);
            }
            for (int i = 0; i < current_chain.length; i++) {
                // Delays must be marked before iterating, so that sons which reference cells of
                // this subtree are placed after the cells they read.
                markDelay(current_chain[i]);//检测非平级父子格
                iterator_array[i] = generateGroupIterator(current_chain[i], rs, source_row_indices);
            }
            int i = -1;
            int[] index_array;
            int temp_rs_place_holder_inserted_count = 0;
            int old_rs_place_holder_inserted_count = 0;
            int psinfo_count = psinfo_list.size();//这个是当前的psinfo的size.
            int[] emptyArr = new int[0];
            while ((index_array = __iterator_array_has_next(iterator_array)).length > 0) {
                if (thread.forceShutDown) {
                    break;
                }
                int temp_inserted_rows = 0;
                i++;
                for (int k = 0; k < index_array.length; k++) {
                    temp_rs_place_holder_inserted_count = 0;
                    int index = index_array[k];
                    Group dbg = (Group) (iterator_array[index]).next();
                    LayerFamilyMember current_lay_fm = current_chain[index];
                    // 第一轮写在单元格原来的位置, 之后往下偏移
                    int row = i > 0 ? current_lay_fm.current.getRow() + base_inserted_rows + rs_start_row : current_lay_fm.current.getRow() + base_inserted_rows;
                    // If the cell's rows reach past the current end of the sheet, row_span counts
                    // how many must be appended. Rows that already exist are not appended again,
                    // so their height is not counted twice.
                    int rs_place_holder_len = _report4page.getRowCount();
                    // For the first sibling on row 0, the current row count is ignored, so
                    // row_span equals the cell's full row span and those rows are counted into the
                    // page height.
                    if (k == 0 && row == 0) {//特殊化第一个存在A1的场景
                        rs_place_holder_len = 0;
                    }
                    int row_span = row + current_lay_fm.current.getRowSpan() - rs_place_holder_len;
                    int[] row2height = null;
                    if (row_span > 0) {//需要新增行
                        row2height = rowHeightList(row_span, rs_place_holder_len, current_lay_fm);
                    }
                    //向下插入
                    PCE next_ce = createNewCellElement(current_lay_fm.current, current_lay_fm.current.getColumn(), row, current_lay_fm.current.getColumnSpan(), current_lay_fm.current.getRowSpan(), current_lay_fm.current.getValue());
                    // The template value is replaced by this round's group value.
                    next_ce.setValue(dbg.getValue());
                    // Also registers the value in lns and, inside pageBreak, adds the cell to the
                    // sheet.
                    callSomeMethod(current_lay_fm, psinfo_list, next_ce, current_ft, row2height);
                    int placeholderLen = i > 0 ? rs_start_row : 0;
                    temp_rs_place_holder_inserted_count = placeholderLen;
                    // With sons present, the rows consumed by the son blocks replace the plain
                    // placeholder shift.
                    if (current_lay_fm.sons != null) {
                        temp_rs_place_holder_inserted_count = ex_sons(rs, base_inserted_rows, current_ft, psinfo_list, psinfo_count, placeholderLen, dbg, current_lay_fm, next_ce);
                    }
                    // Siblings share the rows of a round, so the tallest sibling block decides how
                    // far the next round moves down.
                    temp_inserted_rows = Math.max(temp_inserted_rows, temp_rs_place_holder_inserted_count);
                    if (thread.forceShutDown) {
                        break;
                    }
                }
                base_inserted_rows += temp_inserted_rows;
                res_inserted_rows += temp_inserted_rows;
            }
            // Drops the parents registered during this call, restoring the stack the caller saw.
            removePsInfoAfterIndex(psinfo_list, psinfo_count);
            return res_inserted_rows;
        }

        /**
         * Registers this cell as the innermost parent, places the non-delayed sons below it,
         * records the block height, and then places the delayed sons under the rows the
         * non-delayed ones used. It returns the rows used by the placeholder shift plus the
         * non-delayed sons.
         */
        private int ex_sons(DataModel rs, int base_inserted_rows, FT current_ft, List psinfo_list, int psinfo_count, int placeholderLen, Group dbg, LayerFamilyMember current_lay_fm, PCE next_ce) {
            int temp_rs_place_holder_inserted_count;
            dealWithpsinfo_list(psinfo_list, psinfo_count, current_lay_fm, next_ce);
            List nextList = new ArrayList();
            List delayList = new ArrayList();
            //先处理非延迟的子格, 再处理延迟的子格.
            for (int s_i = 0; s_i < current_lay_fm.sons.size(); s_i++) {
                if (!((LayerFamilyMember) current_lay_fm.sons.get(s_i)).isDelay()) {
                    nextList.add(current_lay_fm.sons.get(s_i));
                } else {
                    delayList.add(current_lay_fm.sons.get(s_i));
                }
            }
            temp_rs_place_holder_inserted_count = ex_FamilyMemberArray((LayerFamilyMember[]) nextList.toArray(new LayerFamilyMember[nextList.size()]), rs, dbg.getArray(), placeholderLen + base_inserted_rows, current_ft, psinfo_list);
            int temp = placeholderLen + temp_rs_place_holder_inserted_count;
            // Template rectangle height plus the rows the sons inserted. For example, rect rows 2
            // to 4 with 5 inserted rows gives 3 + 5 = 8. resovleInCommonParentRect scans exactly
            // this many rows.
            next_ce.setRectHight(current_lay_fm.rect.bottom - current_lay_fm.rect.top + 1 + temp_rs_place_holder_inserted_count);
            //重新登记当前父格
            dealWithpsinfo_list(psinfo_list, psinfo_count, current_lay_fm, next_ce);
            ex_FamilyMemberArray((LayerFamilyMember[]) delayList.toArray(new LayerFamilyMember[delayList.size()]), rs, dbg.getArray(), base_inserted_rows + temp, current_ft, psinfo_list);
            return temp;
        }

        /**
         * Marks a son as delayed when its formula references any cell in the parent's descendant
         * tree. For example, with parent A1 and sons B1 and C1 = SUM(B1), C1 is delayed so that
         * B1's values exist first. A formula that fails to parse references nothing and is not
         * delayed.
         */
        void markDelay(LayerFamilyMember parent) {//检测非平级父子格
            if (parent.sons == null) {
                return;
            }
            Iterator parentIt = parent.sons.iterator();
            List parentColumnRow = getSonsColumnRow(parent);
            while (parentIt.hasNext()) {
                LayerFamilyMember temp = (LayerFamilyMember) parentIt.next();
                Object value = temp.current.getValue();
                if (!(value instanceof Formula)) {
                    continue;
                }
                Formula f = (Formula) value;
                String formula = f.getPureContent();
                ColumnRow[] cr_arr = extractColumnRow(formula);
                for (int i = 0; i < cr_arr.length; i++) {
                    if (parentColumnRow.contains(cr_arr[i])) {
                        temp.setDelay(true);
                    }
                }
            }
        }

        //获取所有儿子格
        private List getSonsColumnRow(LayerFamilyMember parent) {
            List cr_list = new ArrayList();
            if (parent.sons == null) {
                return cr_list;
            }
            for (int i = 0; i < parent.sons.size(); i++) {
                LayerFamilyMember temp = (LayerFamilyMember) parent.sons.get(i);
                cr_list.add(temp.current_cr);
                List temp_list = getSonsColumnRow(temp);//儿子的儿子
                cr_list.addAll(temp_list);
            }
            return cr_list;
        }

        //把公式中有的ColumnRow提取起来.
        private ColumnRow[] extractColumnRow(String formular) {
            try {
                Expression temp_ex = calculator.parse(formular);
                ColumnRowHunter hunter = new ColumnRowHunter();
                temp_ex.traversal4Tiny(hunter);
                return hunter.getColumnRowBooty();
            } catch (ANTLRException ignore) {
                return new ColumnRow[0];
            }
        }

        /**
         * Only a block that actually grew is re-added. The parent's row span is lengthened by the
         * inserted rows, with extend_size true.
         */
        private void addCell(int child_inserted_count, PCE ce) {
            if (child_inserted_count > 0) {
                ce.setRowSpan(ce.getRowSpan() + child_inserted_count);
                addCellElement(ce, true);
            }
        }

        /**
         * Truncates the stack to psinfo_count and pushes the given parent, returning the same list
         * object.
         */
        private List dealWithpsinfo_list(List psinfo_list, int psinfo_count, LayerFamilyMember current_lay_fm, PCE ce) {
            //清掉当前层级之后的父格信息, 再加入当前格
            removePsInfoAfterIndex(psinfo_list, psinfo_count);
            PSInfo psInfo = new PSInfo(current_lay_fm, ce);
            psinfo_list.add(psInfo);
            return psinfo_list;
        }

        /**
         * Removes entries from the top down to psinfo_count. A list that is already that short is
         * left unchanged.
         */
        private void removePsInfoAfterIndex(List psinfo_list, int psinfo_count) {
            if (psinfo_list.size() > psinfo_count) {
                for (int j = psinfo_list.size() - 1; j >= psinfo_count; j--) {
                    psinfo_list.remove(j);
                }
            }
        }

        /**
         * The highlight is applied and the value registered before hyperlink parameters are
         * evaluated. pageBreak comes last because it is what adds the cell to the sheet.
         */
        private void callSomeMethod(LayerFamilyMember current_lay_fm, List psinfo_list, PCE next_ce, FT current_ft, int[] row2Height) {
            dealwith_highlight(next_ce, _report4page);

            //把当前单元格的值登记到名字空间里.
            lns.refreshColumnRowEl(current_lay_fm.current.getColumn(), current_lay_fm.current.getRow(), next_ce.getValue());

            dealWithHyperLink(next_ce, psinfo_list);//计算超链接参数.
            checkUnSupportedFucntion(next_ce);
            pageBreak(next_ce, current_ft, row2Height);
        }

        /**
         * Appends row_span rows starting at start_row, taking their heights from the last row_span
         * template rows of the cell. For example, a cell on template row 4 with span 2 and
         * row_span 1 copies the height of row 5. The result indices are returned for pageBreak. It
         * also tracks where the repeated header rows land in the result, so that following pages
         * repeat the copies.
         */
        private int[] rowHeightList(int row_span, int start_row, LayerFamilyMember current_lay_fm) { //当前的分层单元格
            int[] rh_arr = new int[row_span];
            DynamicUnitList temp_list = ReportHelper.getRowHeightList(_report4page);
            int source_row = current_lay_fm.current.getRow() + current_lay_fm.current.getRowSpan() - row_span;
            for (int k = 0; k < row_span; k++) {//insert前先取源行的高度
                int the_source_row = source_row + k;
                long row_height_fu = report.getRowHeight(the_source_row).toFU();
                int temp_row = start_row + k;
                temp_list.insert(temp_row);
                temp_list.set(temp_row, FU.getInstance(row_height_fu));
                rh_arr[k] = temp_row;
                if (repeat_page_head_rows != null) {
                    // A copy of the first header row starts the next header, or extends the one
                    // already in progress so the two do not drift apart.
                    if (repeat_page_head_rows.getFrom() == the_source_row) {
                        if (next_page_head_rows != null && next_page_head_rows.getTo() >= temp_row) {
                            next_page_head_rows.setTo(temp_row + 1);//页眉不错位.
                        } else {
                            next_page_head_rows = new FT(temp_row, temp_row + 1);
                        }
                    } else if (repeat_page_head_rows.getFrom() < the_source_row && repeat_page_head_rows.getTo() > the_source_row) {//中间断开时，页眉应伸长
                        if (next_page_head_rows == null) {
                            next_page_head_rows = new FT(0, 0);
                        }
                        next_page_head_rows.setTo(temp_row + 1);//页眉不错位.
                    } else if (repeat_page_head_rows.getTo() == 1) {//页眉只到第一行时直接沿用
                        // A header covering only row 0 needs no remapping, so the template range
                        // is used as it is.
                        next_page_head_rows = repeat_page_head_rows;
                    }
                }
            }
            return rh_arr;
        }

        /**
         * 是否该换页了
         *
         * @param next_ce         单元格
         * @param row2HeightArray 行
         */
        private void pageBreak(PCE next_ce, FT current_row_ft, int[] row2HeightArray) {
            //换页.
            int temp_end = -1;
            CellPageAttr cellPageAttr = next_ce.getCellPageAttr();
            if (cellPageAttr != null) {
                if (cellPageAttr.isPageBeforeRow()) {
                    // Break before the cell: the page ends just above its row. Break after: the
                    // page ends below its row span.
                    temp_end = next_ce.getRow();
                } else if (cellPageAttr.isPageAfterRow()) {
                    temp_end = next_ce.getRow() + next_ce.getRowSpan();
                }
            }
            if (checkPageBreakBeforeInsert(temp_end, current_row_ft, row2HeightArray)) {
                appendOnePage(new FT(current_row_ft.from, temp_end));
                current_row_ft.setFrom(temp_end);
                current_row_ft.setTo(temp_end);
            }
            if (row2HeightArray != null) {
                for (int i = 0; i < row2HeightArray.length; i++) {
                    int current_row = row2HeightArray[i];

                    //高度累积.
                    long row_height_fu = _report4page.getRowHeight(current_row).toFU();
                    current_page_height_fu += row_height_fu;
                    //最后如果页面满了，这里也得换页了.
                    boolean flag = checkPageBreakAfterInsert(temp_end, current_row, current_row_ft);
                    if (flag) {
                        // The closed page excludes current_row, because current_row_ft.to still
                        // points at it.
                        appendOnePage(new FT(current_row_ft.from, current_row_ft.to));
                        current_row_ft.setFrom(current_row);
                        current_row_ft.setTo(current_row + 1);
                        // appendOnePage reset the height to the header height, so the row that
                        // opens the new page must be counted again.
                        current_page_height_fu += row_height_fu; //新的也需要
                    } else {
                        current_row_ft.setTo(current_row + 1);
                    }
                }
            }
            //结尾刚好是分页位置
            if ((temp_end > current_row_ft.from) && row2HeightArray != null
                    && (row2HeightArray[row2HeightArray.length - 1] + 1) == temp_end) {
                appendOnePage(new FT(current_row_ft.from, temp_end));
                current_row_ft.setFrom(temp_end);
                current_row_ft.setTo(temp_end);
            }
            // The cell is added only after the page bookkeeping for its rows is finished.
            addCellElement(next_ce);
        }

        private void addCellElement(ResultCellElement e) {
            indexCellElementRect(e);
            _report4page.addCellElement(e);
        }

        private void addCellElement(ResultCellElement e, boolean extend_size) {
            indexCellElementRect(e);
            _report4page.addCellElement(e, extend_size);

        }

        private void indexCellElementRect(ResultCellElement e) {
        }

        /**
         * True when the forced break row lies after the page start and no new row precedes it. For
         * example, break row 10, page start 4 and new rows from 12 close page [4,10). A null array
         * means the cell added no rows.
         */
        private boolean checkPageBreakBeforeInsert(int temp_end, FT current_ft, int[] row_height_array) {
            return temp_end > current_ft.from && (row_height_array == null || row_height_array[0] > temp_end);
        }

        /**
         * 执行后是否换页.
         *
         * @param temp_end 当前行
         * @param j        当前位置
         */
        private boolean checkPageBreakAfterInsert(int temp_end, int j, FT current_row_ft) {
            //之前+之后（被分开） 或者之后高度满了
            return temp_end == j
                    && temp_end > current_row_ft.from
                    || current_page_height_fu > paperPaintHeight_fu;
        }

        //分层模式下不支持的功能只记录错误日志.
        private void checkUnSupportedFucntion(PCE ce) {
            if (ce == null) {
                return;
            }
            // These only log: the cell is still placed by the caller afterwards.
            if (ce.getValue() instanceof SubReport) {
                FRContext.getLogger().error(Inter.getLocText("NS_LayerReport_subreport"));
            }
            TemplateCellElement ce_from = ce.getCe_from();
            CellExpandAttr expandAttr = ce_from.getCellExpandAttr();
            if (ce_from.getValue() instanceof DSColumn) {
                if (expandAttr != null && expandAttr.getDirection() != 0) {
                    FRContext.getLogger().error(Inter.getLocText("NS_LayerReport_expandAttr"));
                }
            }
            if (ce_from.getPresent() != null) {
                FRContext.getLogger().error(Inter.getLocText("NS_LayerReport_present"));
            }
        }

        /*将格式也抽过来*/
        private PCE createNewCellElement(TemplateCellElement cellElement, int col, int row, int column_span, int row_span, Object value) {
            PCE res = new PCE(col, row, column_span, row_span, value);
            res.setCe_from(cellElement);
            res.setStyle(cellElement.getStyle());
            res.setCellGUIAttr(cellElement.getCellGUIAttr());
            res.setCellPageAttr(cellElement.getCellPageAttr());
            try {
                NameJavaScriptGroup njsg = cellElement.getNameHyperlinkGroup() == null
                        ? null : (NameJavaScriptGroup) cellElement.getNameHyperlinkGroup().clone();
                res.setNameHyperlinkGroup(njsg);
            } catch (CloneNotSupportedException e1) {
                //ignore
            }
            return res;
        }

        /**
         * Returns the indexes of the iterators that still have groups. Siblings with fewer groups
         * drop out of later rounds, and an empty array ends the loop in ex_concurrent.
         */
        private int[] __iterator_array_has_next(Iterator[] iterator_array) {
            IntList has_more_list = new IntList();
            for (int i = 0; i < iterator_array.length; i++) {
                if ((iterator_array[i]).hasNext()) {
                    has_more_list.add(i);
                }
            }
            return has_more_list.toArray();
        }

        /**
         * A null table data yields no model. Otherwise, grouping that needs per-group caching gets
         * a GroupCachedDBDataModel keyed by the data column's name.
         */
        public DataModel createDBDataModel(DBTableData tableData, String sql) {
            if (tableData == null) {
                return null;
            }
            AbstractDBDataModel model;
            if (needDataGroupCache()) {
                model = new GroupCachedDBDataModel(tableData.getDatabase(), sql, getKeyColumnName());
            } else {
                model = new LayerDBDataModel(tableData.getDatabase(), sql);
            }
            return model;
        }

        /**
         * Carries the arguments for one ex_FamilyMemberArray call. Each run starts below the rows
         * that earlier runs inserted, because it passes base_inserted_rows + res_inserted_rows.
         */
        private class LayerSEFamilyMemberIteratorAction implements FamilyMemberIteratorAction {
            private int res_inserted_rows = 0;
            private DataModel rs;
            private int[] source_row_indices;
            private int base_inserted_rows;
            private FT current_ft;
            private List psinfo_list;

            LayerSEFamilyMemberIteratorAction(DataModel rs, int[] source_row_indices, int base_inserted_rows, FT current_ft, List psinfo_list) {
                this.rs = rs;
                this.source_row_indices = source_row_indices;
                this.base_inserted_rows = base_inserted_rows;
                this.current_ft = current_ft;
                this.psinfo_list = psinfo_list;
            }

            public boolean run(LayerFamilyMember parent_lfm, List family_member_list, int target) {
                // rs_start_row is the height from the parent's top to target. For example, top 2
                // and target 4 give 3 rows per extra round.
                int temp_inserted_rows = ex_concurrent((LayerFamilyMember[]) family_member_list.toArray(new LayerFamilyMember[family_member_list.size()]), rs, target - parent_lfm.rect.top + 1, source_row_indices, base_inserted_rows + res_inserted_rows, current_ft, psinfo_list);
                if(shouldExpandParent(parent_lfm.rect.top, target)){
                    //父格覆盖到新插入的行时, 把父格向下扩展.
                    PCE ce = getLeftParentPCE();
                    expandParentPCE(ce, temp_inserted_rows);
                }
                res_inserted_rows += temp_inserted_rows;
                // The thread's shutdown flag is handed back to iterateFamilyMemberArray.
                return thread.forceShutDown;
            }

            /**
             * A null parent, or a block that did not grow, leaves the sheet unchanged.
             */
            private void expandParentPCE(PCE ce, int temp_inserted_rows){
                if (ce != null) {
                    addCell(temp_inserted_rows, ce);
                }
            }

            private PCE getLeftParentPCE(){
                if(isEmptyPsInfoList()){
                    return null;
                }
                PSInfo parentPSInfo = getParentPsInfo();
                if(!(parentPSInfo.cell instanceof PCE)){
                    return null;
                }
                return parentPSInfo.cell;
            }

            /**
             * Expands the innermost parent only when its template cell starts at or above pre_top
             * and its span reaches past target. For example, a parent on template row 2 with span
             * 4 covers rows 2 to 5, so pre_top 2 and target 4 qualify.
             */
            private boolean shouldExpandParent(int pre_top, int target){
                if(isEmptyPsInfoList()){
                    return false;
                }
                PCE last_ce = getParentPsInfo().cell;
                int ce_from_top = last_ce.getCe_from().getRow();
                int row_span = last_ce.getCe_from().getRowSpan();
                return ce_from_top <= pre_top && ce_from_top + row_span > target;
            }

            private PSInfo getParentPsInfo(){
                return (PSInfo)psinfo_list.get(psinfo_list.size() - 1);
            }

            private boolean isEmptyPsInfoList(){
                return psinfo_list == null || psinfo_list.isEmpty();
            }
        }


        /**
         * While hyperlink parameter formulas run, lns is swapped out for lvns, so references
         * resolve to the current parents' values and $$$ to this cell's value. lns is pushed back
         * afterwards. Each formula keeps its computed result through setResult.
         */
        private void dealWithHyperLink(CellElement ce, List psinfo_list) {
            if (ce == null) {
                return;
            }
            if (ce.getNameHyperlinkGroup() != null) {
                ColumnRow cr = ColumnRow.valueOf(ce.getColumn(), ce.getRow());
                calculator.setAttribute(ColumnRow.class, cr);
                calculator.pushNameSpace(lvns);
                calculator.removeNameSpace(lns);
                NameJavaScriptGroup nameJavaScriptGroup = ce.getNameHyperlinkGroup();
                for (int j = 0; j < nameJavaScriptGroup.size(); j++) {
                    ParameterProvider[] parameterProviders = nameJavaScriptGroup.getNameHyperlink(j).getJavaScript().getParameters();
                    if (!ArrayUtils.isEmpty(parameterProviders)) {
                        for (int k = 0; k < parameterProviders.length; k++) {
                            ParameterProvider param = parameterProviders[k];
                            Object val = param.getValue();
                            if (val instanceof Formula) {
                                lvns.set(ce.getValue(), psinfo_list);
                                // 计算超链值并重置
                                Formula formula = (Formula) val;
                                formula.setResult(ScriptUtils.executeNormalFormula(calculator, formula, cr));
                            }
                        }
                    }
                }
                calculator.removeNameSpace(lvns);
                calculator.pushNameSpace(lns);
            }
        }

        /**
         * Evaluates the template's highlight rules against the new cell, with the Report attribute
         * temporarily pointing at the result sheet and the same lvns-for-lns namespace swap as for
         * hyperlinks. The previous Report attribute is restored afterwards.
         */
        private void dealwith_highlight(PCE ce, Report report) {
            if (ce == null || report == null) {
                return;
            }
            HighlightGroup hl = ce.getCe_from().getHighlightGroup();
            if (hl != null) {
                Report r = (Report) calculator.getAttribute(Report.class);
                calculator.setAttribute(Report.class, report);
                calculator.setAttribute(ColumnRow.class, ColumnRow.valueOf(ce.getColumn(), ce.getRow()));
                calculator.pushNameSpace(lvns);
                calculator.removeNameSpace(lns);

                hl.execute(ce, calculator);

                calculator.setAttribute(Report.class, r);
                calculator.removeNameSpace(lvns);
                calculator.pushNameSpace(lns);
            }
        }

    }

    /**
     * Namespace used while highlights and hyperlink parameters are evaluated. $$$ gives the
     * current cell value. A single-cell range is reduced to its ColumnRow, which is matched
     * against the template position of each parent on the stack, outermost first. Every other name
     * resolves to null.
     */
    private static class LayerValueNameSpace extends AbstractNameSpace {
        private Object currentValue;
        private List psinfo_list;

        private LayerValueNameSpace(Object currentValue, List psinfo_list) {
            this.currentValue = currentValue;
            this.psinfo_list = psinfo_list;
        }

        private void set(Object currentValue, List psinfo_list) {
            this.currentValue = currentValue;
            this.psinfo_list = psinfo_list;
        }

        public Object getVariable(Object name, CalculatorProvider calculator) {
            if (ComparatorUtils.equals("$$$", name)) {
                return currentValue;
            }
            if (name instanceof ColumnRowRange && ((ColumnRowRange) name).getTo() == null) {
                ColumnRowLiteral f = ((ColumnRowRange) name).getFrom();
                name = f == null ? null : f.getTargetColumnRow();
            }
            if (name instanceof ColumnRow && psinfo_list != null) {
                for (int i = 0; i < psinfo_list.size(); i++) {
                    PSInfo ps = (PSInfo) psinfo_list.get(i);
                    if (((ColumnRow) name).getRow() == ps.lfm.current.getRow()
                            && ((ColumnRow) name).getColumn() == ps.lfm.current.getColumn()) {
                        return ps.cell.getValue();
                    }
                }
            }
            return null;
        }
    }

    private static class Delegate {

        private Object object;

        public Delegate(Object object) {
            setObject(object);
        }

        public void setObject(Object obj) {
            this.object = obj;
        }

        public Object getObject() {
            return this.object;
        }

    }

    /**
     * 保存当前父格子信息
     */
    private static class PSInfo {
        private LayerSheetExecutor.LayerFamilyMember lfm;
        private PCE cell;

        private PSInfo(LayerSheetExecutor.LayerFamilyMember lfm, PCE cell) {
            this.lfm = lfm;
            this.cell = cell;
        }
    }

    /**
     * Result cell that remembers the template cell it came from, and in rectHight the number of
     * result rows its family block spans, as set by ex_sons.
     */
    private static class PCE extends DefaultPageCellElement {
        private TemplateCellElement ce_from;
        private int rectHight;

        public PCE(int column, int row, int column_span, int row_span, Object value) {
            super(column, row, column_span, row_span, value);
        }

        public TemplateCellElement getCe_from() {
            return ce_from;
        }

        public void setCe_from(TemplateCellElement ce_from) {
            this.ce_from = ce_from;
        }

        int getRectHight() {
            return rectHight;
        }

        void setRectHight(int rectHight) {
            this.rectHight = rectHight;
        }

        void addRectHight(int inserted) {
            setRectHight(getRectHight()+ inserted);
        }
    }

    /**
     * Page set over the pages generated so far. A page index maps to a row page and a column band
     * as index / bands and index % bands. For example, with 3 bands, index 7 becomes row page 2
     * and band 1.
     */
    private class LayerSet implements PageSetProvider {
        /**
         * Stays -1 until hasPage sets it for the requested index.
         */
        private int current_index_in_page_row_list = -1;
        private int current_index_in_page_column_list = -1;
        /**
         * getPage passes the value stored here by the previous getPage call, and then stores index
         * + 1.
         */
        private IntReference pageInfo = new IntReference();
        private boolean released = false;
        private PaperSettingProvider paperSetting;

        LayerSet(PaperSettingProvider paperSetting) {
            if (paperSetting == null) {
                this.paperSetting = reportSettings.getPaperSetting();
            } else {
                this.paperSetting = paperSetting;
            }
            init_report4page();
        }

        public int size() {
            //随时可能在加.
            return executing ? Integer.MAX_VALUE : page_row_index_ft_list.size() * page_column_index_ft_list.size();
        }

        public boolean isSizePredictable() {
            return !executing;
        }

        /**
         * hasPage must run first: it sets current_index_in_page_row_list and
         * current_index_in_page_column_list, which select the row ranges and the column band
         * handed to the clipped page. It may block until the layer thread has produced that row
         * page.
         */
        public ReportPageProvider getPage(int index) {
            if (index < 0) {
                return null;
            }
            if (hasPage(index)) {
                HashMap param_map = new HashMap();
                param_map.put("0", ResultReport.class);
                param_map.put("1", ResultElementCase.class);
                param_map.put("3", PaperSettingProvider.class);
                ClippedPageProvider clippedPage = (ClippedPageProvider) StableFactory.getMarkedInstanceObjectFromClass("ClippedECPage",
                        new Object[]{
                                report4page,
                                report4page,
                                Integer.valueOf(String.valueOf(pageInfo.getI())),
                                paperSetting,
                                (FT[]) page_row_index_ft_list.get(current_index_in_page_row_list),
                                new FT[]{(FT) page_column_index_ft_list.get(current_index_in_page_column_list)},
                                Integer.valueOf(String.valueOf(current_index_in_page_column_list)),
                                Integer.valueOf(String.valueOf(current_index_in_page_row_list))
                        }, param_map, ClippedPageProvider.class
                );
                pageInfo.setI(index + 1);
                PageRWorkSheet resultReport = report4page;
                HashMap param_map2 = new HashMap();
                param_map2.put("0", ResultReport.class);
                ReportPageProvider page = (ReportPageProvider) StableFactory.getMarkedInstanceObjectFromClass("ReportPage",
                        new Object[]{resultReport, Integer.valueOf("1"), Integer.valueOf("0"), Integer.valueOf("0")}, param_map2, ReportPageProvider.class
                );
                page.addClippedPage(clippedPage);
                page.setCurrentPageNumber(index + 1);
                return page;
            }
            return null;
        }

        /**
         * Records the furthest row page requested, then waits while the row page is missing and
         * the thread is still executing, and rechecks by recursion once woken. For example, with
         * 25 row pages listed and 2 bands, index 60 asks for row page 30, so the caller waits. If
         * the thread has finished without producing it, the method returns false.
         */
        private boolean hasPage(int index) {
            current_index_in_page_row_list = index / page_column_index_ft_list.size();
            largest_index_in_page_row_list = Math.max(largest_index_in_page_row_list, current_index_in_page_row_list);
            int left_page_num = page_row_index_ft_list.size() - current_index_in_page_row_list;
            if (left_page_num <= 0 && !isWaiting) {//该页尚未生成
                if (executing) {//正在执行, 等待后台线程生成
                    try {
                        synchronized (lock4ReportPage) {
                            FRContext.getLogger().info(Inter.getLocText("Layer-Waiting_For_Page_Number") + ":" + index);
                            waiting4Pages = true;
                            // the layer thread may have ended since the test above: then nobody wakes us
                            if (executing) lock4ReportPage.wait();
                        }
                    } catch (InterruptedException ignore) {
                        FRContext.getLogger().error(ignore.getMessage(), ignore);
                    }
                    return hasPage(index);
                } else
                    return false;
            } else if (left_page_num < WARNING_LINE && isWaiting) {//剩余页不多时, 唤醒背景线程.
                wakeup();
            }
            current_index_in_page_column_list = index % page_column_index_ft_list.size();
            return true;
        }

        /**
         * Only the first call acts. It stops the layer thread, blocking until it exits, empties
         * the namespace value lists, and frees the result sheet's cell cache.
         */
        public void release() {
            if (!released) {
                thread.shutdown();
                thread.layerSE.lns.release();
                LayerReport.this.release();
            }
            released = true;
        }

        public Printable getPrintable(int index) {//这里不是返回页面的.
            return null;
        }

        /**
         * isPageCached always returns true, so this always returns the set itself.
         */
        public PageSetProvider traverse4Export() {
            if (isPageCached()) {
                return this;
            }
            return null;
        }

        public boolean isPageCached() {
            return true;
        }
    }
}
