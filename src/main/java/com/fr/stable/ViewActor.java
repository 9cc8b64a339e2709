/*
 * Supplies the analysis-mode building blocks of the report engine (box factory, result blocks and
 * worksheets, workbook and poly-sheet executors, chart blocks) and the web settings for the "view"
 * panel: script path, toolbars and client listeners. Its larger job runs in release. Before the
 * calculation object is let go, every box is added as a son to its left and up parent cells, and
 * every BEB is linked to its parent and son BEBs. Each BEB also gets a left and an up lead BEB.
 * Lead resolution recurses from a cell to its parents first and reads the genealogy and BEB grid
 * of the same object. Conflicting cells are marked with BoxElementBox.BEB_ERROR, and that marker
 * spreads to the cells that copy their leads.
 */
package com.fr.stable;

import com.fr.base.ConfigManager;
import com.fr.base.Formula;
import com.fr.base.ResultFormula;
import com.fr.base.chart.BaseChartPainter;
import com.fr.base.present.Present;
import com.fr.general.ComparatorUtils;
import com.fr.general.DeclareRecordType;
import com.fr.general.Inter;
import com.fr.general.LogConfig;
import com.fr.json.JSONArray;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.main.impl.WorkBook;
import com.fr.main.workbook.AnalyRWorkBook;
import com.fr.main.workbook.ResultWorkBook;
import com.fr.plugin.ExtraClassManager;
import com.fr.report.cell.AbstractAnalyCellElement;
import com.fr.report.cell.CellElement;
import com.fr.report.cell.DynamicAttrElem;
import com.fr.report.cell.PresentValueElem;
import com.fr.report.cell.cellattr.CellExpandAttr;
import com.fr.report.cell.cellattr.core.attribute.AnalyCellElementAttribute;
import com.fr.report.cell.cellattr.core.attribute.CellElementAttribute;
import com.fr.report.cell.cellattr.core.attribute.OptionalAttribute;
import com.fr.report.cell.cellattr.core.group.DSColumn;
import com.fr.report.cell.cellattr.core.group.FunctionGrouper;
import com.fr.report.cell.cellattr.core.group.RecordGrouper;
import com.fr.report.cell.cellattr.core.group.SummaryGrouper;
import com.fr.report.core.ReportUtils;
import com.fr.report.core.block.PolyWorkSheetExecutor;
import com.fr.report.core.box.BoxElementBox;
import com.fr.report.core.cal.BE;
import com.fr.report.core.cal.BEB;
import com.fr.report.core.cal.BoxCE;
import com.fr.report.core.cal.BoxFactory;
import com.fr.report.core.cal.FamilyMember;
import com.fr.report.core.cal.PE;
import com.fr.report.core.cal.SE;
import com.fr.report.core.sheet.WorkBookExecutor;
import com.fr.report.poly.AnalyChartBlock;
import com.fr.report.poly.AnalyECBlock;
import com.fr.report.poly.PolyWorkSheet;
import com.fr.report.poly.ResultChartBlock;
import com.fr.report.poly.ResultECBlock;
import com.fr.report.stable.fun.Actor;
import com.fr.report.web.ToolBarManager;
import com.fr.report.web.WebView;
import com.fr.report.worksheet.AbstractResECWorkSheet;
import com.fr.report.worksheet.AnalysisRWorkSheet;
import com.fr.script.Calculator;
import com.fr.stable.fun.FunctionProcessor;
import com.fr.stable.script.ExTool;
import com.fr.stable.web.Repository;
import com.fr.view.cal.AnalyPolyWorkSheetExecutor;
import com.fr.view.cal.sheet.AnalyWorkBookExecutor;
import com.fr.view.core.AnalyBoxFactory;
import com.fr.view.core.cal.BE_ANALY;
import com.fr.web.RepositoryHelper;
import com.fr.web.attr.ReportWebAttr;
import com.fr.web.core.ReportSession;
import com.fr.web.core.ReportSessionIDInfor;
import com.fr.web.core.ReportWebUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

public class ViewActor extends AbstractActor {

    public String description() {
        return Inter.getLocText("M-Data_Analysis");
    }

