/*
 * Builds and uses a dependency grid for a layer report sheet, one node per template cell. The
 * constructor reads the repeat header and footer row ranges and the shrink mode. It also prepares
 * the calculator: report attributes, page variables, then the parameter name space. buildGenealogy
 * must run before dealwith_layer, since dealwith_layer scans the genealogy grid. That grid links
 * each node to its left and up parents and registers it among their sons. dealwith_layer then
 * collects parentless roots, loads the result set from the first root holding a DSColumn, and
 * widens each root's rect over its subtree. iterateFamilyMemberArray walks nodes in bands of
 * overlapping rows and hands each band to an action.
 */
package com.fr.report.core.cal.layer;

import com.fr.base.FRContext;
import com.fr.base.SynchronizedLiveDataModelUtils;
import com.fr.base.TableData;
import com.fr.data.TableDataSource;
import com.fr.general.Inter;
import com.fr.general.data.DataModel;
import com.fr.general.data.TableDataColumn;
import com.fr.page.ReportPageAttrProvider;
import com.fr.report.cell.CellElement;
import com.fr.report.cell.TemplateCellElement;
import com.fr.report.cell.cellattr.CellExpandAttr;
import com.fr.report.cell.cellattr.CellGUIAttr;
import com.fr.report.cell.cellattr.core.group.DSColumn;
import com.fr.report.cell.cellattr.core.group.FunctionGrouper;
import com.fr.report.cell.cellattr.core.group.RecordGrouper;
import com.fr.report.core.ReportUtils;
import com.fr.report.core.cal.FamilyMember;
import com.fr.report.core.cal.FamilyMemberIteratorAction;
import com.fr.report.core.cal.Rect;
import com.fr.report.core.reserve.ExecuteParameterMapNameSpace;
import com.fr.report.core.sheet.SheetExecutor;
import com.fr.report.elementcase.ElementCase;
import com.fr.report.report.Report;
import com.fr.report.stable.WorkSheetAttr;
import com.fr.report.worksheet.WorkSheet;
import com.fr.script.Calculator;
import com.fr.stable.ColumnRow;
import com.fr.stable.DeathCycleException;
import com.fr.stable.FT;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.Map;

public abstract class LayerSheetExecutor extends SheetExecutor {

    /**
     * data, resultSet and dsColumn start null; resultSet and dsColumn are filled by dealwith_layer
     * from the first root cell whose value is a DSColumn.
     */
    protected TableData data = null;
    protected DataModel resultSet = null;
    protected DSColumn dsColumn = null;

    protected WorkSheet report; //当前的report

    //report的shrinkMode
    protected int report_shrink_mode = 3;

    //模板中每个单元格对应的拓扑结点
    protected LayerFamilyMember[][] genealogy;

    /**
	 * 页眉页脚描述信息,没有的话,就是null
	 */
    protected FT repeat_page_head_rows = null;
    protected FT repeat_page_foot_rows = null;

    /**
     * A unique identity object, stored in the constructor as both key and value of a calculator
     * attribute to mark layer-type calculation.
     */
    public final static Object LAYERTYPEFLAG = new Object();


