/*
 * Expands one template element case (worksheet, poly block or form element case) into result
 * boxes, then builds a result sheet or block from them. Cells are linked to their left and up
 * parents in a genealogy, each gets a BEB holding its BE array, and each is calculated after its
 * parents, with a shortcut for a plain one-dataset table; boxes are then placed floor by floor
 * into a Box2DCase that inserts rows and columns as groups grow. The calculator carries the run's
 * shared state under private keys: this executor, a stack of the element being worked out, and
 * rows chosen by dataset functions. execute4Expand must precede execute4ECReport, execute4Poly or
 * execute4FormElementCase, which style, link, chart and page the result, then release resources.
 */
package com.fr.report.core.cal;
import com.fr.base.DynamicUnitList;
import com.fr.base.FRContext;
import com.fr.base.Formula;
import com.fr.base.Parameter;
import com.fr.base.Style;
import com.fr.base.SynchronizedLiveDataModelUtils;
import com.fr.base.TemplateUtils;
import com.fr.base.Utils;
import com.fr.base.chart.BaseChart;
import com.fr.base.chart.BaseChartCollection;
import com.fr.base.chart.BaseChartGlyph;
import com.fr.base.chart.BaseChartPainter;
import com.fr.base.chart.chartdata.BaseReportDefinition;
import com.fr.base.chart.chartdata.BaseTableDefinition;
import com.fr.base.chart.chartdata.ChartData;
import com.fr.base.chart.chartdata.TopDefinitionProvider;
import com.fr.base.core.KV;
import com.fr.base.headerfooter.FormulaHFElement;
import com.fr.base.headerfooter.HFElement;
import com.fr.base.headerfooter.ImageHFElement;
import com.fr.base.present.Present;
import com.fr.cache.list.IntList;
import com.fr.calculate.cell.BoxCEProvider;
import com.fr.data.SingleRowNameSpace;
import com.fr.data.TableDataSource;
import com.fr.data.core.DataCoreUtils;
import com.fr.data.impl.AbstractDBDataModel;
import com.fr.data.impl.Group;
import com.fr.data.impl.GroupColumnMap;
import com.fr.data.impl.GroupList;
import com.fr.data.impl.Grouper;
import com.fr.data.impl.RowsDataModel;
import com.fr.data.util.function.CurrentContextDataSetFunction;
import com.fr.data.util.function.DataSetFunction;
import com.fr.form.FormElementCaseProvider;
import com.fr.form.ui.Widget;
import com.fr.general.ComparatorUtils;
import com.fr.general.FArray;
import com.fr.general.Inter;
import com.fr.general.PageCalObj;
import com.fr.general.PageCalRelationRuntimeException;
import com.fr.general.RegistEditionException;
import com.fr.general.VT4FR;
import com.fr.general.data.DataModel;
import com.fr.general.data.TableDataColumn;
import com.fr.general.data.TableDataException;
import com.fr.js.NameJavaScriptGroup;
import com.fr.page.ReportHFProvider;
import com.fr.performance.PerformanceManager;
import com.fr.plugin.ExtraClassManager;
import com.fr.privilege.PrivilegeManager;
import com.fr.privilege.finegrain.CellPrivilegeControl;
import com.fr.privilege.finegrain.ColumnRowPrivilegeControl;
import com.fr.privilege.finegrain.FloatPrivilegeControl;
import com.fr.privilege.finegrain.PrivilegeControl;
import com.fr.privilege.finegrain.WorkSheetPrivilegeControl;
import com.fr.report.ReportHelper;
import com.fr.report.block.ResultBlock;
import com.fr.report.cell.AbstractCellElement;
import com.fr.report.cell.Cell;
import com.fr.report.cell.CellElement;
import com.fr.report.cell.CellElementValueConverter;
import com.fr.report.cell.CellHelper;
import com.fr.report.cell.FloatElement;
import com.fr.report.cell.ResultCellElement;
import com.fr.report.cell.TemplateCellElement;
import com.fr.report.cell.WidgetAttrElem;
import com.fr.report.cell.WriteCellElement;
import com.fr.report.cell.cellattr.CellExpandAttr;
import com.fr.report.cell.cellattr.CellGUIAttr;
import com.fr.report.cell.cellattr.core.ResultSubReport;
import com.fr.report.cell.cellattr.core.RichText;
import com.fr.report.cell.cellattr.core.SubReport;
import com.fr.report.cell.cellattr.core.attribute.CellElementAttribute;
import com.fr.report.cell.cellattr.core.attribute.OptionalAttribute;
import com.fr.report.cell.cellattr.core.attribute.SharedOptionalAttribute;
import com.fr.report.cell.cellattr.core.group.ConditionGroup;
import com.fr.report.cell.cellattr.core.group.CustomGrouper;
import com.fr.report.cell.cellattr.core.group.DSColumn;
import com.fr.report.cell.cellattr.core.group.FunctionGrouper;
import com.fr.report.cell.cellattr.core.group.RecordGrouper;
import com.fr.report.cell.cellattr.highlight.AbstractHighlight;
import com.fr.report.cell.cellattr.highlight.Highlight;
import com.fr.report.cell.cellattr.highlight.HighlightGroup;
import com.fr.report.cell.painter.BiasTextPainter;
import com.fr.report.cellcase.CellCase;
import com.fr.report.cellcase.CellElementCaseHelper;
import com.fr.report.core.ReportUtils;
import com.fr.report.core.SheetUtils;
import com.fr.report.core.block.BlockSequenceExecutor;
import com.fr.report.core.box.BoxElementBox;
import com.fr.report.core.cal.elementcase.FormECSequenceExecutor;
import com.fr.report.core.reserve.ExecuteParameterMapNameSpace;
import com.fr.report.core.sheet.SequenceExecutor;
import com.fr.report.core.sheet.SheetExecutor;
import com.fr.report.core.sheet.SheetSequenceExecutor;
import com.fr.report.elementcase.ElementCase;
import com.fr.report.elementcase.ResultElementCase;
import com.fr.report.elementcase.TemplateElementCase;
import com.fr.report.poly.PolyECBlock;
import com.fr.report.poly.ResultECBlock;
import com.fr.report.report.Report;
import com.fr.report.report.ResultECReport;
import com.fr.report.report.TemplateReport;
import com.fr.report.stable.WorkSheetAttr;
import com.fr.report.stable.fun.Actor;
import com.fr.report.worksheet.AbstractResECWorkSheet;
import com.fr.report.worksheet.FormElementCase;
import com.fr.report.worksheet.PageRWorkSheet;
import com.fr.report.worksheet.WorkSheet;
import com.fr.script.Calculator;
import com.fr.script.CalculatorMap;
import com.fr.script.CurrentValueNameSpace;
import com.fr.stable.ArrayUtils;
import com.fr.stable.ColumnRow;
import com.fr.stable.DeathCycleException;
import com.fr.stable.ListSet;
import com.fr.stable.Primitive;
import com.fr.stable.StableUtils;
import com.fr.stable.StringUtils;
import com.fr.stable.UtilEvalError;
import com.fr.stable.fun.CellValueProcessor;
import com.fr.stable.fun.FunctionProcessor;
import com.fr.stable.script.Atom;
import com.fr.stable.script.CRAddress;
import com.fr.stable.script.CalculatorProvider;
import com.fr.stable.script.ColumnRowLiteral;
import com.fr.stable.script.ColumnRowLocation;
import com.fr.stable.script.ColumnRowRange;
import com.fr.stable.script.ExTool;
import com.fr.stable.script.Expression;
import com.fr.stable.script.LocationDim;
import com.fr.stable.script.NameSpace;
import com.fr.stable.script.Node;
import com.fr.stable.unit.FU;
import com.fr.stable.unit.UNIT;
import com.fr.third.antlr.ANTLRException;
import java.awt.Image;
import java.awt.Point;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.Set;

/**
 * 单个ElementCase的执行器. 通过分组将单元格分成诸多的分组块, 由这些分组块完成各自的计算,
 * 最后将各自的结果装配成一个整体.
 */
public class SE extends SheetExecutor {
    /** elementcase所在的templateReport */
    private TemplateReport tplReport;

    /** ElementCase */
    private TemplateElementCase elementCase;

    /** 记录TPL的行数. 方便以后用 */
    private int rowCount;

    /** 记录TPL的列数. 方便以后用 */
    private int columnCount;

    /** elementCase加上浮动元素后的行数 */
    private int row_count_with_floatelem;

    /** elementCase加上浮动元素后的列数 */
    private int col_count_with_floatelem;

    /** 分组块族谱 */
    private FamilyMember[][] genealogy;

    /** 二维的BEB矩阵 */
    private BEB[][] be_beb_2D;

    // 记录每个格子是否已经计算过
    private boolean[][] states;

    /** 最后计算出来的BoxCase */
    private Box2DCase boxCase;

    /** 正在计算的单元格坐标 */
    private Set<ColumnRow> executing_column_row_list = new HashSet<ColumnRow>();

    /** 是否支持高级公式 */
    private static boolean advancedAnalysis = true;

    // 每个数据集名称对应已经执行过的参数组合,其序号用于在liveDataModelMap中查找结果
    private Map<String, List<Map<String, Object>>> new_ds_map = new HashMap<String, List<Map<String, Object>>>();

    /**
     * Separator placed between a dataset name and the index of a parameter combination when a
     * re-queried dataset is stored in liveDataModelMap; with the same literal, the second distinct
     * parameter map for a dataset ds1 is kept under ds1_$_1.
     */
    private static final String new_ds_identifier = "_$_";

    /**
     * Created by the actor at the start of _execute_cal. Every box and BE made during calculation,
     * padding and merging comes from it, so it must exist before init_be_beb_2D runs.
     */
    private BoxFactory boxFactory;

    /**
     * At most one of the three sequence executors is set, by whichever constructor ran; a non-null
     * one is asked in _execute_cal to order the other sheets or blocks this case's formulas refer
     * to.
     */
    private SheetSequenceExecutor ssExecutor;

    private BlockSequenceExecutor bsExecutor;

    /**
     * Only the form element case constructor sets it; getECName then reads the current template's
     * name from it to label charts.
     */
    private FormECSequenceExecutor ecExecutor;

    /**
     * Private identity keys for calculator attributes. Each SE creates its own calculator in init,
     * so the values stored under these keys belong to one run only.
     */
    private static final Object CUR_SE = new Object();

    /**
     * Key of the LinkedList used as a stack of elements being worked out; boxes are pushed onto
     * its end during sorting, filtering, hyperlinks and presents, and current_cc_PE reads the last
     * entry as the context for cell references and dataset rows.
     */
    private static final Object PE_CC_LIST = new Object();

    private static final Object BE_CC_SET = new Object();

    /**
     * Key of a map from BE to the source rows a dataset function last chose for it;
     * dealWithBENormal and dealWithSubReport read it to give their single box those rows.
     */
    private static final Object BE_CC_ROWS_MAP = new Object();

    /** 行方向的辅助器, 优先取左父格 */
    final Helper ROW_HELPER = new Helper(CellHelper.ROW_LEAD_Helper, CellElementCaseHelper.ROW_LEAD_HELPER,
            StaticCEListHelper.ROW_LEAD_HELPER, Box2DCaseHelper.ROW_LEAD_HELPER, true) {
        // The scale box is the parent box whose result index anchors __be_row_or_column when it
        // maps a template row or column to its result position; a BE with neither parent as a box
        // has none and gets null.
        @Override
        public BoxCE getScaleBox(BE be) {
            if (be.left instanceof BoxCE) {
                return (BoxCE) be.left;
            }
            if (be.up instanceof BoxCE) {
                return (BoxCE) be.up;
            }
            return null;
        }

        // Reads the sample cell with endIndex as the column and index as the row; COL_HELPER swaps
        // the two, so each helper can ask along its own direction with the same arguments.
        @Override
        public ResultCellElement getExampleCellByEndIndex(PageRWorkSheet sheet, int index, int endIndex) {
            return (ResultCellElement) sheet.getCellElement(endIndex, index);
        }
    };

    /** 列方向的辅助器, 优先取上父格 */
    private final Helper COL_HELPER = new Helper(CellHelper.COL_LEAD_HELPER, CellElementCaseHelper.COL_LEAD_HELPER,
            StaticCEListHelper.COL_LEAD_HELPER, Box2DCaseHelper.COL_LEAD_HELPER, false) {
        @Override
        public BoxCE getScaleBox(BE be) {
            if (be.up instanceof BoxCE) {
                return (BoxCE) be.up;
            }
            if (be.left instanceof BoxCE) {
                return (BoxCE) be.left;
            }
            return null;
        }

        @Override
        public ResultCellElement getExampleCellByEndIndex(PageRWorkSheet sheet, int index, int endIndex) {
            return (ResultCellElement) sheet.getCellElement(index, endIndex);
        }
    };

    /**
     * Row source for resolveXFunction; it keeps SOURCE's own row choice and ignores the cell
     * context that nsource follows.
     */
    private SOURCE xsource = new SOURCE();

    /** 根据当前计算上下文取数据集的行 */
    private SOURCE nsource = new SOURCE() {
        @Override
        public int[] getSourceRows(DataModel model) {
            // Rows are chosen in this order: a RowsDataModel attribute over the same model wins,
            // then the rows of the current box's dataset lineage, then the rows allowed by a BE's
            // parents, and only without any context SOURCE's default.
            PE pe = SE.this.current_cc_PE();
            RowsDataModel rowsModel = (RowsDataModel) SE.this.calculator.getAttribute(RowsDataModel.class);
            if (rowsModel != null && model == rowsModel.getDataModel()) {
                return rowsModel.getRows();
            }
            if (pe instanceof BoxCE) {
                return SE.cc_ce_source((BoxCE) pe, model);
            }
            if (pe != null) {
                return SE.cc_be_source((BE) pe, model);
            }
            return super.getSourceRows(model);
        }
    };

    public FamilyMember[][] getGenealogy() {
        return genealogy;
    }

    public BEB[][] getBe_beb_2D() {
        return be_beb_2D;
    }

    public BoxFactory getBoxFactory() {
        return boxFactory;
    }

    /**
     * Kept when releaseSE is called with keepRelation true; otherwise it is dropped together with
     * be_beb_2D.
     */
    private Map write_relation_map = new HashMap();

    public Map getWrite_relation_map() {
        return write_relation_map;
    }

    public Box2DCase getBoxCase() {
        return boxCase;
    }

    /**
     * 获取SheetSequenceExecutor
     * 
     * @return sheet的执行器
     */
    public SheetSequenceExecutor getSheetSequenceExecutor() {

        return ssExecutor;

    }

    public BlockSequenceExecutor getBlockSequenceExecutor() {

        return bsExecutor;

    }

    public FormECSequenceExecutor getFormECSequenceExecutor() {

        return ecExecutor;

    }

    public TemplateElementCase getElementCase() {
        return elementCase;
    }

    /**
     * Bound to this SE; expandElement puts it into the calculator under ExTool.TAG, and
     * hyperlinks, presents and reserved formulas receive it when their references are tied to
     * result cells.
     */
    private ExTool ex_tool = new ExToolExecutor(this);

    public ExTool getEx_tool() {
        return ex_tool;
    }

    public SE(WorkSheet ws, Map<String, Object> parameterMap) {

        // No sequence executor is given, so this case runs without ordering the other sheets its
        // formulas use.
        this(ws, parameterMap, null);
    }

    /**
     * 构造函数.
     * 
     * @param ws
     *            工作表
     * @param parameterMap
     *            参数
     * @param ssExecutor
     *            工作薄sheet的执行器
     * 
     */
    protected SE(WorkSheet ws, Map<String, Object> parameterMap, SheetSequenceExecutor ssExecutor) {

        super(parameterMap);

        // The worksheet acts as the report and its book as the data source; init comes first
        // because it creates the calculator the next steps use.
        init(ws, parameterMap, ws.getBook());

        this.elementCase = ws;

        this.ssExecutor = ssExecutor;

        // Set after init because init assigns a new calculator; an attribute set before it would
        // be lost.
        calculator.setAttribute(ElementCase.class, elementCase);

    }

    /**
     * FormElementCase的SE构造函数, 没有模板报表.
     * 
     * @param elementCase
     *            FormElementCase
     * @param parameterMap
     *            参数
     * @param ssExecutor
     *            工作薄执行器
     * @param tds
     *            数据源
     */
    public SE(FormElementCase elementCase, Map<String, Object> parameterMap, SheetSequenceExecutor ssExecutor, TableDataSource tds) {

        super(parameterMap);

        // A form element case has no template report, so the Report attribute is null and
        // tplReport stays null for this run.
        init(null, parameterMap, tds);

        this.elementCase = elementCase;

        this.ssExecutor = ssExecutor;

        calculator.setAttribute(ElementCase.class, elementCase);

    }

    /**
     * FormElementCase的SE构造函数, 没有模板报表.
     * 
     * @param elementCase
     *            FormElementCase
     * @param parameterMap
     *            参数
     * @param ecExecutor
     *            elementcase的执行器
     * @param tds
     *            数据源
     */
    public SE(FormElementCase elementCase, Map<String, Object> parameterMap, FormECSequenceExecutor ecExecutor, TableDataSource tds) {

        super(parameterMap);

        init(null, parameterMap, tds);

        this.elementCase = elementCase;

        this.ecExecutor = ecExecutor;

        calculator.setAttribute(ElementCase.class, elementCase);

    }

    /**
     * 构造函数, 使用指定的数据源.
     */
    public SE(WorkSheet ws, Map<String, Object> parameterMap, SheetSequenceExecutor ssExecutor, TableDataSource tds) {

        super(parameterMap);

        // Same as the first worksheet constructor, but the given data source replaces the book.
        init(ws, parameterMap, tds);

        this.elementCase = ws;

        this.ssExecutor = ssExecutor;

        calculator.setAttribute(ElementCase.class, elementCase);

    }

    /**
     * 构造函数, block的执行器.
     */

    public SE(TemplateReport tr, PolyECBlock ecb, Map<String, Object> parameterMap, BlockSequenceExecutor bsExecutor) {

        super(parameterMap);

        // For a poly block the containing report supplies both the Report attribute and, through
        // its book, the data source.
        init(tr, parameterMap, tr.getBook());

        this.elementCase = ecb;

        this.bsExecutor = bsExecutor;

        calculator.setAttribute(ElementCase.class, elementCase);
    }

    /**
     * 初始化构造函数.
     * 
     * @param tr
     *            报表
     * @param parameterMap
     *            入参
     * @param tds
     *            数据源
     */
    private void init(TemplateReport tr, Map<String, Object> parameterMap, TableDataSource tds) {

        this.tplReport = tr;

        // Every SE gets a fresh calculator, so the attributes and namespaces set below belong to
        // this run only.
        this.calculator = Calculator.createCalculator();

        // An fr_locale request parameter becomes a Locale stored as the __locale__ variable of the
        // calculator.
        if (parameterMap.containsKey("fr_locale")) {

            this.calculator.set("__locale__", StableUtils.createLocale((String) parameterMap.get("fr_locale")));

        }
        this.calculator.setAttribute(Report.class, tr);

        this.calculator.setAttribute(TableDataSource.class, tds);

        // Lets code that only holds the calculator, such as calculateCellElement and
        // resolveColumnRow, find this executor and pass it on to cc_ce_array.
        this.calculator.setAttribute(CUR_SE, this);// 当前SE

        this.calculator.setAttribute(BE_CC_SET, new HashSet());

        this.calculator.setAttribute(PE_CC_LIST, new LinkedList());

        this.calculator.setAttribute(BE_CC_ROWS_MAP, new HashMap());

        // Starts as an empty list under CurrentContextDataSetFunction's current dataset name key.
        this.calculator.setAttribute(CurrentContextDataSetFunction.CUR_DSNAME, new LinkedList());

        // Shares this run's result-set cache with the live-data utilities, which also see this SE
        // through SynchronizedLiveDataModelUtils.put at the start of each calculation.
        this.calculator.setAttribute(SynchronizedLiveDataModelUtils.CUR_LIVE_RS, liveDataModelMap);

        // LNS is pushed before the parameter namespace; both stay on the calculator for the whole
        // run.
        this.calculator.pushNameSpace(new LNS(this));

        this.calculator.pushNameSpace(ExecuteParameterMapNameSpace.create(parameterMap));

        try {

            // Makes the JDK's object sorts use the legacy merge sort, which does not throw when a
            // comparator breaks the sort contract. The property is process-wide, and any failure
            // to set it is ignored so construction goes on.
            System.setProperty("java.util.Arrays.useLegacyMergeSort", "true");

        } catch (Throwable e) {

        }

    }

    /**
     * 展开计算并生成结果报表.
     */
    public ResultECReport execute(Actor actor) {
        // The start time comes from the expansion phase, so the duration logged by release covers
        // expansion and report building together.
        long start = execute4Expand(actor);
        ResultECReport value = execute4ECReport(actor, start);
        return value;
    }

    /**
     * 展开计算, 返回开始时间
     */
    @Override
    public long execute4Expand(Actor actor) {
        // Taken before _execute so the logged duration includes genealogy building, cell
        // calculation and box layout.
        long start = System.currentTimeMillis();
        _execute(actor);
        // No cell is calculated any more: a reference from another sheet or case, read before this
        // one's result is built, takes the whole range, not the boxes of the last cell calculated.
        calculator.setAttribute(ColumnRow.class, null);
        return start;
    }

    /**
     * 生成聚合块的ResultBlock
     * 
     * @param actor
     *            执行器
     * @param start
     *            开始时间
     * @return 生成的块
     */
    @Override
    public ResultBlock execute4Poly(Actor actor, long start) {
        // Turns the laid-out boxes into a result block, then releases; elementCase must be the
        // PolyECBlock set by the block constructor, or the cast fails.
        ResultECBlock value = boxCase.toBlock((PolyECBlock) elementCase, actor);
        release(actor, start);
        return value;
    }

    /**
     * Calculates every cell without the after-calculation sort or the box layout, then walks the
     * boxes starting from the top-left template cell's first BE and hands each chain of values to
     * the job. Table data and executor state are released even when the job throws.
     */
    @SuppressWarnings("deprecation")
    public void execute4SimpleCal(Actor actor, BEBSingleRowJob job) throws Exception {
        _execute4S(actor);

        try {
            // The width of the first template row sets how many levels a chain has, and b is one
            // buffer reused for every chain, so the job sees it overwritten after it returns. With
            // a group in the first cell and its left son in the second, each first-cell box fills
            // b[0] and each son box under it fills b[1] before doJob.
            intoBE(be_beb_2D[0][0].get_be_array(), be_beb_2D[0].length, job, new Object[be_beb_2D[0].length]);
        } finally {
            releaseTableData();
            releaseSE(false);
        }
    }

    private void intoBE(BE[] be_array, int be_length, BEBSingleRowJob job, Object[] b) throws Exception {
        for (int k = 0; k < be_array.length; k++) {
            BE be = be_array[k];
            for (int i = 0; i < be.ce_array.length; i++) {
                BoxCE box = be.ce_array[i];
                b[0] = getTrueCellValue(box);

                // With a single level each box is a chain by itself; the first NULL value ends the
                // whole walk, not just that box.
                if (be_length == 1) {
                    if (b[0] == Primitive.NULL) {
                        return;
                    }
                    job.doJob(b);
                } else if (box.getLeftSonBes() != null) {
                    // A NULL parent whose only left-son BE holds a single box ends the whole walk;
                    // otherwise the walk goes one level down through the box's left sons.
                    if (b[0] == Primitive.NULL && box.getLeftSonBes().size() == 1
                            && ((BE) box.getLeftSonBes().get(0)).ce_array.length == 1) {
                        return;
                    }
                    intoBE(box.getLeftSonBes(), 1, be_length, job, b);
                }
            }
        }
    }

    private void intoBE(List be_array, int cur_loop, int be_length, BEBSingleRowJob job, Object[] b) throws Exception {
        for (int k = 0; k < be_array.size(); k++) {
            BE be = (BE) be_array.get(k);
            for (int i = 0; i < be.ce_array.length; i++) {
                BoxCE box = be.ce_array[i];
                b[cur_loop] = getTrueCellValue(box);

                // At the last level each box completes a chain; levels past be_length are never
                // read.
                if (be_length == cur_loop + 1) {
                    job.doJob(b);
                } else if (box.getLeftSonBes() != null) {
                    intoBE(box.getLeftSonBes(), cur_loop + 1, be_length, job, b);
                }
            }
        }
    }

    private Object getTrueCellValue(BoxCE ce) {
        // A formula keeps its computed value as its result, so the job gets that value rather than
        // the Formula object.
        if (ce.getValue() instanceof Formula) {
            return ((Formula) ce.getValue()).getResult();
        }
        return ce.getValue();
    }

    /**
     * 生成结果报表, 当前sheet不可见时返回null
     */
    @Override
    protected ResultECReport execute4ECReport(Actor actor, long start) {
        // Resources are released before the privilege check, so they are freed even when the sheet
        // is hidden from the current roles and null is returned.
        ResultECReport value = boxCase.toReport((WorkSheet) elementCase, actor);
        String roleName[] = PrivilegeManager.getRoleFromCalculator(this.calculator);
        WorkSheetPrivilegeControl wbpc = ((WorkSheet) this.elementCase).getWorkSheetPrivilegeControl();
        release(actor, start);
        recordPrivilegeControl(wbpc);
        if (wbpc.checkInvisible(roleName)) { // 当前sheet不可见则直接返回null
            return null;
        }
        return value;
    }

    /**
     * 执行Form的ElementCase, 返回执行结果.
     * 
     * @param actor
     *            执行器
     * @param start
     *            开始时间
     * @return 返回FormElementCase的执行结果
     */
    @Override
    public ResultECReport execute4FormElementCase(Actor actor, long start) {
        // The actor makes the result sheet, which takes the form case's settings without its cells
        // and is then filled from the box matrix.
        AbstractResECWorkSheet rws = actor.createResultECWorkSheet(this);
        try {
            ((FormElementCase) this.elementCase).cloneWithoutCellCase(rws);
        } catch (CloneNotSupportedException e) {
            throw new RuntimeException(e);
        }
        rws = boxCase.dealWithReport4FormElementCase(rws, (FormElementCase) this.elementCase, actor);
        release(actor, start);

        return rws;
    }

    /**
     * 构造族谱并计算各单元格
     * 
     * @param rr
     *            记录需要计算后排序的单元格
     * @param actor
     *            执行器
     * @return 预计算是否采用明细模式
     */
    private boolean _execute_cal(Actor actor, List rr) {
        // The factory must exist before init_be_beb_2D, which creates each cell's first BE through
        // it.
        this.boxFactory = actor.createBoxFactory();

        // Default parents are filled in first because the genealogy reads each cell's left and up
        // parent from its expand attribute.
        SheetUtils.calculateDefaultParent(elementCase);

        // 构造家族谱，同时判断本次执行需要经过的不同层次的WorkSheet或Block。
        List[] assists = buildGenealogyAndCheckSheetExecuteSequence();
        // assists[0] lists the other sheets and assists[1] the blocks that this case's formulas
        // name.
        List srl = assists[0];
        List srl_ = assists[1];

        this.rowCount = elementCase.getRowCount();
        this.columnCount = elementCase.getColumnCount();

        // 浮动元素所占的区域
        Iterator floatIterator = elementCase.floatIterator();
        // Float elements can reach past the last template row or column; the counts with floats
        // record the furthest extent. Five columns and a float ending in column index 7 give
        // col_count_with_floatelem 8. Without floats both counts stay 0.
        while (floatIterator.hasNext()) {
            FloatElement fe = (FloatElement) floatIterator.next();
            Object[] rc;
            rc = ReportHelper.calculateLastColumnAndRowOfFloatElement(elementCase, fe);
            this.col_count_with_floatelem = Math.max(Math.max(columnCount, col_count_with_floatelem), ((Point) rc[0]).x + 1);
            this.row_count_with_floatelem = Math.max(Math.max(rowCount, row_count_with_floatelem), ((Point) rc[0]).y + 1);
        }

        // 初始化BE_BEB_2D矩阵
        init_be_beb_2D();

        // One flag per template cell; calculateCellElement sets it once a cell's boxes are built,
        // so later requests for that cell return at once.
        this.states = new boolean[rowCount][columnCount];

        // Each sequence executor checks that the sheets or blocks this case refers to are run in a
        // fitting order; the block and form executors both receive the block list.
        if (ssExecutor != null) {

            ssExecutor.checkTargetExecuteSequence(srl, this);

        }

        if (bsExecutor != null) {

            bsExecutor.checkTargetExecuteSequence(srl_, this);

        }

        if (ecExecutor != null) {

            ecExecutor.checkTargetExecuteSequence(srl_, this);

        }

        // 试着预先计算一下（数据集为普通的m*n表）
        boolean[] pre_result = pre_calculate(actor);
        // When pre_result[0] is true, calculateCellElement skips refresh_be_array_relation for
        // every cell; pre_result[1] reports whether list mode was used.
        Iterator it = elementCase.cellIterator();
        while (it.hasNext()) {
            TemplateCellElement ce = (TemplateCellElement) it.next();
            // Cells with a non-zero sort order are collected here and sorted in _execute once
            // every cell has been calculated.
            if (needSortedAfterCal(ce)) {
                rr.add(ce);
            }
            calculateCellElement(ce, pre_result[0]);
        }
        // True only when pre_calculate chose list mode; _execute then lays out every cell on a
        // single floor.
        return pre_result[1];

    }

    /**
     * 初始化生成二维的BEB矩阵
     */
    void init_be_beb_2D() {
        // Sized to the template, not to the float extent, and filled only at positions that have a
        // family member; empty positions stay null, which getBEB5BEB2D turns into an empty BEB.
        this.be_beb_2D = new BEB[elementCase.getRowCount()][elementCase.getColumnCount()];
        int row_len = genealogy.length;
        for (int k = 0; k < row_len; k++) {
            FamilyMember[] fmArray = genealogy[k];
            for (FamilyMember fm : fmArray) {
                initBEB(fm);
            }
        }
    }

