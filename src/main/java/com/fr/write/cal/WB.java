/*
 * Computes and edits a fill-in result sheet on top of an SE, which supplies the expanded box case,
 * the template genealogy, the relation map and a shared calculator. Write actions and verifiers
 * map template cell names to the expanded BoxCE cells, setting the calculator's ColumnRow
 * attribute to each cell in turn before evaluating. Appending inserts blank BCE_Insert boxes
 * through a T2BAPP or L2RAPP, rewires parent and son BEs, rewrites copied formulas and then
 * rebuilds cross-sheet relations. Deleting flags boxes and sets their row heights or column widths
 * to zero, so it can be undone with unDeleteData. Generic structural edits such as insertRow,
 * merge or addCellElement throw UnsupportedOperationException.
 */
package com.fr.write.cal;

import com.fr.base.BaseUtils;
import com.fr.base.CustomConfigManager;
import com.fr.base.DynamicUnitList;
import com.fr.base.FRContext;
import com.fr.base.Formula;
import com.fr.base.ParameterMapNameSpace;
import com.fr.base.ResultFormula;
import com.fr.base.Utils;
import com.fr.base.present.Present;
import com.fr.data.SimpleVerifier;
import com.fr.data.Verifier;
import com.fr.form.ui.FieldEditor;
import com.fr.form.ui.Widget;
import com.fr.function.SEQ;
import com.fr.general.ComparatorUtils;
import com.fr.general.FArray;
import com.fr.general.Inter;
import com.fr.io.importer.ExcelImportUncertainRect;
import com.fr.json.JSONArray;
import com.fr.json.JSONObject;
import com.fr.page.PageSetProvider;
import com.fr.page.PaperSettingProvider;
import com.fr.parser.SheetIntervalLiteral;
import com.fr.report.ReportHelper;
import com.fr.report.cell.AbstractWriteCellElement;
import com.fr.report.cell.CellElement;
import com.fr.report.cell.CellElementCaseCreator;
import com.fr.report.cell.DynamicAttrElem;
import com.fr.report.cell.FloatElement;
import com.fr.report.cell.PresentValueElem;
import com.fr.report.cell.TemplateCellElement;
import com.fr.report.cell.UnSupportCellCaseCreator;
import com.fr.report.cell.WriteCellElement;
import com.fr.report.cell.cellattr.CellExpandAttr;
import com.fr.report.cell.cellattr.CellInsertPolicyAttr;
import com.fr.report.cell.cellattr.core.attribute.WriteCellElementAttribute;
import com.fr.report.cell.cellattr.core.group.DSColumn;
import com.fr.report.core.box.BoxElement;
import com.fr.report.core.cal.APP;
import com.fr.report.core.cal.BE;
import com.fr.report.core.cal.BEB;
import com.fr.report.core.cal.BoxCE;
import com.fr.report.core.cal.FamilyMember;
import com.fr.report.core.cal.FamilyMemberAction;
import com.fr.report.core.cal.FamilyMemberEachAction;
import com.fr.report.core.cal.FormulaRelation;
import com.fr.report.core.cal.L2RAPP;
import com.fr.report.core.cal.PE;
import com.fr.report.core.cal.Rect;
import com.fr.report.core.cal.RelationElem;
import com.fr.report.core.cal.SE;
import com.fr.report.core.cal.SheetInterval4CheckNameSpace;
import com.fr.report.core.cal.ShrinkFitable;
import com.fr.report.core.cal.T2BAPP;
import com.fr.report.core.utils.ScriptUtils;
import com.fr.report.elementcase.TemplateElementCase;
import com.fr.report.report.Report;
import com.fr.report.report.ResultECReport;
import com.fr.report.report.WriteECReport;
import com.fr.report.web.button.write.AppendRowButton;
import com.fr.report.web.button.write.DeleteRowButton;
import com.fr.report.worksheet.CalculatableResWorkSheet;
import com.fr.report.worksheet.WorkSheet;
import com.fr.report.write.ValueVerifier;
import com.fr.script.Calculator;
import com.fr.script.CalculatorNameSpace;
import com.fr.stable.ActorFactory;
import com.fr.stable.ArrayUtils;
import com.fr.stable.ColumnRow;
import com.fr.stable.Constants;
import com.fr.stable.FCloneable;
import com.fr.stable.StringUtils;
import com.fr.stable.UtilEvalError;
import com.fr.stable.script.ColumnRowRange;
import com.fr.stable.script.Expression;
import com.fr.stable.unit.UNIT;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;
import com.fr.web.core.service.ESProgressPercent;
import com.fr.write.AppendRowData;
import com.fr.write.DBWriteAction;
import com.fr.write.DMLReport;
import com.fr.write.ReportWriteAttrProvider;
import com.fr.write.WBProvider;
import com.fr.write.WriteException;
import com.fr.write.config.DMLConfig;
import com.fr.write.config.InsertConfig;
import com.fr.write.core.cal.BCE_Insert;
import com.fr.write.core.cal.BCE_WRITE;

import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 填报计算器
 */
public final class WB extends CalculatableResWorkSheet implements WriteECReport, ShrinkFitable, WBProvider {

    private static final long serialVersionUID = 8353851335987088512L;

    /**
     * Source of the box case, genealogy, calculator and relation map; most methods read through
     * it, so it must be set by the one-argument constructor or by setSE before they are called.
     */
    private SE se;

    /**
     * Once a BE holds more than this many result boxes, mod_parent_son_relation queues new
     * children in delayBE so that dealDelayMap adds them with one insert_more_ce(List) call
     * instead of one call per child.
     */
    private static final int MAX_BOXCE_LEN = 100;

    /**
     * Leaves se null; setSE has to run before any method that reads it.
     */
    public WB() {

    }

    public WB(SE se) {
        super();

        this.se = se;
    }

    public SE getSE() {
        return this.se;
    }

    public void setSE(SE se) {
        this.se = se;
    }

    /**
     * 获取指定columnRow对应的所有BoxCE集合. <br />
     * 一个绑定字段的columnRow可能对应多个boxCE，而且这多个box对应columnRow重名的字段对象
     *
     * @param columnRow 单元格名
     * @param otherColumnRows 其它单元格名
     * @return 所有BoxCE数组
     *
     */
    private BoxCE[] findBaseBoxCEArray(ColumnRow columnRow, ColumnRow[] otherColumnRows) {
        // With no other cell names there is nothing to resolve, so callers get an empty array and
        // run their loops zero times.
        if (ArrayUtils.isEmpty(otherColumnRows)) {
            return new BoxCE[]{};
        }
        BoxCE ce = null;
        // An invalid or null base name leaves ce null, and each other name is then resolved
        // without a base cell.
        if (ColumnRow.validate(columnRow)) {
            ce = (BoxCE) this.getCellElement(columnRow.column, columnRow.row);
        }
        BoxCE[] array = new BoxCE[]{};
        Object obj = null;
        for (int i = 0; i < otherColumnRows.length; i++) {
            if (otherColumnRows[i] == null) {
                continue;
            }
            // Each other name is resolved relative to the base box; the comparison below is
            // strict, so among arrays of equal length the first one wins, e.g. lengths 3, 5, 5
            // keep the array found at index 1.
            BoxCE[] nextArray = this.se.resolveBoxColumnRow(otherColumnRows[i], ce);
            //只选择一个数量最多的BoxCE数组返回
            if (nextArray.length > array.length) {
                array = nextArray;
            }
        }
        return array;
    }

    /**
     * 找出导入时扩展方向不确定的区域
     *
     * @return the ExcelImportUncertainRect
     *
     */
    public ExcelImportUncertainRect findUnCertainWriteExpandRect() {
        // Builds candidate lists from the template cells, picks one top cell, and returns the
        // template cells of its whole subtree as inside and the template cells under the displaced
        // tops as outside.
        Iterator ceIt = this.se.getElementCase().cellIterator();
        List<FamilyMember> DSTopList = new ArrayList<FamilyMember>();
        List<FamilyMember> nullTopList = new ArrayList<FamilyMember>();
        // Cells holding a DSColumn go to DSTopList and other importable cells to nullTopList;
        // findTopFamilyMember empties both lists again while searching.
        createTopList(ceIt, DSTopList, nullTopList);
        List<FamilyMember> top2 = new ArrayList<FamilyMember>();
        // top2 receives tops that lost the position comparison, plus a null-value top when
        // double-direction import is configured.
        FamilyMember top = findTopFamilyMember(DSTopList, nullTopList, top2);

        //没有找到顶层格子时返回空区域
        if (top == null) {
            return new ExcelImportUncertainRect();
        }

        // for inside
        List<CellElement> innerList = new ArrayList<CellElement>();
        // inside holds the top cell followed by all its descendants in depth-first order.
        iteratorSon(this.se.getElementCase(), top, innerList);
        CellElement[] inside = innerList.toArray(new CellElement[innerList.size()]);

        // for outside
        innerList.clear();
        // innerList is reused for the outside cells; null entries can occur in top2 because
        // findFromNullTop returns null for an empty list.
        for (int i = 0, len = top2.size(); i < len; i++) {
            if (top2.get(i) != null) {
                iteratorSon(this.se.getElementCase(), top2.get(i), innerList);
            }
        }
        CellElement[] outside = innerList.toArray(new CellElement[innerList.size()]);

        return new ExcelImportUncertainRect(inside, outside);
    }

    /**
     * Dataset cells take priority: the null-value list decides the main top only when no dataset
     * top was found.
     */
    private FamilyMember findTopFamilyMember(List<FamilyMember> DSTopList, List<FamilyMember> nullTopList, List<FamilyMember> top2) {
        FamilyMember top = null;
        FamilyMember top2Test = null;
        List<FamilyMember> temp = new ArrayList<FamilyMember>();
        // temp keeps a full copy of each list because the find methods remove members while
        // walking parents, and removed members must still count as candidates in the membership
        // checks.
        temp.addAll(DSTopList);
        top = findFromDSTop(DSTopList, temp, top2);
        temp.clear();
        temp.addAll(nullTopList);
        if (top == null) {
        	top = findFromNullTop(nullTopList, temp, top2);
        } else {
            if (CustomConfigManager.getInstance().isImportDoubleDir()) {
                // With double-direction import enabled, the best null-value top is added to top2
                // as an extra outside region, even when that result is null.
                top2.add(findFromNullTop(nullTopList, temp, top2));
            }
        }
        return top;
    }

    /**
     * Sorts each non-null template cell into one of the two candidate lists by whether its value
     * is a DSColumn.
     */
    private void createTopList(Iterator ceIt, List<FamilyMember> DSTopList, List<FamilyMember> nullTopList) {
        TemplateCellElement tce = null;
        Object tmpValue = null;
        while (ceIt.hasNext()) {
            tce = (TemplateCellElement) ceIt.next();
            if (tce == null) {
                continue;
            }
            tmpValue = tce.getValue();
            if (tmpValue instanceof DSColumn) {
                createDSTopList((DSColumn) tmpValue, tce, DSTopList);
            } else {
                createNullTopList(tmpValue, tce, nullTopList);
            }
        }
    }