    /**
     * 构造函数
     *
     * @param report
     * @param map
     */
    protected LayerSheetExecutor(WorkSheet report, Map map) {
        super(map);
        this.report = report;

        ReportPageAttrProvider rpa = report.getReportPageAttr();
        if (rpa != null) {
            int from = rpa.getRepeatHeaderRowFrom();
            int to = rpa.getRepeatHeaderRowTo();

            // Page attributes give an inclusive last row, while FT takes an exclusive end, so rows
            // 2 to 4 become FT(2, 5); a negative or reversed range leaves the field null.
            if (to >= from && from >= 0) {
                this.repeat_page_head_rows = new FT(from, to + 1);
            }

            // Footer rows follow the same rule as header rows, reusing from and to.
            from = rpa.getRepeatFooterRowFrom();
            to = rpa.getRepeatFooterRowTo();
            if (to >= from && from >= 0) {
                this.repeat_page_foot_rows = new FT(from, to + 1);
            }
        }

        // These attributes let formula evaluation find the report, the workbook as table data
        // source, and the live data model map.
        calculator = Calculator.createCalculator();
        calculator.setAttribute(LAYERTYPEFLAG, LAYERTYPEFLAG);
        calculator.setAttribute(Report.class, report);
        calculator.setAttribute(TableDataSource.class, report.getTemplateWorkBook());
        calculator.setAttribute(SynchronizedLiveDataModelUtils.CUR_LIVE_RS, liveDataModelMap);
        //report的shrinkMode
        report_shrink_mode = ReportUtils.getReportSettings(report).getShrinkToFitMode();
        try {
            // Each page variable is bound to its own name, which each page replaces by its number
            // and total. If this fails, it is only logged and construction continues.
            calculator.set("$$totalPage_number", "$$totalPage_number");
            calculator.set("$$page_number", "$$page_number");
        } catch (Exception e) {
            FRContext.getLogger().error(e.getMessage(), e);
        }
        // Pushed after the page variables are set, so parameter lookups go through this name space
        // on top of them.
        calculator.pushNameSpace(ExecuteParameterMapNameSpace.create(map));
        // Unsupported settings are only logged; construction still completes.
        checkUnSupportedFunction();
    }

    private void checkUnSupportedFunction() {
        WorkSheetAttr wsa = report.getWorkSheetAttr();


        /**
         * 不支持的布局方向和悬浮元素只记录错误.
         */
        if (wsa != null && wsa.getDirection() != 2) {
            FRContext.getLogger().error(Inter.getLocText("NS_LayerReport_columns"));
        }

        // One error is logged if there is any floating element, however many there are.
        if (report.floatIterator().hasNext()) {
            FRContext.getLogger().error(Inter.getLocText("NS_LayerReport_float"));
        }

    }

    /**
     * 构造一个报表模板的拓扑结构
     */
    protected void buildGenealogy() {
        // Indexed [row][column]; positions with no template cell stay null.
        genealogy = new LayerFamilyMember[report.getRowCount()][report.getColumnCount()];
        // The current recursion path, used only for cycle detection; each node removes itself once
        // built.
        java.util.List list = new java.util.ArrayList();
        java.util.Iterator it = report.cellIterator();
        while (it.hasNext()) {
            buildFamilyMember((TemplateCellElement) it.next(), list);
        }
    }

    /**
     * 构造一个cell对应的LayerFamilyMember结点.
     *
     * @param cell 需要构造拓扑的cell.
     * @param list 构造过程中,当前路径走过的所有节点.
     * @return 当前Cell对应的LayerFamilyMember结点.
     */
    protected LayerFamilyMember buildFamilyMember(TemplateCellElement cell, java.util.List list) {
        if (cell == null || list == null) {
            return null;
        }
        // A node already built is reused, so a cell that is parent of several cells still gets
        // exactly one node.
        if (genealogy[cell.getRow()][cell.getColumn()] != null) {
            return genealogy[cell.getRow()][cell.getColumn()];
        }
        // A cell already on the path means its parent chain loops back to it. The cell is added
        // once more so the exception message shows the full loop, e.g. [A1, B1, A1].
        if (list.contains(cell)) {
            list.add(cell);
            throw new DeathCycleException("Death cycle exists when calculate parent: " + list);
        }
        list.add(cell);

        CellExpandAttr ea = cell.getCellExpandAttr();
        LayerFamilyMember leftParent = null, upParent = null;
        ColumnRow cr;
        // Parents are built first by recursion, so they exist before this node is linked to them;
        // a missing parent cell yields a null parent.
        if ((cr = ea.getLeftParentColumnRow()) != null) {
            leftParent = buildFamilyMember(report.getTemplateCellElement(cr.column, cr.row), list);
        }
        if ((cr = ea.getUpParentColumnRow()) != null) {
            upParent = buildFamilyMember(report.getTemplateCellElement(cr.column, cr.row), list);
        }

        TableDataColumn column = null;
        boolean isGroup = false;
        Object value = cell.getValue();
        if (value instanceof DSColumn) {
            column = ((DSColumn) value).getColumn();
            RecordGrouper groupor = ((DSColumn) value).getGrouper();
            // Only a FunctionGrouper whose divide mode is not 1 marks the node as a group; any
            // other grouper leaves isGroup false.
            if (groupor instanceof FunctionGrouper) {
                int divideMode = ((FunctionGrouper) groupor).getDivideMode();
                isGroup = (divideMode != 1);
            }
        }
        LayerFamilyMember familyMember = new LayerFamilyMember(cell, leftParent, upParent, column, isGroup);
        genealogy[cell.getRow()][cell.getColumn()] = familyMember;

        // Leaving the path lets other branches reach this cell later without a false cycle report.
        list.remove(cell);

        addCurrentNode(leftParent, upParent, familyMember);

        return familyMember;
    }