    private void _execute4S(Actor actor) {
        // Registers this SE with the live-data utilities before any dataset is read, as _execute
        // does.
        SynchronizedLiveDataModelUtils.put(this);

        _execute_cal(actor, new ArrayList(8));
    }

    @SuppressWarnings("deprecation")
    private void _execute(Actor actor) {
        SynchronizedLiveDataModelUtils.put(this);

        FRContext.getLogger().info(Inter.getLocText("INFO-Start_Executing_Report"));

        List rr = new ArrayList(8);

        // Holds pre_calculate's list-mode flag, which decides below whether layout uses
        // generations or one floor.
        boolean anableInlineCacheData = _execute_cal(actor, rr);

        // Sorting waits until every cell is calculated, so a sort formula can read other cells;
        // collected cells are handled from the last one back to the first.
        for (int k = rr.size() - 1; k >= 0; k--) {
            dealWithSortAfterCalculate((TemplateCellElement) rr.get(k));
        }

        Object records = null;

        // 最后集中处理一次
        boxCase = new Box2DCase(rowCount, columnCount);

        // Lays the boxes out into the new Box2DCase floor by floor.
        ex(boxCase, anableInlineCacheData);
    }

    /**
     * 计算前尝试把模板所需的数据集当作简单的m*n表处理, 条件为:
     * 
     * 1.0不能有浮动元素
     * 
     * 2.0非数据列单元格不能是公式或图表, 且扩展方向须为2
     * 
     * 3.0数据列单元格在同一行相邻, 来自同一数据集, 且列不重复
     * 
     * 4.0分组属性全部相同
     * 
     * 否则，只好按照一般扩展算法计算
     */
    @SuppressWarnings("static-access")
    private boolean[] pre_calculate(Actor actor) {
        // Returned whenever pre-calculation is skipped; both false make every cell go through the
        // general expansion.
        boolean[] preCalculate = { false, false };
        if(!actor.willPreCalculate()){
            return preCalculate;
        }
        
        boolean[] result = { false, false };
        Iterator it = elementCase.cellIterator();
        // 1.0不能有浮动元素
        if (elementCase.floatIterator().hasNext()) {
            return preCalculate;
        }
        // 分组
        ArrayList<RecordGrouper> rgl = new ArrayList<RecordGrouper>();
        // 数据集名称
        String query_name = "";
        // 用到的列名
        ArrayList<TableDataColumn> tdc_list = new ArrayList<TableDataColumn>();
        // 起始坐标(行，列)
        int[] p = { -1, -1 };
        // 上一个数据列单元格的列
        int start_col = -1;
        while (it.hasNext()) {

            TemplateCellElement ce = (TemplateCellElement) it.next();

            Object value = ce.getValue();
            if (ce.getValue() instanceof DSColumn) {
                // checkDsCondition validates the data column and records its position, grouper and
                // column; an empty name means it failed and the whole shortcut is dropped.
                query_name = this.checkDsCondition(ce, p, start_col, query_name, result, rgl, tdc_list,
                        (DSColumn) value);
                if (StringUtils.isEmpty(query_name)) {
                    return preCalculate;
                }
                // The next data column must sit right beside this one, which checkDsCondition
                // checks against start_col.
                start_col = ce.getColumn();
                continue;
            }
            // Any formula or chart in a non-data cell, or a non-data cell whose expand direction
            // is something other than 2, rules out the shortcut.
            if (value instanceof Formula || value instanceof BaseChartCollection) {
                return preCalculate;
            } else if (ce.getCellExpandAttr() != null && ce.getCellExpandAttr().getDirection() != 2) {
                return preCalculate;
            }
        }
        // 2.0属性和数据集函数要合法
        if (p[0] == -1 || StringUtils.isEmpty(query_name)) {
            return preCalculate;
        }
        // 3.0分组和数据集要合法
        int size = tdc_list.size();
        // Marked before the data checks, but every later failure returns preCalculate, so result
        // is only returned once one of the two modes has run.
        result[0] = true;
        // Loads the dataset by name; an empty model or an empty column list ends the shortcut.
        DataModel data = this.__s_name2ResultSet(query_name);

        if (data == DataModel.EMPTY_DATAMODEL || size == 0) {
            return preCalculate;
        }

        int[] col_index = new int[size];
        RecordGrouper[] grouper = new RecordGrouper[size];

        // 4.0分组属性必须一致
        boolean[] mode = new boolean[size];

        int i = 0;
        int divide = -1;

        // For each data column this stores its index in the dataset and its grouper, and mode is
        // true when a function grouper's divide mode is 1. divide becomes i-1 at the first
        // non-function grouper at index 1 or later, else stays -1; for groupers Function,
        // Function, Record it is 1.
        for (; i < size; i++) {
            col_index[i] = tdc_list.get(i).getColumnIndex(data, this.calculator);
            RecordGrouper rg = rgl.get(i);
            grouper[i] = rg;
            if (rg instanceof FunctionGrouper) {
                mode[i] = ((FunctionGrouper) rg).getDivideMode() == 1;
            } else {
                divide = divide == -1 ? i - 1 : divide;
            }
        }

        boolean same = true;

        // 其中有多个分组，但都相同
        boolean ordered = mode[0];

        // Mixed modes fall back to general expansion; only a uniform mode continues.
        for (i = 0; i < size; i++) {
            if (mode[i] != mode[0]) {
                same = false;
                break;
            }
        }

        if (same) {
            // Both shortcuts need an AbstractDBDataModel; any other model, or any exception while
            // building the boxes, falls back to general expansion.
            if (data instanceof AbstractDBDataModel) {
                try {
                    if (ordered) {
                        result[1] = ordered;
                        // List mode: each data column gets one box per dataset row.
                        this.dealWithListMode(data, p, col_index);
                    } else {
                        // Group mode: boxes come from the dataset's grouping of the columns,
                        // nested column by column.
                        this.dealWithGroup(data, col_index, divide, grouper, p);
                    }
                    return result;
                } catch (Exception ex) {
                    ex.printStackTrace();
                    return preCalculate;
                }
            }
        }

        return preCalculate;
    }

    private String checkDsCondition(TemplateCellElement ce, int[] p, int start_col, String query_name, boolean[] result,
            ArrayList<RecordGrouper> rgl, ArrayList<TableDataColumn> tdc_list, DSColumn dsc) {
        // Rejects a cell whose expand attribute has direction 1 or a left or up parent that is not
        // the default one.
        if (isExpandDefault(ce.getCellExpandAttr())) {
            return "";
        }

        // The first data column fixes the origin; each later one must be in the same row and
        // exactly one column away from the previous data column.
        if (p[0] == -1) {
            p[0] = ce.getRow();
            p[1] = ce.getColumn();
        } else {
            if (p[0] != ce.getRow() || Math.abs(ce.getColumn() - start_col) != 1) {
                return "";
            }
        }

        // Data columns with extra settings, as reported by isAttrNotEmpty, are left to general
        // expansion.
        if (dsc.isAttrNotEmpty()) {
            return "";
        }

        // All data columns must name the same dataset; the first name seen becomes the required
        // one.
        if (StringUtils.isEmpty(query_name)) {
            query_name = dsc.getDSName();
        } else {
            if (!ComparatorUtils.equals(query_name, dsc.getDSName())) {
                return "";
            }
        }

        // Custom groupers are rejected, and function groupers pass only when not custom and with
        // divide mode 0; other record groupers pass.
        RecordGrouper rg = dsc.getGrouper();
        // 5.0不支持自定义分组
        if (rg instanceof CustomGrouper) {
            return "";
        }
        // 6.0函数分组不能是自定义的, 分组方式须为0
        if (rg instanceof FunctionGrouper) {
            FunctionGrouper fg = (FunctionGrouper) rg;
            if (fg.isCustom() || fg.getDivideMode() != 0) {
                return "";
            }
        }
        // 7.0过滤重复的列
        rgl.add(rg);
        // The grouper is recorded before the duplicate check, but a column name already used by an
        // earlier data column rejects the whole shortcut, so the extra entry is never read.
        int s = tdc_list.size();
        int j = 0;
        for (; j < s; j++) {
            if (ComparatorUtils.equals(TableDataColumn.getColumnName(tdc_list.get(j)),
                    TableDataColumn.getColumnName(dsc.getColumn()))) {
                return "";
            }
        }
        tdc_list.add(dsc.getColumn());

        return query_name;
    }

    private boolean isExpandDefault(CellExpandAttr attr) {
        return attr != null
                && (attr.getDirection() == 1
                || !(attr.isLeftParentDefault() && attr.isUpParentDefault()));
    }

    static {
        // Computed once when the class loads: cell references that carry a left or up location
        // work only when the license check and the advanced formula feature both pass; otherwise
        // resolveColumnRow throws RegistEditionException for them.
        advancedAnalysis = VT4FR.isLicAvailable(StableUtils.getBytes())
                && VT4FR.ADVANCED_FORMULA.support();
    }

    /**
	 * 列表模式的处理
	 */
	private void dealWithListMode(DataModel userData, int[] origin_column_row, int[] flexible_columns) {
		// A failed row count is logged and treated as zero rows, leaving each data column with an
		// empty box array.
		int row_count = 0;
		// 数据的总行数
		try {
			row_count = userData.getRowCount();
		} catch (TableDataException e) {
			FRContext.getLogger().error(e.getMessage());
		}
		// Data column i sits in the origin row, i columns right of the first, as checkDsCondition
		// required.
		int column_num = flexible_columns.length;
		for (int i = 0; i < column_num; i++) {
			int column = origin_column_row[1] + i;
			int row = origin_column_row[0];
			// Only the first BE of each data column is filled, and no parent links are refreshed
			// here.
			BE be = getBEB5BEB2D(ColumnRow.valueOf(column, row), false).get_be_array()[0];
			BoxCE_Extend[] ces = new BoxCE_Extend[row_count];
			// One box per data row j, whose source row is j.
			for (int j = 0; j < row_count; j++) {
				int[] rows = new int[] { j };
				try {
					// A failed read prints the stack trace and leaves ces[j] null.
					ces[j] = boxFactory.createBoxCEExtend(rows, userData.getValueAt(j, flexible_columns[i]), be);
				} catch (TableDataException ex) {
					ex.printStackTrace();
				}
			}
			be.cc_ce_array(ces);
		}
	}

	private void dealWithGroup(DataModel user_data, int[] flexible_columns, int dim, Grouper[] dss,
			int[] origin_column_row) {
		// The model groups all data columns in one pass; the result holds one GroupColumnMap per
		// column, keyed by the concatenated group values of the columns before it.
		AbstractDBDataModel result_set = (AbstractDBDataModel) user_data;

		Object[] objects = null;
		try {
			objects = result_set.iterateResultSet4Group(flexible_columns, dim, dss);
		} catch (Exception e) {
			FRContext.getLogger().error(e.getMessage());
		}

		// is holds the keys of the previous column's groups, one per box and in the same order as
		// this column's BEs; it starts with the single empty key for the first column.
		List is = new ArrayList();
		is.add("");// 上一轮遍历得到的可能的组的string值, 单元格组中嵌套其它组时下轮BE的循环次数
		// 如B2: ds201(categoryname,pName) C2: =B2.pName D2: =C2.pName+C2.pCode
		for (int i = 0; i < objects.length; i++) {
			// The BEs of column i line up with the keys in is: bes[j] gets the groups listed under
			// key j. Refreshing relations after each column is what gives this column one BE per
			// parent box.
			BE[] bes = getBEB5BEB2D(ColumnRow.valueOf(origin_column_row[1] + i, origin_column_row[0]), false).get_be_array();
			GroupColumnMap map = (GroupColumnMap) objects[i];
			List ds = new ArrayList();// 下一轮遍历可能的组的string值
			for (int j = 0; j < is.size(); j++) {
				String temp = (String) is.get(j);
				// A key with no groups leaves bes[j] without boxes.
				GroupList gl = map.get(temp);
				if (gl == null) {
					continue;
				}
				ArrayList g = gl.getG();
				int size = g.size();
				BoxCE_Extend[] cb = new BoxCE_Extend[size];
				for (int k = 0; k < size; k++) {
					Group gp = (Group) g.get(k);
					String str = gp.getValue().toString();
					IntList en = gp.getArray();
					// A group without a row list gives its box null rows.
					int[] rows = (en == null) ? null : en.toArray();
					cb[k] = boxFactory.createBoxCEExtend(rows, gp.getValue(), bes[j]);
					// Past dim the key is not extended, so the following column looks its groups
					// up under the parent's key again; up to dim each group's value is appended,
					// so key electronics and value phone give key electronicsphone.
					if (dim != -1 && i > dim) {
						ds.add(temp);
					} else {
						String string = temp + str;
						ds.add(string);
					}
				}
				bes[j].cc_ce_array(cb);
			}
			// If no key produced any group, every BE gets one NULL box with no rows so the cell
			// still takes a slot.
			if (ds.size() == 0) {
				int bes_length = bes.length;
				for (int j = 0; j < bes_length; j++) {
					BoxCE[] ce = new BoxCE[] { boxFactory.createBoxCEExtend(new int[0], Primitive.NULL, bes[j]) };
					bes[j].cc_ce_array(ce);
				}
			}
			is = ds;
			// Links the new boxes to the child cells' BEs before the next column reads its BE
			// array.
			this.refresh_be_array_relation(bes);
		}
	}

	private void release(Actor actor, long start_execute_time) {
		// Table data is released first, then the actor's own cleanup runs, then the time since
		// start is logged.
		releaseTableData();
		actor.release(this);
		long end_execute_time = System.currentTimeMillis();
		FRContext.getLogger().info(
				Inter.getLocText("INFO-End_Executing_Report") + "\t"
						+ Inter.getLocText("INFO-Time_Taken") + ":"
						+ (end_execute_time - start_execute_time) + "ms!"
		);
	}

	/**
	 * Drops the references this run held. With keepRelation true the BEB matrix, the write
	 * relation map and the boxes' links to their BEs survive; otherwise each box is unlinked at
	 * its anchor too.
	 */
	public void releaseSE(boolean keepRelation) {
		elementCase = null;
		calculator = null;
		parameterMap = null;
		genealogy = null;
		states = null;

		if (!keepRelation && boxCase != null) {
			int rowSize = boxCase.boxs2D.length;
			for (int i = 0; i < rowSize; i++) {
				int columnSize = boxCase.boxs2D[i].length;
				for (int j = 0; j < columnSize; j++) {
					BoxCE mark = boxCase.boxs2D[i][j];
					// A box spanning several slots appears in each of them; acting only at its
					// anchor slot touches each box once.
					if (mark != null && mark.getColumn() == j && mark.getRow() == i) {
						mark.setBeFrom(null);
						mark.setLeftSonBe(null);
					}
				}
			}
			be_beb_2D = null;
			write_relation_map = null;
		}

		ssExecutor = null;
		bsExecutor = null;
		ex_tool = null;
		boxCase = null;
		executing_column_row_list = null;
		new_ds_map = null;
	}

	/*
	 * 建立家谱,并且确定sheet执行顺序
	 */
	List[] buildGenealogyAndCheckSheetExecuteSequence() {
		// Sized to the template; each position is filled at most once thanks to
		// buildFamilyMember's memo.
		genealogy = new FamilyMember[elementCase.getRowCount()][elementCase.getColumnCount()];
		Set set = new HashSet();

		Iterator it = elementCase.cellIterator();

		List sil = new ArrayList();
		List bil = new ArrayList();

		String[] roles = PrivilegeManager.getRoleFromCalculator(calculator);
		// Hidden columns and rows are zeroed and hidden floats removed before the cells are
		// visited; this edits the template case itself.
		checkElementCasePrivilege(roles);

		while (it.hasNext()) {
			TemplateCellElement cellElement = (TemplateCellElement) it.next();
			if (cellElement != null) {
				CellPrivilegeControl cellPri = cellElement.getCellPrivilegeControl();
				// A cell invisible to these roles keeps its place in the genealogy, but its
				// template value and style are cleared, so it calculates to nothing.
				if (cellPri.checkInvisible(roles)) {
					FunctionProcessor fp = ExtraClassManager.getInstance().getFunctionProcessor();
					if (!cellPri.isEmpty() && fp != null) {
						fp.recordFunction(21);
					}
					cellElement.setValue("");
					cellElement.setStyle(Style.DEFAULT_STYLE);
				} else {
					// A visible cell may carry a value set for these roles, which replaces its
					// template value.
					Object value = cellPri.getNewValueFromRole(roles);
					if(value != null) {
						cellElement.setValue(value);
					}

					Object cellValue = cellElement.getValue();
					// Formulas are parsed only to find the sheets and blocks they name; a parse
					// error is logged and the cell still joins the genealogy.
					if (cellValue instanceof Formula) {
						try {
							Expression exp = calculator.parse(((Formula)cellValue).getContent());
							// 记录需要单元格计算中需要的其他Sheet
							exp.trav4HuntSIL(sil);
							// 记录需要单元格计算中需要的Block
							exp.trav4HuntBIL(bil);
						} catch (ANTLRException e1) {
							FRContext.getLogger().error(e1.getMessage(), e1);
						}
					}
				}
			}
			// 建立关系树
			buildFamilyMember(cellElement, set);
		}
		// The sheet list and the block list go to the sequence executors through _execute_cal.
		return new List[] {sil, bil};
	}

    private void checkElementCasePrivilege(String[] roles) {
        hideNoPrivilegeColumnRow(roles);
        removeNoPrivilegeFloatElement(roles);
    }

    /**
     * Columns and rows invisible to the roles get zero width or height in the template; their
     * cells are still calculated.
     */
    private void hideNoPrivilegeColumnRow(String[] roles) {
        int columnCount = elementCase.getColumnCount();
        for(int i = 0; i < columnCount; i++) {
            ColumnRowPrivilegeControl colPri = elementCase.getColumnPrivilegeControl(i);
            if(colPri.checkInvisible(roles)) {
                elementCase.setColumnWidth(i, UNIT.ZERO);
            }
            recordPrivilegeControl(colPri);
        }

        int rowCount = elementCase.getRowCount();
        for(int i = 0; i < rowCount; i++) {
            ColumnRowPrivilegeControl rowPri = elementCase.getRowPrivilegeControl(i);
            if(rowPri.checkInvisible(roles)) {
                elementCase.setRowHeight(i, UNIT.ZERO);
            }
            recordPrivilegeControl(rowPri);
        }

    }

    private void recordPrivilegeControl(PrivilegeControl pri) {
        // Records a plugin statistic for a privilege control that has settings, when a function
        // processor is installed.
        FunctionProcessor fp = ExtraClassManager.getInstance().getFunctionProcessor();
        if(!pri.isEmpty() && fp != null) {
            fp.recordFunction(21);
        }
    }

    private void removeNoPrivilegeFloatElement(String[] roles) {
        Iterator floatIt = elementCase.floatIterator();
        // Names are collected first and the floats removed after the loop, so removal does not
        // disturb the running iterator.
        List<String> floatNameList = new ArrayList();
        while (floatIt.hasNext()) {
            FloatElement floatElement = (FloatElement) floatIt.next();
            FloatPrivilegeControl floatPri = floatElement.getFloatPrivilegeControl();
            if(floatPri.checkInvisible(roles)){
                floatNameList.add(floatElement.getName());
            }
            recordPrivilegeControl(floatPri);
        }
        int len = floatNameList.size();
        for(int i = 0; i < len; i++) {
            elementCase.removeFloatElement(floatNameList.get(i));
        }
    }

    /*
	 * buildGenealogy a tree for all Cells for define Cell Execute After which cells be
	 */
	private FamilyMember buildFamilyMember(TemplateCellElement element, Set<CellElement> parents) {
		// Builds a cell's family member after those of its parents. genealogy doubles as the memo,
		// and parents is the current recursion path: meeting a cell already on it means the parent
		// chain loops, as with A1 whose left parent B1 has left parent A1, and the path is
		// reported in DeathCycleException.
		if (element == null) {
			return null;
		}

		if (genealogy[element.getRow()][element.getColumn()] != null) {
			return genealogy[element.getRow()][element.getColumn()];
		}

		if (parents.contains(element)) {
			parents.add(element);
			throw new DeathCycleException(Inter.getLocText("NS_exception_deathCircle")
					+ parents);
		}

		parents.add(element);
		CellExpandAttr ea = element.getCellExpandAttr();

		TemplateCellElement leftPC_ce = null;
        //左父节点，上父节点
		FamilyMember leftFM = null;
		FamilyMember upFM   = null;
		ColumnRow left;
		if ((left = ea.getLeftParentColumnRow()) != null) {
			// A parent position with no cell gives a null element, which yields no parent member.
			leftPC_ce = elementCase.getTemplateCellElement(left.column, left.row);
			leftFM = buildFamilyMember(leftPC_ce, parents);
		}
		ColumnRow up;
		if ((up = ea.getUpParentColumnRow()) != null) {
			upFM = buildFamilyMember(elementCase.getTemplateCellElement(up.column, up.row), parents);
		}

		FamilyMember current = new FamilyMember(element, leftFM, upFM);
		// Stored only after both parents are built, so a memo entry always has its parents in
		// place.
		genealogy[element.getRow()][element.getColumn()] = current;

		// The cell leaves the path once its parents are done, so a cell reached through two
		// branches is not mistaken for a cycle.
		parents.remove(element);

		// The cell is appended to each parent's sons in build order, and initBEB uses these
		// positions as slots in the parent BE's sons array. A cell whose left and up parent are
		// the same cell is appended twice; initBEB takes the first slot for left and the last for
		// up.
		if (leftFM != null) {
			if (leftFM.sons == null) {
				leftFM.sons = new ArrayList();
			}
			((List)leftFM.sons).add(current);
		}
		if (upFM != null) {
			if (upFM.sons == null) {
				upFM.sons = new ArrayList();
			}
			((List)upFM.sons).add(current);
		}
		//返回当前的FamilyMember，所有的Cell都有它相应的一个封装，TCE->FamilyMember BE->BEB
		//均为对应关系
		return current;
	}

	/*
	 * BEB 和 BE 都只做了一次
	 */
	private BEB initBEB(FamilyMember start_fm) {
		// Creates a cell's first BE after its parents' and wires it into their sons arrays.
		// Returns null for an empty position; the BEB matrix is the memo.
		if (start_fm == null) { // 顶格
			return null;
		}

		TemplateCellElement current = start_fm.current;
		BEB beb = be_beb_2D[current.getRow()][current.getColumn()];// 最后生成的都放这里
		if (beb != null) {
			return beb;
		}

		BE left = null;
		BE  up  = null;

		int left_index = -1;
		int   up_index = -1;
		if (start_fm.leftParent != null) {
			// The parent's first BE is the one all its children start under; left_index is this
			// cell's slot among the left parent's sons.
			left = initBEB(start_fm.leftParent).get_be_array()[0];// 得到左关系树的后跟
            //在左父节点的子节点中的序号
            left_index = start_fm.leftParent.sons.indexOf(start_fm);
		}
		if (start_fm.upParent != null) {
			up = initBEB(start_fm.upParent).get_be_array()[0];// 得到上关系树的后跟
            //在上父节点的子节点中的序号
            up_index = start_fm.upParent.sons.lastIndexOf(start_fm);
		}

		// The new BE gets the parents' first BEs as its left and up.
		BE be = boxFactory.createBE(left, up);
		//初始化 BEB，如果没有初始好元素，BE的行列扩展都无法调整
		beb = be_beb_2D[current.getRow()][current.getColumn()] = new BEB(new BE[] { be } ,current);
		beb.setTemplateElementCase(this.elementCase);


		// The sons array is sized from the family and filled in as each child is initialized.
		if (start_fm.sons != null) {
			be.sons = new BE[start_fm.sons.size()];
		}
		if (left != null) {
			left.sons[left_index] = be;
        }
		if (up != null) {
			up.sons[up_index] = be;
        }

		return beb;
	}

	/*
	 * 计算单元格,先计算它的左父格和上父格
	 */
	private void calculateCellElement(TemplateCellElement currentCellElement, boolean need_reset) {
		// Calculates a cell's boxes after its parents', at most once per run. need_reset true, set
		// when pre-calculation built boxes, skips relinking the new boxes into the children's BEs.
		if (currentCellElement == null) {
			return;
		}
        //已经计算过的格子直接返回
		if (states[currentCellElement.getRow()][currentCellElement.getColumn()]) {
			return;
		}

        CellValueProcessor cvp = ExtraClassManager.getInstance().getCellValueProcessor();
        if(cvp != null) {
            // A plugin CellValueProcessor may rewrite the value before calculation; this changes
            // the template cell itself.
            currentCellElement.setValue(cvp.process(currentCellElement.getValue(), calculator));
        }

		ColumnRow cr = ColumnRow.valueOf(currentCellElement.getColumn(),currentCellElement.getRow());

		//判定正在执行的集合里面有没有这个TCE
		if (executing_column_row_list.contains(cr)) {
            //如果有,继续添加,再抛出异常
			executing_column_row_list.add(cr);
			// Reaching a cell that is already being calculated means the parents or references
			// loop; the position is added again so the message shows where the loop closed.
			throw new DeathCycleException(Inter.getLocText("NS_exception_deathCircle")
					+ executing_column_row_list);//NS:死循环
		}

		// Marked as executing until its boxes are done; resolveColumnRow checks this set so it
		// does not re-enter a cell mid-calculation.
		executing_column_row_list.add(cr);

        List parameterList4CE = new ArrayList();//储存parameter的list 存放__getCellElementParameters结果
        // Parameters used by highlight conditions and by data column conditions take their values
        // from the request parameters before evaluation.
        __getCellElementParameters(currentCellElement, parameterList4CE);
        __setParameterValues(parameterList4CE);
        parameterList4CE.clear();

		FamilyMember current_fm = genealogy[currentCellElement.getRow()][currentCellElement.getColumn()];

		//左父节点
		if (current_fm != null && current_fm.leftParent != null) {
			// Parents first: their boxes must exist because this cell's BEs hang under them.
			calculateCellElement(current_fm.leftParent.current, need_reset);
		}
		//上父节点
		if (current_fm != null && current_fm.upParent != null) {
			calculateCellElement(current_fm.upParent.current, need_reset);
		}

		// After the parents' relinking this cell can hold one BE per parent box; every one of them
		// is calculated.
		BE[] bes = getBEB5BEB2D(cr, false).get_be_array();

		// The shared collections come from the calculator rather than from fields, so nested calls
		// made through formulas see the same ones.
		Set be_cc_set = (Set) calculator.getAttribute(BE_CC_SET);
        LinkedList pe_cc_list = (LinkedList) calculator.getAttribute(PE_CC_LIST);
		SE se = (SE) calculator.getAttribute(CUR_SE);

		long start = System.nanoTime();
		// The timing covers all BEs of the cell and is recorded under its template position.
		for (BE be : bes) {
			be.cc_ce_array(calculator, be_cc_set, pe_cc_list, se);
		}
		long end = System.nanoTime();
		PerformanceManager.getRecorder().recordCellCalculateTime(cr.toString(),end - start);

	    // Hands the boxes just made to the children: their BEBs get new BE arrays before the
	    // children are calculated.
	    if(!need_reset) {
	        refresh_be_array_relation(bes);
	    }

	    // Cleared only on success; an exception leaves the cell marked as executing and not
	    // calculated.
	    executing_column_row_list.remove(cr);
	    states[cr.row][cr.column] = true;

	}

    /**
     * Sorts the boxes of each BE of a cell by the value of its sort formula, evaluated per box. A
     * blank formula means no sort even though the order is non-zero.
     */
    private void dealWithSortAfterCalculate(TemplateCellElement currentCellElement) {
        if(currentCellElement == null) {
            return;
        }
		CellExpandAttr ea = currentCellElement.getCellExpandAttr();
		String formula = ea.getSortFormula();
		// A leading = is dropped so the expression can be evaluated directly.
		if(formula != null && formula.startsWith("=")) {
			formula = formula.substring(1);
		}

		if(StringUtils.isBlank(formula)) {
			return;
		}

		BE[] bes = getBEB5BEB2D(currentCellElement.getColumn(), currentCellElement.getRow(), false).get_be_array();
		if(ArrayUtils.isEmpty(bes)) {
			return;
		}
		int be_len = bes.length;
		for(int i = 0; i < be_len; i++) {
			BoxCE[] ces = bes[i].ce_array;
			// A BE with one box or none has nothing to sort.
			if(ces == null || ces.length <= 1) {
				continue;
			}
			BoxCEComparable[] ce_cps = new BoxCEComparable[ces.length];
            LinkedList pe_cc_list = (LinkedList) calculator.getAttribute(PE_CC_LIST);
			// The current value namespace lets the formula refer to the box's own value; each box
			// is also pushed onto the context stack so cell references resolve relative to it.
			CurrentValueNameSpace sp = new CurrentValueNameSpace(null);
			calculator.pushNameSpace(sp);
			for(int j = 0, len = ces.length; j < len; j++) {
                Object cu = null;

                pe_cc_list.add(ces[j]);
				sp.setCurrentValue(ces[j].getValue());
				try {
					// A failing formula is logged and the box sorts with a null key.
					cu = calculator.evalValue(formula);
				} catch (UtilEvalError e) {
					String error = "error happens at After-Expand.sort" + '\n' + "formula expression is " + formula + '\n' + "error message is " + e.getMessage();
					FRContext.getLogger().error(error, e);
				}

                pe_cc_list.removeLast();
				ce_cps[j] = new BoxCEComparable(ces[j], cu);
			}
			calculator.removeNameSpace(sp);

			// Sorts within one BE only, so boxes under different parents never mix. Arrays.sort on
			// objects is stable, so equal keys keep their order.
			Arrays.sort(ce_cps, new BoxCEComparableComparator(ea.getOrder()));
			for(int j = 0, len = ce_cps.length; j < len; j++) {
				ces[j] = ce_cps[j].getCe();
				// Result indexes are renumbered from 1 in the new order; the box sorted third gets
				// index 3, which later references by index use.
				ces[j].mark_result_index(j + 1);
			}


		}
    }