    /**
     * A dataset cell qualifies only when its divide mode passes validDivideMode and it has an
     * expand attribute whose direction is not 2; the genealogy is indexed [row][column].
     */
    private void createDSTopList(DSColumn value, CellElement tempNode, List<FamilyMember> DSTopList) {
        if (!validDivideMode(value)) {
            return;
        }
        CellExpandAttr expandAttr = tempNode.getCellExpandAttr();
        if (expandAttr == null) {
            return;
        }
        // 2 为不扩展
        if (expandAttr.getDirection() != 2) {
            DSTopList.add(this.se.getGenealogy()[tempNode.getRow()][tempNode.getColumn()]);
        }
    }

    /**
     * Mode -1 is rejected, mode 1 is accepted, and mode 0 is accepted only when double-direction
     * import is configured; any other mode is rejected.
     */
    private boolean validDivideMode(DSColumn value) {
        int mode = value.getGrouper().getDivideMode();
        if (mode == -1) {
            return false;
        }
        boolean left = (CustomConfigManager.getInstance().isImportDoubleDir() && mode == 0);
        boolean right = (mode == 1);
        return left || right;
    }

    /**
     * Same rule as createDSTopList, but for plain values, filtered by validImportableValue instead
     * of the divide mode.
     */
    private void createNullTopList(Object tmpValue, CellElement tempNode, List<FamilyMember> nullTopList) {
        if (!validImportableValue(tmpValue)) {
            return;
        }
        CellExpandAttr expandAttr = tempNode.getCellExpandAttr();
        if (expandAttr == null) {
            return;
        }
        if (expandAttr.getDirection() != 2) {
            nullTopList.add(this.se.getGenealogy()[tempNode.getRow()][tempNode.getColumn()]);
        }
    }

    /**
     * Only null, String, Number, BufferedImage and Formula values make a cell a candidate; any
     * other value type leaves the cell out.
     */
    private boolean validImportableValue(Object tmpValue) {
        return tmpValue == null
                || tmpValue instanceof String || tmpValue instanceof Number || tmpValue instanceof BufferedImage
                || tmpValue instanceof Formula;
    }

    /**
     * Drains the list from its head. Each member is extended to the farthest left or up ancestor
     * of the same dataset that is still a candidate, those ancestors are removed so they are not
     * processed twice, and the resulting family top competes with the best top so far.
     */
    private FamilyMember findFromDSTop(List<FamilyMember> dSTopList, List<FamilyMember> temp, List<FamilyMember> top2) {
        FamilyMember top;
        FamilyMember tempMember;
        FamilyMember top2Test = null;
        String dsName = null;
        top = null;
        while (!dSTopList.isEmpty()) {
            tempMember = dSTopList.get(0);
            dSTopList.remove(0);
            // The dataset name of the starting member is the name each ancestor has to match.
            dsName = getDSName4FUCWR(tempMember);
            FamilyMember familyTop;
            if (tempMember.leftParent != null) {
                //同时有左父格和上父格的跳过
                if (tempMember.upParent != null) {
                    continue;
                }
                //向左找同一数据集的最顶层格子
                familyTop = tempMember;
                // The walk does not stop at a non-matching ancestor; familyTop ends at the last
                // matching one, e.g. a chain C to B to A where only A matches yields A.
                while ((tempMember = tempMember.leftParent) != null) {
                    if (this.isSameFamily(tempMember, dsName, dSTopList, temp)) {
                        dSTopList.remove(tempMember);
                        familyTop = tempMember;
                    }
                }
            } else if (tempMember.upParent != null) {
                //向上找同一数据集的最顶层格子
                familyTop = tempMember;
                while ((tempMember = tempMember.upParent) != null) {
                    if (this.isSameFamily(tempMember, dsName, dSTopList, temp)) {
                        dSTopList.remove(tempMember);
                        familyTop = tempMember;
                    }
                }
            } else {
                familyTop = tempMember;
            }
            // Losers of the comparison are recorded in top2 by
            // __checkFM4findUnCertainWriteExpandRect.
            top = __checkFM4findUnCertainWriteExpandRect(top, familyTop, top2);
        }
        return top;
    }

    /**
     * Same walk as findFromDSTop, except that an ancestor qualifies by list membership alone, with
     * no dataset-name check.
     */
    private FamilyMember findFromNullTop(List<FamilyMember> nullTopList, List<FamilyMember> temp, List<FamilyMember> top2) {
        FamilyMember top;
        FamilyMember tempMember;
        top = null;
        while (!nullTopList.isEmpty()) {
            tempMember = nullTopList.get(0);
            nullTopList.remove(0);
            FamilyMember familyTop;
            if (tempMember.leftParent != null) {
                //同时有左父格和上父格的跳过
                if (tempMember.upParent != null) {
                    continue;
                }
                //先向左找
                familyTop = tempMember;
                while ((tempMember = tempMember.leftParent) != null) {
                    // Ancestors that are not candidates are passed over, and the walk goes on to
                    // the next parent.
                    if (!nullTopList.contains(tempMember) && !temp.contains(tempMember)) {
                        continue;
                    }
                    nullTopList.remove(tempMember);
                    familyTop = tempMember;
                }
            } else if (tempMember.upParent != null) {
                //再向上找
                familyTop = tempMember;
                while ((tempMember = tempMember.upParent) != null) {
                    if (!nullTopList.contains(tempMember) && !temp.contains(tempMember)) {
                        continue;
                    }
                    nullTopList.remove(tempMember);
                    familyTop = tempMember;
                }
            } else {
                familyTop = tempMember;
            }
            top = __checkFM4findUnCertainWriteExpandRect(top, familyTop, top2);
        }
        return top;
    }

    /**
     * The membership test runs first and && stops there, so getDSName4FUCWR only casts values of
     * candidate cells, which in the dataset walk all hold a DSColumn.
     */
    private boolean isSameFamily(FamilyMember member, String dsName,
                                 List<FamilyMember> divideList, List<FamilyMember> temp) {
        return (divideList.contains(member) || temp.contains(member)) &&
                ComparatorUtils.equals(getDSName4FUCWR(member), dsName);

    }

    /**
     * Keeps the cell with the largest row, then the largest column on a tie. A replaced top goes
     * to top2, while a candidate that does not win is dropped. Example: top at row 3 column 1 and
     * candidate at row 5 column 0 makes the candidate the top; a candidate at row 3 column 0
     * leaves the top unchanged.
     */
    private FamilyMember __checkFM4findUnCertainWriteExpandRect(FamilyMember top, FamilyMember tempMember, List<FamilyMember> top2) {
        if (top == null) {
            top = tempMember;
            return top;
        }

        if (top.current.getRow() < tempMember.current.getRow()) {
            top2.add(top);
            top = tempMember;
            return top;
        }

        if (top.current.getRow() == tempMember.current.getRow()) {
            if (top.current.getColumn() < tempMember.current.getColumn()) {
                top2.add(top);
                top = tempMember;
                return top;
            }
        }
        return top;
    }

    /**
     * Adds up the result boxes of each son BE of the BEB at [row][column]; e.g. son BEs with 3 and
     * 4 result boxes give 7, and no son BEs give 0.
     */
    public int getBoxExpandSize(int column, int row) {
        BEB beb = this.se.getBe_beb_2D()[row][column];
        BoxElement[] boxEles = beb.getSonBoxElement();

        int size = 0;
        if (null != boxEles) {
            for (int j = 0; j < boxEles.length; j++) {
                BE be = (BE) boxEles[j];
                BoxCE[] colMembers = be.getResultBoxCE();
                if (colMembers != null) {
                    size += colMembers.length;
                }
            }
        }

        return size;
    }

    /**
     * @param endFlag true 说明是第一个cellElement 最左或者最上 true
     * 总之说明是取某一个边，而false代表是取另一边
     * t2b L2R 可以直接调用 如果是L2RAPP(增加的是列)，求最上边，L2RDELA(被删除的是列) 求最下面
     * 如果是T2BAPP(增加的是行)，求最左边，T2BDELA(被删除行)，求最右面
     * @return 增加或删除的X方向个数或者Y方向个数，出错时为-1
     *
     */
    public int getBoxExpandSize(int column, int row, boolean endFlag) {

        try {
            // Any failure in the lookup or casts below, such as an index outside the BEB grid,
            // lands in the catch and yields -1.
            BEB beb = this.se.getBe_beb_2D()[row][column];
            BoxElement[] boxEles = beb.getSonBoxElement();
            boolean ishorz = beb.getCellExpandAttr().getDirection() == 0;
            // inversed is true for endFlag with direction 0, or for no endFlag with any other
            // direction; it chooses between counting one BE's result boxes and counting the BEs
            // themselves.
            boolean inversed = (endFlag && ishorz) || (!endFlag && !ishorz);


            if (null == boxEles) {
                return 0;
            }

            // The first son BE with a non-null result array decides the count; e.g. a BE with null
            // results followed by one with 4 boxes gives 4.
            if (inversed) {
                for (int j = 0; j < boxEles.length; j++) {
                    BE be = (BE) boxEles[j];
                    BoxCE[] colMembers = be.getResultBoxCE();
                    if (colMembers != null) {
                        return colMembers.length;
                    }
                }
                return 0;
            } else {
                // Otherwise the number of son BEs is the answer, and an empty array gives 0.
                if (boxEles.length <= 0) {
                    return 0;
                } else {
                    return boxEles.length;
                }
            }

        } catch (Exception ex) {
            return -1;
        }
    }

    /**
     * 得到细化之后  columnRow对应到书写设计器界面上的对应columnRow
     *
     * @param columnRow 细画之前的单元格名
     * @return 细画之后的单元格名
     */
    public ColumnRow getResultColumnRow(ColumnRow columnRow) {
        // A null name maps to (-1,-1) instead of throwing.
        if (columnRow == null) {
            return ColumnRow.valueOf(-1, -1);
        }
        SE.Box2DCase bc = this.se.getBoxCase();

        int[] colIndex = bc.getOi_rows();
        // The result row is one past the last index of oi_rows holding row-1; e.g. with oi_rows
        // [0,1,1,2] and row 2, the last 1 sits at index 2, giving 3. If row-1 is absent,
        // lastIndexOf returns -1 and the result is 0. Columns follow the same rule with
        // oi_columns.
        int rowV = ArrayUtils.lastIndexOf(colIndex, columnRow.row - 1) + 1;
        int[] rowIndex = bc.getOi_columns();
        int colV = ArrayUtils.lastIndexOf(rowIndex, columnRow.column - 1) + 1;

        return ColumnRow.valueOf(colV, rowV);

    }

    /**
     * 得到模板上的指定列对应到设计器界面上的列
     *
     * @param column 选中模板列
     * @return 返回设计器界面上的列
     */
    public int get_oi_column(int column) {
        return this.se.getBoxCase().get_oi_column(column);
    }

    /**
     * 得到模板上指定行对应到设计器界面上的对应行
     *
     * @param row 选中单元格占用的模板行
     * @return 返回设计器界面上对应行
     */
    public int get_oi_row(int row) {
        return this.se.getBoxCase().get_oi_row(row);
    }

    /**
     * 返回模板实例
     *
     * @return 模板实例
     */
    public TemplateElementCase getElementCase() {
        return this.se.getElementCase();
    }

    /**
     * Casts the template value at the member's position to DSColumn, so it may only be called for
     * members whose template cell holds one.
     */
    private String getDSName4FUCWR(FamilyMember member) {
        DSColumn dsValue = (DSColumn) this.se.
                getElementCase().getTemplateCellElement(member.current.getColumn(), member.current.getRow()).getValue();
        return dsValue.getDSName();
    }