    public BoxFactory createBoxFactory() {
        return new AnalyBoxFactory();
    }

    @Override
    public ResultECBlock createResultECBlock() {
        return new AnalyECBlock();
    }

    public AbstractResECWorkSheet createResultECWorkSheet(SE se) {
        return new AnalysisRWorkSheet(se.getBe_beb_2D());
    }

    /**
     * Uses the attribute's light clone for analysis, not a full clone.
     */
    public OptionalAttribute cloneOptionalAttribute(OptionalAttribute attribute) {
        return attribute.lightClone4Analy();
    }

    /**
     * These three attribute factories return constants of AnalyCellElementAttribute, so every call
     * hands back the same instance.
     */
    public CellElementAttribute createHyperCellAttr() {
        return AnalyCellElementAttribute.NAMEHYPERLINKGROUP;
    }

    public CellElementAttribute createCellGUIAttr() {
        return AnalyCellElementAttribute.CELLGUIATTR;
    }

    public CellElementAttribute createWidgetAttr() {
        return AnalyCellElementAttribute.WIDGET;
    }

    /**
     * Evaluates f at the box's own column and row with relation creation switched on in extool.
     * The result becomes the transfer content of a ResultFormula wrapping v, and that wrapper is
     * stored as the box value. The flag is switched off right after the call, so later evaluations
     * through the same tool do not build relations.
     */
    @Override
    public void buildRelation(ExTool extool, Calculator ca, Formula v, Formula f, BoxCE boxCE) {
        ResultFormula rf = new ResultFormula(v);
        extool.setCreateRelation(true);
        // substring(1) drops the first character of the formula text before it goes to
        // exStatement.
        rf.setTransferContent(ca.exStatement(ColumnRow.valueOf(boxCE.getColumn(), boxCE.getRow()), f.getContent().substring(1)));
        extool.setCreateRelation(false);
        boxCE.setValue(rf);
    }

    /**
     * The cell must implement both DynamicAttrElem and PresentValueElem; otherwise the casts throw
     * ClassCastException.
     */
    @Override
    public void present(CellElement cellElement, Present present, Object value) {
        ((DynamicAttrElem)cellElement).setPresent(present);
        ((PresentValueElem)cellElement).setPresentValue(value);
    }

    /**
     * The actor argument is not passed on; the executor receives only the sheet and the
     * parameters.
     */
    @Override
    public PolyWorkSheetExecutor createPolySequenceExecutor(PolyWorkSheet sheet, Map parameterMap, Actor actor) {
        return new AnalyPolyWorkSheetExecutor(sheet, parameterMap);
    }

    public ResultWorkBook createResultBook(Map parameterMap) {
        return new AnalyRWorkBook(parameterMap);
    }

    public WorkBookExecutor createWorkBookExecutor(WorkBook wb, Map parameterMap) {
        return new AnalyWorkBookExecutor(wb, parameterMap);
    }

    public DeclareRecordType getRecordType(){
        return DeclareRecordType.EXECUTE_TYPE_VIEW;
    }

    /**
     * Whether executions in this mode are logged follows the global log setting for view
     * execution.
     */
    public boolean shouldRecord() {
        return LogConfig.getLogConfig().isRecordExe4view();
    }

    public String panelType() {
        return "view";
    }

    /**
     * When a function processor plugin is registered, each request for the script path first
     * records function code 2 through it, then the fixed script location is returned.
     */
    public String mainJavaScriptPath(){
        FunctionProcessor fp = ExtraClassManager.getInstance().getFunctionProcessor();
        if(fp != null){
            fp.recordFunction(2);
        }

        return "/com/fr/view/web/js/view.js";
    }

    /**
     * Picks toolbars in three steps. First come those stored in the session's context workbook for
     * type 2, then the toolbars of the global WebView, then a single default view toolbar, so the
     * result is never null. The session info must be a ReportSessionIDInfor for the cast to work.
     */
    public ToolBarManager[] toolbarManagers(Repository repository) {
        ToolBarManager[] tbs = ReportUtils.getToolBarFromWorkBook(((ReportSessionIDInfor)RepositoryHelper.getSessionIDInfor(repository)).getContextBook(), 2);
        //没有把玩，看是否有自定义的。
        if(tbs == null){
            ReportWebAttr attr = (ReportWebAttr)ConfigManager.getInstance().getGlobalAttribute(ReportWebAttr.class);
            if(attr != null ){
                WebView view = attr.getWebView();
                if(view != null){
                    tbs = view.getToolBarManagers();
                }
            }
        }
        // 如果最后还没有，用默认的。
        if(tbs == null){
            tbs = new ToolBarManager[]{ToolBarManager.createDefaultViewToolBar()};
        }

        return tbs;
    }