	/* 判断格子计算后是不是需要排序 */
	private boolean needSortedAfterCal(TemplateCellElement currentCellElement) {
		if (currentCellElement != null) {
			CellExpandAttr ea = currentCellElement.getCellExpandAttr();
			if(ea != null && ea.getOrder() != 0) {
				return true;
			}
		}

		return false;
	}

	/**
	 * 单元格绑定数据列功能:普通的查询 --- 分组 --- 条件 --- 排序 --- 选择
	 * @param be 此单元格所处的BE 主要是由它引出CC_CE的
	 * @param column 对应BEB层扩展中设置的参数信息columns
	 * @return BoxCE[] 通过条件,过滤后的报表节点数据
	 */
	protected BoxCE[] dealWithBEDSColumn(BE be, DSColumn column) {

		// dealWithDsName returns the dataset name and, when it can resolve one directly, its
		// model.
		Object[] os =  dealWithDsName(column.getDSName());
		String column_ds_name = (String) os[0];
		DataModel column_ds = (DataModel) os[1];

		if(column_ds == null) {
			// Unless the column re-selects from the whole dataset, a parent box that came from the
			// same dataset name supplies that model, so the child reads the same result its parent
			// did.
			if (!column.isReselect()) {
				// 考虑到parent BE得到缓存得到的DataModel
				column_ds = cc_be_source_resultset(be, column_ds_name);
			}
			if(column_ds == null) { //有模版参数的话，就执行dynamic sql， 没有的话，就直接去取liveDataModelMap
                // Template parameters force a query for this parameter combination, cached per
                // distinct map; without parameters the shared result by name is used.
                if (column.getParameters().length > 0) {//有模版参数，需要重新执行sql
                    long start = System.nanoTime();
                    column_ds = __nameParameter2TableData(column_ds_name, column.getParameters());
                    long end = System.nanoTime();
                    PerformanceManager.getRecorder().addCellDynamicParameter(calculator.getCurrentColumnRow().toString(), end - start);

                } else {
                    column_ds = __s_name2ResultSet(column_ds_name);//没有参数，就直接去liveDataModelMap中取值
                }
			}
		}

		int[] source_rows;
		int column_count;
		try {
			column_count = column_ds.getColumnCount();
		} catch (TableDataException e) {
			FRContext.getLogger().error(e.getMessage(), e);
			throw new RuntimeException(e.getMessage(), e);
		}

		// A column index below -1 or past the last column gives no source rows, and no lineage is
		// recorded.
		int source_column = column.getColumn().getColumnIndex(column_ds, calculator);
		if (source_column < -1 || source_column >= column_count) {
			source_rows = new int[0];
		} else {
			source_rows = dealWithBEDSColumn_source_rows(be, column_ds, column);
            //记录的那个from和TableData, 可以使用在条件的时候
            be.setSourceDSName(column_ds_name);
            // Recorded so child cells can reuse this model through cc_be_source_resultset and
            // conditions can refer to it.
            be.setSourceResultSet(column_ds);
		}

        // The data column applies condition, grouping, sort and selection to the source rows,
        // returning one group per result box.
        com.fr.report.cell.cellattr.core.group.Group[] gps = column.dealwith_condition_group_sort_select_result(column_ds, source_column, source_rows, calculator);
        int group_length = gps.length;
        // No group yields one NULL box with no rows, so the cell still occupies a slot.
        if (group_length == 0) {
            return new BoxCE[]{boxFactory.createBoxCEExtend(new int[0], Primitive.NULL, be)};
        }
        BoxCE_Extend[] ces = new BoxCE_Extend[group_length];

        for (int i = 0; i < group_length; i++) {
            com.fr.report.cell.cellattr.core.group.Group group = gps[i];
            ces[i] = boxFactory.createBoxCEExtend(group.getArray(), group.getValue(), be);
        }
        return ces;
	}


	/**
	* 重新执行sql 如果模版参数的值有公式的话，先把公式给执行了，得到参数的值
	* @param name 数据集的名称
	* @param ps 模版参数
	* @return DataModel 根据参数查询得出的表格数据
	*/

	private DataModel __nameParameter2TableData(String name, Parameter[] ps) {

		// Parameter values that are non-empty formulas are evaluated without their leading =; an
		// evaluation error is logged and the Formula object itself is passed on.
		Map parameter_map = new HashMap();

		for(int i = 0, len = ps.length; i < len; i++) {
			Object value = ps[i].getValue();
			// 计算一下,值中含有的公式
			if (value instanceof Formula && !Formula.isEmptyFormula(value)) {
				try {
					value = calculator.evalValue(((Formula)value).getContent().substring(1));
				} catch (UtilEvalError e) {
					FRContext.getLogger().error(e.getMessage(), e);
				}
			}
			parameter_map.put(ps[i].getName(), value);
		}


		DataModel column_ds = null;
		// Each dataset name keeps the list of parameter maps already queried, and the list index
		// is the suffix of the key in liveDataModelMap. For dataset ds1 the first distinct map is
		// stored as ds1_$_0, and a later call with an equal map finds index 0 and reuses that
		// result.
		if(new_ds_map.containsKey(name) == false) {
			new_ds_map.put(name, new ArrayList());
		}
		List new_ds_list = new_ds_map.get(name);
		int new_ds_index = new_ds_list.indexOf(parameter_map);
		if(new_ds_index > -1) {
			column_ds = liveDataModelMap.get(name + "_$_" + new_ds_index);
		} else {
			column_ds = __us_name2New_ResultSet(name, parameter_map);
			new_ds_list.add(parameter_map);
			// 将结果也放进liveDataModelMap
			liveDataModelMap.put(name + "_$_" + (new_ds_list.size() - 1), column_ds);//放入liveDataModelMap中要用新名字
		}

		return column_ds;

	}

    /**
     * Looks through a BE's parents for a model already fetched under the dataset name. When both
     * sides have one, the cell's expand direction picks: 0 takes the left, 1 the up, anything else
     * gives null.
     */
    private DataModel cc_be_source_resultset(BE be, String templateDSName){
    	if (be == null || templateDSName == null){
            return null;
        }
       
    	DataModel rsLeft = cc_ce_source_resultset((BoxCE)be.left, templateDSName);
    	DataModel rsUp = cc_ce_source_resultset((BoxCE)be.up, templateDSName);
    	
    	if (rsLeft == null && rsUp == null){
    		return null;
    	} else if (rsLeft == null){
    		return rsUp;
    	} else if (rsUp == null){
    		return rsLeft;
    	} else if (be.get_ce_from().getCellExpandAttr() != null){
    		// 两边都有数据集时按扩展方向取
    		if(be.get_ce_from().getCellExpandAttr().getDirection() == 0) {
    			return rsLeft;
    		} else if (be.get_ce_from().getCellExpandAttr().getDirection() == 1){
    			return rsUp;
    		}
    	}
        
        return null;
    }
    
    /**
     * Only BoxCE_Extend boxes carry dataset lineage. If the box's BE recorded the same dataset
     * name its model is returned; otherwise the search continues through that BE's own parents.
     */
    private DataModel cc_ce_source_resultset(BoxCE boxCE, String templateDSName){
    	if (boxCE == null || templateDSName == null){
            return null;
        }
        
    	if (!(boxCE instanceof BoxCE_Extend)){
            return null;
        }
        
    	if (boxCE.getBeFrom().getSourceDSName() != null && boxCE.getBeFrom().getSourceDSName().equals(templateDSName)){
            return boxCE.getBeFrom().getSourceResultSet();
        } else {
            return cc_be_source_resultset(boxCE.getBeFrom(), templateDSName);
        }
    }
    
    @Override
	public Calculator getCurrentCalculator() {
		return this.calculator;
	}
    
    /**
     * 处理DSColumn返回的rows
     *
     * @param dsc DSColumn
     * @return 返回的rows
     */
    //由be所在列及行与rs联系的行, 范围内的行
    private int[] dealWithBEDSColumn_source_rows(BE be, DataModel rs, DSColumn dsc) {
        // Re-select takes every row of the model; otherwise the rows come from the parents'
        // lineage. Null becomes an empty array so grouping always gets an array.
        if(rs == null) {
        	return new int[0];
        }
        
        int[] bind_rows = null;
        
        if(dsc.isReselect()) {
        	try {
				bind_rows = IntList.getRangeFromCache(rs.getRowCount());
			} catch (TableDataException e) {
				FRContext.getLogger().error(e.getMessage(), e);
				bind_rows = new int[0];
			}
        } else {
        	bind_rows = cc_be_source(be, rs);
        }
        
        return bind_rows == null ? new int[0] : bind_rows;
    }    

    //最原始的单元格：一般就是普通单元格
	protected BoxCE[] dealWithBENormal(BE be, Object v) {
		// Builds the boxes of an ordinary cell; formulas are evaluated with the calculator's
		// current position set to the template cell.
		Object value = v;
		//有些单元格值可能是公式, 计算后可能变成FArray
		if(value instanceof Formula) {
			Formula formula = (Formula)value;
			Object result = null;
			String formulaContent = formula.getContent();
			try {
				calculator.setCurrentColumnRow(be.getColumnRowFrom());
				//去等号后计算
				result = calculator.evalValue(formulaContent.substring(1));
			} catch (PageCalRelationRuntimeException e) {
				// A formula that needs page information yields PageCalObj.MARK; box2CellElement
				// later turns it into a page calculation object.
				result = PageCalObj.MARK;
			} catch (UtilEvalError e) {
				String error = "error happens at calculating formula\n" + 
							   "cell is " + be.get_ce_from() + "\n" + 
							   "formula expression is " + formulaContent + "\n" +
							   "error message is " + e.getMessage();
				// An evaluation error is logged and the value becomes null.
				FRContext.getLogger().error(error);
			}
			
			if(result instanceof FArray) {
				value = result;
				// An array result is spread over several boxes, and the cell's BEB gets the self
				// mark for expanding formulas as its left-lead BEB.
				be.getBEB().leftLeadBEB = BoxElementBox.BEB_SELF_MARK_EXPAND_FORMULA; //需要引导be. 用公式标示的
			} else if (formula.isReserveInResult() || formula.isReserveOnWriteOrAnaly() || result == PageCalObj.MARK) {
				// Kept formulas, and ones waiting for pages, become a clone holding the result, so
				// the template's Formula is never given a result.
				try {
					value = formula.clone();
					formula = (Formula)value;
					formula.setResult(result);
				} catch (CloneNotSupportedException e) {
					FRContext.getLogger().error(e.getMessage(), e);
					value = result;
				}
			} else {
				value = result;
			}
		} else if(value instanceof RichText) {
			//富文本中的模板替换
			value = TemplateUtils.rederExtendTpl(calculator, value.toString());
		}
		
		// An array gives one box per element, or one NULL box when empty. If a dataset function
		// already gave the BE boxes, equal lengths take values pairwise; otherwise only the first
		// box takes the first value and loses its rows, so with three boxes and two values boxes
		// two and three keep their earlier values.
		if(value instanceof FArray) {
			FArray array = (FArray)value;
			// Existing boxes are cast to BoxCE_Extend, which is the type the dataset function
			// helpers create.
			BoxCE_Extend[] ce_be = (BoxCE_Extend[])be.ce_array;
			int array_length = array.length();
			if(ce_be == null) {
				BoxCE[] result = new BoxCE[array_length];
				for(int i = 0; i < array_length; i++) {
					Object value_i = array.elementAt(i);
					result[i] = boxFactory.createBoxCE(value_i, be);
				}
				if(result.length == 0) {
					//数组为空时，放一个空值单元格
					result = new BoxCE[]{boxFactory.createBoxCE(Primitive.NULL, be)};
				}
				return result;
			}
			int ce_exist_length = ce_be.length;
			if(ce_exist_length == array_length) {
				for(int i = 0; i < ce_exist_length; i++) {
					ce_be[i].setValue(array.elementAt(i));
				}
			}
			//不一致的时候， 让集合第一个单元格的值等于数组第一个值
			else if(ce_exist_length > 0 && array_length > 0) {
				ce_be[0].setValue(array.elementAt(0));
				ce_be[0].setRows(new int[0]);
			}
			return ce_be;
		}  else if(value instanceof Formula) { 
			//Map<BE, int[]>
			Map map = (Map)calculator.getAttribute(BE_CC_ROWS_MAP);
			// A formula value keeps the rows a dataset function recorded for this BE in
			// BE_CC_ROWS_MAP, or null when none did.
			return new BoxCE[]{boxFactory.createBoxCEExtend((int[])map.get(be) , value, be)};
		} else if(value instanceof BiasTextPainter){
			// 在渲染之前, 将模板{}(参数替换符)替掉.
			String str = ((BiasTextPainter)value).getText();
			((BiasTextPainter)value).setText(TemplateUtils.renderTpl(calculator, str));

			return new BoxCE[]{boxFactory.createBoxCE(value, be)};
		}
            
		return new BoxCE[]{boxFactory.createBoxCE(value, be)};
	}      

    /**
     * Runs a sub report with its parameter values worked out in this cell's context. Unlike cell
     * formulas, a failing parameter formula aborts with a RuntimeException.
     */
    protected BoxCE[] dealWithSubReport(BE be, SubReport sr) {
    	if(sr == null) {
    		return null;
    	}
    	
    	CalculatorMap params = CalculatorMap.createEmptyMap();
    	
    	KV[] values = sr.getParameterKVS();
    	int len = ArrayUtils.getLength(values);
    	for(int i = 0; i < len; i++) {
    		KV kv = values[i];
    		String key = kv.getKey();
    		Object value = kv.getValue();
    		
    		if(value instanceof Formula) {
    			String formula = ((Formula)value).getContent();
    			try {
    				value = calculator.evalValue(formula.substring(1));
				} catch (UtilEvalError e) {
					String error = "error happens at calculating formula\n" + 
					   "cell is " + be.get_ce_from() + "\n" + 
					   "formula expression is " + formula + "\n" +
					   "error message is " + e.getMessage();
					throw new RuntimeException(error, e);
				}
    		}

    		params.put(key, value);
    	}
    	
    	//子报表可以继承报表的参数
    	if(sr.isExtendOwnerParameters()) {
    		
            // Owner parameters only fill names the sub report did not set, so its explicit values
            // win.
            for(Map.Entry ety : (Set<Map.Entry>) this.parameterMap.entrySet()){
            	
            	if(!params.containsKey(ety.getKey())) {
            		params.put(ety.getKey(), ety.getValue());
            	}        			
        	} 
    	}
    	
    	ResultSubReport rs = sr.execute(params);
    	
    	// The sub report's box takes the rows a dataset function recorded for this BE, if any.
    	Map map = (Map)calculator.getAttribute(BE_CC_ROWS_MAP);
    	return new BoxCE[]{boxFactory.createBoxCEExtend((int[])map.get(be), rs, be)};
    }

    /**
     * Builds a painter for a chart collection, or null when there is no collection or no chart.
     * Each chart's data is computed with the calculator's ColumnRow attribute set to the box, or
     * cleared when there is no box.
     */
    public BaseChartPainter dealWithChart(BoxCE boxCE, Calculator calculator, BaseChartCollection collection, int cellWidth, int cellHeight) {
		BaseChartPainter chartPainter = null;
		if (collection != null && collection.getChartCount() != 0 ) {//如果collection不为空
			chartPainter = collection.createChartPainterNoData(calculator, cellWidth, cellHeight);
			int chartCount = collection.getChartCount();
			for(int i = 0; i < chartCount; i++){
				BaseChartGlyph glyph;
				ColumnRow columnRow = (ColumnRow)calculator.getAttribute(ColumnRow.class);
				if(boxCE != null){
					calculator.setAttribute(ColumnRow.class, ColumnRow.valueOf(boxCE.getColumn(), boxCE.getRow()));
				} else {
					calculator.setAttribute(ColumnRow.class, null);
				}
				BaseChart baseChart = collection.getChartWithIndex(i);

					TopDefinitionProvider definition = baseChart.getFilterDefinition();
	                ChartData chartData = null;
	                // Table definitions compute their data straight from the calculator; report
	                // definitions gather cells through this executor from the box, using the
	                // context stack key.
	                if (definition instanceof BaseTableDefinition) {
		                	chartData = ((BaseTableDefinition) definition).calcu4ChartData(calculator);
					} else if (definition instanceof BaseReportDefinition) {
	                    chartData = definition.createTopChartData(((BaseReportDefinition) definition).executeData(this, boxCE, calculator, PE_CC_LIST), calculator);
	                }
					
					if(columnRow != null){
						calculator.setAttribute(ColumnRow.class, columnRow);
					}
					
					// Missing data gives the chart its empty data rather than no glyph.
					if(chartData == null) {
						chartData = baseChart.createNullChartData();
					}
					glyph = baseChart.createGlyph(chartData);
				
				 //多个图表时可切换图表

				glyph.setUseChangeChart( collection.getChartCount() > 1);
				glyph.setUseDragRefresh(collection.isNeedRefreshButton());
	            // Glyphs are registered under the chart's name in the collection.
	            chartPainter.addNamedGlyph(collection.getChartName(i), glyph);
			}
		}
		return chartPainter;
	}

    /**
     * 是否都是BoxCE数组
     */
    @Override
    public boolean checkAllBoxCE(FArray fa){
    	// True only when every element is a BoxCE array and together they hold at least one box;
    	// an empty FArray or only empty arrays give false.
    	int bcesCount = 0;
    	for(int i = 0, len = fa.length(); i < len; i++) {
    		if(fa.elementAt(i) instanceof BoxCE[]) {
    			BoxCE[] bces = (BoxCE[])fa.elementAt(i);
    			bcesCount += bces.length;
    		} else {
    			return false;
    		}
    	}
    	if(bcesCount == 0) {
    		return false;
    	}
    	
    	return true;
    }
    
    /**
     * 直接根据boxCE数组创建二维数组
     */
    @Override
    public Object[][] boxCE2Array2D(FArray fa){
		// Lays boxes out in a table whose rows and columns are the distinct result rows and
		// columns used, ascending. Boxes at rows 3 and 5 in column 2 give a 2 by 1 table.
		// Primitive values are skipped and leave null.
		List<BoxCE[]> leftList = new ArrayList<BoxCE[]>();
		
		IntList row_list = new IntList();
		IntList col_list = new IntList();
    	
    	for(int i = 0, len = fa.length(); i < len; i++) {
    		BoxCE[] bces = (BoxCE[])fa.elementAt(i);
    		leftList.add(bces);

    		for(BoxCE ce : bces) {
    			if(!row_list.contain(ce.getRow())){
    				row_list.add(ce.getRow());
				}
	            if(!col_list.contain(ce.getColumn())){
	            	col_list.add(ce.getColumn());
	            }
		   	}
    	}
    	
    	// The size is known before sorting because it only counts distinct values.
    	Object[][] resArray = new Object[row_list.size()][col_list.size()];
    	
    	//行列号从小到大排序
    	row_list.sort();
    	col_list.sort();
    	
    	for(BoxCE[] pes : leftList) {
    		for(int i = 0; i < pes.length; i ++) {
    			if (pes[i].getValue() instanceof Primitive) {
    				continue;
    			}
    			int row = pes[i].getRow();
    			int col = pes[i].getColumn();
    			
    			// After sorting, the position in each list is the table index.
    			int row_idx = row_list.indexOf(row);
    			int col_idx = col_list.indexOf(col);
    			
   				resArray[row_idx][col_idx] = dealChartValueFormula(pes[i].getValue());
    		}
    	}
    	
    	return resArray;
    }

	@Override
	public Object[][] boxCE2Array2D4List(BoxCEProvider[] left, BoxCEProvider[] up,
			BoxCEProvider[] value, List returnList, List grupCell, List TableLayoutArea) {
		// Builds chart data from category (left), series (up) and value boxes. For each value box
		// the left and up cursors move forward to the first box covering its column range or its
		// row range; they never move back, so the lists must run in the value boxes' order.
		returnList.clear();
		List<String> l = new ArrayList<String>();
		ListSet<String> returnList1 = new ListSet<String>();
		List<String> up_value = new ArrayList<String>();
		ListSet<String> returnListUp = new ListSet<String>();
		
		int left_begin = 0;
		int up_begin = 0;
		
		int len = value.length;
		
		for(int i = 0; i < len; i++) {
			int left_len = left.length;
			while(left_begin < left_len
					&& (!(left[left_begin].getColumn() <= value[i].getColumn() 
						&& left[left_begin].getColumn() + left[left_begin].getColumnSpan() >= value[i].getColumn() + value[i].getColumnSpan())
					&& !(left[left_begin].getRow() <= value[i].getRow() 
						&& left[left_begin].getRow() + left[left_begin].getRowSpan() >= value[i].getRow() + value[i].getRowSpan()))) {
				left_begin ++;
			}
			
			int up_len = up.length;
			while(up_begin < up_len
				&& (!(up[up_begin].getColumn() <= value[i].getColumn() 
					&& up[up_begin].getColumn() + up[up_begin].getColumnSpan() >= value[i].getColumn() + value[i].getColumnSpan())
				&& !(up[up_begin].getRow() <= value[i].getRow() 
					&& up[up_begin].getRow() + up[up_begin].getRowSpan() >= value[i].getRow() + value[i].getRowSpan()))) {
				up_begin++;
			}
			
			//合法的前提
			if(up_begin >= up_len || left_begin >= left_len) {
				// A value box with no covering category or series is dropped.
				continue;
			}
			
			// Labels are compared as strings; returnList1 and returnListUp keep each distinct
			// label once in first-seen order.
			String left_value_i = Utils.objectToString(dealChartValueFormula(left[left_begin].getValue()));
			l.add(left_value_i);
			returnList1.add(left_value_i);
			
			String up_value_i = Utils.objectToString(dealChartValueFormula(up[up_begin].getValue()));
			up_value.add(up_value_i);
			returnListUp.add(up_value_i);
		}
		
		List<String> upList = new ArrayList<String>(returnListUp);

		List<String> max = new ArrayList<String>();
		// Without group cells the categories are the per-value labels. With them the distinct
		// categories repeat cyclically: 3 categories, 2 group cells and no layout areas give 6
		// columns.
		if(grupCell.isEmpty()) {
			returnList.addAll(l);
			max.addAll(returnList1);
		} else {
			int length = returnList1.size() * grupCell.size() * (TableLayoutArea.isEmpty() ? 1 : TableLayoutArea.size());
			
			for(int i = 0; i < length; i++) {
				max.add(returnList1.get(i % returnList1.size()));
				returnList.add(returnList1.get(i % returnList1.size()));
			}
		}
		
		// One row per distinct series and one column per category slot.
		Object[][] dealChartValue = new Object[upList.size()][max.size()];
		
		if(grupCell.isEmpty()) {
			// Each value goes to the row of its series and the column of its category's first
			// occurrence.
			for(int i = 0, size = value.length ; i < size && i < up_value.size() && i < l.size(); i ++){
				int row = upList.indexOf(up_value.get(i));
				int col = max.indexOf(l.get(i));
	
				if(row >= 0 && col >= 0 && !(value[i].getValue() instanceof Primitive)) {
					dealChartValue[row][col] = dealChartValueFormula(value[i].getValue());
				}
			}
		} else {
			for(int i = 0, size = value.length ; i < size && i < up_value.size() && i < l.size(); i ++){
				int row = upList.indexOf(up_value.get(i));
				// With group cells the column is the value's position modulo the column count.
				int col = i % max.size();
	
				if(row >= 0 && col >= 0 && !(value[i].getValue() instanceof Primitive)) {
					dealChartValue[row][col] = dealChartValueFormula(value[i].getValue());
				}
			}
		}

		return dealChartValue;
	}
    
	@Override
	public Object[][] boxCE2Array2D(BoxCEProvider[] fa, BoxCEProvider[] us, BoxCEProvider[] vs) {
		// Builds chart data with series from us, categories from fa and values from vs; Primitive
		// categories are left out.
		List<Object> l = new ArrayList<Object>();
		List<Object> l_removeTheStrangeDataByGroup = new ArrayList<Object>();
		for(int i = 0, len = fa.length; i < len; i++) {
			if(!(fa[i].getValue() instanceof Primitive)) {
				l.add(fa[i].getValue());
				// weight counts how far a box's spans grew beyond its template cell, and the value
				// is repeated weight+1 times so the list has one entry per value covered. A
				// category box whose template spans one column but now spans three adds its value
				// three times.
				int weight = (fa[i].getColumnSpan() - fa[i].getBeFrom().get_ce_from().getColumnSpan()) + 
							 (fa[i].getRowSpan() - fa[i].getBeFrom().get_ce_from().getRowSpan());
				for(int j = 0; j < weight + 1; j++) {
					l_removeTheStrangeDataByGroup.add(fa[i].getValue());
				}
			}
		}

		List<Object> up_value = new ArrayList<Object>();
		List<Object> up_value_removeTheStrangeDataByGroup = new ArrayList<Object>();
		// Series values are kept whether Primitive or not, and weighted the same way as
		// categories.
		for(int i = 0, len = us.length; i < len; i++) {
			if(!(us[i].getValue() instanceof Primitive)) {}
			up_value.add(us[i].getValue());
			
			int weight = (us[i].getColumnSpan() - us[i].getBeFrom().get_ce_from().getColumnSpan()) + 
						 (us[i].getRowSpan() - us[i].getBeFrom().get_ce_from().getRowSpan());
			for(int j = 0; j < weight + 1; j++) {
				up_value_removeTheStrangeDataByGroup.add(us[i].getValue());
			}
		}
		
		// ListSet drops repeats but keeps first-seen order for the series and category headers.
		ListSet<Object> returnListUp = new ListSet<Object>();
		for(Object up_value_i : up_value){
			returnListUp.add(up_value_i);
		}
		
		List<Object> upList = new ArrayList<Object>(returnListUp);
		ListSet<Object> returnList1 = new ListSet<Object>();
		for(Object loopObj : l){
			returnList1.add(loopObj);
		}
		List<Object> max = new ArrayList<Object>(returnList1);
		
		Object[][] resArray = new Object[upList.size()][max.size()];
		// 专门处理只有一个文字表头的情况
		if(upList.size() <= vs.length && max.size() <= 1) {
			// A single category: one column, filled in order when the series count equals the
			// value count, else by each value's weighted series.
			resArray = new Object[upList.size()][1];
			
			for(int i = 0, size = vs.length; i < size && i < up_value_removeTheStrangeDataByGroup.size(); i++) {
				if(upList.size() == vs.length) {
					resArray[i][0] = dealChartValueFormula(vs[i].getValue());
				} else {
					int row = upList.indexOf(up_value_removeTheStrangeDataByGroup.get(i));
					if(row >= 0 && !(vs[i].getValue() instanceof Primitive)) {
						resArray[row][0] = dealChartValueFormula(vs[i].getValue());
					}
				}
			}
		} else if(max.size() == vs.length && upList.size() <= 1) {
			// A single series with one value per category: one row filled in order.
			resArray = new Object[1][max.size()];
			
			for(int i = 0, size = vs.length; i < size; i++) {
				resArray[0][i] = dealChartValueFormula(vs[i].getValue());
			}
		} else if(up_value_removeTheStrangeDataByGroup.size() == vs.length
				&& l_removeTheStrangeDataByGroup.size() == vs.length) {
			// When both weighted lists line up with the values, each value goes to its own series
			// row and category column.
			for(int i = 0, size = vs.length; i < size; i++) {
				int up_first_col = upList.indexOf(up_value_removeTheStrangeDataByGroup.get(i));
				int left_first_col = max.indexOf(l_removeTheStrangeDataByGroup.get(i));
				
				if(up_first_col >= 0 && left_first_col >= 0 && !(vs[i].getValue() instanceof Primitive)) {
					resArray[up_first_col][left_first_col] = dealChartValueFormula(vs[i].getValue());
				}
			}
		} else if(fa.length > 0 && vs.length > 0 && (fa[0].equals(vs[0].getLeftPE()) || (fa[0].equals(vs[0].getUpPE())) )) {
			// When the first category box is the first value's left or up parent, values are
			// filled row by row.
			int current = 0;
			
			for(int i = 0, size = upList.size(); i < size; i++) {
				for(int j = 0, size2 = max.size(); j < size2; j++) {
					if(current < vs.length && !(vs[current].getValue() instanceof Primitive)) {
						resArray[i][j] = dealChartValueFormula(vs[current].getValue());
					}
					current++;
				}
			}
		} else { // 按列依次铺值
			// A Primitive value leaves its slot null but still uses up its position in vs.
			int current = 0;
			
			for(int j = 0, size2 = max.size(); j < size2; j++) {
				for(int i = 0, size = upList.size(); i < size; i++) {
					if(current < vs.length && !(vs[current].getValue() instanceof Primitive)) {
						resArray[i][j] = dealChartValueFormula(vs[current].getValue());
					}
					current++;
				}
			}
		}

		return resArray;
	}
    