    /**
     * Pre-order walk: the member's template cell is added before those of its sons, recursively.
     */
    private void iteratorSon(TemplateElementCase tplc, FamilyMember member, List<CellElement> list) {
        list.add(tplc.getTemplateCellElement(member.current.getColumn(), member.current.getRow()));
        List<FamilyMember> sons = member.sons;
        if (sons == null || sons.isEmpty()) {
            return;
        }
        FamilyMember temp = null;
        for (int i = 0, len = sons.size(); i < len; i++) {
            temp = sons.get(i);
            if (temp != null) {
                iteratorSon(tplc, temp, list);
            }
        }
    }

    /**
     * 对基准格对应的每个BoxCE设置当前单元格并执行一次写入动作
     *
     * @return 执行的BoxCE个数
     */
    public int setCurrentColumnRow(ColumnRow[] otherCRs, ColumnRow baseCR,
                                   Calculator c, DBWriteAction dwa, int sequenceIndex) throws Exception {
        //寻找当前columnRow对应的boxCE集合 BoxCE[] boxCEs
        BoxCE[] boxCEs = this.findBaseBoxCEArray(baseCR, otherCRs);

        //计算CalculatorNameSpace
        CalculatorNameSpace cns = new CalculatorNameSpace(this.se.calculator);
        // Pushing a namespace built on the sheet's own calculator lets c resolve this sheet's
        // names; it is removed again after the loop.
        c.pushNameSpace(cns);

        // Only insert statements skip deleted rows; other DML configurations still visit them.
        boolean isInsertStatement = (c.getAttribute(DMLConfig.class) instanceof InsertConfig);
        ESProgressPercent esp = (ESProgressPercent) c.getAttribute(ESProgressPercent.ES_PROCESS_TAG);
        // Progress is first sized to the box count, then advanced once per box inside the loop.
        ESProgressPercent.set(esp, (short) 3, true, boxCEs.length);

        for (int i = 0; i < boxCEs.length; i++) {
            ESProgressPercent.set(esp, (short) 3, false, i);

            BoxCE dc = boxCEs[i];
            //执行insert时跳过已删除的格子
            if(dc instanceof WriteCellElement) {
                if(isInsertStatement && ((WriteCellElement) dc).isDel()) {
                    continue;
                }
            }

            // Both calculators get the same position, so relative references in the action and in
            // the sheet resolve against this box.
            ColumnRow cr = ColumnRow.valueOf(dc.getColumn(), dc.getRow());
            //设置这类计算器的 columnRow.
            this.se.calculator.setAttribute(ColumnRow.class, cr);
            c.setAttribute(ColumnRow.class, cr);
            // Dynamic actions need per-row state parameters, built by classJobRun; other actions
            // run directly with the loop index.
            if(dwa.isDynamic()) {
                classJobRun(otherCRs, baseCR, c, dc, i, dwa, sequenceIndex);
            } else {
                dwa.run(i, c, sequenceIndex);
            }
            // Removed after each row so no stale position carries over to the next row.
            c.removeAttribute(ColumnRow.class);
            this.se.calculator.removeAttribute(ColumnRow.class);
        }

        //删除CalculatorNameSpace
        c.removeNameSpace(cns);
        // The returned count includes boxes that were skipped as deleted.
        return boxCEs.length;
    }


    
    /**
     * Builds a parameter map for the i-th base box: RECORD_ISDELETED from its delete flag and, for
     * each other name, the i-th resolved box's state keyed by stateDescription(). The action then
     * runs with that map pushed as a namespace and the resolved names in the columnRowNames
     * attribute.
     */
    private void classJobRun(ColumnRow[] otherCRs, ColumnRow baseCR,
                                   Calculator c, BoxCE dc, int i, DBWriteAction dwa, int sequenceIndex) throws Exception{
        Map<String, Object> crParas = new HashMap<String, Object>();
        BoxCE base = null;
        // The base box is looked up again so the other names resolve relative to it, as in
        // findBaseBoxCEArray.
        if (ColumnRow.validate(baseCR)) {
            base = (BoxCE) this.getCellElement(baseCR.column, baseCR.row);
        }
        boolean isDelete = false;
        if(dc instanceof WriteCellElement){
            isDelete = ((WriteCellElement) dc).isDel();
            crParas.put("RECORD_ISDELETED", isDelete);
        }
        List<String> columnRowNames = new ArrayList<String>();
        
        for (int j = 0; j < otherCRs.length; j++) {
        	// state stays 0 for boxes that are not BCE_WRITE or whose value did not change.
        	int state = 0;
            if (otherCRs[j] != null) {
                //找到boxCE
                BoxCE[] colMembers = this.se.resolveBoxColumnRow(otherCRs[j], base);
                // Names whose resolution has fewer than i+1 boxes add neither a name nor a state
                // key, so columnRowNames can be shorter than otherCRs.
                if(colMembers.length > i) {
                    columnRowNames.add(ColumnRow.valueOf(colMembers[i].getColumn(),
                            colMembers[i].getRow()).toString());
                
                    // 获取state: 3 删除, 1 插入, 2 修改
                    if (colMembers[i] instanceof BCE_WRITE) {
                		BCE_WRITE bce = (BCE_WRITE) colMembers[i];
                		// Deletion takes precedence: a deleted row reports 3 for each resolved
                		// column, even for a BCE_Insert box or an edited value.
                		if(isDelete) {
                			state = 3;
                		} else if (colMembers[i] instanceof BCE_Insert) {
                			state = 1;
                		} else if (valueChanged(bce)) {
                			state = 2;
                		} 
                	} 
                    crParas.put(otherCRs[j].stateDescription(), state);
                }
            }	
        }
        ParameterMapNameSpace pns = ParameterMapNameSpace.create(crParas);
        c.pushNameSpace(pns);
        c.setAttribute("columnRowNames", columnRowNames.toArray(new String[columnRowNames.size()]));
        // The parameter namespace is pushed only for this run and removed right after, so the next
        // row starts from a fresh map.
        dwa.run(i, c, sequenceIndex);
        c.removeNameSpace(pns);
    }
    /*
     * 原始值为空时，当前值不为空即视为改变；
     * 原始值为Object占位时视为未改变；否则比较当前值与原始值
     */
    private boolean valueChanged(BCE_WRITE box) {
    	if(box.getOriValue() == null) {
    		if(box.getValue() != null) {
    			return true;
    		} else {
    			return false;
    		}
    	}
    	if(ComparatorUtils.equals("java.lang.Object", box.getOriValue().getClass().getName())) {
        	return false;
        }
    	// The class name is compared exactly, so only a plain Object placeholder counts as
    	// unchanged; e.g. original "x" and current "y" reach this test and return true.
    	if(!ComparatorUtils.equals(box.getValue() , box.getOriValue())) { 
    		return true;
    	}
    	return false;
    }

    /**
     * 寻找otherColumnRows合法的，所有组合小格子新的单元名
     * 当otherColumnRows中的某一列或者行展开 ，otherColumnRow组合的数量就不唯一，所以返回值为List
     *
     * @param otherColumnRows 其它单元格名
     * @param baseColumnRow   当前单元格名
     * @return 所有小格子单元格名
     */
    public List getExtendedColumnRowList(ColumnRow[] otherColumnRows, ColumnRow baseColumnRow) {
        //寻找当前columnRow对应的boxCE集合 BoxCE[] boxCEs
        BoxCE[] boxCEs = this.findBaseBoxCEArray(baseColumnRow, otherColumnRows);


        //对于其它columnRow对应的字段，将它们集合中满足条件的元素放入List中
        List rowsList = new ArrayList();
        // For each base box one array of cell names is built, aligned with otherColumnRows; e.g.
        // three base boxes and names {B2, null} give three arrays, each with null in its second
        // slot.
        for (int i = 0; i < boxCEs.length; i++) {
            BoxCE dc = boxCEs[i];
            //设置这类计算器的 columnRow.
            if (dc == null) {
                // The calculator position follows dc so that resolveBoxColumnRow works relative to
                // it; after the loop it stays on the last box.
                this.se.calculator.removeAttribute(ColumnRow.class);
            } else {
                this.se.calculator.setAttribute(ColumnRow.class, ColumnRow.valueOf(dc.getColumn(), dc.getRow()));
            }
            ColumnRow[] crs = new ColumnRow[otherColumnRows.length];
            for (int j = 0; j < otherColumnRows.length; j++) {
                if (otherColumnRows[j] == null) {
                    crs[j] = null;
                    continue;
                }
                //对于dc,找到对应字段范围内的单元格元素 BoxCE[] colMembers
                BoxCE[] colMembers = this.se.resolveBoxColumnRow(otherColumnRows[j], dc);

                //只有colMembers中的元素的数量为1，才能放入columnRow List中
                if (colMembers.length != 1) {
                    // Zero matches and several matches are both recorded as null.
                    crs[j] = null;
                } else {
                    ColumnRow cr = ColumnRow.valueOf(colMembers[0].getColumn(),
                            colMembers[0].getRow());
                    crs[j] = cr;
                }
            }
            rowsList.add(crs);
        }
        return rowsList;
    }

    /**
     * 返回填报属性
     *
     * @return 模板填报属性
     *
     */
    public ReportWriteAttrProvider getReportWriteAttr() {
        // Casts without the instanceof check that checkVerifiers performs, so the template report
        // must be a WorkSheet here.
        return ((WorkSheet) this.se.getTplReport()).getReportWriteAttr();
    }

    /**
     * 检查填报表层面验证公式，返回Verifier[],不合法的则对应Verifier元素的属性赋值，合法则为空
     *
     * @return 规则校验器，没有为空。
     *
     */
    public Verifier[] checkVerifiers() {
        // Non-WorkSheet templates and sheets without verifiers yield an empty array.
        if (!(this.se.getTplReport() instanceof WorkSheet)) {
            return new SimpleVerifier[]{};
        }
        ReportWriteAttrProvider rwa = ((WorkSheet) this.se.getTplReport()).
                getReportWriteAttr();
        if (rwa == null || rwa.getVerifierCount() == 0) {
            return new SimpleVerifier[]{};
        }

        List verifierList = new ArrayList();
        // The namespace stays on the sheet calculator while all verifiers run and is popped once
        // afterwards.
        SheetInterval4CheckNameSpace ns = SheetInterval4CheckNameSpace.getInstance();
        this.se.calculator.pushNameSpace(ns);
        this.checkAllVerifiers(rwa, verifierList);
        //使用完Verifier需要从命名空间中删除过程对象
        this.se.calculator.removeNameSpace(ns);
        return (Verifier[]) verifierList.toArray(new Verifier[verifierList.size()]);
    }

    /**
     * 逐个执行填报属性中的校验器，结果放入verifierList
     *
     * @param rwa          填报属性
     * @param verifierList 校验结果列表
     */
    private void checkAllVerifiers(ReportWriteAttrProvider rwa, List verifierList) {
        // Progress is sized to the verifier count here; checkBuildInValueVerifier reports its own
        // per-box progress.
        ESProgressPercent esp = (ESProgressPercent) this.se.calculator.getAttribute(ESProgressPercent.ES_PROCESS_TAG);
        ESProgressPercent.set(esp, (short) 2, true, rwa.getVerifierCount());
        Calculator c;

        for (int i = 0, len = rwa.getVerifierCount(); i < len; i++) {

            ESProgressPercent.set(esp, (short) 2, false, i);
            Verifier verifier = rwa.getVerifier(i);
            // Built-in value verifiers are evaluated per box in this class; other verifiers get a
            // fresh Calculator carrying this report and the result list, and add their own results
            // to verifierList.
            if (verifier instanceof ValueVerifier) {
                this.checkBuildInValueVerifier((ValueVerifier) verifier, verifierList);
            } else {
                try {
                    c = Calculator.createCalculator();
                    //设置report
                    c.setAttribute(DMLReport.class, this);

                    //设置verifierList
                    c.setAttribute(Verifier.class, verifierList);

                    verifier.execute(c);
                } catch (Exception e) {
                    // A failing custom verifier is logged and the loop moves on to the next one.
                    FRContext.getLogger().error(e.getMessage());
                }
            }
        }
    }