    /**
     * Adds a "listeners" array to the base panel config. The context workbook's own web attribute
     * is used when it has a WebView; otherwise the global ReportWebAttr is tried. No key is added
     * when neither has a WebView or when the listener array is null.
     */
    @Override
    public JSONObject panelConfig(Repository repository) throws JSONException {
        JSONObject jo = super.panelConfig(repository);

        // Here the session info must be a ReportSession, a narrower cast than the one
        // toolbarManagers needs.
        ReportWebAttr attr = ((ReportSession)RepositoryHelper.getSessionIDInfor(repository)).getContextBook().getReportWebAttr();
        if(attr == null || attr.getWebView() == null){
            attr = (ReportWebAttr)ConfigManager.getInstance().getGlobalAttribute(ReportWebAttr.class);
        }

        if(attr != null && attr.getWebView() != null){
            JSONArray listeners = attr.getWebView().createJSONListener(repository);
            if(listeners != null){
                jo.put("listeners", listeners);
            }
        }

        return jo;
    }

    /**
     * 建立单元格的父子关系和主格后释放SE
     */
    @Override
    public void release(SE se) {
        // Sons are attached first and BEB links and leads are resolved second. releaseSE runs last
        // because both steps read the box case, genealogy and BEB grid of se.
        this.initBoxCESons(se);
        this.initBEBWithActor(se);
        se.releaseSE(true);
    }

    /**
     * Walks the box grid row by row. If the same box object fills several slots, it is handled
     * only at the slot equal to its own row and column, so it is added at most once to each
     * parent.
     */
    private void initBoxCESons(SE se) {
        BoxCE[][] beboxs = se.getBoxCase().getBoxs2D();
        for (int rowi = 0, m = beboxs.length; rowi < m; rowi++) {
            for (int columni = 0, n = beboxs[rowi].length; columni < n; columni++) {
                BoxCE box = beboxs[rowi][columni];
                if (box != null && box.getColumn() == columni && box.getRow() == rowi) {
                    // Both parents and the box are cast to AbstractAnalyCellElement, so in this
                    // mode they must be analysis cell elements.
                    PE leftPE = box.getLeftPE(), upPE = box.getUpPE();
                    if (leftPE != null) {
                        ((AbstractAnalyCellElement)leftPE).addSonBoxCE((AbstractAnalyCellElement)box);
                    }
                    if (upPE != null) {
                        ((AbstractAnalyCellElement)upPE).addSonBoxCE((AbstractAnalyCellElement)box);
                    }

                }
            }
        }
    }
    /*
     * 初始化
     */
    public void initBEBWithActor(SE se){

        // For every non-null BEB, numbers its BE entries, resolves its leads, and then sets its
        // son array and its left and up parent BEBs from the genealogy entry at the same row and
        // column. That entry is read without a null check, so one must exist for every position
        // that holds a BEB.
        BEB[][] bebs = se.getBe_beb_2D();
        for (int i = 0, r = bebs.length; i < r; i++) {
            for (int j = 0, c = bebs[i].length; j < c; j++) {
                BEB beb = bebs[i][j];
                if(beb==null){
                    continue;
                }
                BE[] bes = beb.get_be_array();
                // Each entry is cast to BE_ANALY and given its position in the array; the third
                // entry, for example, gets 2.
                if(bes!=null){
                    for(int b = 0,br = bes.length; b < br; b++){
                       ((BE_ANALY)bes[b]).setBebIndex(b);
                    }
                }

                // Calling this for every cell stays cheap because resolution returns at once for
                // cells whose two leads are already set, including ancestors resolved by earlier
                // recursive calls.
                this.resolveLeadBEB4Analysis(se, beb); //无条件解本单元格的主单元格
                CellElement sonCellElement = null;
                FamilyMember fm = se.getGenealogy()[beb.getRowIndex()][beb.getColumnIndex()];
                if (fm.sons != null) {
                    int m = fm.sons.size();
                    // The son array is sized to the genealogy's son list and filled by looking up
                    // each son's row and column in the same grid.
                    beb.setSonBEBs(new BoxElementBox[m]);
                    for (int k = 0; k <m; k++) {
                        sonCellElement = fm.sons.get(k).current;
                        beb.getSonBEBs()[k] = bebs[sonCellElement.getRow()][sonCellElement.getColumn()];
                    }
                }
                if (fm.leftParent != null) {
                    CellElement leftParentCellElement = fm.leftParent.current;
                    beb.setLeftParBEB(bebs[leftParentCellElement.getRow()][leftParentCellElement.getColumn()]);
                }
                if (fm.upParent != null) {
                    CellElement upParentCellElement = fm.upParent.current;
                    beb.setUpParBEB(bebs[upParentCellElement.getRow()][upParentCellElement.getColumn()]);
                }
            }
        }
    }