	@Override
	public Object dealChartValueFormula(Object value) {
		//对于一些返回公式的情况，回填到公式里了, 这里再取一下值
		Object result = null;
		// A formula's stored result is used when present; otherwise its content is evaluated. An
		// evaluation error is logged and gives null.
		if (value instanceof Formula) {
			Formula formula = (Formula) value;
			try {
				if(formula.getResult() != null) {
					result = formula.getResult();
				} else {
					result = calculator.evalValue(formula.getContent());
				}
			} catch (UtilEvalError e) {
				FRContext.getLogger().error(e.getMessage(), e);
			}
		} else {
			result = value;
		}

		return result;
	}
    
    
	/**
	 * 收集所有BoxCE并按行列排序, 可选去除重复的
	 */
    @Override
    public BoxCE[] collectAndSortAsBoxArray(FArray fa, boolean needDeduplication) {
		// Elements that are not BoxCE arrays are ignored; deduplication relies on BoxCE equality
		// and hashing.
		if(fa == null || fa.length() == 0) {
			return new BoxCE[0];
		}
		
		Collection<Object> c = null;
		if(needDeduplication) {
			c = new HashSet<Object>(); //自动去除重复的
		} else {
			c = new ArrayList<Object>();
		}
    	for(int i = 0, len = fa.length(); i < len; i++) {
    		if(fa.elementAt(i) instanceof BoxCE[]) {
    			List<?> l = Arrays.asList((BoxCE[])fa.elementAt(i));
    			if (l.size() > 0) {
					c.addAll(l);
				}
    		}
    	}
    	BoxCE[] bces = c.toArray(new BoxCE[c.size()]);
    	Arrays.sort(bces, new Comparator(){
			public int compare(Object first, Object second) {

				BoxCE f = (BoxCE)first;
				BoxCE s = (BoxCE)second;
				
				// Orders by row, then by column.
				int res = f.getRow() - s.getRow();
				if(res != 0) {
					return res;
				} else {
					return f.getColumn() - s.getColumn();
				}
			}
    	});
    	
    	return bces;
    }

    
    /**
     * 刷新be数组的关系
     * @param bes be数组
     */
    void refresh_be_array_relation(BE[] bes) {
    	// posterity fills a map that setNewBeArray reads as template cell to list of BEs; each
    	// listed cell's BEB then gets that list as its BE array.
    	Map<BE, BE[]> srcBE2ArrayBEMap= new HashMap<BE, BE[]>();
    	
    	for(BE be : bes) {
    		refresh_be_relation(be, srcBE2ArrayBEMap);
    	}
    	
    	this.setNewBeArray(srcBE2ArrayBEMap);
    }

    private void setNewBeArray(Map map) {
        for(Iterator iterator = map.entrySet().iterator(); iterator.hasNext();) {
            Map.Entry entry = (Map.Entry)iterator.next();
            CellElement cell = (CellElement)entry.getKey();
            List be_list = (List)entry.getValue();
            // A cell outside the template or without a BEB is skipped.
            BEB beb = getBEB5BEB2D(cell.getColumn(), cell.getRow(), true);
            if(beb != null){
                beb.set_be_array((BE[])be_list.toArray(new BE[be_list.size()]));
            }
        }
    }

    /**
     * Father is a BE, maybe coming from a report block, or whatever.
     */
    void refresh_be_relation(BE father, Map dmap) {
        // Relinks the descendants of a BE after its boxes are made. The map starts with the
        // father's boxes; posterity adds the copies made for each descendant, one per father box,
        // and fills dmap.
        Map rela_map = new HashMap();

        rela_map.put(father, father.ce_array);

        // n_table is the number of father boxes, and so the number of copies of each descendant.
        int n_table = father.ce_array.length;

        father.posterity(rela_map, n_table, dmap);

        for(Iterator rela_keys = rela_map.entrySet().iterator();rela_keys.hasNext();){
            Map.Entry entry = (Map.Entry)rela_keys.next();
            BE grand_father = (BE)entry.getKey();
            Object cur_value = entry.getValue();

            // For a descendant's copies, copy i's sons array points at the sons' copy i, and each
            // son copy's parent goes back to copy i; copy 0 is left as it is.
            if(cur_value instanceof BE[]){
                BE[] cur_be_array = (BE[])cur_value;
                int sons_len = (grand_father.sons == null)?0:grand_father.sons.length;
                for(int k=0; k<sons_len; k++){
                    BE[] son_be_array = (BE[])rela_map.get(grand_father.sons[k]);

                    boolean is_left = (grand_father.sons[k].left == grand_father);

                    for(int i=1; i<n_table; i++){
                        cur_be_array[i].sons[k] = son_be_array[i];

                        if(is_left){
                            son_be_array[i].setLeftPE(cur_be_array[i]);
                        } else {
                            son_be_array[i].setUpPE(cur_be_array[i]);
                        }
                    }
                }

                // A parent outside this relinking still lists only the original BE; replace_son_be
                // swaps in all the copies.
                if((grand_father.left instanceof BE) && !rela_map.containsKey(grand_father.left)){
                    ((BE)grand_father.left).replace_son_be(grand_father, cur_be_array);
                }

                if((grand_father.up instanceof BE) && !rela_map.containsKey(grand_father.up)){
                    ((BE)grand_father.up).replace_son_be(grand_father, cur_be_array);
                }
            } else {
                // For the father itself, its sons become the copies grouped by box: with 3 boxes
                // and 2 child cells the new sons array is box0-son0, box0-son1, box1-son0 and so
                // on, and each son copy's parent is its box.
                BoxCE[] cur_ce_array = (BoxCE[])cur_value;
                int sons_len = (grand_father.sons == null)?0:grand_father.sons.length;
                BE[] be_array = new BE[sons_len*n_table];
                for(int k=0; k<sons_len; k++){
                    BE[] son_be_array = (BE[])rela_map.get(grand_father.sons[k]);

                    boolean is_left = (grand_father.sons[k].left == grand_father);

                    for(int i=0; i<n_table; i++){
                        be_array[i * sons_len + k] = son_be_array[i];
                        if(is_left){
                            son_be_array[i].setLeftPE(cur_ce_array[i]);
                        } else {
                            son_be_array[i].setUpPE(cur_ce_array[i]);
                        }
                    }
                }

                grand_father.sons = be_array;
            }
        }
    }


    /**
     * Lays out floor by floor, parents' floor before children's, because a child's position is
     * worked out from its parent boxes already in the matrix.
     */
    private void ex(Box2DCase bdc, boolean once){
        List[] cc_genealogy_hi = cc_genealogy_hi(once);

        for(int i=0,cc_len=cc_genealogy_hi.length; i<cc_len; i++){
            List list = cc_genealogy_hi[i];

            ex_cc_floor(list, bdc);
        }
    }

    private void ex_cc_floor(List list, Box2DCase bdc) {
        //---تقسيم مصفوفة حسب الخلايا بمجموعات---//

        List rows = new ArrayList();
        List columns = new ArrayList();
        List steady_array = new ArrayList();

        // Members of one floor are split by expand direction.
        for(int i = 0, len = list.size(); i < len; i++) {
            FamilyMember fm = (FamilyMember) list.get(i);
            // 0: expands down, 1: expands right, anything else stays put.
            switch (fm.current.getCellExpandAttr().getDirection()) {
            case 0:
                rows.add(fm);
                break;
            case 1:
                columns.add(fm);
                break;
            default:
                steady_array.add(fm);
                break;
            }
        }

        //---قم بتنفيذ خلايا الجدول ضمن مصفوفة-------------//

        ROW_HELPER.lets_do_ex(cc_static_ce_list(rows, bdc), bdc);
        COL_HELPER.lets_do_ex(cc_static_ce_list(columns, bdc), bdc);
        ex_steady(cc_static_ce_list(steady_array, bdc), bdc);
    }

    /**
     * Gathers each member's boxes by their result position. The column and row of each BE come
     * from its parent boxes through the two helpers, and the member's rectangle is mapped the same
     * way to bound its insert range.
     */
    private List cc_static_ce_list(List list, Box2DCase bdc) {
        List static_ce_list = new ArrayList();
        for(Iterator member_ite = list.iterator(); member_ite.hasNext();) {
            FamilyMember mb = (FamilyMember) member_ite.next();
            BE[] bes = getBEB5BEB2D(
                    mb.current.getColumn(),
                    mb.current.getRow(),
                    false
            ).get_be_array();
            Map map = new HashMap();
            Rect rect = mb.getRect();
            for(int k = 0, bes_size = bes.length; k < bes_size; k++) {
                BE be = bes[k];
                int column = COL_HELPER.__be_row_or_column(be, mb.current.getColumn(), bdc);
                int row = ROW_HELPER.__be_row_or_column(be, mb.current.getRow(), bdc);
                StaticCEList ceList = (StaticCEList)map.get(ColumnRow.valueOf(column, row));
                if(ceList == null)
                {
                    ceList = new StaticCEList(column, row, COL_HELPER.__be_row_or_column(be, rect.left, bdc), ROW_HELPER.__be_row_or_column(be, rect.top, bdc), COL_HELPER.__be_row_or_column(be, rect.right, bdc), ROW_HELPER.__be_row_or_column(be, rect.bottom, bdc));
                    map.put(ColumnRow.valueOf(column, row), ceList);
                    static_ce_list.add(ceList);
                }
                else
                    System.out.println((new StringBuilder()).append("Warning: ex_cc_floor, duplecate location:").append(ColumnRow.valueOf(column, row)).toString());
                // Two BEs landing on the same position share one list after the warning, and both
                // BEs' boxes are pushed into it.
                ceList.push_ce_array(be.ce_array);
            }

        }

        return static_ce_list;
    }

    /**
     * Gives each member a floor one above its highest parent, or floor 0 for all when once is
     * true. For A1, its left son B1, and C2 with up parent B1 and left parent A1, the floors are
     * 0, 1 and 2.
     */
    private List[] cc_genealogy_hi(boolean once){
        List gen_list = new ArrayList();

        Map floor_map = new HashMap();
        // simple, but not heuristic.

        for(int i=0,len=genealogy.length; i<len; i++){
            FamilyMember[] fms = genealogy[i];
            for(int k=0,fms_len=fms.length; k<fms_len; k++){
                FamilyMember mb = fms[k];

                if(mb != null){
                    cc_member_hi(mb, floor_map, gen_list, once);
                }
            }
        }

        return (List[])gen_list.toArray(new List[gen_list.size()]);
    }


    private Rect cc_member_rect(FamilyMember fm, Map rect_cache){
        Rect rect = fm.getRect();

        rect_cache.put(fm, rect);

        return rect;
    }

    /**
     * Memoized in floor_map; parents are added to the generation list before the child.
     */
    private int cc_member_hi(FamilyMember fm, Map floor_map, List gen_list, boolean once){
        Integer hi = (Integer)floor_map.get(fm);

        if(hi != null) return hi.intValue();

        int max = 0;
        if(!once){
            if(fm.leftParent != null){
                max = Math.max(
                        cc_member_hi(fm.leftParent, floor_map, gen_list, false) + 1,
                        max
                );
            }

            if(fm.upParent != null){
                max = Math.max(
                        cc_member_hi(fm.upParent, floor_map, gen_list, false) + 1,
                        max
                );
            }
        }

        floor_map.put(fm, new Integer(max));

        // The generation list grows as needed so that index max exists.
        while(gen_list.size() <= max){
            gen_list.add(new ArrayList());
        }

        List list = (List)gen_list.get(max);
        list.add(fm);

        return max;
    }

    /**
     * Get the related TemplateReport.
     * @return the related TemplateReport
     */
    public TemplateReport getTplReport() {
        return tplReport;
    }

    /**
     * Cells that do not expand get one box each: a single box is nailed as it is, several are
     * merged into one box at the list's position.
     */
    private void ex_steady(List list, Box2DCase bdc){
        for(int i=0,len=list.size(); i<len; i++){
            StaticCEList cc = (StaticCEList)list.get(i);

            if(cc.ce_array.length == 1){
                bdc.__nail(cc.ce_array[0], cc.row, cc.column);
            } else {
                bdc.__nail(cc.ce_array, cc.row, cc.column);
            }
        }
    }

    /**
     * Collects the Parameter objects used by the cell's highlight conditions and, for a data
     * column, by its condition and its custom group conditions.
     */
    private void __getCellElementParameters(TemplateCellElement ce, List<Parameter> parameterList){
      __getHighlightGParameters(ce.getHighlightGroup(), parameterList);
      __getValueParameters(ce.getValue(), parameterList);
    }
    
    private void __getHighlightGParameters(HighlightGroup hg, List<Parameter> parameterList){
      if(hg == null){
          return;
      }
      int h_count = hg.size();
      for(int i=0; i<h_count; i++){
          Highlight h = hg.getHighlight(i);
          if(h instanceof AbstractHighlight){
            ConditionUtils.getAllParameters(((AbstractHighlight)h).getCondition(), parameterList);
          }
      }
    }
    
    private void __getValueParameters(Object value, List<Parameter> parameterList){
      if(value instanceof DSColumn == false){
          return;
      }
      DSColumn dsColumn = (DSColumn)value;
      ConditionUtils.getAllParameters(dsColumn.getCondition(), parameterList);
      
      if(parameterList == null)return;
      if(dsColumn.getGrouper() instanceof CustomGrouper){
          ConditionGroup[] cgs = ((CustomGrouper)dsColumn.getGrouper()).getConditionGroups();
          if(cgs != null){
              for(ConditionGroup cg : cgs){
                  ConditionUtils.getAllParameters(cg.getCondition(), parameterList);
              }
          }
      }
    }
    
    /**
     * A parameter takes the request value of the same name; a missing or null value leaves its
     * current value.
     */
    private void __setParameterValues(List<Parameter> parameterList){
      for(Parameter p : parameterList){
          Object v = parameterMap.get(p.getName());
          if(v != null){
              p.setValue(v);
          }
      }
    }
    
    /**
     * Rows of a model that a BE may use, as allowed by its left and up parent boxes. With no
     * lineage on either side all rows are allowed; otherwise the sides are intersected, so left
     * rows 1, 3, 5, 7 and up rows 3, 4, 5 give 3 and 5.
     */
    private static int[] cc_be_source(BE be, DataModel true_model){
        if(true_model == null) return new int[0];

        int[] rows1 = cc_ce_source((BoxCE)be.left, true_model);
        int[] rows2 = cc_ce_source((BoxCE)be.up, true_model);

        if(rows1 == null && rows2 == null){
            try {
                // points to all rows.
                return IntList.getRangeFromCache(true_model.getRowCount());
            } catch (TableDataException e) {
                FRContext.getLogger().error(e.getMessage(), e);
                return new int[0];
            }
        } else if(rows1 == null){
            return rows2;
        } else if(rows2 == null){
            return rows1;
        }

        // The merge intersection expects both row arrays in ascending order.
        return intersect_int_array_4_sorted(rows1, rows2);
    }

    /**
     * 求两个 int[] 的交集, 不要求已经经过排序。
     */
    private static int[] intersect_int_array_4_unsorted(int[] cur_rows, int[] next_rows){
        // rows1 is reference arry.
        int[] rows1, rows2;
        // Sorts the shorter array in place, which reorders the caller's array, then keeps the rows
        // of the longer one found in it, in the longer one's order.
        if(cur_rows.length >= next_rows.length){
            rows1 = next_rows;
            rows2 = cur_rows;
        } else {
            rows1 = cur_rows;
            rows2 = next_rows;
        }

        Arrays.sort(rows1);

        IntList List_rows = new IntList();

        for(int i=0, size=rows2.length; i<size; i++)
        {
            int row = rows2[i];
            if(Arrays.binarySearch(rows1, row) >= 0){
                List_rows.add(row);
            }
        }
        return List_rows.toArray();
    }

    /**
     * 连续比较两个 已经经过排序的int[]
     */
    private static int[] intersect_int_array_4_sorted(int[] cur_rows, int[] next_rows){
        // Walks both sorted arrays together, advancing the side with the smaller row and keeping
        // rows present in both; capacity starts at the longer length or 8.
        int[] rows1, rows2;
        rows1 = cur_rows;
        rows2 = next_rows;

        IntList List_rows = new IntList(Math.max(8, rows1.length>rows2.length?rows1.length:rows2.length));
        for(int i=0, j=0; i<rows1.length && j<rows2.length;){
            if(rows1[i] > rows2[j]){
                j++;
                continue;
            }

            if(rows1[i]<rows2[j]){
                i++;
                continue;
            }

            List_rows.add(rows1[i]);
            i++;
            j++;
        }

        return List_rows.toArray();
    }

    /**
     * No box, or one that is not a BoxCE_Extend, gives null, meaning no constraint. A box whose BE
     * read this very model gives its own rows; otherwise the rows come from that BE's parents.
     */
    private static int[] cc_ce_source(BoxCE ce, DataModel true_model){
        if(ce == null || true_model == null){
            return null;
        }

        if(!(ce instanceof BoxCE_Extend)){
            return null;
        }

        if(ce.getBeFrom().getSourceResultSet() == true_model){
            return ((BoxCE_Extend)ce).getRows();
        } else {
            return cc_be_source(ce.getBeFrom(), true_model);
        }
    }
    
    /**
     * Resolves a cell range in another sheet or block named by executorName. The current executor
     * resolves it itself, one still running is asked directly, and a finished one is read through
     * its template-to-result row and column mappings.
     */
    public Object resolveIntervalLiteral(SequenceExecutor seqEx, Atom atom,
            String executorName) {
        
            if(seqEx == null){
                return null;
            }
            int idx_in_seq_ex = seqEx.getTargetIndexByTargetName(executorName);
            
            if(idx_in_seq_ex <= -1){
                return null;
            } else if(atom instanceof ColumnRowRange){
                BoxCE[] ces = null;
                if(idx_in_seq_ex == seqEx.getCurrentExecutorIndex(this)){
                    ces = resolveColumnRowRange((ColumnRowRange) atom);
                } else if(seqEx.isExecuting(idx_in_seq_ex)){
                    SE cur_se = (SE)seqEx.getExecutor(idx_in_seq_ex);
                    ces = cur_se.resolveColumnRowRange((ColumnRowRange) atom);
                } else {
                    int[] limit = ExecutedReportNameSpaceUtils.dealWithColumnRowRange((ColumnRowRange)atom);
                    // Integer.MAX_VALUE as the first limit means the range could not be bounded,
                    // which gives NULL.
                    if(limit[0] == Integer.MAX_VALUE){
                        return Primitive.NULL;
                    }
                    ces = resolveOtherSheetColumnRowIntersect(seqEx.getTemplateByIndex(idx_in_seq_ex), seqEx.getResultByIndex(idx_in_seq_ex), limit[0], limit[1], limit[2], limit[3]);
                }
                return ces;
            } else {
                return null;
            }
        
    }
    /**
     * For each template cell in the range, finds the result cells whose row and column map back to
     * it and keeps those anchored there. A template row 2 expanded to result rows 2, 3 and 4 has
     * row mapping 0, 1, 2, 2, 2, 3, which gives those three rows.
     */
    private BoxCE[] resolveOtherSheetColumnRowIntersect(TemplateElementCase other_template, ResultElementCase other_result, int column1, int row1, int column2, int row2) {
        // simply return, duplicate objects are not removed.
        
        Iterator evlite_itor = other_template.intersect(column1, row1, column2, row2);
        
        // Without a result there are no mappings and nothing is collected.
        int[] other_rows = other_result==null?null:other_result.getRowMappingArray();
        int[] other_columns = other_result==null?null:other_result.getColumnMappingArray();
        
        List cc_list = new ArrayList();
        for(;evlite_itor.hasNext();){
            CellElement ce = (CellElement)evlite_itor.next();;
            
            if(ce == null)continue;
            int old_row = ce.getRow();
            int old_column = ce.getColumn();
            
            IntList new_rows = new IntList(128);
            IntList new_columns = new IntList(128);
            int oria_row_size = other_rows==null?0:other_rows.length;
            for(int i=0; i<oria_row_size; i++){
                if(other_rows[i] == old_row){
                    new_rows.add(i);
                }
            }
            
            int oria_column_size = other_columns==null?0:other_columns.length;
            for(int i=0; i<oria_column_size; i++){
                if(other_columns[i] == old_column){
                    new_columns.add(i);
                }
            }
            
            int new_row_size = new_rows.size();
            for(int i=0; i<new_row_size; i++){
                int new_column_size = new_columns.size();
                
                for(int k=0; k<new_column_size;k++){
                    CellElement new_ce = other_result.getCellElement(new_columns.get(k), new_rows.get(i));
                    if(new_ce == null) continue;
                    // Only a cell anchored at that position counts, so a merged result cell is
                    // taken once.
                    if(new_ce.getRow() == new_rows.get(i) && new_ce.getColumn() == new_columns.get(k)){
                        cc_list.add(new_ce);
                    }
                }
            }
        }

        return (BoxCE[])cc_list.toArray(new BoxCE[cc_list.size()]);
    }
    
    /**
     * In principle, two cell elements should have just only one
     * same related be. This method should could be optimised.
     * if rangeTo is null, the return array is designed for avg() or sum().
     * Return BoxCE array located within the rectangle declared
     * by the two column rows.
     */

    public BoxCE[] resolveColumnRowRange(ColumnRowRange columnRowRange) {
        // A range within one cell (same target at both ends) takes boxes from the first to the
        // last matched BE, limiting BEs hit by an end to their matched box indexes; a range
        // between different cells takes every box of every cell in the rectangle.
        ColumnRowLiteral from = columnRowRange.getFrom(),
                to = columnRowRange.getTo();

        if(to == null){
            return resolveColumnRowLiteral(from);
        }

        ColumnRow fcr = from.getTargetColumnRow(), tcr = to.getTargetColumnRow();
        BoxCE[] fces = resolveColumnRowLiteral(from), tces = resolveColumnRowLiteral(to);

        List partial_array_list = new ArrayList();
        if(ComparatorUtils.equals(fcr, tcr)){
            Map cur_be_map = new HashMap();
            int start_index = Integer.MAX_VALUE, end_index = -1;
            for(int i=0,len=fces.length; i<len; i++){
                BE cur_be = fces[i].getBeFrom();
                // index_in_beb orders the BEs of the cell; start and end bound the BEs touched by
                // either end.
                start_index = Math.min(start_index, cur_be.index_in_beb());
                end_index = Math.max(end_index, cur_be.index_in_beb());

                if(cur_be_map.containsKey(cur_be)){
                    IntList list = (IntList)cur_be_map.get(cur_be);
                    // Result indexes are 1-based, so minus one gives the array position.
                    list.add(fces[i].get_result_index() - 1);
                } else {
                    IntList list = new IntList();
                    cur_be_map.put(cur_be, list);
                    list.add(fces[i].get_result_index() - 1);
                }
            }

            for(int i=0,len=tces.length; i<len; i++){
                BE cur_be = tces[i].getBeFrom();
                start_index = Math.min(start_index, cur_be.index_in_beb());
                end_index = Math.max(end_index, cur_be.index_in_beb());

                if(cur_be_map.containsKey(cur_be)){
                    IntList list = (IntList)cur_be_map.get(cur_be);
                    list.add(tces[i].get_result_index() - 1);
                } else {
                    IntList list = new IntList();
                    cur_be_map.put(cur_be, list);
                    list.add(tces[i].get_result_index() - 1);
                }
            }

            BEB beb = getBEB5BEB2D(
            		fcr.getColumn(), fcr.getRow(), true
            );

            if(beb == null)
                return new BoxCE[0];

            BE[] be_array = beb.get_be_array();

            // BEs hit by an end keep only boxes between their lowest and highest matched
            // positions, and BEs in between contribute all boxes; ends in one BE at boxes 2 and 5
            // take boxes 2 through 5.
            for(int i=start_index;i <= end_index; i++){
                BE be = be_array[i];
                if(cur_be_map.containsKey(be)){

                    IntList list = (IntList)cur_be_map.get(be);
                    int start = Integer.MAX_VALUE, end = -1;
                    for(int j=0; j<list.size(); j++){
                        start = Math.min(start, list.get(j));
                        end = Math.max(end, list.get(j));
                    }

                    for(int j=start; j<=end;j++){
                        partial_array_list.add(be.ce_array[j]);
                    }
                } else {
                    partial_array_list.addAll(Arrays.asList(be.ce_array));
                }
            }

        } else {
            // Different cells: collect every cell within the rectangle.
            int column_start = Math.min(fcr.column, tcr.column);
            // The endpoints reuse their resolved boxes; other cells are resolved in the default
            // context, and a merged cell is visited once.
            int column_end = Math.max(fcr.column, tcr.column);
            int row_start = Math.min(fcr.row, tcr.row);
            int row_end = Math.max(fcr.row, tcr.row);

            Map columnrow_index_map = cc_columnrow_index_map_default();

            Set cc_set = new HashSet();
            for(int c=column_start; c<=column_end; c++){
                for(int r=row_start; r<=row_end; r++){
                    CellElement ce = elementCase.getCellElement(
                            c, r
                    );

                    if(ce == null || cc_set.contains(ce))continue;

                    cc_set.add(ce);

                    if(c == fcr.getColumn() && r == fcr.getRow()){
                        partial_array_list.addAll(Arrays.asList(
                                fces
                        ));
                    } else if(c == tcr.getColumn() && r == tcr.getRow()){
                        partial_array_list.addAll(Arrays.asList(tces));
                    } else {
                        partial_array_list.addAll(
                                Arrays.asList(resolveColumnRow(
                                        ColumnRow.valueOf(c, r),
                                        columnrow_index_map
                                ))
                        );
                    }
                }
            }
        }

        return (BoxCE[])partial_array_list.toArray(
                new BoxCE[partial_array_list.size()]
        );
    }

    private BoxCE[] resolveColumnRowLiteral(ColumnRowLiteral colLit) {
        // A plain reference first looks among the ancestors of the current element for the target
        // cell, so a cell inside a group refers to its own parent's box.
        if(colLit.isPureColumnRow()){
            BoxCE[] cc = resolveColumnRowFromParentOfPE(
                    current_cc_PE(), colLit.getTargetColumnRow()
            );
            if(cc != null){
                return cc;
            }
        }

        // Otherwise it resolves with locations, condition and range, starting from the context's
        // index map.
        Map columnrow_index_map = cc_columnrow_index_map_default();

        return resolveColumnRow(
                colLit.getTargetColumnRow(),
                colLit.getLeftLocation(), colLit.getUpLocation(),
                colLit.getCondition(),
                colLit.getStart(), colLit.getEnd(),
                columnrow_index_map
        );
    }

    protected BoxCE[] resolveColumnRowByDefaultLocation(
    		ColumnRow targetColumnRow) {
        Map columnrow_index_map = cc_columnrow_index_map_default();
        return resolveColumnRow(
                targetColumnRow,
                columnrow_index_map
        );
    }

    BoxCE[] resolveColumnRow(ColumnRow target_cr,
                             Map columnrow_index_map) {
        return resolveColumnRow(
                target_cr,
                null, null,
                null,
                null, null,
                columnrow_index_map
        );
    }