    /**
     * Evaluates the verifier's formula once per base box of its related cells, each time on a
     * clone that records the outcome, and keeps clones that are not duplicates.
     */
    private void checkBuildInValueVerifier(ValueVerifier verifier, List verifierList) {
        Formula formula = verifier.getFormula();
        //没有公式时不校验
        if (formula == null) {
            return;
        }
        // No base cell is given, so the longest resolution among the formula's related names
        // decides how many passes run.
        BoxCE[] boxCEs = this.findBaseBoxCEArray(null, formula.getRelatedColumnRows());
        // A formula with no related boxes still runs once, with the ColumnRow attribute removed.
        if (boxCEs.length == 0) {
            boxCEs = new BoxCE[] {null};
        }
        ESProgressPercent esp = (ESProgressPercent) this.se.calculator.getAttribute(ESProgressPercent.ES_PROCESS_TAG);
        ESProgressPercent.set(esp, (short) 3, true, boxCEs.length);

        for (int j = 0; j < boxCEs.length; j++) {
            ESProgressPercent.set(esp, (short) 3, false, j);

            BoxCE dc = boxCEs[j];

            //过滤掉已删除
            if (dc != null && ((WriteCellElement) dc).isDel()) {
                continue;
            }

            if (dc == null) {
                this.se.calculator.removeAttribute(ColumnRow.class);
            } else {
                this.se.calculator.setAttribute(ColumnRow.class, ColumnRow.valueOf(dc.getColumn(), dc.getRow()));
            }
            ValueVerifier verify = null;
            try {
                // Each pass works on its own clone so results for different rows stay separate
                // entries.
                verify = (ValueVerifier) verifier.clone();
            } catch (Exception e) {
                FRContext.getLogger().error(e.getMessage());
            }
            // doVerify evaluates with the ColumnRow set just above, so the clone's columnRows and
            // type belong to this box.
            this.doVerify(verifier, verify);
            if (this.need2Skip(verifierList, verify)) {
                continue;
            }
            verifierList.add(verify);
        }
    }

    /**
     * A result counts as a duplicate when an earlier entry has the same message and equal
     * column-row names, so rows resolving to the same cells are reported once.
     */
    private boolean need2Skip(List verifierList, ValueVerifier verifier) {
        boolean ret = false;
        for (int k = 0; k < verifierList.size(); k++) {
            Verifier otherVerifer = (Verifier) verifierList.get(k);
            if (ComparatorUtils.equals(verifier.getMessage(), otherVerifer.getMessage())
                    && ComparatorUtils.equals(verifier.getColumnRows(), otherVerifer.getColumnRows())) {
                ret = true;
                break;
            }
        }
        return ret;
    }

    /**
     * Sets the clone's type from the formula result: Boolean TRUE gives 0, FALSE gives 1 plus a
     * map of related cells on other sheets, an FArray gives 0 unless some element is not TRUE, and
     * any other result or a parse error gives 2.
     */
    private void doVerify(ValueVerifier verifier, ValueVerifier vv) {
        try {
            vv.setMessage(vv.getMessage());
            try {
                // The first character of the formula content is dropped before evaluation, as
                // dealModFormula and afterAppend also do.
                String content = vv.getFormula().getContent().substring(1);
                vv.setColumnRows(this.getRelatedColumnRowNames(content));

                Object ret = this.se.calculator.evalValue(content);

                if (ComparatorUtils.equals(Boolean.FALSE, ret)) {
                    vv.setType(1);
                    Map sheetColumnRows = this.getRelatedSheetColumnRowNames(content);
                    vv.setSheetColumnRowMap(sheetColumnRows);
                } else if (ComparatorUtils.equals(Boolean.TRUE, ret)) {
                    vv.setType(0);
                } else {//结果为数组时逐个判断
                    if (ret instanceof FArray) {
                        FArray tmpArray = (FArray) ret;
                        vv.setType(0);
                        // Example: [TRUE, TRUE, FALSE] reaches index 2, sets type 1 and stops; an
                        // empty array keeps type 0.
                        for (int k = 0; k < tmpArray.length(); k++) {
                            if (!ComparatorUtils.equals(Boolean.TRUE, tmpArray.elementAt(k))) {
                                vv.setType(1);
                                Map sheetColumnRows = this.getRelatedSheetColumnRowNames(content);
                                vv.setSheetColumnRowMap(sheetColumnRows);
                                break;
                            }
                        }

                    } else {//解析到的算式类型错误
                        vv.setType(2);
                    }

                }
            } catch (UtilEvalError e) {
                // A parse error marks the result as type 2 and appends the parser message to the
                // verifier's text.
                vv.setType(2);
                vv.setMessage(verifier.getMessage() + "  Parse Error: " + e.getMessage());
                FRContext.getLogger().error(verifier.getMessage() + "  Parse Error: " + e.getMessage(), e);
            }
        } catch (Exception e) {
            FRContext.getLogger().error(e.getMessage(),e);
        }
    }

    /**
     * 获取相关CR的名称
     *
     * @param content 表达式文本内容
     * @return 相关的CR名称
     *
     */
    public String[] getRelatedColumnRowNames(String content) throws Exception {
        // Each range in the expression is resolved to its expanded boxes and their names are
        // collected in a set, so overlapping ranges count once; the array order follows the
        // HashSet.
        Set set = new HashSet();
        ColumnRowRange[] intervals = Calculator.relatedColumnRowRangeArray(content);
        for (int i = 0, ilen = intervals.length; i < ilen; i++) {
            BoxCE[] boxes = this.se.resolveColumnRowRange(intervals[i]);
            for (int k = 0, klen = boxes.length; k < klen; k++) {
                set.add(ColumnRow.valueOf(boxes[k].getColumn(), boxes[k].getRow()).toString());
            }
        }

        return (String[]) set.toArray(new String[set.size()]);
    }


    /**
     * 填报校验，转为另一个Sheet中单元格
     *
     * @param value 表达式内容
     * @return Map表达式内容
     */
    private Map getRelatedSheetColumnRowNames(String value) throws Exception {
        // Returns null for blank text or an expression that parses to null; otherwise a map from
        // sheet index to the expanded cells that the sheet-interval literals cover.
        if (StringUtils.isBlank(value)) {
            return null;
        }
        Set<String> set = new HashSet<String>();
        List intervalLiteralList = new ArrayList(4);
        Expression exp = this.se.calculator.parse(value);
        if (exp == null) {
            return null;
        }
        // trav4HuntSIL fills the list with the sheet-interval literals found in the expression.
        exp.trav4HuntSIL(intervalLiteralList);
        Map<Integer, Set<ColumnRow>> rsMap = new HashMap<Integer, Set<ColumnRow>>();
        for (int k = 0, klen = intervalLiteralList.size(); k < klen; k++) {
            SheetIntervalLiteral sitv = (SheetIntervalLiteral) intervalLiteralList.get(k);
            BoxCE[] boxes = (BoxCE[]) this.se.resolveIntervalLiteral(this.se.getSheetSequenceExecutor(),
                    sitv.getSheetAtom(), sitv.getSheetName());
            if (boxes != null) {   // 不存在的sheet (boxes == NULL 无法处理)
                // Without a sheet sequence executor every sheet name maps to index 0.
                int rIndex = this.getReportIndexBySheetName(sitv.getSheetName());
                //every sheet
                Set<ColumnRow> sheetSet = rsMap.get(new Integer(rIndex));

                if (sheetSet == null) {
                    sheetSet = new HashSet<ColumnRow>();
                    rsMap.put(new Integer(rIndex), sheetSet);
                }
                for (int i = 0, ilen = boxes.length; i < ilen; i++) {
                    sheetSet.add(ColumnRow.valueOf(boxes[i].getColumn(), boxes[i].getRow()));
                }
            }
        }
        return rsMap;
    }

    /**
     * 根据增加删除按钮所在单元格，解析出按钮绑定的单元格(fixCell)对应的实际格子
     *
     * @param columnRow 按钮所在单元格名
     * @return 绑定字段对应的单元格名，没有则为null
     */
    public ColumnRow getRelativeColumnRow(ColumnRow columnRow) {


        // Looks up the box at the button position; fixCell is resolved relative to it, which is
        // why the calculator's ColumnRow is set to this box first and left there.
        BoxCE dc = this.se.getBoxCase().getBox(columnRow.getRow(), columnRow.getColumn());
        if (dc == null) {
            return null;
        }

        this.se.calculator.setAttribute(ColumnRow.class, ColumnRow.valueOf(dc.getColumn(),
                dc.getRow()));

        // The widget comes from the template cell first, and from the box itself only when the
        // template cell has none.
        Widget widget = dc.getBeFrom().get_ce_from().getWidget();
        if (widget == null && dc instanceof AbstractWriteCellElement) {
            widget = ((AbstractWriteCellElement) dc).getWidget();
        }
        ColumnRow fixCell = null;
        boolean needReserveFirst = false;
        // Only append and delete buttons are handled; any other widget gives null.
        if (widget instanceof AppendRowButton) {
            fixCell = ((AppendRowButton) widget).getFixCell();
            needReserveFirst = true;
        } else if (widget instanceof DeleteRowButton) {
            fixCell = ((DeleteRowButton) widget).getFixCell();
        } else {
            return null;
        }
        if (fixCell == null) {
            return null;
        }
        BoxCE[] boxCE = this.se.resolveBoxColumnRow(fixCell, dc);
        if (boxCE.length < 1 || boxCE[0] == null)
        {
            return null;
        }
        //逆向遍历，找到最近未删除的boxCE
        //增加按钮时，允许第一个格子即使已删除也可用
        for (int i = boxCE.length - 1; i >= 0; i--) {
            // Example: resolved boxes A3, A4, A5 all deleted gives A3 to an append button and null
            // to a delete button; with only A5 deleted both get A4.
            if (!((WriteCellElement) boxCE[i]).isDel() || (needReserveFirst && i == 0)) {
                return ColumnRow.valueOf(boxCE[i].getColumn(),
                        boxCE[i].getRow());
            }
        }
        // 整组都被删除了
        return null;
    }