    /**
     * 如果初始单元格是公式呢？先不考虑
     * 理解为：
     *          1.父格全为DSColumn，父取主注递归标记；
     *          2.父格存在公式，没有主格，自己主格为自己。
     */
    private void resolveLeadBEB4Analysis(SE se, BEB beb){
        // A cell with both leads set is done; this also stops the recursion below from redoing
        // ancestors.
        if(beb.getLeftLeadBEB()!=null &&beb.getUpLeadBEB()!=null){
            return;
        }

        boolean hasParentCell = false;
        FamilyMember fm = se.getGenealogy()[beb.getRowIndex()][beb.getColumnIndex()];
        BEB leftPar = null, upPar = null;
        BEB[][] bebs = se.getBe_beb_2D();
        // Parents are resolved before this cell so their leads can be copied or compared further
        // down.
        if (fm.leftParent != null) {
            leftPar = bebs[fm.leftParent.current.getRow()][fm.leftParent.current.getColumn()];
            this.resolveLeadBEB4Analysis(se, leftPar);
        }
        if (fm.upParent != null) {
            upPar = bebs[fm.upParent.current.getRow()][fm.upParent.current.getColumn()];
            this.resolveLeadBEB4Analysis(se, upPar);
        }

        // 如果一个BoxElementBox格的数据源为DSColumn，
        // 则这个BoxElementBox格的左边主格为相邻的左边格，而左边格又以它左边格为主格，依次递归找，直到某格主格为自己，
        // 这个格就是beb当前格的左主格

        //话说回来，碰到公式怎么办
        Object cv = beb.getCellValue();
        if(cv instanceof DSColumn){
            DSColumn dsColumn = (DSColumn) cv;
            // A summary column takes its leads from its parents through the hasParentCell branch
            // below.
            if(dsColumn .getGrouper() instanceof SummaryGrouper) {
                hasParentCell = true;
            } else if (dsColumn.isReselect() || dsColumn.getParameters().length > 0) {
                aixest:{
                    //如果DSColumn所在的格被分组后储存了当前的分组值或者是一个存储了参数的查询，
                    //那么这个单元格被看做没有父格。
                    //不用跳出，直接使用leftend-asix和upend-asix作为对应方向上的主格
                    beb.setLeftLeadBEB(beb);
                    beb.setUpLeadBEB(beb);
                    hasParentCell = false;
                }
            } else {
                //只有当这个数据列本身拥有双向分组且分组不同，则为每个方向找距离它最近的单元格拥有这个方向拓展的相关性
                List<BEB> leftRelatedCell = new ArrayList<BEB>();
                List<BEB> upRelatedCell = new ArrayList<BEB>();
                // Collects the nearest related ancestor on each branch: one that reads the same
                // data set and groups with a non-custom FunctionGrouper in divide mode 1. Each is
                // sorted into the up or left list by its expand direction.
                getRelatedBEB(se, beb, dsColumn, leftRelatedCell, upRelatedCell);
                int leftSize = leftRelatedCell.size();
                int upSize = upRelatedCell.size();
                // More than one related ancestor in one direction makes the lead ambiguous, so
                // both leads become BEB_ERROR. With at most one per direction, the single
                // candidates, or null, go to resolveRelateParBEB.
                if(leftSize > 1 || upSize > 1){
                    this.setErrorLeadBEB(beb);
                }else{
                    resolveRelateParBEB(se,  beb,  leftPar,  upPar, leftSize > 0 ? leftRelatedCell.get(0) : null, upSize > 0 ? upRelatedCell.get(0) : null);
                }
            }

        }else if(cv instanceof Formula && beb.getLeftLeadBEB() == BoxElementBox.BEB_SELF_MARK_EXPAND_FORMULA){//自身为扩展分析公式
            // Replacing the self marker with the cell itself means the marker test above can pass
            // only once for this cell.
            beb.setLeftLeadBEB(beb);//自身的主注标记为自己
            beb.setUpLeadBEB(beb);
            // Sons holding a plain value, or a formula still carrying the self marker, become
            // their own lead in each direction where this cell is their parent. DSColumn sons and
            // other formulas are left to their own resolution. Parenthood is an identity check on
            // the FamilyMember objects.
            if(fm.sons != null){
                for(FamilyMember son : fm.sons){
                    BEB sonBEB = bebs[son.current.getRow()][son.current.getColumn()];
                    Object sonV = son.current.getValue();
                    //就剩下Value和Formula了
                    if(!(sonV instanceof DSColumn) && (!(sonV instanceof Formula) || sonBEB.getLeftLeadBEB() == BoxElementBox.BEB_SELF_MARK_EXPAND_FORMULA)){//value或者是自己为扩展分析公式，则告诉孩子
                        if(son.leftParent == fm){//是孩子的父
                            sonBEB.setLeftLeadBEB(sonBEB);
                        }
                        if(son.upParent == fm){//是孩子的母
                            sonBEB.setUpLeadBEB(sonBEB);
                        }
                    }

                }
            }

        } else{
            //公式，数据，控件等
            hasParentCell = true;
        }

        // Inherits leads from the parents. A DSColumn left parent passes on its left lead, and
        // also its up lead when that lead is not the parent itself; if this cell already had an up
        // lead, the up lead becomes BEB_ERROR instead. A parent that is not a DSColumn only fills
        // an empty lead with the cell itself. With no left parent, the left lead is always the
        // cell itself.
        if(hasParentCell){
            if(leftPar != null){
                if(leftPar.getCellValue() instanceof DSColumn){
                    beb.setLeftLeadBEB(leftPar.getLeftLeadBEB());
                    if(leftPar.getUpLeadBEB() != leftPar){
                        if(beb.getUpLeadBEB() == null){
                            beb.setUpLeadBEB(leftPar.getUpLeadBEB());
                        }else{
                            beb.setUpLeadBEB(BoxElementBox.BEB_ERROR);
                        }
                    }
                }else{
                    if(beb.getLeftLeadBEB() == null){
                        beb.setLeftLeadBEB(beb);
                    }
                }
            }else{
                beb.setLeftLeadBEB(beb);
            }
            // The up parent is handled as a mirror of the left one. Unless the left parent passed
            // on a null lead, the left step has already set a left lead. Example: a DSColumn left
            // parent P leads itself and a DSColumn up parent U is led left by X, so the left lead
            // is first P and then BEB_ERROR.
            if (upPar != null) {
                if(upPar.getCellValue() instanceof DSColumn){
                    if(beb.getLeftLeadBEB() == null){
                        beb.setLeftLeadBEB(upPar.getLeftLeadBEB());
                    }else if(upPar.getLeftLeadBEB() != upPar){
                        //这里就让它传染错误好了,保险一点就不用确保唯一性
                        beb.setLeftLeadBEB(BoxElementBox.BEB_ERROR);
                    }

                    if(beb.getUpLeadBEB() == null){//上面没有主格才取

                        beb.setUpLeadBEB(upPar.getUpLeadBEB());

                    } else if(upPar.getUpLeadBEB() != upPar){
                        //当前格的主格的主格被找到,beb的主格直接被打上错误标记
                        beb.setUpLeadBEB(BoxElementBox.BEB_ERROR);
                    }
                }else{
                    if(beb.getUpLeadBEB() == null){
                        beb.setUpLeadBEB(beb);
                    }
                }

            }else{
                if(beb.getUpLeadBEB() == null){
                    beb.setUpLeadBEB(beb);
                }
            }
        }


    }

