package com.fr.report.core.cal;
import com.fr.base.FRContext;
import com.fr.base.Formula;
import com.fr.base.SynchronizedLiveDataModelUtils;
import com.fr.base.chart.BaseChartCollection;
import com.fr.data.TableDataSource;
import com.fr.data.impl.AbstractDBDataModel;
import com.fr.data.impl.RowsDataModel;
import com.fr.data.util.function.CurrentContextDataSetFunction;
import com.fr.general.ComparatorUtils;
import com.fr.general.Inter;
import com.fr.general.VT4FR;
import com.fr.general.data.DataModel;
import com.fr.general.data.TableDataColumn;
import com.fr.privilege.PrivilegeManager;
import com.fr.privilege.finegrain.WorkSheetPrivilegeControl;
import com.fr.report.ReportHelper;
import com.fr.report.block.ResultBlock;
import com.fr.report.cell.CellHelper;
import com.fr.report.cell.FloatElement;
import com.fr.report.cell.ResultCellElement;
import com.fr.report.cell.TemplateCellElement;
import com.fr.report.cell.cellattr.CellExpandAttr;
import com.fr.report.cell.cellattr.core.group.CustomGrouper;
import com.fr.report.cell.cellattr.core.group.DSColumn;
import com.fr.report.cell.cellattr.core.group.FunctionGrouper;
import com.fr.report.cell.cellattr.core.group.RecordGrouper;
import com.fr.report.cellcase.CellElementCaseHelper;
import com.fr.report.core.SheetUtils;
import com.fr.report.core.block.BlockSequenceExecutor;
import com.fr.report.core.cal.elementcase.FormECSequenceExecutor;
import com.fr.report.core.reserve.ExecuteParameterMapNameSpace;
import com.fr.report.core.sheet.SheetExecutor;
import com.fr.report.core.sheet.SheetSequenceExecutor;
import com.fr.report.elementcase.ElementCase;
import com.fr.report.elementcase.TemplateElementCase;
import com.fr.report.poly.PolyECBlock;
import com.fr.report.poly.ResultECBlock;
import com.fr.report.report.Report;
import com.fr.report.report.ResultECReport;
import com.fr.report.report.TemplateReport;
import com.fr.report.stable.fun.Actor;
import com.fr.report.worksheet.AbstractResECWorkSheet;
import com.fr.report.worksheet.FormElementCase;
import com.fr.report.worksheet.PageRWorkSheet;
import com.fr.report.worksheet.WorkSheet;
import com.fr.script.Calculator;
import com.fr.stable.ColumnRow;
import com.fr.stable.Primitive;
import com.fr.stable.StableUtils;
import com.fr.stable.StringUtils;
import com.fr.stable.script.ExTool;
import java.awt.Point;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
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

    private boolean[][] states;

    /** 最后计算出来的BoxCase */
    private Box2DCase boxCase;

    /** 正在计算的单元格坐标 */
    private Set<ColumnRow> executing_column_row_list = new HashSet<ColumnRow>();

    /** 是否支持高级公式 */
    private static boolean advancedAnalysis = true;

    private Map<String, List<Map<String, Object>>> new_ds_map = new HashMap<String, List<Map<String, Object>>>();

    private static final String new_ds_identifier = "_$_";

    private BoxFactory boxFactory;

    private SheetSequenceExecutor ssExecutor;

    private BlockSequenceExecutor bsExecutor;

    private FormECSequenceExecutor ecExecutor;

    private static final Object CUR_SE = new Object();

    private static final Object PE_CC_LIST = new Object();

    private static final Object BE_CC_SET = new Object();

    private static final Object BE_CC_ROWS_MAP = new Object();

    /** 行方向的辅助器, 优先取左父格 */
    final Helper ROW_HELPER = new Helper(CellHelper.ROW_LEAD_Helper, CellElementCaseHelper.ROW_LEAD_HELPER,
            StaticCEListHelper.ROW_LEAD_HELPER, Box2DCaseHelper.ROW_LEAD_HELPER, true) {
        // Left is preferred over up. COL_HELPER keeps the same checks in the reverse order.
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

        @Override
        public ResultCellElement getExampleCellByEndIndex(PageRWorkSheet sheet, int index, int endIndex) {
            // The index arguments are passed in the opposite order to COL_HELPER's.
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

    private SOURCE xsource = new SOURCE();

    /** 根据当前计算上下文取数据集的行 */
    private SOURCE nsource = new SOURCE() {
        // A RowsDataModel on the calculator wins over the current PE, but only when it wraps this
        // exact model instance, compared by reference.
        @Override
        public int[] getSourceRows(DataModel model) {
            PE pe = SE.this.current_cc_PE();
            RowsDataModel rowsModel = (RowsDataModel) SE.this.calculator.getAttribute(RowsDataModel.class);
            if (rowsModel != null && model == rowsModel.getDataModel()) {
                return rowsModel.getRows();
            }
            // A BoxCE is checked before the BE cast, so the cast below only sees other PE kinds.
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

    private ExTool ex_tool = new ExToolExecutor(this);

    public ExTool getEx_tool() {
        return ex_tool;
    }

    /**
     * Passing a null SheetSequenceExecutor means no sequence check runs in _execute_cal.
     */
    public SE(WorkSheet ws, Map<String, Object> parameterMap) {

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

        init(ws, parameterMap, ws.getBook());

        this.elementCase = ws;

        this.ssExecutor = ssExecutor;

        // The calculator only exists after init has run, so this attribute must be set after it.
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

        // tr must not be null here, because its book is read directly.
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

        this.calculator = Calculator.createCalculator();

        if (parameterMap.containsKey("fr_locale")) {

            // A fr_locale value that is not a String fails this cast with a ClassCastException.
            this.calculator.set("__locale__", StableUtils.createLocale((String) parameterMap.get("fr_locale")));

        }
        this.calculator.setAttribute(Report.class, tr);

        this.calculator.setAttribute(TableDataSource.class, tds);

        // The private CUR_SE, BE_CC_SET, PE_CC_LIST and BE_CC_ROWS_MAP objects are used as keys by
        // identity, so no other attribute key can collide with them. Each SE gets fresh
        // collections under them.
        this.calculator.setAttribute(CUR_SE, this);// 当前SE

        this.calculator.setAttribute(BE_CC_SET, new HashSet());

        this.calculator.setAttribute(PE_CC_LIST, new LinkedList());

        this.calculator.setAttribute(BE_CC_ROWS_MAP, new HashMap());

        this.calculator.setAttribute(CurrentContextDataSetFunction.CUR_DSNAME, new LinkedList());

        this.calculator.setAttribute(SynchronizedLiveDataModelUtils.CUR_LIVE_RS, liveDataModelMap);

        this.calculator.pushNameSpace(new LNS(this));

        this.calculator.pushNameSpace(ExecuteParameterMapNameSpace.create(parameterMap));

        try {

            // This sets a JVM-wide property so that later object sorts use the legacy merge sort,
            // which does not throw when a comparator breaks its contract. Any failure to set it,
            // such as a SecurityException, is swallowed so that construction still completes.
            System.setProperty("java.util.Arrays.useLegacyMergeSort", "true");

        } catch (Throwable e) {

        }

    }

    /**
     * 展开计算并生成结果报表.
     */
    public ResultECReport execute(Actor actor) {
        // execute4Expand builds boxCase, so it must run before execute4ECReport reads it.
        long start = execute4Expand(actor);
        ResultECReport value = execute4ECReport(actor, start);
        return value;
    }

    /**
     * 展开计算, 返回开始时间
     */
    @Override
    public long execute4Expand(Actor actor) {
        // The start time is taken before expansion and later handed to release.
        long start = System.currentTimeMillis();
        _execute(actor);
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
        // This needs a prior execute4Expand, and only works when elementCase is a PolyECBlock;
        // otherwise the cast fails.
        ResultECBlock value = boxCase.toBlock((PolyECBlock) elementCase, actor);
        release(actor, start);
        return value;
    }

    @SuppressWarnings("deprecation")
    public void execute4SimpleCal(Actor actor, BEBSingleRowJob job) throws Exception {
        _execute4S(actor);

        try {
            // Only the first BEB is walked. b holds one slot per template column, and each nesting
            // depth writes its own slot.
            intoBE(be_beb_2D[0][0].get_be_array(), be_beb_2D[0].length, job, new Object[be_beb_2D[0].length]);
        } finally {
            // The table data and this SE are released even when a job throws.
            releaseTableData();
            releaseSE(false);
        }
    }

    /**
     * The walk is depth-first through left son BEs. With a single column, a NULL value returns
     * from the whole method, so the boxes after it are not visited.
     */
    private void intoBE(BE[] be_array, int be_length, BEBSingleRowJob job, Object[] b) throws Exception {
        for (int k = 0; k < be_array.length; k++) {
            BE be = be_array[k];
            for (int i = 0; i < be.ce_array.length; i++) {
                BoxCE box = be.ce_array[i];
                b[0] = getTrueCellValue(box);

                if (be_length == 1) {
                    if (b[0] == Primitive.NULL) {
                        return;
                    }
                    job.doJob(b);
                } else if (box.getLeftSonBes() != null) {
                    // A NULL value with exactly one son BE holding a single box ends the walk at
                    // this point.
                    if (b[0] == Primitive.NULL && box.getLeftSonBes().size() == 1
                            && ((BE) box.getLeftSonBes().get(0)).ce_array.length == 1) {
                        return;
                    }
                    intoBE(box.getLeftSonBes(), 1, be_length, job, b);
                }
            }
        }
    }

    /**
     * The same array b is passed to every doJob call. Its slots are overwritten for the next row,
     * so a job must copy it to keep values.
     */
    private void intoBE(List be_array, int cur_loop, int be_length, BEBSingleRowJob job, Object[] b) throws Exception {
        for (int k = 0; k < be_array.size(); k++) {
            BE be = (BE) be_array.get(k);
            for (int i = 0; i < be.ce_array.length; i++) {
                BoxCE box = be.ce_array[i];
                b[cur_loop] = getTrueCellValue(box);

                // When cur_loop + 1 equals be_length, every slot is filled. For example, with
                // be_length 3, the job runs at cur_loop 2.
                if (be_length == cur_loop + 1) {
                    job.doJob(b);
                } else if (box.getLeftSonBes() != null) {
                    intoBE(box.getLeftSonBes(), cur_loop + 1, be_length, job, b);
                }
            }
        }
    }

    /**
     * A Formula is unwrapped to its calculated result.
     */
    private Object getTrueCellValue(BoxCE ce) {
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
        ResultECReport value = boxCase.toReport((WorkSheet) elementCase, actor);
        String roleName[] = PrivilegeManager.getRoleFromCalculator(this.calculator);
        WorkSheetPrivilegeControl wbpc = ((WorkSheet) this.elementCase).getWorkSheetPrivilegeControl();
        // Release and recording happen before the visibility check, so they also run when null is
        // returned.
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
        this.boxFactory = actor.createBoxFactory();

        SheetUtils.calculateDefaultParent(elementCase);

        // 构造家族谱，同时判断本次执行需要经过的不同层次的WorkSheet或Block。
        List[] assists = buildGenealogyAndCheckSheetExecuteSequence();
        // The first list goes to the sheet sequence executor, and the second to the block and form
        // executors.
        List srl = assists[0];
        List srl_ = assists[1];

        this.rowCount = elementCase.getRowCount();
        this.columnCount = elementCase.getColumnCount();

        // 浮动元素所占的区域
        Iterator floatIterator = elementCase.floatIterator();
        while (floatIterator.hasNext()) {
            FloatElement fe = (FloatElement) floatIterator.next();
            Object[] rc;
            rc = ReportHelper.calculateLastColumnAndRowOfFloatElement(elementCase, fe);
            this.col_count_with_floatelem = Math.max(columnCount, ((Point) rc[0]).x + 1);
            this.row_count_with_floatelem = Math.max(rowCount, ((Point) rc[0]).y + 1);
        }

        // 初始化BE_BEB_2D矩阵
        init_be_beb_2D();

        // The flags cover template cells only, so the sizes do not include the float element area.
        this.states = new boolean[rowCount][columnCount];

        // Each constructor sets at most one of these three executors.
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
        Iterator it = elementCase.cellIterator();
        while (it.hasNext()) {
            TemplateCellElement ce = (TemplateCellElement) it.next();
            // Cells to sort are gathered in cell iterator order and handled in reverse in
            // _execute.
            if (needSortedAfterCal(ce)) {
                rr.add(ce);
            }
            // pre_result[0] is true only when pre_calculate filled the data. pre_result[1] is true
            // only in list mode.
            calculateCellElement(ce, pre_result[0]);
        }
        return pre_result[1];

    }

    /**
     * 初始化生成二维的BEB矩阵
     */
    void init_be_beb_2D() {
        // The matrix is sized by the template, one BEB slot per template cell.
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
        SynchronizedLiveDataModelUtils.put(this);

        // Unlike _execute, this skips sorting after calculation and building the Box2DCase.
        _execute_cal(actor, new ArrayList(8));
    }

    @SuppressWarnings("deprecation")
    private void _execute(Actor actor) {
        SynchronizedLiveDataModelUtils.put(this);

        FRContext.getLogger().info(Inter.getLocText("INFO-Start_Executing_Report"));

        List rr = new ArrayList(8);

        boolean anableInlineCacheData = _execute_cal(actor, rr);

        for (int k = rr.size() - 1; k >= 0; k--) {
            dealWithSortAfterCalculate((TemplateCellElement) rr.get(k));
        }

        Object records = null;

        // 最后集中处理一次
        boxCase = new Box2DCase(rowCount, columnCount);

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
        // This all-false array is what every rejection returns. result is returned only on
        // success.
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
                // An empty name from checkDsCondition means the cell broke a condition, so
                // pre-calculation is abandoned.
                query_name = this.checkDsCondition(ce, p, start_col, query_name, result, rgl, tdc_list,
                        (DSColumn) value);
                if (StringUtils.isEmpty(query_name)) {
                    return preCalculate;
                }
                // The next data column must sit directly beside this one.
                start_col = ce.getColumn();
                continue;
            }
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
        result[0] = true;
        DataModel data = this.__s_name2ResultSet(query_name);

        // EMPTY_DATAMODEL is compared by reference.
        if (data == DataModel.EMPTY_DATAMODEL || size == 0) {
            return preCalculate;
        }

        int[] col_index = new int[size];
        RecordGrouper[] grouper = new RecordGrouper[size];

        // 4.0分组属性必须一致
        boolean[] mode = new boolean[size];

        int i = 0;
        int divide = -1;

        for (; i < size; i++) {
            col_index[i] = tdc_list.get(i).getColumnIndex(data, this.calculator);
            RecordGrouper rg = rgl.get(i);
            grouper[i] = rg;
            if (rg instanceof FunctionGrouper) {
                mode[i] = ((FunctionGrouper) rg).getDivideMode() == 1;
            } else {
                // divide becomes the index just before the first non-function grouper. For
                // example, groupers [F, F, C] give divide 1, and a non-function grouper at index 0
                // leaves it at -1.
                divide = divide == -1 ? i - 1 : divide;
            }
        }

        boolean same = true;

        // 其中有多个分组，但都相同
        boolean ordered = mode[0];

        for (i = 0; i < size; i++) {
            if (mode[i] != mode[0]) {
                same = false;
                break;
            }
        }

        if (same) {
            // Only AbstractDBDataModel data is pre-calculated. Other models fall through to the
            // general expansion.
            if (data instanceof AbstractDBDataModel) {
                try {
                    if (ordered) {
                        result[1] = ordered;
                        this.dealWithListMode(data, p, col_index);
                    } else {
                        this.dealWithGroup(data, col_index, divide, grouper, p);
                    }
                    return result;
                } catch (Exception ex) {
                    // Any failure here falls back to the general expansion.
                    ex.printStackTrace();
                    return preCalculate;
                }
            }
        }

        return preCalculate;
    }

    private String checkDsCondition(TemplateCellElement ce, int[] p, int start_col, String query_name, boolean[] result,
            ArrayList<RecordGrouper> rgl, ArrayList<TableDataColumn> tdc_list, DSColumn dsc) {
        if (isExpandDefault(ce.getCellExpandAttr())) {
            return "";
        }

        if (p[0] == -1) {
            p[0] = ce.getRow();
            p[1] = ce.getColumn();
        } else {
            // The cell must be on the starting row and one column from the previous data column,
            // on either side. For example, after column 3 only columns 2 and 4 are accepted.
            if (p[0] != ce.getRow() || Math.abs(ce.getColumn() - start_col) != 1) {
                return "";
            }
        }

        if (dsc.isAttrNotEmpty()) {
            return "";
        }

        // The first data column fixes the data set, and every later one must use the same name.
        if (StringUtils.isEmpty(query_name)) {
            query_name = dsc.getDSName();
        } else {
            if (!ComparatorUtils.equals(query_name, dsc.getDSName())) {
                return "";
            }
        }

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
        int s = tdc_list.size();
        int j = 0;
        for (; j < s; j++) {
            // Columns are treated as duplicates by column name.
            if (ComparatorUtils.equals(TableDataColumn.getColumnName(tdc_list.get(j)),
                    TableDataColumn.getColumnName(dsc.getColumn()))) {
                return "";
            }
        }
        tdc_list.add(dsc.getColumn());

        return query_name;
    }

    /**
     * Returns true, meaning rejection, when the direction is 1 or either parent is not the
     * default. A null attribute is accepted.
     */
    private boolean isExpandDefault(CellExpandAttr attr) {
        return attr != null
                && (attr.getDirection() == 1
                || !(attr.isLeftParentDefault() && attr.isUpParentDefault()));
    }

    static {
        // At class load, this overwrites the true set in the field initializer. It is true only
        // with a valid licence and advanced formula support.
        advancedAnalysis = VT4FR.isLicAvailable(StableUtils.getBytes())
                && VT4FR.ADVANCED_FORMULA.support();
    }

}