    /**
     * 沿父格向左或向上找到最前面的格子
     * @param cr 起始单元格
     * @return 最前面的单元格
     */
    private ColumnRow getAncestorsColumnRow(ColumnRow cr) throws Exception {
        // A missing box raises WriteException; simpleAppendData catches it.
        BoxCE dc = this.se.getBoxCase().getBox(cr.row, cr.column);
        if (dc == null) {
            throw new WriteException(cr + Inter.getLocText("FR-Base_Not_exist"));
        }
        BE beFrom = dc.getBeFrom();
        // The left chain is followed unless the cell's direction is 1, and the up chain unless it
        // is 0; a cell with neither qualifying parent keeps its own name.
        if (beFrom.getLeftPE() != null && beFrom.get_ce_from().getCellExpandAttr().getDirection() != 1) {
            PE tempLeftPE = beFrom.getLeftPE();
            int column = cr.getColumn(), row = cr.getRow();
            while (tempLeftPE != null) {
                // Each BoxCE reached becomes the candidate and the walk continues from its BE's
                // parent, while a BE is passed through to its own parent, so the result is the
                // farthest BoxCE on the chain.
                if (tempLeftPE instanceof BoxCE) {
                    column = ((BoxCE) tempLeftPE).getColumn();
                    row = ((BoxCE) tempLeftPE).getRow();
                    tempLeftPE = ((BoxCE) tempLeftPE).getBeFrom().getLeftPE();
                } else if (tempLeftPE instanceof BE) {
                    tempLeftPE = tempLeftPE.getLeftPE();
                }
            }
            cr = ColumnRow.valueOf(column, row);
        } else if (beFrom.getUpPE() != null && beFrom.get_ce_from().getCellExpandAttr().getDirection() != 0){
            PE tempUpPE = beFrom.getUpPE();
            int column = cr.getColumn(), row = cr.getRow();
            while (tempUpPE != null) {
                if (tempUpPE instanceof BoxCE) {
                    column = ((BoxCE) tempUpPE).getColumn();
                    row = ((BoxCE) tempUpPE).getRow();
                    tempUpPE = ((BoxCE) tempUpPE).getBeFrom().getUpPE();
                } else if (tempUpPE instanceof BE) {
                    tempUpPE = tempUpPE.getUpPE();
                }
            }
            cr = ColumnRow.valueOf(column, row);
        }

        return cr;
    }

    /**
     * 与appendData一样, 不过先定位到最前面的格子
     *
     * @param columnRow 单元格名
     * @param increase  增加的方向
     * @param addNum    增加格子个数
     * @param isAdaptiveBase 是否增加到最左或者最上
     * @param isLastAppend 为true时不做增加后的处理
     * @return 增加区域
     */
    public AppendRowData simpleAppendData(ColumnRow columnRow, boolean increase, int addNum, boolean isAdaptiveBase, boolean isLastAppend) throws WriteException {
        // Non-positive counts append nothing and return null.
        if (addNum <= 0) {
            return null;
        }
        ColumnRow newColumnRow = null;
        try {
            // If locating the ancestor fails, newColumnRow stays null, manageAddData returns null,
            // and so does this method.
            newColumnRow = getAncestorsColumnRow(columnRow);
        } catch (Exception e) {

        }
        // isAdaptiveBase becomes manageAddData's isL2R, which also widens the set of copied boxes
        // through modifyBaseBoxList.
        AppendRowData data = this.manageAddData(newColumnRow, increase, addNum, isAdaptiveBase, isLastAppend);
        if (data != null) {
            // The append cell reported to the caller is the ancestor, not the cell that was passed
            // in.
            data.setAppendCell(newColumnRow);
        }
        return data;
    }

    /**
     * 在columnRow对应的地方增加addNum个格子,
     * appendCell 的绑定单元格定位
     *
     * @param columnRow 绑定增加按钮的格子
     * @param increase  是否正向
     * @param addNum    增加格子数目
     * @param isLastAppend 为true时不做增加后的处理
     * @return 增加的区域
     */
    public AppendRowData appendData(ColumnRow columnRow, boolean increase,
                                    int addNum, boolean isLastAppend) throws WriteException {
        if (addNum <= 0) {
            return null;
        }
        // The button cell is mapped to the nearest usable box of its fixCell; a null result makes
        // manageAddData return null.
        ColumnRow newColumnRow = this.getRelativeColumnRow(columnRow);
        AppendRowData data = this.manageAddData(newColumnRow, increase, addNum, false, isLastAppend);
        if (data != null) {
            data.setAppendCell(newColumnRow);
        }
        return data;
    }

    /**
     * 在绑定了增加按钮的格子后面增加格子
     *
     * @param columnRow 需要插入的单元格
     * @param increase  - 方向
     * @param addNum    - 增加的格子个数
     * @param isL2R     - 是否最左或者最上增加
     * @param isLastAppend - 为true时不做增加后的处理
     * @return 增加区域
     */
    private AppendRowData manageAddData(ColumnRow columnRow, boolean increase,
                                        int addNum, boolean isL2R, boolean isLastAppend) throws WriteException {
        // null means no target was found, so nothing is appended.
        if (columnRow == null) {
            return null;
        }
        AppendRowData data;
        int column = columnRow.column;
        int row = columnRow.row;

        BoxCE box = this.se.getBoxCase().getBox(row, column);
        if (box == null) {
            throw new WriteException(columnRow + Inter.getLocText("FR-Base_Not_exist"));
        }
        CellExpandAttr cellExpandAttr = box.getBeFrom().
                get_ce_from().getCellExpandAttr();
        // Cells with no expand attribute or with direction 2 cannot grow, so appending is refused.
        if (cellExpandAttr == null || cellExpandAttr.getDirection() == 2) {
            throw new WriteException(columnRow + Inter.getLocText("FR-Base_Not_Appendable"));
        }
        List horzDSBoxList = new ArrayList();
        List beRects = new ArrayList();
        List afRects = new ArrayList();
        // Collects the box and, recursively, the last box of each descendant family, with template
        // rects in beRects and result rects in afRects in matching order.
        this.co_son_box_region(box, horzDSBoxList, beRects, afRects, true);
        if (isL2R) {  // 增加到最左或者最上
            this.modifyBaseBoxList(horzDSBoxList, beRects, afRects, columnRow);
        }
        if(horzDSBoxList.isEmpty()){
            throw new WriteException(Inter.getLocText("FR-Engine-No_Element_Need_Append") + columnRow);
        }
        data = this.manageAddDataByBoxes(cellExpandAttr, beRects, afRects, horzDSBoxList, increase, addNum, isL2R, box, isLastAppend);
        return data;
    }

    /**
     * Direction 0 inserts through T2BAPP and direction 1 through L2RAPP; both receive the same
     * collected boxes and rects.
     */
    private AppendRowData manageAddDataByBoxes(CellExpandAttr cellExpandAttr,
                                               List beRects, List afRects, List horzDSBoxList,
                                               boolean increase, int addNum, boolean isL2R, BoxCE box, boolean isLastAppend) {
        AppendRowData data = null;
        ColumnRow feColumnRow = null;
        switch (cellExpandAttr.getDirection()) {
            case 0:
                data = this.app(beRects, afRects, horzDSBoxList,
                        new T2BAPP(increase, addNum, this.se));
                feColumnRow = data.getAppendCell();
                break;
            case 1:
                data = this.app(beRects, afRects, horzDSBoxList,
                        new L2RAPP(increase, addNum, this.se));
                feColumnRow = data.getAppendCell();
                break;
        default:
            break;
        }
        // With isLastAppend set, the relation rebuild is left to the caller, as importStashData
        // does once after all its inserts.
        if (!isLastAppend) {
            Map relativeSheet = this.storeRelativeSheet();
            afterAppend(relativeSheet, isL2R);
        }

        // feColumnRow is whatever append cell app left in data; dealWithPresent does nothing when
        // it is null.
        this.dealWithPresent(feColumnRow, box);
        data.setDirector(cellExpandAttr.getDirection());
        return data;
    }

    //到模板最左边和最上边
    private void modifyBaseBoxList(List horzDSBoxList, List beRects, List afRects, ColumnRow columnRow) {
        // Adds the cells to the right of the last collected box on its row, skipping cells that
        // expand across the base direction, each with the same 1x1 rect in both rect lists.
        if (horzDSBoxList.isEmpty()) {
            return;
        }
        CellElement ce = (CellElement) horzDSBoxList.get(horzDSBoxList.size() - 1);
        //当你增加按钮绑在横向展开的格子上找模板上最右侧的格子。否则为往下展开
        CellElement baseCell = this.getCellElement(columnRow.column, columnRow.row);
        // The base cell is read from this result sheet at the target position.
        boolean isRightExpand = baseCell.getCellExpandAttr().getDirection() == 1;
        for (int c = ce.getColumn() + 1, len = this.se.getBoxCase().getColumnCount(); c < len; c++) {
            CellElement cell = this.getCellElement(c, ce.getRow());
            if (this.needSkipCellCollect(cell, isRightExpand)) {
                continue;
            }
            horzDSBoxList.add(cell);
            // A 1x1 rect at the cell is used for both template and result.
            Rect temp = new Rect(cell.getColumn(), cell.getRow(), cell.getColumn(), cell.getRow());
            beRects.add(temp);
            afRects.add(temp);
        }
    }

    /**
     * Null cells are skipped; for a base with direction 1 cells with direction 0 are skipped,
     * otherwise cells with direction 1 are. Cells with direction 2 are always kept.
     */
    private boolean needSkipCellCollect(CellElement cell, boolean isRightExpand) {
        if (cell == null) {
            return true;
        }
        byte direction = cell.getCellExpandAttr().getDirection();
        return (isRightExpand && direction == 0) ||
                (!isRightExpand && direction == 1);
    }


    /**
     * Takes a snapshot, before afterAppend clears the relation map, of links to other sheets,
     * keyed by the BoxCE currently at each relation's position.
     */
    private Map storeRelativeSheet() {

        Map relativeSheetMap = new HashMap();
        Map oldMap = this.se.getWrite_relation_map();
        Iterator it = oldMap.entrySet().iterator();
        // Without a sheet sequence executor the current sheet is taken as index 0.
        int sheetIndex = this.se.getSheetSequenceExecutor() == null ? 0 :
                this.se.getSheetSequenceExecutor().getCurrentExecutorIndex(this.se);
        while (it.hasNext()) {
            ArrayList rrList = null;
            Map.Entry entry = (Map.Entry) it.next();
            FormulaRelation fr = (FormulaRelation) entry.getValue();
            if (fr.getLinkRelation() == null) {
                continue;
            }
            List link = fr.getLinkRelationAsList();
            for (int j = 0, jlen = link.size(); j < jlen; j++) {
                RelationElem re = (RelationElem) link.get(j);
                // Only links whose sheet index differs from the current sheet are kept.
                if (re.getSheetIndex() != sheetIndex) {
                    if (rrList == null) {
                        rrList = new ArrayList(8);
                    }
                    rrList.add(re);
                }
            }
            if (rrList != null) {
                ColumnRow cr = (ColumnRow) entry.getKey();
                BoxCE bc = this.se.getBoxCase().getBox(cr.getRow(), cr.getColumn());
                relativeSheetMap.put(bc, rrList);
            }
        }

        return relativeSheetMap;
    }