    //找到左或上边的所有beb
    private void getRelatedBEB(SE se, BEB beb, DSColumn ds, List<BEB> leftRelatedCell, List<BEB> upRelatedCell) {
        BEB leftBackup = null, upBackup = null;
        // The search starts at beb's genealogy entry and branches into its left and up parents;
        // the two lists are shared by the whole recursion.
        FamilyMember fm = se.getGenealogy()[beb.getRowIndex()][beb.getColumnIndex()];
        if(fm.leftParent != null){
            getRelatedBEB(se, fm.leftParent, ds, leftRelatedCell, upRelatedCell);
        }

        if(fm.upParent != null){
            getRelatedBEB(se, fm.upParent, ds, leftRelatedCell, upRelatedCell);
        }
    }

    private void getRelatedBEB(SE se, FamilyMember fm, DSColumn ds, List<BEB> leftRelatedCell, List<BEB> upRelatedCell) {
        Object cv = fm.current.getValue();
        BEB currentBEB = se.getBe_beb_2D()[fm.current.getRow()][fm.current.getColumn()];
        // Comparing the total size of both lists before and after the check shows whether this
        // ancestor was added in either direction.
        int foundBefore = leftRelatedCell.size() + upRelatedCell.size();
        if(cv instanceof DSColumn){
            dealDSColumn((DSColumn)cv, fm, ds, leftRelatedCell, upRelatedCell,  currentBEB);
        }
        // Continues upward only when this ancestor was not added, so only the nearest related
        // ancestor on each branch is kept.
        if(leftRelatedCell.size() + upRelatedCell.size() == foundBefore){
            getRelatedBEB(se, currentBEB,  ds, leftRelatedCell, upRelatedCell);
        }
    }