	/**
	 * Resolves the boxes a reference to column_row denotes: the target is calculated if needed,
	 * its left and up ancestor paths are built, locations become a result index per path step,
	 * matching BEs are collected and their boxes selected, filtered and cut by from and to.
	 */
	private BoxCE[] resolveColumnRow(ColumnRow column_row, ColumnRowLocation leftCRL, ColumnRowLocation upCRL,
			Node ifFormula, Node fromFormula, Node toFormula, Map expNameSpaceMap) {
		// An empty template position resolves to no boxes.
		TemplateCellElement expect_ce = this.elementCase.getTemplateCellElement(column_row.column,column_row.row);

		if (null == expect_ce) {
			return new BoxCE[]{};
		}
		ColumnRow expect_cc = ColumnRow.valueOf(expect_ce.getColumn(), expect_ce.getRow());
		// A target mid-calculation is not entered again, which would raise the cycle exception; a
		// finished one returns at once inside calculateCellElement.
		if(!this.executing_column_row_list.contains(expect_cc)){
			// already executing. So avoid executing again.
			calculateCellElement(expect_ce, false);
		}
		FamilyMember c_father = genealogy[expect_ce.getRow()][expect_ce.getColumn()];

		// left的家族
		List leftColumnRowPathList = new ArrayList();
		// Paths hold template positions from the farthest left or up ancestor down to the target
		// itself.
		leftColumnRowPathList.add(expect_cc);
		for (FamilyMember temp = c_father; temp != null && temp.leftParent != null; ) {
			temp = temp.leftParent;
			leftColumnRowPathList.add(ColumnRow.valueOf(temp.current.getColumn(), temp.current.getRow()));
		}
		// 从最远的祖先排到自己
		Collections.reverse(leftColumnRowPathList);

		// up的家族
		List upColumnRowPathList = new ArrayList();
		upColumnRowPathList.add(expect_cc);
		for (FamilyMember temp = c_father; temp != null && temp.upParent != null; ) {
			temp = temp.upParent;
			upColumnRowPathList.add(ColumnRow.valueOf(temp.current.getColumn(), temp.current.getRow()));
		}
		// 从最远的祖先排到自己
		Collections.reverse(upColumnRowPathList);

		int[] leftIndexPathArray = null;
		int[] upIndexPathArray = null;
		BE[] bes = null;	// 用于返回的结果集
		int execInt = 0;

		// Any left or up location needs the advanced formula feature.
		if (!SE.advancedAnalysis && (leftCRL != null || upCRL != null)) {
			throw new RegistEditionException(VT4FR.ADVANCED_FORMULA, false, Inter.getLocText("the_target_cell_is_at") + " " + expect_cc + ".");
		}

		// 只给了一个方向时，把该方向上指向目标格自身的定位也用到另一个方向上
		if (leftCRL != null && upCRL == null) {
			if (leftCRL != ColumnRowLocation.ALL) {
				LocationDim[] dims = leftCRL.getDims();
				for (int di = 0, len = dims.length; di < len; di++) {
					if (dims[di].getColumnrow().equals(expect_cc)) {
						upCRL = new ColumnRowLocation(new LocationDim[]{new LocationDim(dims[di].getColumnrow(), dims[di].getOp(), dims[di].getIndex())});
						break;
					}
				}
			}
		} else if (leftCRL == null && upCRL != null) {
			if (upCRL != ColumnRowLocation.ALL) {
				LocationDim[] dims = upCRL.getDims();
				for (int di = 0, len = dims.length; di < len; di++) {
					if (dims[di].getColumnrow().equals(expect_cc)) {
						leftCRL = new ColumnRowLocation(new LocationDim[]{new LocationDim(dims[di].getColumnrow(), dims[di].getOp(), dims[di].getIndex())});
						break;
					}
				}
			}
		}

		// Both sides ALL: every BE of the target.
		if (leftCRL == ColumnRowLocation.ALL && upCRL == ColumnRowLocation.ALL) {
			bes = cc_be_list_all(expect_cc);
		} else
		if (leftCRL != ColumnRowLocation.ALL && upCRL == ColumnRowLocation.ALL) {
			// Only the left side located: BEs are narrowed along the left path, and execInt is the
			// target's own entry on that path.
			leftIndexPathArray = cc_location_columnrow_path_indexs(leftCRL, expNameSpaceMap, leftColumnRowPathList);
			bes = cc_be_array_from_one_side(leftIndexPathArray, cc_be_list_all(expect_cc), true);
			execInt = leftIndexPathArray[leftIndexPathArray.length - 1];
		} else if (leftCRL == ColumnRowLocation.ALL && upCRL != ColumnRowLocation.ALL) {
			upIndexPathArray = cc_location_columnrow_path_indexs(upCRL, expNameSpaceMap, upColumnRowPathList);
			bes = cc_be_array_from_one_side_trackFromTail(upIndexPathArray, cc_be_list_all(expect_cc), false);
			execInt = upIndexPathArray[upIndexPathArray.length - 1];
		} else {
			leftIndexPathArray = cc_location_columnrow_path_indexs(leftCRL, expNameSpaceMap, leftColumnRowPathList);
			upIndexPathArray = cc_location_columnrow_path_indexs(upCRL, expNameSpaceMap, upColumnRowPathList);

			// Both sides located: narrowed along the left path, then along the up path from the
			// tail; the target's entry comes from the left path, or from the up path when the left
			// one is 0.
			bes = cc_be_array_from_one_side_trackFromTail(upIndexPathArray, cc_be_array_from_one_side(leftIndexPathArray, cc_be_list_all(expect_cc), true), false);
			execInt = leftIndexPathArray[leftIndexPathArray.length - 1];
			if(execInt == 0){
				execInt = upIndexPathArray[upIndexPathArray.length - 1];
			}
		}

		List results = new ArrayList();
		BoxCE[] ces = null;

		Set betrackedSet = (Set)calculator.getAttribute(BE_CC_SET);
		LinkedList leftColumnRowStack = (LinkedList)calculator.getAttribute(PE_CC_LIST);

		SE current_sheet_executor = (SE)calculator.getAttribute(CUR_SE);
		// Each BE's boxes are calculated in this context. execInt 0 keeps all, a positive value
		// picks that 1-based box, a negative one counts from the end so -1 is the last, and an
		// index past either end adds nothing for that BE.
		for (int i = 0; i < bes.length; i++) {
			ces = bes[i].cc_ce_array(calculator, betrackedSet, leftColumnRowStack, current_sheet_executor);
			if (execInt == 0) {
				results.addAll(Arrays.asList(ces));
			} else if (execInt > 0 && execInt <= ces.length) {
				results.add(ces[execInt - 1]);
			} else if (execInt < 0 && execInt + ces.length >= 0) {
				results.add(ces[execInt + ces.length]);
			}
			ces = null;
		}


		// The condition is evaluated once per candidate with the candidate pushed onto the context
		// stack; only an exact Boolean TRUE keeps it, and errors drop it.
		if (ifFormula != null) {
			HiConNameSpace ifNS = new HiConNameSpace(this.cc_columnrow_index_map_default(), this);
			calculator.pushNameSpace(ifNS);

			List newResult = new ArrayList();
			BoxCE value = null;
			LinkedList columnRowList = (LinkedList) calculator.getAttribute(PE_CC_LIST);
			for (int i = 0, size = results.size(); i < size; i++) {
				value = (BoxCE)results.get(i);
				columnRowList.add(value);
				try {
					if (Boolean.TRUE.equals(calculator.evalValue(ifFormula))) {
						newResult.add(value);
					}
				} catch (UtilEvalError e) {
					String msg = "error happens at calculate formula"
						+ "\n" + "formula expression is " + ifFormula
						+ "\n" + "error message is " + e.getMessage();
					FRContext.getLogger().error(msg, e);
				}
				columnRowList.removeLast();
			}

			results = newResult;

			calculator.removeNameSpace(ifNS);
		}

		// from and to default to 1 and -1, the whole list. A from value alone picks that single
		// entry, and to then sets the end. Numbers from 1 up are 1-based and negatives count from
		// the end: from 2, to -1 over 5 results keep entries 2 to 5.
		int from = 1;
		int to = -1;
		if (fromFormula != null) {
			try {
				Object o = calculator.evalValue(fromFormula);
				if (o instanceof Number) {
					from = to = ((Number)o).intValue();
				}
			} catch (UtilEvalError e) {
				FRContext.getLogger().error(e.getMessage(), e);
			}
		}

		if (toFormula != null) {
			try {
				Object o = calculator.evalValue(toFormula);
				if (o instanceof Number) {
					to = ((Number)o).intValue();
				}
			} catch (UtilEvalError e) {
				FRContext.getLogger().error(e.getMessage(), e);
			}
		}

		if (from != 1 || to != -1) {
			if (from < 0) {
				from = results.size() + from;
			} else {
				// 需要 -- 因为>=1的数字认为下标是从1开始的.
				from--;
			}
			// Bounds are clamped to the list; from past to gives an empty result.
			from = Math.max(from, 0);

			if (to < 0) {
				to = results.size() + to;
			} else {
				// 需要 -- 因为>=1的数字认为下标是从1开始的.
				to--;
			}
			to = Math.min(to, results.size() - 1);

			List newResult = new ArrayList();
			for (int i = from; i <= to; i++) {
				BoxCE value = (BoxCE)results.get(i);
				newResult.add(value);
			}
			results = newResult;
		}

		return (BoxCE[])results.toArray(new BoxCE[results.size()]);
	}

	/**
	 * 解析单元格的位置，返回所在父格的序列号，若没有找到返回0
	 */
	protected Object resolveCRAddress(CRAddress crAddress) {
		// The 1-based index of the current context's ancestor box at that cell, or 0 when the cell
		// is not an ancestor.
		ColumnRow column_row = crAddress.getTarget();
		BoxCE currentParent = resolveCEParentColumnRow(column_row);
		if (currentParent != null) {
			return new Integer(currentParent.get_result_index());
		}
		return new Integer(0);
	}

	/**
	 * 解析单元格的值，返回所在父格的值，若没有找到父格那么返回null.
	 */
	protected Object resolveCRValue(ColumnRow column_row, CalculatorProvider provider) {
		// The value of that ancestor box, or null when none is found.
		BoxCE currentParent = resolveCEParentColumnRow(column_row);
		if (currentParent != null) {
			return currentParent.getValue();
		}
		return null;
	}


	// 相邻的相同值合并为一组
	private static Object fn_gmark_rebuild_result(Object[] fproArray, int[] sortedIndexArray, BE be, BoxFactory factory) {
		// Groups runs of equal adjacent values with their rows, so input that is not sorted splits
		// equal values into several groups: values a, a, b, a with rows 4, 7, 2, 9 give a {4, 7},
		// b {2} and a {9}.
		List value_list = new ArrayList();
		List index_array_list = new ArrayList();
		Object currentObj = null;
		IntList currentIndexList = new IntList();
		for (int i = 0, len = fproArray.length; i < len; i++) {
			Object value = fproArray[i];
			if (i == 0) {
				currentObj = value;
				value_list.add(value);

				currentIndexList.add(sortedIndexArray[i]);
			} else {
				if (ComparatorUtils.equals(currentObj, value)) {
					currentIndexList.add(sortedIndexArray[i]);
				} else {
					index_array_list.add(currentIndexList.toArray());

					currentObj = value;
					value_list.add(value);

					currentIndexList.clear();
					currentIndexList.add(sortedIndexArray[i]);
				}
			}
		}
		// 结束
		index_array_list.add(currentIndexList.toArray());

		// Boxes are created only for a BE that has none yet, with NULL values; the returned FArray
		// carries the values that later fill them.
		if (be != null && be.ce_array == null) {
			BoxCE_Extend[] result = new BoxCE_Extend[value_list.size()];
			for (int i = 0, len = result.length; i < len; i++) {
				result[i] = factory.createBoxCEExtend((int[])index_array_list.get(i), Primitive.NULL, be);
			}
			be.ce_array = result;
		}

		return new FArray(value_list);		
	}

	// 每个值单独一组
	private static Object fn_smark_rebuild_result(Object[] fproArray, int[] sortedIndexArray, BE be, BoxFactory factory) {
		// One group per row: each value keeps its own row.
		List value_list = new ArrayList();
		for (Object value : fproArray) {
			value_list.add(value);
		}
		if (be != null && be.ce_array == null) {
			BoxCE_Extend[] result = new BoxCE_Extend[sortedIndexArray.length];
			for (int i = 0, len = result.length; i < len; i++) {
				result[i] = factory.createBoxCEExtend(new int[]{sortedIndexArray[i]}, Primitive.NULL, be);
			}
			be.ce_array = result;
		}

		return new FArray(value_list);
	}

	/**
	 * 初始化indexsMap的默认列行.
	 */
	private Map cc_columnrow_index_map_default(){
		// Maps each template cell on the context's ancestor chain to the result index of the box
		// there. The context is the top of the stack, or failing that the box at the calculator's
		// current position.
		Map indexsMap = new HashMap();

		Object leftColumnRowCandidate = current_cc_PE();
		if (leftColumnRowCandidate instanceof BoxCE) {
			cc_ce_location((BoxCE)leftColumnRowCandidate, indexsMap);
			return indexsMap;
		} else if (leftColumnRowCandidate instanceof BE) {
			cc_be_location((BE)leftColumnRowCandidate, indexsMap);
			return indexsMap;
		}

		BoxCE ce = this.current_cc_Box();
		if (ce != null) {
			cc_ce_location(ce, indexsMap);
			return indexsMap;
		}

		return indexsMap;
	}

	private void cc_be_location(BE be, Map indexsMap) {
		cc_ce_location((BoxCE)be.left, indexsMap);
		cc_ce_location((BoxCE)be.up, indexsMap);
	}

	/**
	 * Records the box's template position and index, then climbs into its BE's left and up
	 * parents; a position met on both sides keeps the index written last.
	 */
	private void cc_ce_location(BoxCE ce, Map indexsMap) {
		if (ce == null) {
			return;
		}
		int index = ce.get_result_index();

		if (ce.getBeFrom() == null) {
			return;
		}
		CellElement tempCE = ce.getBeFrom().get_ce_from();
		indexsMap.put(ColumnRow.valueOf(tempCE.getColumn(), tempCE.getRow()), new Integer(index));

		cc_be_location(ce.getBeFrom(), indexsMap);
	}


	// 为路径上的每个列行算出序号
	private static int[] cc_location_columnrow_path_indexs(ColumnRowLocation crl, Map indexsMap, List path) {
		// Gives each path step a result index. Without a location the context's index is used, or
		// 0 for all. With one, op 1 adds to the context index, op 2 subtracts, other ops take the
		// given index or the context index when it is 0. A located step that comes to 0, like base
		// 3 with op 2 and index 3, becomes Integer.MAX_VALUE so it matches no box instead of all.
		LocationDim[] dims = crl == null ? new LocationDim[0] : crl.getDims();
		int[] globalIndexs = new int[path.size()];
		int len = globalIndexs.length;

		for (int i = 0; i < len; i++) {
			globalIndexs[i] = 0;
			ColumnRow cr = (ColumnRow)path.get(i);
			LocationDim ld = null;
			for (int k = 0, len_ld = dims.length; k < len_ld; k++) {
				if (dims[k].getColumnrow().equals(cr)) {
					ld = dims[k];
					break;
				}
			}
			Integer indexInteger = (Integer)indexsMap.get(cr);

			if (ld == null) {
				if (indexInteger != null) {
					globalIndexs[i] = indexInteger;
				}
			} else {
				int base = indexInteger == null ? 0 : indexInteger.intValue();
				switch (ld.getOp()) {
					case 1:
						globalIndexs[i] = base + ld.getIndex();
						break;
					case 2:
						globalIndexs[i] = base - ld.getIndex();
						break;
					default:
						if (ld.getIndex() == 0) {
							globalIndexs[i] = base;
						} else {
							globalIndexs[i] = ld.getIndex();
						}
				}
				if (globalIndexs[i] == 0) {
					globalIndexs[i] = Integer.MAX_VALUE;
				}
			}
		}
		return globalIndexs;
	}

	/**
	 * Narrows BEs by a location path on the left side (isUpside true) or up side. The first BE
	 * whose ancestor chain is long enough for every non-zero step supplies the family path used to
	 * walk down from the root.
	 */
	BE[] cc_be_array_from_one_side(int[] leftPathArray, BE[] be_array, boolean isUpside) {

		boolean isAllZero = true;
		for (int i = 0, len = leftPathArray.length; i < len; i++) {
			if (leftPathArray[i] != 0) {
				isAllZero = false;
				break;
			}
		}
		if (isAllZero) {
			return be_array;
		}

		if (be_array.length < 1) {
			return be_array;
		}

		List sonList = new ArrayList();
		boolean isMatched = true;
		FamilyMember[] parentArray = null;
		for (int i = 0, len = be_array.length; i < len; i++) {
			BE sibling_b = null;
			BoxCE desc = isUpside ? (BoxCE)be_array[i].left : (BoxCE)be_array[i].up;
			// The last step is the target itself and is not checked here.
			for (int k = leftPathArray.length - 2; k >= 0; k--) {	// 不要路径的最尾的Box了
				if (leftPathArray[k] != 0 && desc == null) {
					isMatched = false;
					break;
				} else if(desc != null) {
					sibling_b = desc.getBeFrom();
					if (isUpside) {
						desc = (BoxCE)sibling_b.left;
					} else {
						desc = (BoxCE)sibling_b.up;
					}

				}
			}
			if (isMatched) {
				parentArray = getParentsPath(be_array[i], isUpside);
				break;
			}
			isMatched = true;
		}

		// No BE fits the path, so nothing matches.
		if (parentArray == null) {return new BE[]{};}
		
		return getBeArrayFromPath(parentArray, leftPathArray, isUpside);
	}

	// 按路径pathArray找出所有的BE
	BE[] getBeArrayFromPath(FamilyMember[] parentArray, int[] pathArray, boolean isLeft) {
		// track copies the path except its last entry, which stays 0, so every box at the target
		// level is taken.
		int[] track = new int[pathArray.length];
		List be_list = new ArrayList();

		getBeArrayFromPath0(parentArray, track, pathArray, be_list, 0, isLeft);

		return (BE[])be_list.toArray(new BE[be_list.size()]);
	}

	private void getBeArrayFromPath0(FamilyMember[] parents, int[] track, int[] path, List be_list, int index, boolean isLeft) {
		if (index < path.length - 1) {
			track[index] = path[index];
			getBeArrayFromPath0(parents, track, path, be_list, index + 1, isLeft);
		} else {
			List list = getBeFromPathSpecific(parents, track, isLeft);
			be_list.addAll(list);
		}
	}

	// 根据path[]的顺序算出beList
	List getBeFromPathSpecific(FamilyMember[] parents, int[] path, boolean isLeft) {
		// Path and parents must have equal lengths.
		if (parents.length != path.length) {
			throw new ArrayIndexOutOfBoundsException("找be时长度不相符");
		}
		int tempIndex = 0;

		List resultList = new ArrayList();
		BE[] basicArray = getBeArray(parents[tempIndex]);

		List childList = getBeFromPathSpecific0(Arrays.asList(basicArray), parents, path, tempIndex, isLeft);
		if (childList != null) {
			resultList.addAll(childList);
		}

		return resultList;
	}

	// 逐层沿path向下找子BE，找不到返回null
	private List getBeFromPathSpecific0(List beList, FamilyMember[] parents, int[] path, int index, boolean isLeft) {
		// Starts from all BEs of the root ancestor and descends one level per step, choosing boxes
		// by that step's index; a level with no match ends the search with null.
		if (index < parents.length - 1) {
			int path_index = path[index];
			List childList = getChildBeList(beList, parents[index + 1], path_index, isLeft);
			if (childList == null || childList.size() == 0) {
				return null;
			} else {
				index = index + 1;
				return getBeFromPathSpecific0(childList, parents, path, index, isLeft);
			}
		} else {
			List result_list = new ArrayList();
			result_list.addAll(beList);
			return result_list;
		}
	}

	List getChildBeList(List parent_list, FamilyMember son, int index, boolean isLeft) {
		if (parent_list == null || parent_list.size() == 0) {
			return null;
		}
		if (parent_list.size() == 1) {
			return getChildBeList((BE)parent_list.get(0), son, index, isLeft);
		} else {
			List result_list = new ArrayList();
			for (int i = 0; i < parent_list.size(); i++) {
				List childList = getChildBeList((BE)parent_list.get(i), son, index, isLeft);
				if (childList != null) {
					result_list.addAll(childList);
				}
			}
			return result_list;
		}
	}

	/**
	 * parent_be下第index个格子(0表示全部，负数从尾部数)的子BE.
	 * return List. or null
	 */
	List getChildBeList(BE parent_be, FamilyMember son, int index, boolean isLeft) {
		// Index 0 takes the son BEs of every box, a positive index the box at that 1-based
		// position, a negative one counts from the end. With 4 boxes, -1 picks box 4, while -5 or
		// 5 give null.
		int relativeIndex = index;
		if (relativeIndex < 0) {
			relativeIndex = relativeIndex + parent_be.ce_array.length + 1;
			if (relativeIndex < 1) {
				return null;
			}
		}
		if (relativeIndex < 0 || parent_be.ce_array.length < relativeIndex) {
			return null;
		}

		if (index == 0) {
			List result_list = new ArrayList();
			for (int i = 0; i < parent_be.ce_array.length; i++) {
				result_list.addAll(findSonBe(parent_be.ce_array[i], son, isLeft));
			}
			return result_list;
		} else {
			return findSonBe(parent_be.ce_array[relativeIndex - 1], son, isLeft);
		}
	}

	/**
	 * Only left sons are supported; a son BE matches when its BEB's template cell is the son's
	 * cell.
	 */
	private List findSonBe(BoxCE parent_desc, FamilyMember son, boolean isLeft) {
		if (!isLeft) {
			throw new UnsupportedOperationException("isLeft must be true now");
		} else {
			List list = parent_desc.getLeftSonBes();
			List result_list = new ArrayList();
			for (int i = 0; i < list.size(); i++) {
				BE temp_be = (BE)list.get(i);
				if (temp_be.beb.ce_from == son.current) {
					result_list.add(temp_be);
				}
			}
			return result_list;
		}
	}

	FamilyMember getFamilyMember(BE be) {
		CellElement currentCE = be.get_ce_from();
		return getFamilyMember(currentCE.getRow(), currentCE.getColumn());
	}

	FamilyMember getFamilyMember(int row, int column) {
		return this.genealogy[row][column];
	}

	private BE[] getBeArray(FamilyMember basicNode) {
		return be_beb_2D[basicNode.current.getRow()][basicNode.current.getColumn()].be_array;
	}

	/**
	 * 沿左或上父格一直找到最顶层，返回其BE.
	 */
	BE getAncestor(PE desc, boolean upside) {
		// Follows left parents (upside true) or up parents to the top and returns that element's
		// BE.
		if (upside) {
			if(desc.getLeftPE() != null){
				return getAncestor(desc.getLeftPE(), upside);
			}
		} else {
			if(desc.getUpPE() != null){
				return getAncestor(desc.getUpPE(), upside);
			}
		}

			if (desc instanceof BoxCE) {
				BoxCE be_desc = (BoxCE)desc;
				return be_desc.getBeFrom();
			}

			if(desc instanceof BE){
				return (BE)desc;
			}

		throw new ClassCastException("be");
	}

	FamilyMember[] getParentsPath(BE b, boolean isUpside) {
		return getParentsPath0(b, isUpside, new ArrayList());
	}

	
	/**
	 * A number selects a 1-based column, so 1 gives index 0; any other value is matched as a
	 * column name. No match, a null node or an evaluation error gives Integer.MIN_VALUE.
	 */
	private static int fn_cc_column_index(Node node, DataModel tableData, Calculator calculator){
		int col = Integer.MIN_VALUE;
        try {
            if(node != null) {
                Object o = calculator.evalValue(node);
                if(o instanceof Number) {
                    col = ((Number)o).intValue() - 1; // start from 1,but,we just retain the index start from 0.
                } else if(o != null) {			// then column name
					String colName = o.toString();
					try {
						int colCount = tableData.getColumnCount();
						for (int i = 0; i < colCount; i++) {
							if (ComparatorUtils.tableDataColumnNameEquals(colName, tableData.getColumnName(i))) {
								col = i;
								break;
							}
						}
					} catch (TableDataException e) {
						FRContext.getLogger().error(e.getMessage(), e);
					}
                }
            }
        } catch(UtilEvalError e) {
            String msg = "error happens at calculate formula"
                + "\n" + "formula expression is " + node
                + "\n" + "error message is " + e.getMessage();
		FRContext.getLogger().error(msg, e);
        }
		return col;
	}

	
	/**
	 * While results are built the box at the calculator's position is the context; during
	 * expansion it is the top of the context stack.
	 */
	private BoxCE resolveCEParentColumnRow(ColumnRow cr) {
		BoxCE currentParent = null;

		BoxCE ce = this.current_cc_Box();
		if (ce != null) {
			currentParent = findCEParent(ce, cr);
		} else {
			PE currentPE = this.current_cc_PE();
			if (currentPE instanceof BoxCE) {
				currentParent = findCEParent((BoxCE)currentPE, cr);
			} else if (currentPE instanceof BE) {
				currentParent = findBEParent((BE)currentPE, cr);
			}
		}

		return currentParent;
	}

	/**
	 * Searches left ancestors before up ones, depth first; the first box whose template cell is cr
	 * wins.
	 */
	private static BoxCE findBEParent(BE be, ColumnRow cr) {
		// 先从左父格找起，再找上父格
		BoxCE currentParent = findCEParent((BoxCE)be.left, cr);
		if (currentParent != null){
			return currentParent;
		}
		currentParent = findCEParent((BoxCE)be.up, cr);
		return currentParent;
	}

	private static BoxCE findCEParent(BoxCE ce, ColumnRow cr) {
		if (ce == null) {
			return null;
		}
		BE be = ce.getBeFrom();
		CellElement ce_from = be.get_ce_from();
		if (ce_from.getColumn() == cr.column
				&& ce_from.getRow() == cr.row) {
			return ce;
		}


		return findBEParent(be, cr);
	}

	/////////////////////////////////////////////////////////////父辈节点处理/////////////////////////////////////////////////

	private BEB getBEB5BEB2D(ColumnRow columnRow, boolean throwE){
		return getBEB5BEB2D(columnRow.column, columnRow.row, throwE);
	}

	/**
	 * Out-of-range or empty positions give an empty placeholder BEB when throwE is false, and null
	 * when it is true.
	 */
	private BEB getBEB5BEB2D(int c, int r, boolean throwE){
		BEB beb = null;
		if(r < rowCount && r >= 0 && c < columnCount && c >= 0) {
			beb = be_beb_2D[r][c];
		}
		if(beb == null && !throwE){
			return new BEB(new BE[0], null);
		}
		return beb;
	}


	/**
	 * Collects family members from the element up to the top along one side, then reverses them so
	 * the root comes first.
	 */
	private FamilyMember[] getParentsPath0(PE ce, boolean isLeft, List claim) {
		BE be = null;
		if (ce instanceof BoxCE) {
			be = ((BoxCE) ce).getBeFrom();
		} else if (ce instanceof BE) {
			be = (BE) ce;
		}
		if (be == null) {
			new ClassCastException(ce + " \u4e0d\u80fd\u8f6c\u5316\u6210BoxCE\u6216BE");
		}
		claim.add(getFamilyMember(be));

		if (isLeft) {
			if (ce.getLeftPE() != null) {
				return getParentsPath0(ce.getLeftPE(), isLeft, claim);
			}
		} else {
			if (ce.getUpPE() != null) {
				return getParentsPath0(ce.getUpPE(), isLeft, claim);
			}
		}

		Collections.reverse(claim);
		return (FamilyMember[]) claim.toArray(new FamilyMember[claim.size()]);
	}
	/**
	 * Keeps the sons whose ancestor boxes match every non-zero path step, checking from the
	 * nearest ancestor outward. A box matches by its 1-based index or by the negative form: box 4
	 * of 4 matches -1, since 4-4-1 is -1.
	 */
	BE[] cc_be_array_from_one_side_trackFromTail(int[] loop, BE[] sons, boolean isLeft) {
		boolean all_zero = true;
		for (int i : loop) {
			if (i != 0) {
				all_zero = false;
				break;
			}
		}
		if(all_zero){
			return sons;
		}
		List anchor = new ArrayList();
		BoxCE box;

		boolean isProbe = true;
		for (int k = 0, len = sons.length; k < len; k++) {
			box = (isLeft? (BoxCE)sons[k].left:(BoxCE)sons[k].up);
			for(int i = loop.length - 2; i >= 0;i--) {
				if(loop[i] != 0) {
					if ((box == null) || !(box.get_result_index() == loop[i])) {
						if (!(box != null && (box.get_result_index() - box.getBeFrom().ce_array.length - 1) == loop[i])) {
							isProbe = false;
							break;
						}
					}
				}
				if (box != null) {
					box = (isLeft ? (BoxCE) box.getBeFrom().left : (BoxCE) box.getBeFrom().up);
				}
			}
			if (isProbe) {
				anchor.add(sons[k]);
			}
			isProbe = true;
		}
		return (BE[]) anchor.toArray(new BE[anchor.size()]);
	}

	BE[] cc_be_list_all(ColumnRow columnRow){
		BE[] be_list = getBEB5BEB2D(columnRow, false).get_be_array();

		return be_list;
	}

	/**
	 * The last pushed element is the current context; an empty stack gives null.
	 */
	private PE current_cc_PE(){
		LinkedList attribute = (LinkedList) calculator.getAttribute(PE_CC_LIST);
		if(attribute.size() > 0){
			return (PE) attribute.getLast();
		}
		return null;
	}

	/**
	 * The nearest BE on the stack, skipping boxes pushed above it.
	 */
	private BE last_cur_cc_BE() {
		LinkedList attribute = (LinkedList) calculator.getAttribute(PE_CC_LIST);
		int i = attribute.size() - 1;
		for ( ; i >= 0; i--) {
			if (attribute.get(i) instanceof BE) {
				return (BE) attribute.get(i);
			}
		}
		return null;
	}
	private BoxCE current_cc_Box(){
		ColumnRow o = (ColumnRow) calculator.getAttribute(ColumnRow.class);
		BoxCE value = null;
		// null when the ColumnRow attribute has been cleared, or while the cells still expand
		// (no boxes yet)
		if (o == null || boxCase == null) return null;
		value = boxCase.getBox(o.row, o.column);
		return value;
	}

	/////////////////////////////////////////////////////////////父辈节点处理/////////////////////////////////////////////////
	protected Object resolveAnDSColumn(String name, TableDataColumn tc) {
		// Values of a dataset column for the current context's rows: null when there are none, the
		// value itself for one row, an FArray for several.
		DataModel data = __us_name2ResultSet(name);
		try {
			if (data==null || data.getColumnCount() == 0 || data.getRowCount() == 0) {
				return null;
			}
		} catch (TableDataException e) {
			FRContext.getLogger().error(e.getMessage(), e);
			return null;
		}

		PE pe = current_cc_PE();

		int[] ds_source = null;

		// Row choice follows the same order as nsource: a RowsDataModel over this model, the
		// current box's lineage, a BE's parents, or all rows without a context.
		if (calculator.getAttribute(RowsDataModel.class) != null && data == ((RowsDataModel) calculator.getAttribute(RowsDataModel.class)).getDataModel()) {
			ds_source = ((RowsDataModel) calculator.getAttribute(RowsDataModel.class)).getRows();
		} else if (pe instanceof BoxCE) {
			ds_source = cc_ce_source((BoxCE) pe, data);
		} else if (pe != null) {
			ds_source = cc_be_source((BE) pe, data);
		} else {
			try {
				ds_source = IntList.getRangeFromCache(data.getRowCount());
			} catch (TableDataException e) {
				FRContext.getLogger().error(e.getMessage(), e);
				return null;
			}
		}

		if (ds_source == null) {
			return null;
		}


		int dc = tc.getColumnIndex(data, calculator);

		Object[] asresult = new Object[ds_source.length];
		
		for (int i = 0, len = ds_source.length; i < len; i++) {
		    int row = ds_source[i];
			try {
				asresult[i] = data.getValueAt(row, dc);
			} catch (TableDataException e) {
				FRContext.getLogger().error(e.getMessage(), e);
			}
		}
		if(asresult.length == 0) {
		    return null;
		}
		else if (asresult.length == 1) {
		    return asresult[0];
		}
		return new FArray(asresult);
	}
	/////////////////////////////////////////////////////////////非动态节点操作/////////////////////////////////////////////////

	/**
	 * 按给定格子的位置解析坐标对应的结果格子.
	 */
	public BoxCE[] resolveBoxColumnRow(ColumnRow cr, BoxCE box) {
		// Resolves relative to the given box's ancestors instead of the current context.
		Map locs = new HashMap();
		if(box != null) {
			cc_ce_location(box, locs);
		}
		return resolveColumnRow(cr, locs);
	}
      