    /**
     * Clears the relation map, calls the box case's dealWithReport with the write actor, then
     * re-adds the saved cross-sheet links.
     */
    private void afterAppend(Map relativeSheetMap, boolean isL2R) {

        this.se.getWrite_relation_map().clear();
        this.se.getBoxCase().dealWithReport(this, (WorkSheet) this.se.getElementCase(), ActorFactory.getActor("write"), isL2R);

        if (relativeSheetMap.isEmpty()) {
            return;
        }
        for (Iterator iter = relativeSheetMap.entrySet().iterator(); iter.hasNext(); ) {
            Map.Entry entry = (Map.Entry) iter.next();
            BoxCE old = (BoxCE) entry.getKey();
            BoxCE now = this.se.getBoxCase().getBox(old.getRow(), old.getColumn());
            // A link is re-added only when the same box object still sits at its old position;
            // otherwise its saved links are not restored here.
            if (old != now) {
                continue;
            }
            Object v = this.se.getWrite_relation_map().get(ColumnRow.valueOf(old.getColumn(), old.getRow()));
            FormulaRelation fr;
            if (v == null) {
                fr = new FormulaRelation();
                this.se.getWrite_relation_map().put(ColumnRow.valueOf(old.getColumn(), old.getRow()), fr);
            } else {
                fr = (FormulaRelation) v;
            }
            ArrayList rrList = (ArrayList) entry.getValue();
            if (rrList != null) {
                for (int i = 0; i < rrList.size(); i++) {
                    RelationElem re = (RelationElem) rrList.get(i);
                    fr.addLinkRelation(re.getCell(), re.getSheetIndex());
                    // 用关联sheet的计算器重新转换公式内容
                    ResultFormula rsv = (ResultFormula) re.getCell().getValue();
                    String content = rsv.getContent().substring(1);
                    Calculator executorCal = this.se.getSheetSequenceExecutor().getExecutor(re.getSheetIndex()).calculator;

                    String statement = executorCal.
                            exStatement(ColumnRow.valueOf(re.getCell().getColumn(), re.getCell().getRow()), content);
                    rsv.setTransferContent(statement);
                }
            }
        }
    }


    /**
     * For a new BCE_Insert box at feColumnRow, applies the template cell's Present: a Formula
     * value is evaluated first, the result is presented with the sheet calculator, and both the
     * Present and the presented value are stored on the box.
     */
    private void dealWithPresent(ColumnRow feColumnRow, BoxCE box) {


        if (feColumnRow != null) {
            BoxCE obox = this.se.getBoxCase().getBox(feColumnRow.getRow(), feColumnRow.getColumn());

            Present brnwp = box.getBeFrom().get_ce_from().getPresent();
            if (obox instanceof BCE_Insert && brnwp != null) {
                ColumnRow lCol = ColumnRow.valueOf(feColumnRow.getColumn(), feColumnRow.getRow());
                Object objValue = obox.getValue();
                if (objValue instanceof Formula) {
                    objValue = ScriptUtils.executeNormalFormula(this.se.calculator, (Formula) objValue);
                }
                Object newValue = brnwp.present(objValue, this.se.calculator, lCol);
                ((DynamicAttrElem) obox).setPresent(brnwp);
                ((PresentValueElem) obox).setPresentValue(newValue);
            }
        }
    }


    /**
     * Recursively gathers a box and, for each family array of its descendants, only the last box
     * of that array. beRects get the template cell's span and afRects the box's own span; e.g. a
     * template cell at column 2, row 1 spanning two columns gives Rect(2,1,3,1).
     */
    private void co_son_box_region(BoxCE baseBoxCE, final List horzDSBoxList, final List beRects, final List afRects,
                                   boolean addSelf) {
        if (baseBoxCE == null) {
            return;
        }
        CellElement orce = baseBoxCE.getBeFrom().get_ce_from();
        if (addSelf) {
            horzDSBoxList.add(baseBoxCE);
            beRects.add(
                    new Rect(orce.getColumn(), orce.getRow(),
                            orce.getColumn() + orce.getColumnSpan() - 1,
                            orce.getRow() + orce.getRowSpan() - 1));
            afRects.add(
                    new Rect(baseBoxCE.getColumn(), baseBoxCE.getRow(),
                            baseBoxCE.getColumn() + baseBoxCE.getColumnSpan() - 1,
                            baseBoxCE.getRow() + baseBoxCE.getRowSpan() - 1));
        }

        this.se.iterateFamilyMembers(baseBoxCE, new FamilyMemberAction() {
            @Override
            public void runArray(BoxCE[] boxCE_Array) {
                BoxCE boxCE = boxCE_Array[boxCE_Array.length - 1];
                co_son_box_region(boxCE, horzDSBoxList, beRects, afRects, true);
            }
        });
    }

    /**
     * 在指定的位置插入空白格子并建立新格子的父子关系
     */
    private AppendRowData app(List beRects, List afRects, List horzColBoxEleList, APP app) {
        // The unions of the template rects and of the result rects tell the APP where to insert
        // blank space; insertBlank returns the count reported as the insert row count.
        Rect lBExpandedRect = Rect.initMinimum().unitAll(beRects);
        Rect lLArgestColRect = Rect.initMinimum().unitAll(afRects);
        int appendNum = app.insertBlank(lLArgestColRect, lBExpandedRect);
        Map formulaCells = new HashMap();
        AppendRowData data = new AppendRowData();

        List parsonpairList = new ArrayList();
        // collectList nails one BCE_Insert per new position and fills parsonpairList with one
        // parent list and one son list per inserted copy.
        this.collectList(horzColBoxEleList, beRects, afRects, parsonpairList,
                formulaCells, data, app, lBExpandedRect, lLArgestColRect);
        Map delayBE = new HashMap();  //延后批量插入的格子
        Map delayBEB = new HashMap();
        // Each copy is rewired separately, so parents in one copy map only to sons of that same
        // copy.
        for (int j = 0; j < parsonpairList.size(); j++) {
            List[] parsonpair = (List[]) parsonpairList.get(j);
            List parentList = parsonpair[0];
            List sonList = parsonpair[1];

            this.mod_parent_son_relation((BoxCE[]) parentList.toArray(new BoxCE[parentList.size()]),
                    (BoxCE[]) sonList.toArray(new BoxCE[parentList.size()]), delayBE, delayBEB);
        }
        // Deferred inserts run after all copies are rewired, then copied formulas are translated
        // for their new positions.
        this.dealDelayMap(delayBE, delayBEB);
        this.dealModFormula(formulaCells);
        data.setInsertRowCount(appendNum);
        return data;
    }

    /**
     * Each copied Formula is replaced by a ResultFormula whose transfer content is the formula
     * text, minus its first character, rewritten by exStatement for the new position.
     */
    private void dealModFormula(Map formulaCells) {
        Iterator mit = formulaCells.entrySet().iterator();
        while (mit.hasNext()) {
            Map.Entry mme = (Map.Entry) mit.next();
            ColumnRow ncr = (ColumnRow) mme.getKey();
            CellElement dic = (CellElement) mme.getValue();
            Formula f = (Formula) dic.getValue();
            ResultFormula rf = new ResultFormula(f);
            String statement = this.se.calculator.exStatement(ncr,
                    f.getContent().substring(1));
            rf.setTransferContent(statement);
            dic.setValue(rf);
        }
    }