    /**
     * Each parent's sons list is created lazily on its first child.
     */
    private void addCurrentNode(LayerFamilyMember leftParent, LayerFamilyMember upParent, LayerFamilyMember familyMember) {
        if (leftParent != null) {
            if (leftParent.sons == null) {
                leftParent.sons = new ArrayList();
            }
            leftParent.sons.add(familyMember);
        }
        if (upParent != null) {
            if (upParent.sons == null) {
                upParent.sons = new ArrayList();
            }
            upParent.sons.add(familyMember);
        }
    }

    /**
     * 按行区域迭代一组结点.
     *
     * @param fma    一片区域
     * @param action 要执行的动作
     */
    protected void iterateFamilyMemberArray(LayerFamilyMember[] fma, FamilyMemberIteratorAction action) {

        // Sorts the caller's array in place by top row, which the band loop below relies on.
        sort_FamilyMemberArray(fma);

        int i = 0;
        while (i < fma.length) {
            java.util.List list = new ArrayList();
            LayerFamilyMember firsCell = fma[i];
            int bottomRow = firsCell.rect.bottom;

            LayerFamilyMember member = firsCell;
            // Collects members whose top lies within the band and extends the band's bottom. For
            // example, rows 0-1, 1-3 and 4-4 give one band over rows 0..3 with two members, then a
            // band of row 4.
            while (member.rect.top <= bottomRow) {
                bottomRow = Math.max(bottomRow, member.rect.bottom);
                list.add(member);
                i++;
                if (i >= fma.length) break;
                member = fma[i];
            }

            // The action gets the band's first member, its members and its last row; returning
            // true skips all remaining bands.
            if (action.run(firsCell, list, bottomRow)) {
                break;
            }
        }
    }

    //Shrink to fit.
    //按照行高自动收缩
    protected void dealwith_row_height(CellElement cell, Report elementCase) {
        if (cell == null || elementCase == null) {
            return;
        }
        CellGUIAttr attr = cell.getCellGUIAttr();
        if (attr == null) {
            attr = CellGUIAttr.DEFAULT_CELLGUIATTR;
        }
        // Adjust mode 1 always shrinks; adjust mode 3 shrinks only when the report-wide shrink
        // mode is 1.
        if ((report_shrink_mode == 1 &&
                attr.getAdjustMode() == 3) ||
                attr.getAdjustMode() == 1) {
            if (elementCase instanceof ElementCase) {
                ((ElementCase) elementCase).shrinkTOFitRowHeightForCellElement(cell);
            }
        }
    }

    /**
     * 排序fma,按照不同的fm的矩阵的顶行来排序的
     *
     * @param fma -> LayerFamilyMember[]
     */
    protected void sort_FamilyMemberArray(LayerFamilyMember[] fma) {
        if (fma == null) {
            return;
        }
        // Arrays.sort on objects is stable, so members with equal top rows keep their previous
        // relative order.
        java.util.Arrays.sort(fma, new Comparator() {
            public int compare(Object obj1, Object obj2) {
                return ((LayerFamilyMember) obj1).rect.top - ((LayerFamilyMember) obj2).rect.top;
            }
        });
    }