	/**
	 * Searches the element and then its left and up ancestors for the cell and returns the result
	 * boxes of the first match.
	 */
	private static BoxCE[] resolveColumnRowFromParentOfPE(PE pe, ColumnRow cr) {
		if(pe == null || cr == null) {
			return null;
		}

		if(cr.equals(pe.getColumnRowFrom())) {
			return pe.getResultBoxCE();
		}

		BoxCE[] tmp = resolveColumnRowFromParentOfPE(pe.getLeftPE(), cr);
		if(tmp == null) {
			tmp =  resolveColumnRowFromParentOfPE(pe.getUpPE(), cr);
		}
		return tmp;
	}

	/**
	 * Runs the action on the box arrays of every BE of the child cells whose left or up parent is
	 * exactly this box.
	 */
	public void iterateFamilyMembers(BoxCE box, FamilyMemberAction fma) {
		List sons = getFamilyMember(box.getBeFrom()).sons;
		int size = sons == null ? 0: sons.size();
		for (int n = 0; n < size; n++) {
			FamilyMember familyMember = (FamilyMember) sons.get(n);
			BE[] array = getBEB5BEB2D(familyMember.current.getColumn(), familyMember.current.getRow(), false).get_be_array();
			for (int i = 0; i < array.length; i++) {
				BE ce = array[i];
				if (ce.left == box || ce.up == box) {
					BoxCE[] ce_array = ce.ce_array;
					if (ce_array != null) {
						fma.runArray(ce_array);
					}
				}
			}
		}
	}

	//////////////////////////////////////////
	/* 表格二维链表 */
	//////////////////////////////////////////

	/**
	 * Box二维矩阵的CellCase。
	 */
	public final class Box2DCase implements CellCase {
		private static final long serialVersionUID = 1L;
		/**
		 * oi_rows and oi_columns map each result row and column to the template row and column it
		 * came from; inserted rows copy the mapping of the rows they repeat.
		 */
		int oi_rows[];
		int oi_columns[];
		/**
		 * 按行列存放框，一个框占用其跨越的所有格子。o(1)
		 */
		private BoxCE[][] boxs2D; //BoxCE的二维数组

		// 计算图表依赖时用到的参数, 每一项为如下的map
		// "box" : box 图表格子
		// "element" 图表BoxCE或者浮动元素
		// "width" int  图表元素宽
		// "height" int 图表元素高
		private List args4Chart = new ArrayList();

		/**
		 * Starts as the identity mapping at template size; boxes are nailed in and rows and
		 * columns inserted as groups grow.
		 */
		Box2DCase(int row_count, int column_count) {
			oi_rows = new int[row_count];
			for (int i = 0; i < row_count; i++) {
				oi_rows[i] = i;
			}
			oi_columns = new int[column_count];
			for (int i = 0; i < column_count; i++) {
				oi_columns[i] = i;
			}
			boxs2D = new BoxCE[row_count][column_count];
		}

		public int[] getOi_rows() {
			return oi_rows;
		}

		public int[] getOi_columns() {
			return oi_columns;
		}

		public BoxCE[][] getBoxs2D() {
			return boxs2D;
		}

		/**
		 * Bounds-checked read; any slot a box spans returns that box.
		 */
		public BoxCE getBox(int r, int c) {
			if(r < 0 || r >= boxs2D.length || c < 0 || c >= boxs2D[r].length) {
				return null;
			}
			return boxs2D[r][c];
		}


		/**
		 * The box's position is set even when it lies outside the matrix, but it is stored only
		 * when valid.
		 */
		public BoxCE __nail(BoxCE box, int r, int c) {
			box.setColumn(c);
			box.setRow(r);
			if(validColRowIndex(r, c)) {
				boxs2D[r][c] = box;
			}
			return box;
		}

		private boolean validColRowIndex(int r, int c) {
			return r >= 0 && r < boxs2D.length && c < boxs2D[0].length;
		}

		/**
		 * Merges several boxes into one at the position: the merged value becomes the BE's only
		 * box, and sons that pointed at a box of this BE are re-pointed at the new one.
		 */
		private BoxCE __nail(BoxCE[] box, int r, int c) {
			Object value = CellElementValueConverter.cv_of_ce_array(box, true);
			BoxCE box2 = boxFactory.createBoxCE(value, box[0].getBeFrom());
			box2.getBeFrom().ce_array = new BoxCE[] { box2 };
			box2.setColumn(c);
			box2.setRow(r);
			if (box2.getBeFrom().sons != null) {
				for (int i = 0; i < box2.getBeFrom().sons.length; i++) {
					BE be = box2.getBeFrom().sons[i];
					if (be.left instanceof BoxCE) {
						if (((BoxCE) be.left).getBeFrom() == box2.getBeFrom()) {
							be.setLeftPE(box2);
						}
					}
					if (be.up instanceof BoxCE) {
						if (((BoxCE) be.up).getBeFrom() == box2.getBeFrom()) {
							be.setUpPE(box2);
						}
					}
				}
			}
			boxs2D[r][c] = box2;
			return box2;
		}


		/**
		 * Each entry is {insert before, first row to repeat, last row to repeat, times}, in
		 * ascending insert order. {5, 2, 3, 2} puts four rows before old row 5 that repeat the
		 * mapping of rows 2 and 3 twice, and every box after them gets its new row.
		 */
		protected void insertRows(List arow) {
			int[][] irows = (int[][]) arow.toArray(new int[arow.size()][]);
			int rowsum = 0;
			for (int k = 0; k < irows.length; k++) {
				rowsum += (irows[k][2] - irows[k][1] + 1) * irows[k][3];
			}
			int[] tmp = oi_rows;
			oi_rows = new int[oi_rows.length+ rowsum];
			BoxCE[][] tmp2 = boxs2D;
			boxs2D = new BoxCE[boxs2D.length + rowsum][];
			int i = 0;
			int j = 0;
			for (int k = 0; k < irows.length; k++) {
				System.arraycopy(tmp, i, oi_rows, j, irows[k][0]- i);
				while (i < irows[k][0]) {
					boxs2D[j] = tmp2[i];
					for(int m=0; m<boxs2D[j].length; m++){
						if(boxs2D[j][m] != null){
							boxs2D[j][m].setRow(j);
						}
					}
					i++;
					j++;
				}
				int insertTime = irows[k][3];
				for (int m = 0; m < insertTime; m++) {
					int l = irows[k][1];
					while (l <= irows[k][2]) {
						// A new row maps to the same template row as the row it repeats; its slots
						// start empty.
						oi_rows[j] = tmp[l];
						boxs2D[j] = new BoxCE[oi_columns.length];
						l++;
						j++;
					}
				}
			}
			System.arraycopy(tmp, i, oi_rows, j, tmp.length - i);
			while (i < tmp.length) {
				boxs2D[j] = tmp2[i];
				for(int k=0; k<boxs2D[j].length; k++){
					if(boxs2D[j][k] != null){
						boxs2D[j][k].setRow(j);
					}
				}
				i++;
				j++;
			}
		}


		/**
		 * Inserts rows.length * times new rows before index and returns how many. For example,
		 * rows {2,3}, times 3, index 4 adds rows 4..9 (returns 6), and old row 4 becomes row 10.
		 */
		protected int insertRows(int index, int[] s_rows, int times) {
			int[] rows = s_rows;
			int insert_row_count = rows.length * times;
			int[] tmp = oi_rows;
			oi_rows = new int[oi_rows.length + insert_row_count];
			System.arraycopy(tmp, 0, oi_rows, 0, index);
			for (int i = 0; i < times; i++) {
				System.arraycopy(rows, 0, oi_rows, index + i * rows.length, rows.length);
			}
			System.arraycopy(tmp, index, oi_rows, index + insert_row_count, tmp.length - index);

			BoxCE[][] tmp2D = boxs2D;
			boxs2D = new BoxCE[boxs2D.length + insert_row_count][];
			System.arraycopy(tmp2D, 0, boxs2D, 0, index);
			for (int r = index; r < index + insert_row_count; r++) {
				boxs2D[r] = new BoxCE[oi_columns.length];
			}
			System.arraycopy(tmp2D, index, boxs2D, index + insert_row_count, tmp2D.length - index);

			/*更新box的row坐标*/
			List setSpanedBoxs = new ArrayList();
			// Rows after the insert shift down: a single-row box takes its new row, and a spanning
			// box is moved once, from its anchor slot.
			for (int row = index + insert_row_count, length = oi_rows.length; row < length; row++) {
				for (int col = 0, len = boxs2D[row].length; col < len; col++) {
					if (boxs2D[row][col] != null) {
						if (boxs2D[row][col].getRowSpan() > 1) {
							if (boxs2D[row][col].getRow() >= index && !setSpanedBoxs.contains(boxs2D[row][col])) {
								if (boxs2D[row][col].getRow() == row - insert_row_count && boxs2D[row][col].getColumn() == col) {
									boxs2D[row][col].setRow(boxs2D[row][col].getRow() + insert_row_count);
									setSpanedBoxs.add(boxs2D[row][col]);
								}
							}
						} else {
							boxs2D[row][col].setRow(row);
						}
					}
				}
			}
			return insert_row_count;
		}


		/**
		 * Same entry layout as insertRows, applied to columns; each matrix row is rebuilt with the
		 * inserted slots left empty.
		 */
		protected void insertColumns(List acolumn) {
			int[][] icolumns = (int[][]) acolumn.toArray(new int[acolumn.size()][]);
			int columnsum = 0;
			for (int k = 0; k < icolumns.length; k++) {
				columnsum += (icolumns[k][2] - icolumns[k][1] + 1) * icolumns[k][3];
			}
			int[] tmp = oi_columns;
			oi_columns = new int[oi_columns.length+ columnsum];
			int i = 0;
			int j = 0;
			for (int k = 0; k < icolumns.length; k++) {
				System.arraycopy(tmp, i, oi_columns, j, icolumns[k][0] - i);
				j += icolumns[k][0] - i;
				i = icolumns[k][0];
				int insertTime = icolumns[k][3];
				for (int m = 0; m < insertTime; m++) {
					int l = icolumns[k][1];
					while (l <= icolumns[k][2]) {
						oi_columns[j] = tmp[l];
						l++;
						j++;
					}
				}
			}

			System.arraycopy(tmp, i, oi_columns, j, tmp.length - i);
			for (int m = 0; m < boxs2D.length; m++) {
                BoxCE[] tmpBox = boxs2D[m];
                boxs2D[m] = new BoxCE[oi_columns.length];
				int j2 = 0;
				int i2 = 0;
				for (int k = 0; k < icolumns.length; k++) {
					while (i2 < icolumns[k][0]) {
						boxs2D[m][j2] = tmpBox[i2];
						if(boxs2D[m][j2] != null){
							boxs2D[m][j2].setColumn(j2);
						}
						i2++;
						j2++;
					}
					// Skips over the slots of the inserted columns.
					j2 += icolumns[k][3]
							* (icolumns[k][2] - icolumns[k][1] + 1);
				}

				while (i2 < tmpBox.length) {
					boxs2D[m][j2] = tmpBox[i2];
					if(boxs2D[m][j2] != null) {
						boxs2D[m][j2].setColumn(j2);
					}
					i2++;
					j2++;
				}
			}
		}

		/**
		 * Inserts the given column mappings before index. Spanning boxes after it are re-anchored
		 * by counting their slots: a box over 3 columns now at 7, 8 and 9 is set to column 7 each
		 * time.
		 */
		protected int insertColumns(int index, int[] s_columns) {
			int[] columns = s_columns;
			int insert_column_count = columns.length;

			int[] tmp = oi_columns;
			oi_columns = new int[oi_columns.length + insert_column_count];
			System.arraycopy(tmp, 0, oi_columns, 0, index);
			System.arraycopy(columns, 0, oi_columns, index, insert_column_count);
			System.arraycopy(tmp, index, oi_columns, index + insert_column_count, tmp.length - index);

			//保证每行box列数一致
			int columnSpan = 0;
			for (int row = 0; row < boxs2D.length; row++) {
				BoxCE[] tmpBox = boxs2D[row];
				boxs2D[row] = new BoxCE[oi_columns.length];

				System.arraycopy(tmpBox, 0, boxs2D[row], 0, index);
				System.arraycopy(tmpBox, index, boxs2D[row], index + insert_column_count, tmpBox.length - index);
				columnSpan = 0;
				for (int col = index + insert_column_count, len = boxs2D[row].length; col < len; col++) {
					if (boxs2D[row][col] != null) {
						if (boxs2D[row][col].getColumnSpan() > 1) {
							columnSpan++;
							int columnSpan1 = boxs2D[row][col].getColumnSpan();
							if (columnSpan <= columnSpan1) {
								boxs2D[row][col].setColumn(col + 1 - columnSpan);
							}
							if (columnSpan == columnSpan1) {
								columnSpan = 0;
							}
							continue;
						} else {
							boxs2D[row][col].setColumn(col);
						}
					}
				}
			}
			return columns.length;
		}

        /**
         * Builds the result sheet from the template's settings without cells, fills it from the
         * matrix, then lets the actor cache the cells.
         */
        ResultECReport toReport(WorkSheet workSheet, Actor actor) {
			AbstractResECWorkSheet ws = actor.createResultECWorkSheet(SE.this);
			try {
				workSheet.cloneWithoutCellCase(ws);
			} catch (CloneNotSupportedException e) {
				throw new RuntimeException(e);
			}
            AbstractResECWorkSheet result = dealWithReport(ws, workSheet, actor, false);
			actor.cacheCellElement(result, 800, 1, false);
            return result;
        }

		/**
		 * Same steps for a poly block.
		 */
		private ResultECBlock toBlock(PolyECBlock polyEcb, Actor actor) {
			ResultECBlock rb = actor.createResultECBlock();
			try {
				polyEcb.cloneWithoutCellCase(rb);
			} catch (CloneNotSupportedException e) {
				throw new RuntimeException(e);
			}
			ResultECBlock tempR = dealWithBlock(rb, polyEcb, actor);
			tempR.cacheCellElement(800, 1, false);
			return tempR;
		}

		private void add2ChartList(BoxCE box_ce, Object v, int width, int height) {
			Map args = new HashMap();
			args.put("box", box_ce);
			args.put("element", v);
			args.put("width", width);
			args.put("height", height);
			args4Chart.add(args);
		}

		/**
		 * Queues every anchored chart box with its pixel size, taken from the result column widths
		 * and row heights it spans.
		 */
		private void dealWithChartCollection(ResultElementCase report) {
			DynamicUnitList col_width = ReportHelper.createColumnWidthList(report);
			DynamicUnitList row_height = ReportHelper.createRowHeightList(report);

			for (int r = 0; r < boxs2D.length; r++) {
				BoxCE[] boxs = boxs2D[r];
				for (int c = 0; c < boxs.length; c++) {
					if (boxs[c] != null && boxs[c].getRow() == r && boxs[c].getColumn() == c) {
						Object ob = boxs[c].getValue();
						if (ob instanceof BaseChartCollection) {
							BaseChartCollection collection = (BaseChartCollection) ob;
							try {
								collection = (BaseChartCollection) ((BaseChartCollection) ob).clone();
							} catch (CloneNotSupportedException e) {
								//ignore.
							}
							int width = col_width.getRangeValue(boxs[c].getColumn(), boxs[c].getColumn() + boxs[c].getColumnSpan()).toPixI(96);
							int height = row_height.getRangeValue(boxs[c].getRow(), boxs[c].getRow() + boxs[c].getRowSpan()).toPixI(96);
							add2ChartList(boxs[c], boxs[c], width, height);
						}
					}
				}
			}
		}


		/**
		 * Empty unless a form case executor runs this case.
		 */
		private String getECName(){
			String key = "";
			if(ecExecutor != null) {
				int currentSheetIndex = ecExecutor.getCurrentSheetIndex();
				FormElementCaseProvider temp = (FormElementCaseProvider) ecExecutor.getTemplateByIndex(currentSheetIndex);
				key = temp.getName();
			}
			return key;
		}

		/**
		 * Float charts are computed with no current cell, named Float__ plus the float's name, and
		 * their painter replaces the value; their dependencies are collected for widget marking.
		 */
		private void dealChartFloatElement(Object v, int sheetIndex, String ecName, BoxCE box_ce, int width, int height, List dependencyList){
			FloatElement fe = (FloatElement) v;
			Object value = fe.getValue();
			if (value instanceof BaseChartCollection) {
				calculator.setAttribute(ColumnRow.class, null);
				BaseChartCollection bcc = (BaseChartCollection) fe.getValue();
				bcc.setID("Float__" + fe.getName());
				bcc.setSheetIndex(sheetIndex);
				bcc.dealFormula(calculator); //报表块的图表的处理
				fe.setValue(dealWithChart(box_ce, calculator, bcc, width, height));
				if (bcc.dependence(calculator) != null) {
					dependencyList.addAll(Arrays.asList(bcc.dependence(calculator)));
				}
			}
		}

		/**
		 * 处理单元格中的图表
		 * 
		 * @param ce 盒子
		 */
		private void dealChartBoxce(Object value, int sheetIndex, String ecName,
									BoxCE ce, int width, int height, List relatedColumns) {
			// A cell chart's ID joins the template position and the result position, so two boxes
			// of one cell get distinct IDs.
			BoxCE bele = (BoxCE)value;
			if (bele.getValue() instanceof BaseChartCollection) {
				BaseChartCollection coll = (BaseChartCollection) bele.getValue();
				coll.setID("Cells__" + bele.getColumnRowFrom().toString()
						   + "__" + ColumnRow.valueOf(bele.getColumn(), bele.getRow()));
				coll.setSheetIndex(sheetIndex);
				coll.setECName(ecName);
				bele.setValue(dealWithChart(ce, SE.this.calculator, coll, width, height));
				
				if (coll.dependence(SE.this.calculator) != null) {
					relatedColumns.addAll(Arrays.asList(coll.dependence(SE.this.calculator)));
				}
			}
		}

		/**
		 * 处理图表
		 */
		private void dealChartList() {
			// sheet序号
			int sheetIndex = (SE.this.ssExecutor == null) ? 0 : SE.this.ssExecutor.getCurrentSheetIndex();
			// 元素case名称
			String ecName = getECName();
			
			// Collects the dependencies of all charts first, then marks the widgets they refer to.
			ArrayList relatedColumns = new ArrayList();
			
			// 单元格
			for (int i = 0, len = this.args4Chart.size(); i < len; i++) {
				// 单元格和宽高
				Map args = (Map) this.args4Chart.get(i);
				BoxCE ce = (BoxCE) args.get("box");
				// 值
				Object bv = args.get("element");
				int width = ((Integer) args.get("width")).intValue();
				int height = ((Integer) args.get("height")).intValue();
				
				if (bv instanceof BoxCE) {
					// 单元格图表
					dealChartBoxce(bv, sheetIndex, ecName, ce, width, height, relatedColumns);
				} else {
					// 浮动元素
					if (bv instanceof FloatElement) {
						dealChartFloatElement(bv, sheetIndex, ecName, ce, width, height, relatedColumns);
					}
				}
			}
			// 标记与图表相关的控件
			for (int i = 0; i < this.boxs2D.length; i++) {
				BoxCE[] ces = this.boxs2D[i];
				for (int j = 0, size = ces.length; j < size; j++) {
					if (ces[j] != null && ces[j].getRow() == i && ces[j].getColumn() == j) {
						this.dealChartWidgetAttrElem(ces[j], relatedColumns);
					}
				}
			}
			this.args4Chart.clear();
		}
		
		private void dealChartWidgetAttrElem(BoxCE ce, List relatedColumns) {
			// A widget is chart-related when a dependency equals $ plus its name in all lower or
			// all upper case.
			if (!(ce instanceof WidgetAttrElem)) {
				return;
			}
			Widget wegit = ((WidgetAttrElem) ce).getWidget();
			if (wegit != null && wegit.getWidgetName() != null &&
				(relatedColumns.contains("$" + wegit.getWidgetName().toLowerCase())
				|| relatedColumns.contains("$" + wegit.getWidgetName().toUpperCase()))) {
				wegit.setChartRelated(true);
			}
		}

		/**
		 * Order matters: namespace and cells first, then the calculator is switched to the result,
		 * then header and footer, shrink, float placement, charts, hyperlink parameters,
		 * recalculation and mappings, and the namespace is popped at the end.
		 */
		private ResultECBlock dealWithBlock(ResultECBlock rvcb, PolyECBlock pecb, Actor actor) {
			//血统认证, 即关系的建立
			rvcb.setCellCase(this);
			//展开element, 图表和文字公式，并转成结果, 即值的计算
			NameSpace tool4rb = this.expandElement(rvcb, SE.this.elementCase, actor);

			// From here formulas see the result block; header and footer use a calculator of their
			// own.
			SE.this.calculator.setAttribute(ElementCase.class, rvcb);
			SE.this.calculator.setAttribute(Report.class, SE.this.tplReport);
			SE.this.calculator.setAttribute(TableDataSource.class, SE.this.tplReport.getBook());

			// 处理页眉页脚
			dealWithHeaderFooter(SE.this.tplReport, true);

			//收缩至合适大小并后处理
			this.shrinktofit_postfix_if_not_cloned(rvcb, actor);
			
			this.dealWithFloatElement(rvcb, ReportHelper.createRowHeightList(pecb), ReportHelper.createColumnWidthList(pecb));

			dealWithChartCollection(rvcb);
			this.dealChartList();

			//如果填报浮动元素设置了超级链接，那么设置超级链接的参数
			SEAssist.preprocessorFloatElementHyperlink(rvcb, calculator);

			//re-calculate the cellcase
			rvcb.recalculateCellCase();
			int[][] mappings = this.get_oi_rows_columns_with_float(rvcb);
			SE.this.calculator.removeNameSpace(tool4rb);
			
			rvcb.setRowMappingArray(mappings[0]);
			rvcb.setColumnMappingArray(mappings[1]);

			return rvcb;
		}



		/**
		 * 处理结果sheet与模板sheet之间的关系
		 * @param targetSheet 结果sheet
		 * @param sourceSheet 模板sheet
		 */
		public AbstractResECWorkSheet dealWithReport(AbstractResECWorkSheet targetSheet, WorkSheet sourceSheet,
				Actor actor, boolean isCloned) {

			//血统认证, 即关系的建立
			targetSheet.setCellCase(this);
			//展开element, 图表和文字公式，并转成结果, 即值的计算
			NameSpace tool4rb = this.expandElement(targetSheet, SE.this.elementCase, actor);

			// From here formulas see the result sheet and the template's data source.
			SE.this.calculator.setAttribute(ElementCase.class, targetSheet);
			SE.this.calculator.setAttribute(Report.class, targetSheet);
			SE.this.calculator.setAttribute(TableDataSource.class, sourceSheet.getTableDataSource());

			// 处理页眉页脚
			dealWithHeaderFooter(targetSheet, false);

			//收缩至合适大小并后处理
			this.shrinktofit_postfix_if_not_cloned(targetSheet, actor, isCloned);
			//设置冻结行列等属性
			this.setReportpageAttr(targetSheet);
			
			this.dealWithFloatElement(targetSheet, ReportHelper.createRowHeightList(sourceSheet), ReportHelper.createColumnWidthList(sourceSheet));

			dealWithChartCollection(targetSheet);
			this.dealChartList();

			//如果填报浮动元素设置了超级链接，那么设置超级链接的参数
			SEAssist.preprocessorFloatElementHyperlink(targetSheet, calculator);

			//如果sheet是PageRWorkSheet 且分页输出的 那么需要进行分页改动
			if (targetSheet instanceof PageRWorkSheet && sourceSheet.getTemplateReport() instanceof WorkSheet) {
				// Only paged output with a direction other than 2 is split; makeColumnBreak may
				// return a different sheet.
				WorkSheet workSheet = sourceSheet;
				if (workSheet.getWorkSheetAttr() != null && workSheet.getWorkSheetAttr().getDirection() != 2) {
					targetSheet = makeColumnBreak((PageRWorkSheet)targetSheet, workSheet.getWorkSheetAttr());
				}
			}

			//re-calculate the cellcase
			targetSheet.recalculateCellCase();
			// Mappings include float extents, so floats past the expanded area still map.
			int[][] mappings = this.get_oi_rows_columns_with_float(targetSheet);

			SE.this.calculator.removeNameSpace(tool4rb);
			
			targetSheet.setRowMappingArray(mappings[0]);
			targetSheet.setColumnMappingArray(mappings[1]);
			
			return targetSheet;
		}

		/**
		 * 处理表单元素case对应的结果sheet
		 */
		public AbstractResECWorkSheet dealWithReport4FormElementCase(AbstractResECWorkSheet targetSheet, FormElementCase formElementCase, Actor actor) {

			//血统认证, 即关系的建立
			targetSheet.setCellCase(this);
			//展开element, 图表和文字公式，并转成结果, 即值的计算
			NameSpace tool4rb = this.expandElement(targetSheet, SE.this.elementCase, actor);

			// Form cases get no header, footer or float placement, and the sheet is always passed
			// to makeColumnBreak with its own attribute.
			SE.this.calculator.setAttribute(ElementCase.class, targetSheet);
			SE.this.calculator.setAttribute(Report.class, targetSheet);
			SE.this.calculator.setAttribute(TableDataSource.class, formElementCase.getTableDataSource());

			//收缩至合适大小并后处理
			this.shrinktofit_postfix_if_not_cloned(targetSheet, actor, false);
			//设置冻结行列等属性
			this.setReportpageAttr(targetSheet);

			dealWithChartCollection(targetSheet);
			this.dealChartList();

			//如果填报浮动元素设置了超级链接，那么设置超级链接的参数
			SEAssist.preprocessorFloatElementHyperlink(targetSheet, calculator);

			//传入的sheet必定是PageRWorkSheet, 进行分页改动
			targetSheet = makeColumnBreak((PageRWorkSheet)targetSheet, ((FormElementCase)SE.this.elementCase).getWorkSheetAttr());

			//re-calculate the cellcase
			targetSheet.recalculateCellCase();
			int[][] mappings = this.get_oi_rows_columns_with_float(targetSheet);

			SE.this.calculator.removeNameSpace(tool4rb);
			
			targetSheet.setRowMappingArray(mappings[0]);
			targetSheet.setColumnMappingArray(mappings[1]);

			return targetSheet;
		}

		
		/**
		 * Turns each anchored box into a cell, evaluates float formulas, queues float charts and
		 * sets each result row and column size from the template one it maps to; with oi_rows 0,
		 * 1, 1, 1, 2 result rows 1 to 3 take template row 1's height. Returns the namespace it
		 * pushed, which the caller removes.
		 */
		private NameSpace expandElement(ResultElementCase rvb, ElementCase ecb, Actor actor) {
			SE.this.calculator.setAttribute(ExTool.TAG, SE.this.ex_tool);
			NameSpace tool4rb = new Tool4ExecutedNameSpace(SE.this);
			SE.this.calculator.pushNameSpace(tool4rb);
			
			for (int i = 0; i < this.boxs2D.length; i++) {
				BoxCE[] ces = this.boxs2D[i];
				for (int j = 0, size = ces.length; j < size; j++) {
					if (ces[j] != null && ces[j].getRow() == i && ces[j].getColumn() == j) {
						box2CellElement(ces[j], actor);
					}
				}
			}
			
			Iterator iter = rvb.floatIterator();
			while (iter.hasNext()) {
				FloatElement fe = (FloatElement) iter.next();
				Object value = fe.getValue();
				if(value instanceof BaseChartCollection){
					// 图表留待后续处理
					add2ChartList(null, fe, fe.getWidth().toPixI(96), fe.getHeight().toPixI(96));				
				}  else if (value instanceof Formula) {
					try {
						fe.setValue(SE.this.calculator.evalValue(((Formula) value).getContent().substring(1)));
					} catch (UtilEvalError e) {
						FRContext.getLogger().error(e.getMessage(), e);
					}
				}
			}

			int size = this.oi_rows.length;
			for (int i = 0; i < size; i++) {
				rvb.setRowHeight(i, ecb.getRowHeight(this.oi_rows[i]));
			}
			size = this.oi_columns.length;
			for (int i = 0; i < size; i++) {
				rvb.setColumnWidth(i, ecb.getColumnWidth(this.oi_columns[i]));
			}
			return tool4rb;
		}
		
		/**
		 * Moves each float by how much the rows and columns before it grew.
		 */
		private void dealWithFloatElement(ResultElementCase rec, DynamicUnitList originalRowHeights, DynamicUnitList originalColumnWidths) {
			Iterator iter = rec.floatIterator();
			//计算当前行高列宽列表
			DynamicUnitList currentColumnWidths = ReportHelper.createColumnWidthList(rec);
			DynamicUnitList currentRowHeights = ReportHelper.createRowHeightList(rec);
			
			while (iter.hasNext()) {
				FloatElement floatElement = (FloatElement) iter.next();
				this.setFloatElmentLeftTopDistance(currentColumnWidths, currentRowHeights, floatElement, originalRowHeights, originalColumnWidths);
			}
		}

		//冻结行列属性
		private void setReportpageAttr(ResultElementCase tarb) {

			// The freeze position moves to the first result row and column of its template ones.
			ColumnRow freezeColumnRow = tarb.getReportPageAttr().getFreezeColumnRow();
			if(freezeColumnRow == null){
				return;
			}
			int newRow= fresh_row_index(freezeColumnRow.row,true);
			int newColumn = fresh_column_index(freezeColumnRow.column,true);
			tarb.getReportPageAttr().setFreezeColumnRow(ColumnRow.valueOf(newColumn,newRow));
		}