    /**
     * BE results are added before BEB children; both maps are HashMaps, so the order among keys is
     * unspecified.
     */
    private void dealDelayMap(Map delayBE, Map delayBEB) {
        Iterator it = delayBE.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry entry = (Map.Entry) it.next();
            ((BE) entry.getKey()).insert_more_ce((List) entry.getValue());
        }
        it = delayBEB.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry entry = (Map.Entry) it.next();
            ((BEB) entry.getKey()).add_more_be((List) entry.getValue());
        }
    }

    private void collectList(List horzColBoxEleList, List beRects, List afRects,
                             List parsonpairList, Map formulaCells, AppendRowData data,
                             APP app, Rect lBExpandedRect, Rect lLArgestColRect) {
        // Chooses the initial value for copies of each base box from its template insert policy.
        // Copy clones the current value but drops a Formula not marked reserve-on-write; default
        // clones the configured value and evaluates it when it is a Formula; another policy, or
        // none, gives null.
        for (int i = 0, lii = horzColBoxEleList.size(); i < lii; i++) {
            BoxCE baseBoxCE = (BoxCE) horzColBoxEleList.get(i);
            // A null entry is skipped but keeps its index, so beRects and afRects stay aligned
            // with i.
            if (baseBoxCE == null) {
                continue;
            }
            Object tempObj = null;

            TemplateCellElement ce = baseBoxCE.getBeFrom().get_ce_from();

            if (ce.getCellInsertPolicyAttr() != null) {

                if (ComparatorUtils.equals(CellInsertPolicyAttr.INSERT_POLICY_COPY,
                        ce.getCellInsertPolicyAttr().getInsertPolicy())) {
                    tempObj = baseBoxCE.getValue();
                    if (tempObj instanceof Formula && !((Formula) tempObj).isReserveOnWriteOrAnaly()) {
                        tempObj = null;
                    } else {
                        try {
                            // If cloning fails the error is logged and tempObj keeps the uncloned
                            // value.
                            tempObj = BaseUtils.cloneObject(tempObj);
                        } catch (CloneNotSupportedException e) {
                            FRContext.getLogger().error(e.getMessage(), e);
                        }
                    }
                } else if (ComparatorUtils.equals(CellInsertPolicyAttr.INSERT_POLICY_DEFAULT,
                        ce.getCellInsertPolicyAttr().getInsertPolicy())) {
                    // A default value that is not FCloneable is used as it is.
                    tempObj = ce.getCellInsertPolicyAttr().getDefaultInsertValue();
                    if (tempObj instanceof FCloneable) {
                        try {
                            tempObj = ((FCloneable) tempObj).clone();
                            if (tempObj instanceof Formula) {
                                // The copies then hold the evaluated result rather than the
                                // default formula.
                                tempObj = ScriptUtils.executeNormalFormula(se.calculator, (Formula) tempObj);
                            }
                        } catch (CloneNotSupportedException e) {
                            FRContext.getLogger().error(e.getMessage(), e);
                        }
                    }
                } else {
                    tempObj = null;
                }
            }

            this._collectList(beRects, afRects, parsonpairList, data, tempObj,
                    i, app, lLArgestColRect, lBExpandedRect, formulaCells, baseBoxCE, ce);
        }

    }

    /**
     * Asks the APP for the new positions of the i-th box and nails a BCE_Insert at each. The j-th
     * position of each base box goes into the j-th parent/son pair, so with addNum 2 each base box
     * contributes one parent and one son to pairs 0 and 1.
     */
    private void _collectList(List beRects, List afRects, List parsonpairList,
                              AppendRowData data, Object tempObj, int i, APP app,
                              Rect lLArgestColRect, Rect lBExpandedRect, Map formulaCells,
                              BoxCE baseBoxCE, TemplateCellElement ce) {
        Rect beRect = (Rect) beRects.get(i);
        ColumnRow[] tempColRows = app.boxColumnRow((Rect) afRects.get(i), beRect,
                lLArgestColRect, lBExpandedRect);

        // The first base box whose template widget is a FieldEditor sets FeCell to its first new
        // position.
        if (data.getFeCell() == null && (ce.getWidget() instanceof FieldEditor)
                && tempColRows.length > 0) {
            data.setFeCell(tempColRows[0]);
        }

        for (int j = 0; j < tempColRows.length; j++) {
            List p, s;
            if (parsonpairList.size() > j) {
                List[] parsonpair = (List[]) parsonpairList.get(j);
                p = parsonpair[0];
                s = parsonpair[1];
            } else {
                p = new ArrayList();
                s = new ArrayList();
                parsonpairList.add(new List[]{p, s});
            }

            ColumnRow ncr = tempColRows[j];
            // Each new box of this base box receives the same tempObj instance.
            BCE_Insert tbc = new BCE_Insert(tempObj);

            this.se.getBoxCase().__nail(tbc, ncr.row, ncr.column);

            p.add(baseBoxCE);
            s.add(tbc);
            // Formula copies are remembered so dealModFormula can translate them for their
            // position.
            if (tempObj instanceof Formula) {
                formulaCells.put(ncr, tbc);
            }
        }
    }

    /**
     * 计算columnRowRange在baseColumnRow下最终的值
     *
     * @param columnRowRange 单元格范围
     * @param baseColumnRow  参照计算格
     * @return 计算结果
     */
    public Object resolveColumnRowRange(ColumnRowRange columnRowRange, ColumnRow baseColumnRow) {
        //设置当前BoxCase的SE的baseColumnRow
        this.se.calculator.setAttribute(ColumnRow.class, baseColumnRow);
        // The ColumnRow attribute stays set after the call.
        return this.se.calculator.resolveVariable(columnRowRange);
    }

    /**
     * parentEles 和 childEles 是一一对应的
     *
     * @param parentEles parentEles
     * @param childEles  childEles
     * @param delayBE    delayBE
     * @param delayBEB   delayBEB
     */
    private void mod_parent_son_relation(BoxCE[] parentEles, BoxCE[] childEles,
                                         Map delayBE, Map delayBEB) {
        // Pairs each parent with its new child. If neither the parent's left nor up parent is
        // among this copy's parents, the child joins the parent's own BE; otherwise it gets a new
        // BE in the same BEB whose parents are the matching new children, or the original parents
        // when those lie outside the copy.
        BoxCE parentEle;
        BoxCE childEle;

        for (int i = 0; i < parentEles.length; i++) {
            parentEle = parentEles[i];
            childEle = childEles[i];

            BoxCE leftPE = (BoxCE) parentEle.getBeFrom().getLeftPE();
            BoxCE upPE = (BoxCE) parentEle.getBeFrom().getUpPE();

            int lIndex = (leftPE == null ? -1 : Arrays.asList(parentEles).indexOf(leftPE));
            int uIndex = (upPE == null ? -1 : Arrays.asList(parentEles).indexOf(upPE));
            BE be;
            // Example: A with no parent in the copy and B whose left parent is A; A' joins A's BE,
            // while B' gets a new BE with A' as its left parent.
            if (lIndex == -1 && uIndex == -1) {
                be = parentEle.getBeFrom();
            } else {
                be = this.se.getBoxFactory().createBE(null, null);

                BEB beb = parentEle.getBeFrom().getBEB();
                // New BEs are queued per BEB and added together in dealDelayMap.
                List list = (List) delayBEB.get(beb);
                if (list == null) {
                    list = new ArrayList();
                    delayBEB.put(beb, list);
                }
                list.add(be);

                be.setBEB(parentEle.getBeFrom().getBEB());
                if (lIndex == -1) {
                    be.setLeftPE(leftPE);
                } else {
                    be.setLeftPE(childEles[lIndex]);
                }
                if (uIndex == -1) {
                    be.setUpPE(upPE);
                } else {
                    be.setUpPE(childEles[uIndex]);
                }
            }
            childEle.setBeFrom(be);

            //结果格较多时延后批量插入
            if (be.getResultBoxCE() != null
                    && be.getResultBoxCE().length > MAX_BOXCE_LEN) {
                List list = (List) delayBE.get(be);
                if (list == null) {
                    list = new ArrayList();
                    delayBE.put(be, list);
                }
                list.add(childEle);
            } else {
                be.insert_more_ce(childEle);
            }
        }
    }

    /**
     * 删除数据
     *
     * @param cr  删除按钮的columnRow
     * @return 返回列或者行删除区域
     * @throws WriteException 函数出错而抛出异常
     */
    public Rectangle deleteData(ColumnRow cr) throws WriteException {
        // Maps the button cell to its target box; no target gives an empty Rectangle.
        ColumnRow newColumnRow = this.getRelativeColumnRow(cr);
        if (newColumnRow == null) {
            return new Rectangle();
        }
        int column = newColumnRow.column;
        int row = newColumnRow.row;
        BoxCE box = this.se.getBoxCase().getBox(row, column);
        // 删除 box数据
        this.changeBoxColumnRowStatus(box);
        // 找到该行最后一个格子
        BoxCE lastColumnCE = this.getLastColumnCE(this.se.getBoxCase(), row);
        List horzColBoxEleList = new ArrayList();


        List beRects = new ArrayList();

        List afRects = new ArrayList();

        // The region is taken from the last box on the row and its descendants, not from the
        // flagged box.
        this.co_son_box_region(lastColumnCE, horzColBoxEleList, beRects, afRects, true);

        Rect lLArgestColRect = Rect.initMinimum().unitAll(afRects);

        // The inclusive rect becomes width and height by adding one; e.g. Rect(2,5,4,5) gives
        // Rectangle(2,5,3,1).
        return new Rectangle(lLArgestColRect.left, lLArgestColRect.top,
                lLArgestColRect.right - lLArgestColRect.left + 1, lLArgestColRect.bottom - lLArgestColRect.top + 1);
    }

    /**
     * Returns null when the row holds no box.
     */
    private BoxCE getLastColumnCE(SE.Box2DCase bdc, int row) {

        // The last box of the row, column 0 included.
        for (int column = bdc.getColumnCount() - 1; column >= 0; column--) {
            BoxCE bce = bdc.getBox(row, column);
            if (bce != null) {
                return bce;
            }
        }
        return null;

    }

    // 给定一个位置，寻找对应的删除区域，改变CellStatus
    private void changeBoxColumnRowStatus(BoxCE box) {

        // Direction 0 flags each box across the row and direction 1 each box down the column;
        // boxes spanning more rows or columns than the passed box are left alone, so a merged cell
        // covering neighbouring rows stays visible.
        int column = box.getColumn();
        int row = box.getRow();
        BoxCE passinBox = this.se.getBoxCase().getBox(row, column);
        //可执行删除时，box不可能为null

        CellExpandAttr cellExpandAttr = box.getBeFrom().
                get_ce_from().getCellExpandAttr();
        if (cellExpandAttr == null) {
            return;
        }
        if (cellExpandAttr.getDirection() == 0) {
            for (int i = 0; i < this.se.getBoxCase().getColumnCount(); i++) {
                BoxCE temp = this.se.getBoxCase().getBox(row, i);
                if (temp == null) {
                    continue;
                }
                if (temp.getRowSpan() > passinBox.getRowSpan()) {
                    continue;
                }
                changeBoxDeleteStatus(temp, true);
            }
        } else if (cellExpandAttr.getDirection() == 1) {
            for (int i = 0; i < this.se.getBoxCase().getRowCount(); i++) {
                BoxCE temp = this.se.getBoxCase().getBox(i, column);
                if (temp == null) {
                    continue;
                }

                if (temp.getColumnSpan() > passinBox.getColumnSpan()) {
                    continue;
                }

                changeBoxDeleteStatus(temp, true);
            }
        }

    }

    /**
     * 缩小以适应
     */
    public void shrinkTOFit() {
        // block is the inherited field handed to the box case's shrink-to-fit.
        this.se.getBoxCase().shrinktofit_postfix_if_not_cloned(block, ActorFactory.getActor("write"));
    }
    
    /**
     * 删除columnRow所在绑定字段
     * 1.点中的单元格不在绑定投放范围，抛出异常
     * 2.列方向删除，列宽置为0
     * 3.行方向删除，行高置为0
     *
     * @param columnRow 单元格名
     * @throws WriteException 函数出错而抛出异常
     */
    public void simpleDeleteData(ColumnRow columnRow) throws WriteException {
        // A null name does nothing; a missing box raises WriteException.
        if (columnRow == null) {
            return;

        } else {
            int column = columnRow.column, row = columnRow.row;
            BoxCE box = this.se.getBoxCase().getBox(row, column);
            if (box == null) {
                throw new WriteException(columnRow + Inter.getLocText("FR-Base_Not_Exsit"));
            }
            // Walks left while the box has a left parent, its result index is below 2 and the
            // parent spans as many rows; e.g. B5 whose left parent A5 has the same height moves to
            // A5 before flagging.
            while (box.getLeftPE() != null &&
                    box.get_result_index() < 2) { // 是边界格子
                BoxCE lBoxCE = (BoxCE) (box.getLeftPE());
                if (lBoxCE.getRowSpan() != box.getRowSpan()) {
                    break;
                } else {
                    box = lBoxCE;
                }
            }
            // changeBoxDeleteStatus then spreads the flag to the box's family members.
            this.changeBoxDeleteStatus(box, true);
        }
    }

    public void unDeleteData(ColumnRow columnRow) throws WriteException {
        int column = columnRow.column, row = columnRow.row;
        BoxCE box = this.se.getBoxCase().getBox(row, column);
        if (box == null) {
            throw new WriteException(columnRow + Inter.getLocText("FR-Base_Not_Exsit"));
        }
        // Only boxes already flagged as deleted are restored; others are left untouched.
        if (((WriteCellElement) box).isDel()) {
            this.changeBoxDeleteStatus(box, false);
        }
    }

    /**
     * Direction 1 hides columns and direction 0 rows; boxes without a source BE or expand
     * attribute, or with another direction, are not changed.
     */
    private void changeBoxDeleteStatus(final BoxCE box,
                                       final boolean fDelete) {
        if (box.getBeFrom() != null) {
            CellExpandAttr attr = box.getBeFrom().
                    get_ce_from().getCellExpandAttr();
            if (attr != null) {
                if (attr.getDirection() == 1) {
                    this.changeBoxDeleteStatus(box, fDelete, false);
                    return;
                }
                if (attr.getDirection() == 0) {
                	this.changeBoxDeleteStatus(box, fDelete, true);
                    return;
                }
            }
        }
    }

    /**
     * Sets the delete flag and the column flag, then zeroes or restores the height of each spanned
     * row, or the width of each spanned column, and recurses into each family member with the same
     * mode.
     */
    private void changeBoxDeleteStatus(final BoxCE box, final boolean fDelete, final boolean isrow) {
        ((WriteCellElement) box).setDel(fDelete);
        ((WriteCellElement) box).setColDel(!isrow);
        if(isrow) {
	        for (int i = 0; i < box.getRowSpan(); i++) {
	            if (fDelete) {
	                this.setRowHeight(box.getRow() + i, UNIT.ZERO);
	            } else {
	            	// The mapping array turns a result row into its template row, so restoring
	            	// gives back the designed height.
	            	this.setRowHeight(box.getRow() + i, this.se.getElementCase().
	            			getRowHeight(getRowMappingArray()[box.getRow() + i]));
	            }
	        }
        } else {
	        for (int i = 0; i < box.getColumnSpan(); i++) {
	            if (fDelete) {
	                this.setColumnWidth(box.getColumn() + i, UNIT.ZERO);
	            } else {
	            	this.setColumnWidth(box.getColumn() + i, this.se.getElementCase().
	            			getColumnWidth(getColumnMappingArray()[box.getColumn() + i]));
	            }
	        }
        }
        this.se.iterateFamilyMembers(box, new FamilyMemberEachAction() {
            public void run(BoxCE subbox) {
                changeBoxDeleteStatus(subbox, fDelete, isrow);
            }
        });

    }

    /**
     * (该map里有值的单元格是公式中包含了其他sheet中序列)
     *
     * @return (result：该map里有值的单元格是公式中包含了其他sheet中序列)
     */
    public Map getRelationMap() {
        return this.se.getWrite_relation_map();
    }

    /**
     * 取得当前Sheet的序号
     *
     * @return 当前Sheet的序号，默认返回0
     */
    public int getCurrentSheetIndex() {
        return this.se.getSheetSequenceExecutor() == null ? 0 :
                this.se.getSheetSequenceExecutor().getCurrentExecutorIndex(this.se);
    }

    /**
     * 取得关联Sheet的序列
     * 默认返回0
     *
     * @param sheetName 表名如sheet1
     * @return (result：取得关联Sheet的序列)
     */
    public int getReportIndexBySheetName(String sheetName) {
        return this.se.getSheetSequenceExecutor() == null ? 0 :
                this.se.getSheetSequenceExecutor().getTargetIndexByTargetName(sheetName);
    }


    /**
     * Records the value as original only while the original is still the INIT_NULL marker, so
     * later recalculations keep the first value, which valueChanged compares against.
     */
    public void dealWithValue4Recal(CellElement ce) {
        WriteCellElement wce = (WriteCellElement) ce;
        if (wce.getOriValue() == Constants.INIT_NULL) {
            wce.setOriValue(wce.getValue());
        }
        return;
    }

    /**
     * Cell case creation goes to UnSupportCellCaseCreator, matching the rejected cell edits below.
     */
    protected CellElementCaseCreator getDefaultCellElementCaseCreator() {
        return UnSupportCellCaseCreator.getInstance();
    }


    /////// WriteCellElementCase对外新增接口的实现
    public WriteCellElement getWriteCellElement(int column, int row) {
        // The cast expects a WriteCellElement or null at that position.
        return (WriteCellElement) super.getCellElement(column, row);
    }

    /**
     * Cell layout changes only through the append and delete methods above, so direct structural
     * edits are rejected.
     */
    public void addCellElement(CellElement cellElement) {
        throw new UnsupportedOperationException();
    }

    public void addCellElement(CellElement cellElement, boolean overlap) {
        throw new UnsupportedOperationException();
    }

    public void removeAllCellElements() {
        throw new UnsupportedOperationException();
    }

	@Override
	public void addFloatElement(FloatElement floatElement) {
		throw new UnsupportedOperationException();
	}

	@Override
	public void bringFloatElementForward(FloatElement floatElement) {
		throw new UnsupportedOperationException();
		
	}

	@Override
	public void bringFloatElementToFront(FloatElement floatElement) {
		throw new UnsupportedOperationException();
		
	}

	@Override
	public void insertColumn(int column) {
		throw new UnsupportedOperationException();
		
	}

	@Override
	public void insertRow(int row) {
		throw new UnsupportedOperationException();
	}

    @Override
    public void merge(int column, int row, int columnSpan, int rowSpan) {
        throw new UnsupportedOperationException();
    }

    @Override
	public void removeAllFloatElements() {
		throw new UnsupportedOperationException();
	}

	@Override
	public boolean removeCellElement(CellElement cellElement) {
		throw new UnsupportedOperationException();
	}

	@Override
	public CellElement removeCellElement(int column, int row) {
		throw new UnsupportedOperationException();
	}

	@Override
	public void removeColumn(int column) {
		throw new UnsupportedOperationException();
	}

	@Override
	public FloatElement removeFloatElement(String name) {
		throw new UnsupportedOperationException();
	}

	@Override
	public boolean removeFloatElement(FloatElement floatElement) {
		throw new UnsupportedOperationException();
	}

	@Override
	public void removeRow(int row) {
		throw new UnsupportedOperationException();
		
	}

	@Override
	public void sendFloatElementBackward(FloatElement floatElement) {
		throw new UnsupportedOperationException();
		
	}

	@Override
	public void sendFloatElementToBack(FloatElement floatElement) {
		throw new UnsupportedOperationException();
		
	}

    public void addCellElement(WriteCellElement cellElement) {
        throw new UnsupportedOperationException();
    }

    public void addCellElement(WriteCellElement cellElement, boolean overlap) {
        throw new UnsupportedOperationException();
    }

    public boolean removeCellElement(WriteCellElement cellElement) {
        throw new UnsupportedOperationException();
    }

    public WriteCellElement removeWriteCellElement(int column, int row) {
        throw new UnsupportedOperationException();
    }

    /**
     * Pagination uses the widget-rendered copy when widget printing is enabled, otherwise this
     * sheet.
     */
    public PageSetProvider generateReportPageSet(PaperSettingProvider paper) {
        return super.generateReportPageSet((WriteECReport) processWidgetAsImage(this), paper);
    }

    /**
     * Works on a clone so the live sheet keeps its widgets; if cloning fails, the report itself is
     * changed. Sizes come from this sheet's row height and column width lists.
     */
    public ResultECReport processWidgetAsImage(ResultECReport ecReport) {
        if(!CustomConfigManager.getInstance().isPrintWidget()) {
            return ecReport;
        }
        WB report = null;
        try {
            report = (WB)ecReport.clone();
        } catch (CloneNotSupportedException e) {
            report = (WB)ecReport;
        }
        Iterator br = report.cellIterator();
        DynamicUnitList rowHeights = this.getRowHeightList_DEC();
        DynamicUnitList columnWidths = this.getColumnWidthList_DEC();
        while (br.hasNext()) {
            // Each cell is expected to be a BCE_WRITE.
            BCE_WRITE box = (BCE_WRITE) br.next();
            processWidgetAsImage((Widget)box.getOptionalAttributes().get(WriteCellElementAttribute.WIDGET),
                    rowHeights, columnWidths, box);
        }
        return report;
    }

    /**
     * Null or hidden widgets stay in place. Height covers rows from row to row+rowSpan and width
     * the same for columns, converted at 96 dpi; the image, when produced, replaces the value and
     * the presented value, and the widget attribute is removed either way.
     */
    private void processWidgetAsImage(Widget widget, DynamicUnitList rowHeights, DynamicUnitList columnWidths, BCE_WRITE box) {
        if(widget == null || !widget.isVisible()) {
            return;
        }
        int dpi = 96;
        int height = rowHeights.getRangeValue(box.getRow(), box.getRow() + box.getRowSpan()).toPixI(dpi);
        int width = columnWidths.getRangeValue(box.getColumn(), box.getColumn() + box.getColumnSpan()).toPixI(dpi);
        BufferedImage image = widget.toImage(box.getValue(), width, height, box.getStyle());
        if(image != null){
            box.setValue(image);
            box.setPresentValue(image);
        }
        box.getOptionalAttributes().remove(WriteCellElementAttribute.WIDGET);
    }

    @Override
    public void recalculate(Report report, Map parasMap) {
        this.recalculate(report, parasMap, false);
    }
    
    @Override
    public List recalculate(Report report, Map parasMap, boolean isParaReport) {
        // Formula results are cleared and the old SEQ map dropped so sequence numbers restart
        // before the inherited recalculation walks the cells.
        ReportHelper.clearFormulaResult(this);
        Iterator it = cellIterator();
        Calculator cal = this.se.calculator;
        //先清除掉旧的序列
        cal.removeAttribute(SEQ.SEQMAP);
        return recalculate(this, cal, parasMap, it, isParaReport);
    }
    
    /**
     * 导入暂存数据
     *
     * @param values 要导入的值
     * @param rowMapping 要修改的行
     * @param insertRows 要插入的新行
     * @param deleteRows 要删除的行
     * @param isFormula 各单元格是否为公式
     *
     */
    public void importStashData(JSONObject values, JSONArray rowMapping, JSONArray insertRows, JSONArray deleteRows, JSONObject isFormula) {
        // Replays stashed edits in a fixed order: inserts, one relation rebuild, deletes, cell
        // values, then recalculation. A failure is logged and the remaining steps are skipped.
        try {
            // Append buttons are indexed by the row of their fixCell.
            Map<Integer, BCE_WRITE> map = collectInsDelBtnCell(true);
            for(int i = 0; i < insertRows.length(); i++) {
                int row = insertRows.getInt(i);
                // An insertRows entry indexes rowMapping, and that value is looked up among the
                // buttons; without a button the row itself is appended from column 0 through
                // simpleAppendData.
                BCE_WRITE bce = map.get(rowMapping.getInt(row));
                if(bce != null) {
                    // isLastAppend is true for each insert, deferring the relation rebuild to the
                    // single afterAppend below.
                    appendData(ColumnRow.valueOf(bce.getColumn(), bce.getRow()), false, 1, true);
                } else {
                    simpleAppendData(ColumnRow.valueOf(0, row), false, 1, false, true);
                }
            }
            afterAppend(storeRelativeSheet(), false);

            // Delete buttons are collected after the inserts, so their positions reflect the added
            // rows.
            map = collectInsDelBtnCell(false);
            for(int i = 0; i < deleteRows.length(); i++) {
                int row = deleteRows.getInt(i);
                BCE_WRITE bce = map.get(rowMapping.getInt(row));
                if(bce != null) {
                    deleteData(ColumnRow.valueOf(bce.getColumn(), bce.getRow()));
                } else {
                    simpleDeleteData(ColumnRow.valueOf(0, row));
                }
            }

            Iterator iterator = values.keys();
            while(iterator.hasNext()) {
                String colrow = Utils.objectToString(iterator.next());
                Object temp = values.get(colrow);
                ColumnRow cr = ColumnRow.valueOf(colrow);
                Object cell = this.getCellValue(cr.column, cr.row);
                // Formula cells flagged in isFormula take the stashed result and are marked
                // executed, so recalculation keeps that result; other cells receive the value
                // directly.
                if(cell instanceof ResultFormula && isFormula.optBoolean(colrow)) {
                    //公式单元格直接写入导入的结果，不重算
                    ((ResultFormula) cell).setResult(temp);
                    ((ResultFormula) cell).setExecuted();
                } else {
                    setCellValue(cr.column, cr.row, temp);
                }
            }

            recalculateCellCase();

        } catch (Exception e) {
            FRContext.getLogger().error(e.getMessage());
        }
    }

    /**
     * 收集增加或删除按钮所在的格子
     * @param insert true 表示收集增加按钮格子 false 表示收集删除按钮格子
     * @return 按钮绑定行到按钮格子的映射
     */
    private Map<Integer, BCE_WRITE> collectInsDelBtnCell(boolean insert) {
        // Maps the fixCell row of each append or delete button to the button's box; buttons
        // sharing a fixCell row overwrite each other, and the last one iterated wins.
        Map<Integer, BCE_WRITE> map = new HashMap<Integer, BCE_WRITE>();
        Iterator bi = cellIterator();
        while (bi.hasNext()) {
            BCE_WRITE box = (BCE_WRITE) bi.next();
            Widget widget = box.getWidget();
            if(insert && widget instanceof AppendRowButton) {
                ColumnRow fixCell = ((AppendRowButton) widget).getFixCell();
                map.put(fixCell.row, box);
            } else if(!insert && widget instanceof DeleteRowButton) {
                ColumnRow fixCell = ((DeleteRowButton) widget).getFixCell();
                map.put(fixCell.row, box);
            }
        }
        return map;
    }

    /**
     * XML reading and writing are not supported for this sheet.
     */
    @Override
    public void readXML(XMLableReader reader) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void writeXML(XMLPrintWriter writer) {
        throw new UnsupportedOperationException();
    }
}