    /**
     * Adds the ancestor only when it reads the same data set as ds, does not reselect, has no
     * parameters, and groups with a non-custom FunctionGrouper in divide mode 1. Its expand
     * direction picks the list: 1 goes to up, 2 goes to neither, and any other value goes to left.
     * A missing expand attribute falls back to a new CellExpandAttr. The contains checks stop a
     * BEB reached on two branches from being listed twice.
     */
    private void dealDSColumn(DSColumn cv, FamilyMember fm, DSColumn ds, List<BEB> leftRelatedCell, List<BEB> upRelatedCell, BEB currentBEB) {
        if (!ComparatorUtils.equals(ds.getDSName(), cv.getDSName())) {
            return;//没有关系，永远不可能找到也就不必找
        }

        if(!(cv.isReselect() || cv.getParameters().length > 0)){ //从目前看只有重新选择或者跨工作簿取值才有必要重取数据
            RecordGrouper grouper = cv.getGrouper();
            if(grouper instanceof FunctionGrouper && !((FunctionGrouper)grouper).isCustom() && ((FunctionGrouper)grouper).getDivideMode() == 1){
                CellExpandAttr attr = fm.current.getCellExpandAttr();
                attr = attr == null ? new CellExpandAttr() : attr;
                // 不扩展(2)的格不参与相关性
                if (attr.getDirection() != 2) {
                    if (attr.getDirection() == 1) {
                        if (!upRelatedCell.contains(currentBEB)) {
                            upRelatedCell.add(currentBEB);
                        }
                    } else {
                        if (!leftRelatedCell.contains(currentBEB)) {
                            leftRelatedCell.add(currentBEB);
                        }
                    }
                }
            }
        }
    }

    //公式错误传播
    private void setErrorLeadBEB(BEB beb) {
        // Marks both leads as BEB_ERROR; dependent cells pick the marker up when they copy or
        // check these leads.
        beb.setUpLeadBEB(BoxElementBox.BEB_ERROR);
        beb.setLeftLeadBEB(BoxElementBox.BEB_ERROR);
    }