		/**
		 * The shift is the new size before the float's cell minus the old one: rows before it
		 * totaling 60 units in the template and 140 in the result move the float down by 80.
		 */
		private void setFloatElmentLeftTopDistance(DynamicUnitList currentColumnWidths, DynamicUnitList currentRowHeights, FloatElement floatElement, DynamicUnitList originalRowHeights, DynamicUnitList originalColumnWidths) {
			//获取浮动元素在原来位置的行和列的索引
			Point columnRowIndex = ReportHelper.calculateStartColumnAndRowOfFloatElement(originalColumnWidths, originalRowHeights, floatElement);
			int originalColumnIndex = columnRowIndex.x;
			int originalRowIndex = columnRowIndex.y;
			int column = columnRowIndex.x;
			int row = columnRowIndex.y;
			row = fresh_row_index(row, true);
			column = fresh_column_index(column, true);
			long offsetY = currentRowHeights.getRangeValue(0, row).toFU() - originalRowHeights.getRangeValue(0, originalRowIndex).toFU();
			long offsetX =  currentColumnWidths.getRangeValue(0, column).toFU() - originalColumnWidths.getRangeValue(0, originalColumnIndex).toFU();

			floatElement.setLeftDistance(FU.getInstance(floatElement.getLeftDistance().toFU() + offsetX));
			floatElement.setTopDistance(FU.getInstance(floatElement.getTopDistance().toFU() + offsetY));
		}

		/**
		 * 高亮超链, 显示内容以及收缩至合适大小的后处理
		 * @param ec 元素case
		 * @param actor 处理者
		 */
		public void shrinktofit_postfix_if_not_cloned(ElementCase ec, Actor actor) {
			this.shrinktofit_postfix_if_not_cloned(ec, actor, false);
		}
		
		/**
		 * Two passes over the anchored boxes: highlights and hyperlinks for all, then tooltip,
		 * present and shrink. Each box runs with the current position set to its template cell and
		 * restored afterwards; a cloned sheet only gets the first pass.
		 */
		private void shrinktofit_postfix_if_not_cloned(ElementCase ec, Actor actor, boolean isCloned) {
            // 保存正在处理的格子的LinkedList
			LinkedList ccList = (LinkedList) SE.this.calculator.getAttribute(PE_CC_LIST);
			int shrink = ReportUtils.getReportSettings(tplReport).getShrinkToFitMode();
			
			//超链，先处理
			for (int i = 0, len = this.boxs2D.length; i < len; i++) {
				BoxCE[] rows = this.boxs2D[i];
				for (int j = 0, size = rows.length; j < size; j++) {
					BoxCE vce = rows[j];
					if (vce != null && vce.getRow() == i && vce.getColumn() == j) {
						ColumnRow orignCR = SE.this.calculator.getCurrentColumnRow();
						SE.this.calculator.setCurrentColumnRow(vce.getColumnRowFrom());
						// 超级链接与高亮设置
						this.dealWithHyperlink(vce, ccList, actor);
						SE.this.calculator.setCurrentColumnRow(orignCR);
					}
				}
			}
			
			//显示内容，再处理
			for (int i = 0, len = this.boxs2D.length; i < len; i++) {
				BoxCE[] rows = this.boxs2D[i];
				for (int j = 0, size = rows.length; j < size; j++) {
					BoxCE vce = rows[j];
					if (vce != null && vce.getRow() == i && vce.getColumn() == j) {
						ColumnRow orignCR = SE.this.calculator.getCurrentColumnRow();
						SE.this.calculator.setCurrentColumnRow(vce.getColumnRowFrom());
						if (!isCloned) {
							// tooltip文件名有公式的
							this.dealWithTooltipAndFileName(vce);
							// 显示内容
							long startPresentPoint = System.nanoTime();
							this.dealWithPresent(vce, ccList, actor);
							long endPresentPoint = System.nanoTime();
							String bloc = vce.getColumnRowFrom().toString();
							PerformanceManager.getRecorder().addCellPresentTime(bloc, endPresentPoint - startPresentPoint);
							// 收缩至合适大小
							this.dealWithShrink(vce, ec, shrink);
						}
						SE.this.calculator.setCurrentColumnRow(orignCR);
					}
				}
			}
			// The whole case is then fitted to paper.
			ec.shrinkToFitPaper(SE.this.calculator);
		}

		// 解析tooltip和文件名中的公式
		private void dealWithTooltipAndFileName(BoxCE vce){
			// Only cells whose template has GUI attributes carry a tooltip or file name to
			// resolve.
			if(vce.getBeFrom().get_ce_from().getCellGUIAttr() == null){
				return;
			}

			Object value = vce.getValue();
			ColumnRow currColumnRow = null;
			CellGUIAttr cellGUIAttr = vce.getCellGUIAttr();
			// 解析tooltip公式
			if (StringUtils.isNotEmpty(cellGUIAttr.getTooltipText())) {
				currColumnRow = ColumnRow.valueOf(vce.getColumn(), vce.getRow());
				Object ttpResult = this.resolveTooltipAndFileNameResult(cellGUIAttr.getTooltipText(), value, currColumnRow);
				cellGUIAttr.setTooltipText(String.valueOf(ttpResult));
			}
			// 解析filename公式
			String filename = cellGUIAttr.getFileName();
			if (StringUtils.isNotEmpty(filename)) {
				Object fileNameResult = this.resolveTooltipAndFileNameResult(filename, value, currColumnRow != null ? currColumnRow : ColumnRow.valueOf(vce.getColumn(), vce.getRow()));
				cellGUIAttr.setFileName(String.valueOf(fileNameResult));
			}
		}

		/**
		 * A = formula is evaluated with the box value as current value and the box position as
		 * ColumnRow. Page-dependent ones give the error value's text, errors give the formula
		 * text, and plain text is returned unchanged.
		 */
		private Object resolveTooltipAndFileNameResult(String formula, Object value, ColumnRow currColumnRow) {
			if (formula != null && formula.startsWith("=")) {
				CurrentValueNameSpace currentValueTool = new CurrentValueNameSpace(value);
				SE.this.calculator.pushNameSpace(currentValueTool);
				String code = formula.substring(1);
				// ColumnRow标志
				SE.this.calculator.setAttribute(ColumnRow.class, currColumnRow);
				try {
					return SE.this.calculator.evalValue(code);
				} catch (PageCalRelationRuntimeException ignore) {
					return Primitive.ERROR_VALUE.toString();
				} catch (UtilEvalError e) {
					FRContext.getLogger().error("Tooltip/FileName Formula Error, " + formula + " : " + e.getMessage(), e);
					return formula;
				} finally {
					// 去掉环境中的currentValueTool
					SE.this.calculator.removeNameSpace(currentValueTool);
				}
			}
			return formula;
		}

		/**
		 * Deleted write cells zero their columns or rows. Without GUI attributes the sheet mode
		 * decides: 1 fits row heights, 2 column widths. With them only cells shown both in preview
		 * and print are fitted, by their own adjust mode 1 or 2, or by the sheet's mode when
		 * theirs is 3.
		 */
		private void dealWithShrink(BoxCE ce, ElementCase e, int shrink){
			//写单元格
			if (ce.isWrite() && ((WriteCellElement)ce).isDel()) {
				if (((WriteCellElement)ce).isColDel()) {
					int cspan = ce.getColumnSpan();
					for (int s = 0; s < cspan; s++) {
						e.setColumnWidth(ce.getColumn() + s, UNIT.ZERO);
					}
				} else {
					int rspan = ce.getRowSpan();
					for (int s = 0; s < rspan; s++) {
						e.setRowHeight(ce.getRow() + s, UNIT.ZERO);
					}
				}
			}
			CellGUIAttr cellGUIAttr = ce.getCellGUIAttr();
			if (cellGUIAttr == null) {
				if (shrink == 1) {
					//单元格所占据的行高
					e.shrinkTOFitRowHeightForCellElement(ce);
				} else if (shrink == 2) {
					e.shrinkTOFitColumnWidthForCellElement(ce);
				}
				return;
			}
			// 如果单元格不可显示,则对该单元格的所有属性不改变
			if (cellGUIAttr.isPreviewContent() && cellGUIAttr.isPrintContent()) {
				if ((shrink == 1 && cellGUIAttr.getAdjustMode() == 3)
						|| cellGUIAttr.getAdjustMode() == 1) {
					//单元格所占据的行高
					e.shrinkTOFitRowHeightForCellElement(ce);
				} else if ((shrink == 2 && cellGUIAttr.getAdjustMode() == 3)
						|| cellGUIAttr.getAdjustMode() == 2) {
					e.shrinkTOFitColumnWidthForCellElement(ce);
				}
			}
		}
		
		// 对box格子进行高亮和超链处理
		private void dealWithHyperlink(BoxCE vce, LinkedList ccList, Actor actor){
			// The box is the context while highlights run and hyperlink parameters are bound; the
			// time of each is recorded under the template position.
			ccList.add(vce);
			long hightlightStartPoint = System.nanoTime();
			postfix(vce);
			long hightlightLinkStartPoint = System.nanoTime();
			
			//工具类和超级链接的功能
			//如果存在js超级链接，那么获取第一个模板块变量$name，并设置在JavaScriptImpl的parameters里面
			SEAssist.preprocessorJavaScriptParameterAndWidgetDependence(vce, SE.this.calculator, actor);
			// The parameters are bound to result cells only once worked out with the box as the
			// current one, so a cell they name is read from this box's row, as for a present.
			if (vce.getNameHyperlinkGroup() != null) {
				vce.getNameHyperlinkGroup().analyzeCorrelative(SE.this.calculator, SE.this.ex_tool, ColumnRow.valueOf(vce.getColumn(), vce.getRow()));
			}
			long hyperlinkEndPoint = System.nanoTime();
			
			long highlightTime = hightlightLinkStartPoint - hightlightStartPoint;
			long hyperlinkTime = hyperlinkEndPoint - hightlightLinkStartPoint;
			
			String bloc = vce.getColumnRowFrom().toString();
			PerformanceManager.getRecorder().addCellHighlightTime(bloc, highlightTime);
			PerformanceManager.getRecorder().addCellHyperlinkTime(bloc, hyperlinkTime);
			
			ccList.remove(vce);
		}
		
		/*
		 * 优先用格子上的Present, 没有再用模板单元格上的Present
		 */
		private Present getPresent(BoxCE vce) {
			// A box's own present wins over its template cell's.
			return vce.getPresent() != null ?
					vce.getPresent() :
					vce.getBeFrom().get_ce_from().getPresent();
		}
		
		// 进行数据点配置处理
		private void dealWithPresent(BoxCE vce, LinkedList ccList, Actor actor){
			// The present runs with the box as context, then a clone bound to the box's position
			// goes to the actor with the presented value.
			Present present = getPresent(vce);
			if (present == null) {
				return;
			}
			ColumnRow currColumnRow = ColumnRow.valueOf(vce.getColumn(), vce.getRow());
			// 执行present: the box is the current one meanwhile, as for its hyperlink, so the
			// formula reads the template's cells from this box; it runs before they are bound.
			ccList.add(vce);
			Object value = present.present(vce.getValue(), SE.this.calculator, currColumnRow);
			ccList.remove(vce);
			try {
				// Each box binds a copy of its own, so the template's present stays unbound.
				present = (Present) present.clone();
			} catch (CloneNotSupportedException e) {
				throw new RuntimeException(e);
			}
			present.analyzeCorrelative(SE.this.calculator, SE.this.ex_tool, currColumnRow);
			actor.present(vce, present, value);
		}

		/**
		 * 取得各自可用的行列索引(包括浮动元素)
		 * @param ec 元素case
		 */
		private int[][] get_oi_rows_columns_with_float(ElementCase ec) {
			// Extends the mappings when floats reach past the expanded area, continuing from the
			// last mapped index: oi_rows 0, 1, 1, 2 with floats reaching 6 rows give 0, 1, 1, 2,
			// 3, 4. An empty mapping starts at 0.
			int[][] mappings = new int[2][];
			
			// 判断是否有浮动单元覆盖了本块
			int rc = 0, cc = 0;
			Iterator iter = ec.floatIterator();
			while (iter.hasNext()) {
				FloatElement fe = (FloatElement) iter.next();
				Object[] rr = ReportHelper.calculateLastColumnAndRowOfFloatElement(ec, fe);
				cc = Math.max(cc, ((Point) rr[0]).x + 1);
				rc = Math.max(rc, ((Point) rr[0]).y + 1);
			}
			cc = Math.max(this.oi_columns.length, cc);
			rc = Math.max(this.oi_rows.length, rc);

			if (this.oi_rows.length >= rc) {
				mappings[0] = this.oi_rows;
			} else {
				mappings[0] = new int[rc];
				System.arraycopy(this.oi_rows, 0, mappings[0], 0, this.oi_rows.length);
				int offset = -1;
				if (this.oi_rows.length > 0) {
					offset = this.oi_rows[this.oi_rows.length - 1];
				}
				for (int i = this.oi_rows.length; i < rc; i ++) {
					mappings[0][i] = offset + 1 + i - this.oi_rows.length;
				}
			}
			if (this.oi_columns.length >= cc) {
				mappings[1] = this.oi_columns;
			} else {
				mappings[1] = new int[cc];
				System.arraycopy(this.oi_columns, 0, mappings[1], 0, this.oi_columns.length);
				int offset = -1;
				if (this.oi_columns.length > 0) {
					offset = this.oi_columns[this.oi_columns.length - 1];
				}
				for (int i = this.oi_columns.length; i < cc; i ++) {
					mappings[1][i] = offset + 1 + i - this.oi_columns.length;
				}
			}
			return mappings;
		}

		/**
		 * 返回格子。
		 * @param column 列号。
		 * @param row 行号。
		 * @return 单（包括形）。
		 */
		public Cell get(int column, int row) {
			// The box covering the slot, or null outside the matrix.
			if(column < 0 || column >= this.oi_columns.length || row < 0 || row >= this.oi_rows.length)
				return null;

			return this.boxs2D[row][column];
		}
		
		
		/**
		 * 在矩阵上钉住框。
		 * 框的左上角定矩阵的RC,框的行列跨度决定占用矩阵的行列。
		 */
		private void __nailBox(BoxCE box) {
			// Every slot the box spans points to it; its row and column name the top-left slot.
			for(int i = 0; i < box.getRowSpan(); i++) {
				for(int j = 0; j < box.getColumnSpan(); j++) {
					this.boxs2D[box.getRow() + i][box.getColumn() + j] = box;
				}
			}
		}


		/**
		 * 增加一个框进矩阵。
		 * 框的左上角定矩阵的RC，框的行列跨度决定占用矩阵的行列。
		 */
		public void add(Cell cell, boolean remove_cells) {
			// Non-box cells are rejected; negative positions or empty spans are ignored. With
			// remove_cells each box overlapping the target slots is first removed whole.
			if(cell == null) {
				return;
			}
			
			if((cell instanceof BoxCE) == false) {
				throw new UnsupportedOperationException();
			}

			BoxCE box = (BoxCE)cell;
			
			int row = box.getRow();
			int row_span = box.getRowSpan();
			int column = box.getColumn();
			int column_span = box.getColumnSpan();
			
			if(row < 0 || row_span <= 0 || column < 0 || column_span <= 0){
				return;
			}
			
			//remove_cells 为 true 时先删除被覆盖的框。
			if(remove_cells) {
				for(int i = 0; i < row_span; i++) {
					for(int j = 0; j < column_span; j++) {
						removeCell(column + j, row + i);
					}
				}
			}
			__nailBox(box);
		}
		
		

		/**
		 * 删除一个框格。o(row_span*column_span)
		 * @param column 列号。
		 * @param row 行号。
		 * @return 被删除的框
		 */
		public Cell removeCell(int column, int row) {
			// Removes the whole box covering the slot, from all its slots.
			BoxCE wc = getBox(row, column);
			if(wc == null)
				return null;

			__removeBoxCell(wc);

			return wc;
		}


		/**
		 * 删除一个框。o(row_span*column_span)
		 * @param box The box to be removed.
		 */
		private void __removeBoxCell(BoxCE box) {
			int end_row = box.getRow() + box.getRowSpan();
			int end_col = box.getColumn() + box.getColumnSpan();

			for(int row = box.getRow(); row < end_row; row++) {
				for(int col = box.getColumn(); col < end_col; col++) {
					// Only slots still pointing to this box are cleared, so a box nailed over it
					// later stays.
					if(this.boxs2D[row][col] == box) {
						this.boxs2D[row][col] = null;
					}
				}
			}
		}


		//以下方法未实现。
		/**
		 * 清空框格。
		 */
		public void clear() {
			// Structural edits other than adding and removing boxes throw here.
			throw new UnsupportedOperationException();
		}


		/**
		 * 在指定位置插入一行。
		 * @param row 行号。
		 */
		public void insertRow(int row) {
			throw new UnsupportedOperationException();
		}

		  
		/**
		 * 在指定位置删除一行。
		 * @param row 行号。
		 */
		public int removeRow(int row) { 
			throw new UnsupportedOperationException();
		}


		/**
		 * 在指定位置插入一列。
		 * @param col 列号。
		 */
		public void insertColumn(int col) {
			throw new UnsupportedOperationException();
		}

		/**
		 * 在指定位置删除一列.
		 * @param column 列号
		 */
		public int removeColumn(int column){
			throw new UnsupportedOperationException();
		}

		/**
		 * 返回框格的迭代器。
		 * 按行从上到下、行内从左到右遍历。
		 * @return 所有框格的迭代器。
		 */
		public Iterator cellIterator() {
			return new CellIterator();
		}
		
		
		/**
		 * 返回指定区域的迭代器。
		 */
		public Iterator intersect(int column, int row, int column_span, int row_span){
			// The last two arguments are spans, not end positions.
			return new IntersectIterator(column, row, column_span, row_span);
		}
    	


		public void toCache(int column, int row, boolean returnVal) {
		}
		
		

		public void releaseCache() {
		}
		
		
		/**
		 * 返回列格子的迭代器。
		 */
		public Iterator getColumn(int column){
			return new ColumnIterator(column);
		}
		
		
		/**
		 * 返回行格子的迭代器。
		 */
		public Iterator getRow(int row){
			return new RowIterator(row);
		}
		
		
		/**
		 * 返回Cell列数。
		 * @return Cell列数。
		 */
	    public int getColumnCount() {
	    	return this.oi_columns.length;
	    }
		/**
		 * 返回Cell行数。
		 * @return Cell行数。
		 */
	    public int getRowCount() {
	    	return this.oi_rows.length;
	    }
		
		
		
		public int[] get_oi_rows(){
			return this.oi_rows;
		}
		
		public int[] get_oi_columns(){
			return this.oi_columns;
		}
		
		
		/**
		 * -1 for a row outside the result.
		 */
		public int get_oi_row(int row){
			if(row < this.oi_rows.length && row >= 0){
				return this.oi_rows[row];
			}
			return -1;
		}
		
		
		public int get_oi_column(int col){
			if(col < this.oi_columns.length && col >= 0){
				return this.oi_columns[col];
			}
			return -1;
		}

		/**
		 * 由原始行列号求出展开后的行列号；超出模板行列数的部分按浮动元素区域顺延。
		 * first 为 true 时取第一个匹配位置，否则取最后一个。
		 */
		private int __fresh_index(int old_index, boolean first, int[] oi_indexes, int count, int count_with_floatelem) {
			// Maps a template index to a result index. Inserts only add rows or columns, so a
			// match lies at or after old_index; first picks the first match, otherwise the last.
			// Indexes past the template continue after the last mapped one: oi 0, 1, 1, 2 with 3
			// template rows and 5 with floats map 3 to 4. No match returns the index unchanged.
			if(old_index < 0) {
				return old_index;
			}
			int fresh = old_index;
			int length = oi_indexes.length;
			for(int i = old_index; i < length; i++) {
				if(oi_indexes[i] == old_index) {
					fresh = i;
					if(first) {
						break;
					}
				}
			}
			if(oi_indexes.length > 0 && old_index >= count) {
				int oi = oi_indexes[oi_indexes.length - 1];
				for(int i = 0; i < count_with_floatelem - count; i++) {
					if(++oi == old_index) {
						fresh = oi_indexes.length + i;
						if(first) {
							return fresh;
						}
					}
				}
			}
			return fresh;
		}

		int fresh_row_index(int row, boolean first) {
			return __fresh_index(row, first, oi_rows, rowCount, row_count_with_floatelem);
		}

		int fresh_column_index(int column, boolean first) {
			return __fresh_index(column, first, oi_columns, columnCount, col_count_with_floatelem);
		}

		/**
		 * Yields the boxes anchored in one column, top to bottom.
		 */
		private class ColumnIterator implements Iterator {
			private int columnIndex;
			private int current_row = -1;
			private int next_row = 0;
			private CellElement next;
			
			ColumnIterator(int columnIndex) {
				this.columnIndex = columnIndex;
				
				findNext();
			}

			public boolean hasNext() {
				return this.next != null;
			}

			public Object next() {
				if (hasNext() == false) {
					throw new NoSuchElementException("At last element");
				}
				CellElement ret = this.next;
				findNext();

				return ret;
			}

			public void remove() {
				Box2DCase.this.removeCell(this.columnIndex, this.current_row);
			}

			private void findNext() {
				while (this.next_row < Box2DCase.this.boxs2D.length) {
					BoxCE ce = Box2DCase.this.boxs2D[this.next_row][this.columnIndex];
					this.current_row = this.next_row;
					this.next_row++;
					if ((ce != null) && (ce.getColumn() == this.columnIndex) && (ce.getRow() == this.current_row)) {
						this.next = ce;

						return;
					}
				}

				this.next = null;
			}
		}

		private class RowIterator implements Iterator {
			private int rowIndex;
			int current_column = -1;
			int next_column = 0;
			CellElement next;
			
			public RowIterator(int rowIndex) {
				this.rowIndex = rowIndex;

				findNext();
			}

			public boolean hasNext() {
				return this.next != null;
			}

			public Object next() {
				if (hasNext() == false) {
					throw new NoSuchElementException("At last element");
				}

				CellElement ret = this.next;

				findNext();

				return ret;
			}

			public void remove() {
				Box2DCase.this.removeCell(this.current_column, this.rowIndex);
			}

			private void findNext() {
				if ((this.rowIndex < 0) || (this.rowIndex >= Box2DCase.this.boxs2D.length)) {
					this.next = null;
					return;
				}
				while (this.next_column < Box2DCase.this.boxs2D[this.rowIndex].length) {
					BoxCE ce = Box2DCase.this.boxs2D[this.rowIndex][this.next_column];
					this.current_column = this.next_column;
					this.next_column++;
					if ((ce != null) && (ce.getColumn() == this.current_column) && (ce.getRow() == this.rowIndex)) {
						this.next = ce;

						return;
					}
				}

				this.next = null;
			}
		}
		
		/**
		 * 以CellIterator为参照，只返回与指定区域相交的Cell.
		 */
		private class IntersectIterator extends AbstractCaseIterator {
			private int columnFrom;
			private int columnTo;
			private int rowFrom;
			private int rowTo;
			
			/**
			 * The range is clipped to the matrix. A box is yielded once, at its first slot inside
			 * the range, so one starting above the range is yielded at the range's top row.
			 */
			private IntersectIterator(int column_from, int row_from, int column_span, int row_span){
				columnFrom = Math.max(column_from, 0);
				columnTo = Math.min(column_from + column_span - 1, oi_columns.length - 1);
				rowFrom = Math.max(row_from, 0);
				rowTo = Math.min(row_from + row_span - 1, oi_rows.length - 1);

				thisrow = -1;
				thiscol = -1;
				nextrow = rowFrom;
				nextcol = columnFrom - 1;			
				findNext();
			}
			
			protected void findNext(){
				int col = nextcol + 1;
				
				for (int row = nextrow; (row <= rowTo && boxs2D.length > row); row++) {
					for(; col <= columnTo; col ++){
						BoxCE ce = boxs2D[row][col];
						if (ce != null) {
							int cmin = Math.max(ce.getColumn(), columnFrom);
							int rmin = Math.max(ce.getRow(), rowFrom);
							int cmax = Math.min((ce.getColumn() + ce.getColumnSpan()), columnTo + 1);
							int rmax = Math.min((ce.getRow() + ce.getRowSpan()), rowTo + 1);
							if ((cmax > cmin) && (rmax > rmin) 
									&&cmin == col && rmin == row) {
								nextrow = row;
								nextcol = col;
								
								next = ce;
								return;
							}
						}
					} 
					col = columnFrom;
				}

				next = null;
			}
		}
		
		

		/**
		 * Yields each box once, at its anchor, row by row and left to right.
		 */
		private class CellIterator extends AbstractCaseIterator {
			public CellIterator() {
				findNext();
			}

			protected void findNext() {
				int col = nextcol + 1;
				for (int row = nextrow; row < boxs2D.length; row ++) {
					for(; col < boxs2D[row].length; col ++){
						BoxCE ce = boxs2D[row][col];
						if ((ce != null) && (ce.getColumn() == col) && (ce.getRow() == row)) {
							nextrow = row;
							nextcol = col;
							next = ce;

							return;
						}
					}
					col = 0;
				}

				next = null;
			}
		}
		
		/**
		 * thisrow and thiscol keep the position of the last returned box for remove.
		 */
		private abstract class AbstractCaseIterator implements Iterator {
			int thisrow = -1;
			int thiscol = -1;
			int nextrow = 0;
			int nextcol = -1;
			CellElement next = null;

			protected abstract void findNext();

			public boolean hasNext() {
				return this.next != null;
			}

			public Object next() {
				if (hasNext() == false) {
					throw new NoSuchElementException("At last element");
				}
				CellElement ret = this.next;
				thiscol = nextcol;
				thisrow = nextrow;
				
				findNext();

				return ret;
			}

			public void remove() {
				Box2DCase.this.removeCell(thiscol, thisrow);
			}
		}
		
		
		
		/**
		 * 克隆Box2DCase｡
		 * @return 克隆的Box2DCase｡
		 */
		public Object clone() throws CloneNotSupportedException {
			// The copy gets fresh slots at the current size, and each non-null slot's box is
			// cloned.
			Box2DCase box_2d_case = (Box2DCase)super.clone();
			
			box_2d_case.boxs2D = new BoxCE[this.oi_rows.length][this.oi_columns.length];
			
			for(int row =0; row < box_2d_case.boxs2D.length; row++) {
			    for(int col = 0; col < box_2d_case.boxs2D[row].length; col++) {
					if(this.boxs2D[row][col] != null) {
						box_2d_case.boxs2D[row][col] = (BoxCE)this.boxs2D[row][col].clone();
					}
			    }
			}
			
			return box_2d_case;
		}
		

		public void recalculate() {
		}
		
		/** 格式化页眉页脚
		 * @param report 报表
		 * @param ownCaculator 是否使用独立的计算器
		 */
		private void dealWithHeaderFooter(Report report, boolean ownCaculator) {
		    // Evaluates formula elements of headers and footers at every index from 0 to 4.
		    if (report == null) {
		        return;
		    }
		    for (int ld = 0; ld <= 4; ld++) {
		    	dealWithReportHF(report.getHeader(ld), ownCaculator);
		    	dealWithReportHF(report.getFooter(ld), ownCaculator);
			}
			
		}
		
		//对于一个ReportHFProvider 按顺序处理其中所有的公式类型元素
		private void dealWithReportHF(ReportHFProvider hf, boolean ownCaculator) {
		    // Formula elements are replaced in place in the left, center and right lists.
		    if (hf == null) {
		        return;
		    }
		   
		    for (int i = 0; i < hf.getLeftList().size(); i++) {
		        HFElement ele = (HFElement)hf.getLeftList().get(i);
		        if (ele instanceof FormulaHFElement) {
		            hf.getLeftList().set(i, dealWithFormulaHFElement((FormulaHFElement)ele, ownCaculator));
		        }
		    }
		    
		    for (int i = 0; i < hf.getCenterList().size(); i++) {
		        HFElement ele = (HFElement)hf.getCenterList().get(i);
		        if (ele instanceof FormulaHFElement) {
		            hf.getCenterList().set(i, dealWithFormulaHFElement((FormulaHFElement)ele, ownCaculator));
		        }
		    }
		    
		    for (int i = 0; i < hf.getRightList().size(); i++) {
		        HFElement ele = (HFElement)hf.getRightList().get(i);
		        if (ele instanceof FormulaHFElement) {
		            hf.getRightList().set(i, dealWithFormulaHFElement((FormulaHFElement)ele, ownCaculator));
		        }
		    }
		    
		}
		    
	    //处理公式类型 页眉页脚
		private HFElement dealWithFormulaHFElement(FormulaHFElement ele, boolean ownCaculator) {
		    // ownCaculator gives a calculator with only the request parameters, used for blocks;
		    // otherwise the sheet's calculator. Page-dependent formulas stay as they are; an Image
		    // result becomes an image element; others set the text, which is empty after an error.
		    if (ele == null) {
		    	return null;
			}
		    	
		    String formula = Formula.getPureFormulaContent(ele.getFormulaContent());
		    Calculator cal = null;
		    if (ownCaculator) {
		    	cal = Calculator.createCalculator();//独立的计算器
		    	cal.pushNameSpace(ExecuteParameterMapNameSpace.create(parameterMap));//传入参数map
		    } else {
		        cal = calculator;
		    }
		    Object result = "";
		    try {
		        //根据页眉页脚中公式计算结果的不同，构造 FormulaHFElement
		        result = cal.evalValue(formula);
		    } catch (PageCalRelationRuntimeException e) {
		        // A formula of the page number waits for the pages; each page works it out.
		        return ele;
		    } catch (UtilEvalError e) {
		    	String logMessage = "error happens at calculating Report Header" 
		    		+ "\nformula expression is " + formula
		            + "\nerror message is " + e.getMessage();
		        FRContext.getLogger().error(logMessage, e);
		    }
		
		    if (result instanceof Image) {
		        return new ImageHFElement((Image)result);
		    } else {
		    	ele.setText(result.toString());
		    	return ele;
		    }
		}
		
		
		/**
		 * 按工作表属性的方向分页。
		 * @param psws 工作报表。
		 * @param wsheet_attr 工作表属性。
		 * @return 结果工作报表。
		 */
		private PageRWorkSheet makeColumnBreak(PageRWorkSheet psws, WorkSheetAttr wsheet_attr){
			// Direction 0 splits with the row helper, 1 with the column helper; any other keeps
			// the sheet.
			if(wsheet_attr.getDirection() == 0){
				return ROW_HELPER.__break(psws, wsheet_attr, this);
			} else if (wsheet_attr.getDirection() == 1) {
				return COL_HELPER.__break(psws, wsheet_attr, this);
			}
			
			return psws;
		}
	    