    /**
     * 收集没有父格的根结点, 用遇到的第一个数据列加载数据集, 并刷新各根结点的区域.
     */
    protected void dealwith_layer(java.util.List list) {
        if (list == null) {
            return;
        }
        // Scanning rows then columns means the first DSColumn root in row-major order chooses the
        // data set.
        for (int i = 0; i < genealogy.length; i++) {
            LayerFamilyMember[] fma = genealogy[i];
            int len = fma == null ? 0 : fma.length;
            for (int j = 0; j < len; j++) {
                LayerFamilyMember fmaj = fma[j];
                if (fmaj != null && fmaj.leftParent == null && fmaj.upParent == null) {
                    list.add(fmaj);

                    // While resultSet is still null, each further DSColumn root retries the load
                    // and replaces dsColumn.
                    if (resultSet == null) {
                        Object o = fmaj.current.getValue();
                        if (o instanceof DSColumn) {
                            dsColumn = (DSColumn) o;
                            String dsName = dsColumn.getDSName();
                            dealwith_data(dsName);
                        }
                    }
                }
            }
        }
        // Runs only after all roots are collected; each call recurses through the sons so a root's
        // rect covers its whole subtree.
        int len = list.size();
        for (int i = 0; i < len; i++) {
            LayerFamilyMember member = (LayerFamilyMember) list.get(i);
            member.refresh_rect();
        }
    }

    /**
     * 通过数据集名字得到结果集.
     *
     * @param dsName      数据集名字.
     */
    protected void dealwith_data(String dsName) {
        // Whatever the lookup returns, null included, replaces the current result set.
        resultSet = __us_name2ResultSet(dsName);
    }

    /**
     * A node of the dependency grid: the cell, its parents and sons, its data column, the group
     * flag and the covered area.
     */
    public static class LayerFamilyMember extends FamilyMember {

        /**
         * DSColumn get(可能为null)
         */
        protected TableDataColumn column;

        /**
         * 当前的DSColumn对应resultSet中的序号,初始值为Integer.MIN_VALUE;
         */
        protected int columnIndex = Integer.MIN_VALUE;

        /**
         * current position
         */
        protected Rect rect;

        /**
         * 是否是分组单元格
         */
        protected boolean isGroup = false;

        //current ColumnRow
        protected ColumnRow current_cr;

        private boolean isDelay;

        protected LayerFamilyMember(TemplateCellElement current, LayerFamilyMember leftParent, LayerFamilyMember upParent, TableDataColumn column, boolean isGroup) {
            super(current, leftParent, upParent);
            this.column = column;
            this.isGroup = isGroup;
            this.current_cr = ColumnRow.valueOf(current.getColumn(), current.getRow());
            // The area is inclusive: a cell at column 2, row 3 spanning 2 columns and 1 row covers
            // columns 2..3 of row 3.
            rect = new Rect(current.getColumn(),
                    current.getRow(),
                    current.getColumn() + current.getColumnSpan() - 1,
                    current.getRow() + current.getRowSpan() - 1);
        }

        /**
         * 得到当前列在dm中的序号
         *
         * @param dm 数据模型
         * @return int
         */
        public int getColumnIndex(DataModel dm) {
            // Without a model or a data column, MIN_VALUE is returned and nothing is stored.
            if (dm == null || column == null) {
                return Integer.MIN_VALUE;
            }
            if (columnIndex >= -1) {
                return columnIndex;
            }
            columnIndex = column.getColumnIndex(dm, null);
            // A failed lookup is stored as MIN_VALUE, which is not cached, so each later call
            // looks it up and logs again.
            if (columnIndex == Integer.MIN_VALUE) {
                FRContext.getLogger().error(Inter.getLocText("NS_LayerReport_MultiDs"));
            }
            return columnIndex;
        }

        /**
         * 根据子结点的rect得出当前结点包含的子结点的rect.
         *
         * @return 子结点的top left bottom right合并成的一个rect.
         */
        public Rect refresh_rect() {
            // Each child's refreshed area is merged into this node's area, so results build
            // bottom-up from the leaves.
            if (this.sons != null) {
                int len = sons.size();
                for (int i = 0; i < len; i++) {
                    LayerFamilyMember fm = (LayerFamilyMember) sons.get(i);
                    //对应的rect连并.
                    rect.union(fm.refresh_rect());
                }
            }
            return rect;
        }

        public boolean isDelay() {
            return isDelay;
        }

        public void setDelay(boolean isDelay) {
            this.isDelay = isDelay;
        }

    }
}