    private void dealLeftRelated(SE se,BEB beb, BEB leftPar, BEB upPar, BEB leftRelatedCell, BEB upRelatedCell, BoxElementBox[] lupBoxs, int[] leftCnt){
        // Counts the related cell's own leads first. If that cell leads itself both ways, no slot
        // is set, so it becomes the left lead here and counts as a left source when it has no left
        // parent. Example: R leads itself, has an up parent and no left parent; this gives up
        // count 1, left count 0 then 1, and left slot R.
        if(!__lead_beb__(se, beb, leftPar, leftRelatedCell, leftCnt, lupBoxs)){
            return;
        }
        if(lupBoxs[0] == null && lupBoxs[1] == null){//left-start or left-end
            lupBoxs[0] = leftRelatedCell;//对于分段终点，left-start只有一个，设成就不会被推翻因此必须距离最近
            if(!hasParent(se, leftRelatedCell, true)){//无左父，记数
                leftCnt[0]++;
            }
        }
    }

    private void dealUpRelated(SE se,BEB beb, BEB leftPar, BEB upPar, BEB leftRelatedCell, BEB upRelatedCell, BoxElementBox[] lupBoxs, int[] leftCnt){
        // Mirror of dealLeftRelated for the up related cell. It fills slot 1 of the array it is
        // given and counts into leftCnt[1] when that cell has no up parent.
        if(!__lead_beb__(se, beb, upPar, upRelatedCell, leftCnt, lupBoxs)){
            return;
        }
        if(lupBoxs[0] == null && lupBoxs[1] == null){//left-start or left-end
            //另一个主格没有设的情况下才设上格主格，防止被方向更远的格把已经设定过的up-start覆盖
            lupBoxs[1] = upRelatedCell;
            if(!hasParent(se, upRelatedCell, false)){//无上父，记数
                leftCnt[1]++;
            }
        }
    }
    /**
     * 一般格有左，有上，这两个格可能都存在，也可以都不存在。
     * parTag2对应主格没有设上呢，parTag1一定会设上，因为up一定存在，count一定会增加，因此不要在此函数里
     * 相关性只可以是一对多或者多对一
     * 此外，左有并不代表上无，左主格，左上格引申的上格都会干扰上主格，上主格，上左格引申都会干扰左主格
     */
    private void resolveRelateParBEB(SE se,BEB beb, BEB leftPar, BEB upPar, BEB leftRelatedCell, BEB upRelatedCell){
        // Index 0 counts left lead sources and index 1 counts up sources, across both related
        // cells and plain parents. Slots from the left related cell go to lupBoxs, those from the
        // up related cell to upBoxs.
        int[] leftCnt = new int[2];
        BoxElementBox[] lupBoxs = new BoxElementBox[2];
        if(leftRelatedCell != null){
            dealLeftRelated(se, beb, leftPar,  upPar, leftRelatedCell, upRelatedCell, lupBoxs, leftCnt);
        }else if(leftPar != null){
            // With no related cell on the left, a left parent still counts as one left source.
            leftCnt[0]++;
        }

        BoxElementBox[] upBoxs = new BoxElementBox[2];
        if(upRelatedCell != null){
            dealUpRelated( se,  beb,  leftPar,  upPar,  leftRelatedCell,  upRelatedCell,  upBoxs,  leftCnt);
        }else if(upPar != null){
            leftCnt[1]++;
        }

        // Two sources in one direction are ambiguous. Example: left related R is led left by L,
        // giving count 1, and up related U is led left by M, adding another; the count of 2 makes
        // both leads BEB_ERROR.
        if(leftCnt[0] > 1 || leftCnt[1] > 1){
            this.setErrorLeadBEB(beb);
        }else{
            //相关的格取主格，相关的格没有主格，主格取它本身
            //left-start格一般来说总会作为left-end的主格的
            doLeftAndUpBeb( lupBoxs,  upBoxs,  beb);
        }
    }