		/**
		 * Turns a box into its result cell: size, spans, style, per-box attributes and formula
		 * result.
		 */
		private void box2CellElement(BoxCE box, Actor actor) {
			TemplateCellElement wb = (TemplateCellElement)box.getBeFrom().get_ce_from();

	        int r_span = wb.getRowSpan();
	        int c_span  = wb.getColumnSpan();
	        
			// Template position the box came from, and the last template row and column its
			// template cell spans.
			int row = oi_rows[box.getRow()];
			int col = oi_columns[box.getColumn()];
			
			int r_end = row + r_span - 1;
			int c_end = col + c_span - 1;
			
			 //处理扩展效果
	        byte expand = wb.getCellExpandAttr().getExtendable();
	        // Extendable cells also take over empty slots that follow, as long as they map inside
	        // the template span: a template cell at row 4 spanning 2 rows can absorb following
	        // empty result rows mapped to 4 or 5.
	        if (CellExpandAttr.verticalExtendable(expand)) {
	        	r_span = ROW_HELPER.resizeSpanByExtendable(box, this, row, r_end);
	        }
	        if (CellExpandAttr.horizontalExtendable(expand)) {
	        	c_span = COL_HELPER.resizeSpanByExtendable(box, this, col, c_end);
	        }
	        box.setColumnSpan(c_span);
	        box.setRowSpan(r_span);

	        // All spanned slots point to the box.
	        for(int i = 0; i < r_span; i++) {
	        	for(int j = 0; j < c_span; j++) {
	        		this.boxs2D[i + box.getRow()][j + box.getColumn()] = box;
	        	}
	        }
	        
	        ((Cell) box).setStyle(wb.getStyle());

	        if(wb instanceof AbstractCellElement) {
	            dealWithOptionAttribute((AbstractCellElement) wb, box, actor);
	        }
	        
            Object value = box.getValue();
            if (value instanceof Formula) {
                Object template_formula = box.getBoxValueFormula();
                if(template_formula instanceof Formula) {
                    Formula template_formula_value = (Formula)template_formula;
                    Formula value_formula = (Formula)value;

                    //结果为分页标记时，转为分页计算对象
                    if(value_formula.getResult() == PageCalObj.MARK) {
                        box.setValue(this.getPageCalTransferContent(box.getColumn(), box.getRow(),
                                (template_formula_value).getContent()));
                    }
                    //需要保留公式时，交由Actor建立关联
                    else if(template_formula_value.isReserveInResult()
    	                    || (actor.considerBuildRelation() && template_formula_value.isReserveOnWriteOrAnaly())) {
                        actor.buildRelation(ex_tool, calculator, value_formula, template_formula_value, box);
                    } else{
                        box.setValue(value_formula.getResult());
                    }
                }
            }
	        
		}
		
		/**
		 * Per-box copies of the template's optional attributes. Widgets, hyperlink groups and GUI
		 * attributes with a tooltip or file name are cloned again into an unshared set, so
		 * changing them on one box does not reach the template or other boxes.
		 */
		private void dealWithOptionAttribute(AbstractCellElement abE, BoxCE box, Actor actor) {
	        OptionalAttribute wba = abE.getOptionalAttributes();
	        //不是空属性时才需要复制处理。
	        if(wba != SharedOptionalAttribute.EMPTY_ATTR) {
	            try {
					wba = actor.cloneOptionalAttribute(wba);//全部实例化一个。
				
		            CellElementAttribute hyper_cls = actor.createHyperCellAttr();
		            CellElementAttribute cgui_cls = actor.createCellGUIAttr();
		            CellElementAttribute wgt_cls = actor.createWidgetAttr();
		            
		            //widget这个属性必须复制一份.
		            if(wgt_cls != null) {
		                Widget wgt = (Widget)wba.get(wgt_cls);
		                if(wgt != null) {
		                    wba = ensureNotShared(wba);
		                    wba.put(wgt_cls, wgt.clone());
		                }
		            }
		            
		            
		            NameJavaScriptGroup njs = (NameJavaScriptGroup)wba.get(hyper_cls);
		            if(njs != null) {
		                wba = ensureNotShared(wba);
		                // Each box gets a copy of its own, which dealWithHyperlink binds to this box's
		                // position, so the template group stays unbound.
		                njs = (NameJavaScriptGroup)njs.clone();
		                wba.put(hyper_cls, njs);
		            }
		            CellGUIAttr c_attr = (CellGUIAttr)wba.get(cgui_cls);
		            if (c_attr != null && (StringUtils.isNotEmpty(c_attr.getTooltipText()) || StringUtils.isNotEmpty(c_attr.getFileName()))) {
		                wba = ensureNotShared(wba);
		                c_attr = (CellGUIAttr)c_attr.clone();
		                if (StringUtils.isNotEmpty(c_attr.getTooltipText())) {
		                	// Tooltip text is rendered with the calculator before the box gets it.
		                	c_attr.setTooltipText(TemplateUtils.renderTpl(calculator, c_attr.getTooltipText()));
		                }
		                wba.put(cgui_cls, c_attr);
		            }
		            box.setOptionalAttributes(wba);
				} catch (CloneNotSupportedException e) {
					FRContext.getLogger().error(e.getMessage(), e);
				}
	        }
		}
		
		
		//确保非SharedOptionalAttribute.
		private OptionalAttribute ensureNotShared(OptionalAttribute wba){
			if(wba instanceof SharedOptionalAttribute) {
				wba = ((SharedOptionalAttribute)wba).copyToNewOptionalAttribute();
            }
			return wba;
		}
		
		
		//返回分页计算对象，公式内容去掉开头的等号后计算。
		private PageCalObj getPageCalTransferContent(int col, int row, String formulaContent) {
		   // The formula, without its =, becomes a statement at the box position, to be evaluated
		   // once pages are known.
		   return new PageCalObj(calculator.exStatement(ColumnRow.valueOf(col, row), formulaContent.substring(1)));
		}
		
	
		//执行条件属性
		private void postfix(BoxCE box){
			// Highlights run with ColumnRow set to the box, which stays set afterwards.
			HighlightGroup hey_words = box.getBeFrom().get_ce_from().getHighlightGroup();
			if(hey_words == null){
				return;
			}
			ColumnRow rc = ColumnRow.valueOf(box.getColumn(), box.getRow());
			calculator.setAttribute(ColumnRow.class, rc);
			hey_words.execute(box, calculator);
		}
		
		
		/**
		 * Serializes only the two mappings and the matrix.
		 */
		private void writeObject(ObjectOutputStream out) throws IOException{
			out.writeObject(this.oi_rows);
			out.writeObject(this.oi_columns);
			out.writeObject(this.boxs2D);
		}
		
		
		private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException{
			this.oi_rows = (int[])in.readObject();
			this.oi_columns = (int[])in.readObject();
			this.boxs2D = (BoxCE[][])in.readObject();
		}
	}//Box2DCase end

    public class SEDataSetFunction extends DataSetFunction {
        /**
         * resolveFunction follows the cell context's rows through nsource; resolveXFunction uses
         * SOURCE's own choice.
         */
        public Object resolveFunction(String name, Node nodes[], char type) {
            return __fn__(name, nodes, type, nsource);
        }

        public Object resolveXFunction(String name, Node nodes[], char type) {
            return __fn__(name, nodes, type, xsource);
        }

        /**
         * Arguments are the value expression, then an optional filter, ascending flag and sort
         * expression. Rows are filtered, optionally sorted, values computed per row, and result
         * boxes made for the current BE: type G groups adjacent equal values, other types keep one
         * per row.
         */
        private Object __fn__(String name, Node nodes[], char type, SOURCE source) {
            if (nodes.length == 0) {
                return null;
            }

            // Lineage and rows are recorded on the nearest BE in the context, so later cells and
            // dealWithBENormal reuse them.
            BE cur_be = last_cur_cc_BE();

            Object[] DSNameAndResultSet = resolveRelationResultSet(name, cur_be);
            name = (String) DSNameAndResultSet[0];
            DataModel rs = (DataModel) DSNameAndResultSet[1];

            try {
                if (rs == null || rs.getColumnCount() == 0 || rs.getRowCount() == 0) {
                    return null;
                }
            } catch (TableDataException e) {
                return null;
            }

            current_cc_PE();
            int[] rows = source.getSourceRows(rs);

            Map ccBERowsMap = (Map) calculator.getAttribute(BE_CC_ROWS_MAP);
            if (cur_be != null) {
                cur_be.setSourceDSName(name);
                cur_be.setSourceResultSet(rs);

                // Rows are recorded before filtering and replaced by the filtered ones.
                ccBERowsMap.put(cur_be, rows);
            }

            // The row namespace lets the filter, sort and value expressions read the dataset's
            // columns.
            SingleRowNameSpace nameSpace = new SingleRowNameSpace(rs, -1, null);
            calculator.pushNameSpace(nameSpace);

            if (nodes.length > 1) {
                rows = fn_source_filter(nodes[1], rows, nameSpace, calculator);
                if (cur_be != null) {
                    ccBERowsMap.put(cur_be, rows);
                }
                // Nothing left after filtering gives null.
                if (rows.length == 0) {
                    calculator.removeNameSpace(nameSpace);
                    return null;
                }
            }

            boolean asc = true;
            //结果是否按计算出的值重新排序
            boolean recover_c = false;
            // Any value other than TRUE means descending, and an evaluation error keeps ascending;
            // results are then sorted by their values.
            if (nodes.length > 2) {
                try {
                    asc = Boolean.TRUE.equals(calculator.evalValue(nodes[2]));
                } catch (UtilEvalError e) {
                    String msg = "error happens at calculate formula"
                            + "\nformula expression is " + nodes[2]
                            + "\nerror message is " + e.getMessage();
                }
                recover_c = true;
            }

            // A sort expression sorts the rows before values are computed and cancels the sort by
            // value.
            if (nodes.length > 3) {
                //按指定顺序继续排序
                ArraySerialComparatorUseRowIndex comp = new ArraySerialComparatorUseRowIndex(new Node[]{nodes[3]}, new boolean[]{asc}, rows, calculator, nameSpace);
                Integer[] ixs = new Integer[rows.length];
                for (int i = 0, len = ixs.length; i < len; i++) {
                    ixs[i] = new Integer(i);
                }
                Arrays.sort(ixs, comp);
                int[] new_rows = new int[rows.length];
                for (int i = 0, len = rows.length; i < len; i++) {
                    new_rows[i] = rows[ixs[i].intValue()];
                }
                rows = new_rows;
                //保持原来的排序
                recover_c = false;
            }

            Object[] vs = fn_cc_ex_result(nodes[0], rows, rs, nameSpace, calculator);
            calculator.removeNameSpace(nameSpace);

            //按计算结果重新排序
            if (recover_c) {
                // Rows and values are reordered together: rows 10, 11, 12 with values c, a, b
                // ascending become rows 11, 12, 10 and values a, b, c.
                ArraySerialComparatorUseArrayIndex comp = new ArraySerialComparatorUseArrayIndex(vs, asc);
                int len = rows.length;
                Integer[] ixs = new Integer[len];
                for (int i = 0, alen = ixs.length; i < alen; i++) {
                    ixs[i] = new Integer(i);
                }
                Arrays.sort(ixs, comp);
                int[] new_rows = new int[len];
                Object[] new_vs = new Object[len];
                for (int i = 0; i < len; i++) {
                    new_rows[i] = rows[ixs[i].intValue()];
                    new_vs[i] = vs[ixs[i].intValue()];
                }
                rows = new_rows;
                vs = new_vs;
            }

            if ('G' == type) {
                return fn_gmark_rebuild_result(vs, rows, cur_be, boxFactory);
            }
            return fn_smark_rebuild_result(vs, rows, cur_be, boxFactory);
        }

        public Object resolveColumnCount(String ds_name, Node[] nodes) {
            DataModel rs = __us_name2ResultSet(ds_name);
            try {
                return new Integer(rs.getColumnCount());
            } catch (TableDataException e) {
                FRContext.getLogger().error(e.getMessage(), e);
            }
            return new Integer(0);
        }

        /**
         * A number node is 1-based; a non-number or a failed lookup returns the node's text.
         */
        public Object resolveColumnName(String ds_name, Node[] nodes) {
            if (nodes.length == 0 || nodes[0] == null) {
                return "";
            }

            //公式中的列号从1开始,数据集中的从0开始
            String v = null;
            Node node = nodes[0];
            Object value = null;
            try {
                value = calculator.evalValue(node);
            } catch (UtilEvalError e) {
                String msg = "error happens at calculate formula"
                        + "\nformula expression is " + node
                        + "\nerror message is " + e.getMessage();
                FRContext.getLogger().error(msg, e);
            }
            if (value instanceof Number) {
                int ix = ((Number) value).intValue() - 1;
                DataModel rs = __us_name2ResultSet(ds_name);
                try {
                    v = rs.getColumnName(ix);
                } catch (TableDataException e) {
                    FRContext.getLogger().error(e.getMessage(), e);
                }
            }

            if (v == null) {
                return node.toString();
            }
            return v;
        }

        /*
        * Function的数据集关联
        * */
        private Object[] resolveRelationResultSet(String name, BE be) {
            // A model resolved from the name wins, then one found through the BE's parents, then
            // the shared result by name.
            Object[] DSNameAndResultSet = dealWithDsName(name);
            name = (String) DSNameAndResultSet[0];
            if (DSNameAndResultSet[1] == null) {
                DSNameAndResultSet[1] = cc_be_source_resultset(be, name);
            }
            if (DSNameAndResultSet[1] == null) {
                DSNameAndResultSet[1] = __s_name2ResultSet(name);
            }
            return DSNameAndResultSet;
        }

        public Object resolveColumn(String ds_name, Node[] nodes) {
            if (nodes.length < 1) {
                return null;
            }

            BE cur_be = last_cur_cc_BE();
            Object[] DSNameAndResultSet = resolveRelationResultSet(ds_name, cur_be);
            ds_name = (String) DSNameAndResultSet[0];
            DataModel rs = (DataModel) DSNameAndResultSet[1];

            // Column by index or name; rows follow the context, or all rows without one.
            int col = fn_cc_column_index(nodes[0], rs, calculator);
            PE pe = current_cc_PE();
            int[] rows = null;
            if ((RowsDataModel) calculator.getAttribute(RowsDataModel.class) != null && rs == (RowsDataModel) calculator.getAttribute(RowsDataModel.class)) {
                rows = ((RowsDataModel) calculator.getAttribute(RowsDataModel.class)).getRows();
            } else if (pe instanceof BoxCE) {
                rows = cc_ce_source((BoxCE) pe, rs);
            } else if (pe == null) {
                if (rs != null) {
                    try {
                        rows = IntList.getRangeFromCache(rs.getRowCount());
                    } catch (TableDataException e) {
                        FRContext.getLogger().error(e.getMessage(), e);
                        rows = new int[0];
                    }
                } else {
                    rows = new int[0];
                }
            } else {
                rows = cc_be_source((BE) pe, rs);
            }

            // Lineage and rows are recorded on the current BE as in __fn__.
            if (cur_be != null) {
                cur_be.setSourceDSName(ds_name);
                cur_be.setSourceResultSet(rs);

                ((Map) calculator.getAttribute(BE_CC_ROWS_MAP)).put(cur_be, rows);
            }

            Object[] vs = new Object[rows.length];
            for (int i = 0, len = vs.length; i < len; i++) {
                //按column求得相应的值,并填入每个对应的单元格.
                vs[i] = DataCoreUtils.getTableDataValue(rs, rows[i], col);
            }

            // One box per row, values in row order.
            return fn_smark_rebuild_result(vs, rows, cur_be, boxFactory);
        }

        public Object resolveValue(String ds_name, Node[] nodes) {
            // Needs a row and a column; the row is 1-based.
            if (nodes.length < 2) {
                return null;
            }

            DataModel rs = __us_name2ResultSet(ds_name);
            Node row_valueNode = nodes[0];
            Node col_nodeValue = nodes[1];

            int row_index = Integer.MIN_VALUE;
            try {
                if (row_valueNode != null) {
                    Object value = calculator.evalValue(row_valueNode);
                    if (value instanceof Number) {
                        row_index = ((Number) value).intValue() - 1;
                    }
                }
            } catch (UtilEvalError e) {
                String msg = "error happens at calculate formula"
                        + "\nformula expression is " + row_valueNode
                        + "\nerror message is " + e.getMessage();
                FRContext.getLogger().error(msg, e);
            }
            int col_index = fn_cc_column_index(col_nodeValue, rs, calculator);

            return DataCoreUtils.getTableDataValue(rs, row_index, col_index);
        }
    }

    /**
     * Layout logic for one direction, shared by the row and column helpers; isTop2Bottom selects
     * which parent a padding box becomes for its descendants.
     */
    abstract class Helper {
        private CellHelper cellHelper;
        private CellElementCaseHelper cellElementCaseHelper;
        private StaticCEListHelper staticCEListHelper;
        private Box2DCaseHelper box2DCaseHelper;

        /**
         * 是否从上到下扩展
         */
        private boolean isTop2Bottom;

        /**
         * 把帮助类传进来
         */
        Helper(
                CellHelper cellHelper,
                CellElementCaseHelper cellElementCaseHelper,
                StaticCEListHelper staticCEListHelper,
                Box2DCaseHelper box2DCaseHelper,
                boolean isTop2Bottom) {
            this.cellHelper = cellHelper;
            this.cellElementCaseHelper = cellElementCaseHelper;
            this.staticCEListHelper = staticCEListHelper;
            this.box2DCaseHelper = box2DCaseHelper;
            this.isTop2Bottom = isTop2Bottom;
        }

        public CellHelper getCellHelper() {
            return cellHelper;
        }

        public CellElementCaseHelper getCellElementCaseHelper() {
            return cellElementCaseHelper;
        }

        public Box2DCaseHelper getBox2DCaseHelper() {
            return box2DCaseHelper;
        }

        /**
         * 获得BE对象的Scale盒子单元格
         */
        protected abstract BoxCE getScaleBox(BE be);

        /**
         * 通过给定的行列获取样本单元格
         */
        protected abstract ResultCellElement getExampleCellByEndIndex(PageRWorkSheet rws, int beginIndex, int endIndex);

        /**
         * 流式布局的一些扩充和锁定,ex指的是expand.
         */
        private void lets_do_ex(List ccs_list, Box2DCase self) {
            // Sorts the position lists, groups those whose ranges overlap, expands each group,
            // then inserts the collected rows or columns and writes every box, padding included,
            // into the matrix. Ranges 0-1, 1-2 and 4-4 form groups of the first two and of the
            // last.
            if (ccs_list.size() == 0) {
                return;
            }

            //Unit往外扩充
            StaticCEList[] ccs_array = (StaticCEList[]) ccs_list.toArray(
                    new StaticCEList[ccs_list.size()]);
            //对ccs_array拍序,首先是按要插次行上的单元格时在顺序上要靠前覆盖的.
            Arrays.sort(ccs_array, staticCEListHelper.getGenComparator());

            // accu_count is the number already inserted, so later groups shift by it.
            int accu_count = 0;

            ArrayList rc_list = new ArrayList();//insert rows and columns
            List tmp_ce_list = new ArrayList();

            int i = 0;
            for (int len = ccs_array.length; i < len; ) {
                List list = new ArrayList();
                StaticCEList cl = ccs_array[i];

                //先找到能覆盖的盒子的极限在哪里.求出该极限值.
                int enoughIndex = staticCEListHelper.getRightOrBottom(cl);

                //从第一个开始一直到能覆盖的盒子最大到的点.那么就是能开始布置了
                for (; staticCEListHelper.getLeftOrTop(cl) <= enoughIndex; cl = ccs_array[i]) {
                    int tmpRightOrBottom = staticCEListHelper.getRightOrBottom(cl);
                    enoughIndex = Math.max(enoughIndex, tmpRightOrBottom);
                    list.add(cl);
                    if (++i >= len) {
                        break;
                    }
                }
                //把能进行补齐的ccg_list到位提交,并统计出一排有多深的ccg list.
                accu_count += lets_do_ex_concurrent_list(list, accu_count, rc_list, tmp_ce_list);
            }

            //把留下来的空位子插入.
            box2DCaseHelper.insertRowsOrColumns(self, rc_list);
            for (i = 0; i < ccs_array.length; i++) {
                StaticCEList ccg = ccs_array[i];
                //将所有单元格循环出来
                int matrix_len = ccg.ce_array.length;
                for (int k = 0; k < matrix_len; k++) {
                    self.boxs2D[ccg.ce_array[k].getRow()][ccg.ce_array[k].getColumn()] = ccg.ce_array[k];
                }
            }

            for (Iterator it = tmp_ce_list.iterator(); it.hasNext(); ) {
                BoxCE ce = (BoxCE) it.next();
                self.boxs2D[ce.getRow()][ce.getColumn()] = ce;
            }
        }

        /**
         * 把concurrent awt上多次重复出现的ccg补齐.
         */
        private int lets_do_ex_concurrent_list(List concurrent_list, int accu_count, List rc_list, List tmp_ce_list) {
            // Inserts after the group enough copies of its range for its deepest list and
            // positions every box. A group over rows 2 to 3 whose lists hold 1 and 3 boxes has
            // range 2 and depth 3, so 4 rows go in after row 3 with entry {4, 2, 3, 2}.
            int max_deep = 0;
            int min_index = Integer.MAX_VALUE;
            int max_leaf = Integer.MIN_VALUE;
            for (int i = 0, len = concurrent_list.size(); i < len; i++) {
                StaticCEList cl = (StaticCEList) concurrent_list.get(i);
                max_deep = Math.max(max_deep, cl.ce_array.length);
                min_index = Math.min(min_index, staticCEListHelper.getLeftOrTop(cl));
                max_leaf = Math.max(max_leaf, staticCEListHelper.getRightOrBottom(cl));
            }

            int column_range = max_leaf - min_index + 1;
            int ins_count = 0;
            //计算出有多少行或列需要进行插入.
            if (max_deep > 1) {
                ins_count = (max_leaf - min_index + 1) * (max_deep - 1);
                int rc_t = max_leaf + 1;
                rc_list.add(new int[]{rc_t, min_index, max_leaf, max_deep - 1});
            }

            for (int i = 0; i < max_deep; i++) {
                for (int j = 0, len = concurrent_list.size(); j < len; j++) {
                    StaticCEList charged_cl = (StaticCEList) concurrent_list.get(j);
                    //补齐一层.

                    BoxCE bc = null;
                    // Shorter lists are padded with NULL boxes on the BE of their first box, and
                    // those boxes get empty descendants.
                    if (charged_cl.ce_array.length > i) {
                        bc = charged_cl.ce_array[i];
                    } else if (charged_cl.ce_array.length > 0) {
                        BoxCE fero_bc = charged_cl.ce_array[0];
                        if (fero_bc == null) {
                            //持续进行
                        } else {
                            BE be = fero_bc.getBeFrom();
                            bc = boxFactory.createBoxCE(Primitive.NULL, be);
                            tmp_ce_list.add(bc);
                            be.insert_more_ce(bc);
                            //使子孙被动增加新的空的叶子节点
                            insertEmptyCE(be, bc);
                        }
                    }

                    //由于是在往外扩盒子,模板上的相对位置已经发生变化,如果求出不变.
                    int inner_offset = column_range * i;
                    // Layer i sits column_range positions further on, so layer 1 of a two-row
                    // range starts two rows lower.
                    int row = staticCEListHelper.cc_box_row_by_staticcelist(charged_cl, accu_count, inner_offset);
                    int column = staticCEListHelper.cc_box_column_by_staticcelist(charged_cl, accu_count, inner_offset);

                    //如果bc不等于空,那么设置其坐标
                    if (bc != null) {
                        bc.setRow(row);
                        bc.setColumn(column);
                    }
                }
            }
            /*得到需要在横坐标插入多少行逻辑行是存在的，因为所以存在一开始是重叠的需要忽略*/
            return ins_count;
        }

        /**
         * 假如在孙子级别是要插入一空位子的话,那么就使用此方法.
         */
        private void insertEmptyCE(BE be, BoxCE bc) {
            // For each child cell of the BE's cell, adds a BE with one NULL box under the padding
            // box, as left parent for rows and up parent for columns, to the child's BEB, then
            // repeats for that child's children.
            CellElement parent_ce = be.get_ce_from();
            FamilyMember fm = genealogy[parent_ce.getRow()][parent_ce.getColumn()];
            List sons = fm.sons;
            if (sons != null) {
                for (Iterator it = sons.iterator(); it.hasNext(); ) {
                    FamilyMember son = (FamilyMember) it.next();
                    BE son_be = null;

                    if (isTop2Bottom) {
                        son_be = boxFactory.createBE(bc, null);
                    } else {
                        son_be = boxFactory.createBE(null, bc);
                    }

                    BEB beb = getBEB5BEB2D(son.current.getColumn(), son.current.getRow(), true);

                    //需设置子孙的beb
                    if (beb != null) {
                        BoxCE son_bc = boxFactory.createBoxCE(Primitive.NULL, son_be);
                        son_be.insert_more_ce(son_bc);
                        son_be.beb = beb;
                        son_be.beb.add_more_be(son_be);
                        insertEmptyCE(son_be, son_bc);
                    }
                }
            }
        }

        /**
         * 求得该be对象中的单元格对应的行列号偏移量,按流式布局返回2维的值.所以得统一行,或列上,come to it.
         * 首先intialize一个scale盒子,依照基准盒子找出偏移范围.
         */
        public int __be_row_or_column(BE be, int column_or_row, Box2DCase self) {
            //得到scale,然后根据index求得基准盒子的
            int rc = column_or_row;
            // Maps a template index to the result index for this BE. Without a scale box the first
            // result index mapping to it is used; with one, search starts from the scale box's
            // index shifted by the template distance, forward or backward, so with the scale at
            // result row 6 mapped to template 2, template 3 is searched from row 7. No match
            // returns the template index.
            BoxCE scale_bc = getScaleBox(be);
            int[] oi_array = box2DCaseHelper.getOiUnits(self);
            //如果scale_bc == null也就是该函数调用处返回的坐标被本身所占有了.
            if (scale_bc == null) {
                int len = oi_array.length;
                for (int i = column_or_row; i < len; i++) {
                    if (oi_array[i] == column_or_row) {
                        return i;
                    }
                }
            } else {
                int scale_unit = oi_array[cellHelper.getIndex(scale_bc)];
                if (column_or_row == scale_unit) {
                    return cellHelper.getIndex(scale_bc);
                } else if (column_or_row > scale_unit) {
                    int offset_index = cellHelper.getIndex(scale_bc) + (column_or_row - scale_unit);
                    //从offset_index开始扫描,直到找到新的单元格进行占位.
                    for (int len = oi_array.length; offset_index < len; offset_index++) {
                        if (oi_array[offset_index] == column_or_row) {
                            return offset_index;
                        }
                    }
                    return rc;
                } else if (column_or_row < scale_unit) {
                    int offset_index = cellHelper.getIndex(scale_bc) - (scale_unit - column_or_row);
                    //开始向下滚动.
                    for (; offset_index >= 0; offset_index--) {
                        if (oi_array[offset_index] == column_or_row) {
                            return offset_index;
                        }
                    }
                    return rc;
                }
            }
            return rc;
        }

        /**
         * 将sheet断开
         *
         * @return 断开后的第一个sheet
         */
        public PageRWorkSheet __break(PageRWorkSheet template, WorkSheetAttr attr, Box2DCase self) {
            // Records a plugin statistic, then splits the sheet; the newer generator is used only
            // when both opposite indexes are set.
            FunctionProcessor fp = ExtraClassManager.getInstance().getFunctionProcessor();
            if(fp != null){
                fp.recordFunction(10);
            }
            //生成分页后的表单
            if (attr.getOppoStartIndex() != -1 && attr.getOppoEndIndex() != -1) {
                return new ColumnRowBreak().generateNewSheet(template, attr, self, this, elementCase);
            }
            return new ColumnRowBreak().generateNewSheet_old(template, attr, self, this);
        }

        /**
         * 扩展单元格的Span.
         * <p/>
         * 1. 扩展单元格不能扩展到min_index和max_index之外的区域
         * 2. 扩展单元格如果扩展到已有的BoxCE就要停止下来
         */
        public int resizeSpanByExtendable(BoxCE ce, Box2DCase self, int min_index, int max_index) {
            // Counts how far a box extends in this direction: slots already holding it, or empty
            // slots mapping inside the template span, which it claims; the first other slot stops
            // it.
            int rc = 1;
            CellHelper cellHelper = this.cellHelper;
            int[] oi_array = box2DCaseHelper.getOiUnits(self);
            int index = cellHelper.getOppositeIndex(ce);
            BoxCE[][] boxs2D = self.boxs2D;
            for (int i = cellHelper.getIndex(ce) + 1, len = oi_array.length; i < len; i++) {
                if (box2DCaseHelper.getBoxCEByPosition(boxs2D, i, index) == ce) {
                    rc++;
                } else if (box2DCaseHelper.getBoxCEByPosition(boxs2D, i, index) == null &&
                        oi_array[i] <= max_index && oi_array[i] >= min_index) {
                    box2DCaseHelper.setBoxCEByPosition(boxs2D, i, index, ce);
                    rc++;
                } else {
                    break;
                }
            }
            return rc;
        }
    }
}