    /**
     * Slots from the left related cell win over those from the up related cell, and a direction
     * with neither falls back to the cell itself. Example: lupBoxs {null, A} and upBoxs {B, C}
     * give up lead A and left lead B.
     */
    private void doLeftAndUpBeb(BoxElementBox[] lupBoxs, BoxElementBox[] upBoxs, BEB beb) {
        //由左及上的相关主格的层面的优先级就是这样。防止早期左相关被后期上相关覆盖   ps:待考究
        if(lupBoxs[1] != null){
            beb.setUpLeadBEB(lupBoxs[1]);
        }else if(upBoxs[1] != null){
            beb.setUpLeadBEB(upBoxs[1]);
        }else{
            beb.setUpLeadBEB(beb);
        }

        if(lupBoxs[0] != null){
            beb.setLeftLeadBEB(lupBoxs[0]);
        }else if(upBoxs[0] != null){
            beb.setLeftLeadBEB(upBoxs[0]);
        }else{
            beb.setLeftLeadBEB(beb);
        }
    }

    /**
     * 如果左主格已经被{@code left-start or left-end}传染为错误主格，下面左右方向就都要记个数
     * up同理
     * @param par
     * @param leftcnt
     * @return 相关格的主格如果是错误主格，直接上报错误并返回false
     */
    private boolean __lead_beb__(SE se,BEB beb, BEB par, BEB relatedCell, int[] leftcnt, BoxElementBox[] lupBoxs){
        //直接上报misson failing
        if(relatedCell.getLeftLeadBEB() == BoxElementBox.BEB_ERROR){
            // An error lead on the related cell spreads to beb at once. Returning false tells the
            // caller to skip its own slot handling.
            this.setErrorLeadBEB(beb);
            return false;
        }else if(relatedCell.getLeftLeadBEB() != relatedCell){
            //主格不是自己,记数
            lupBoxs[0] = relatedCell.getLeftLeadBEB();
            // A related cell led by another cell passes that lead on and counts as one source. A
            // cell that leads itself counts only when it has a parent in that direction.
            leftcnt[0]++;
        }else{
            //相关格和无父格的情况放在统一一个方法
            if(hasParent(se, relatedCell, true)){
                leftcnt[0]++;
            }
        }

        // The up lead is checked the same way, using slot 1 and count 1.
        if(relatedCell.getUpLeadBEB() == BoxElementBox.BEB_ERROR){
            this.setErrorLeadBEB(beb);
            return false;
        }else if(relatedCell.getUpLeadBEB() != relatedCell){
            lupBoxs[1] = relatedCell.getUpLeadBEB();
            leftcnt[1]++;
        }else{
              //相关格和无父格的情况放在统一一个方法
            if(hasParent(se, relatedCell, false)){
                leftcnt[1]++;
            }
        }
        return true;
    }

    private boolean hasParent(SE se, BEB relatedCell, boolean left) {
        // Reads the genealogy entry at the cell's row and column and reports whether it has a
        // parent in the requested direction.
        FamilyMember fm = se.getGenealogy()[relatedCell.getRowIndex()][relatedCell.getColumnIndex()];
        return checkUpAndLeft(left, fm);
    }

    private boolean checkUpAndLeft(boolean left, FamilyMember fm) {
        // Parsed as (left && leftParent != null) || (!left && upParent != null); true asks about
        // the left parent and false about the up parent.
        return left && fm.leftParent != null || !left && fm.upParent != null;
    }

    @Override
    public ResultChartBlock getChartBlock4Ploy(BaseChartPainter painter) {
        // Chart blocks of poly sheets are built as AnalyChartBlock around the given painter.
        return new AnalyChartBlock(painter);
    }

    @Override
    public boolean supportPolyExecute() {
        return true;
    }

    @Override
    public Map<String, Object> createContext4Tpl(HttpServletRequest req, ReportSessionIDInfor sessionID) {
        // The page template context comes straight from ReportWebUtils, with nothing added for
        // this mode.
        return ReportWebUtils.context4PageTpl(req, sessionID);
    }

    @Override
    public JSONObject createReportWebAttr4Mobile(HttpServletRequest req, ReportSessionIDInfor sessionID) throws JSONException {
        // No mobile web attribute object is produced; callers receive null.
        return null;
    }

    @Override
    public boolean considerBuildRelation() {
        // Answers true for this mode; buildRelation above is the relation step it implements.
        return true;
    }
}
