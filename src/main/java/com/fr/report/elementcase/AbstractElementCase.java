/*
 * Holds a report sheet's grid model: a CellCase of cell elements, an ordered list of float
 * elements, row-height and column-width unit lists, page attributes, and per-row and per-column
 * maps of group privilege controls. Cell operations go to the CellCase, and subclasses supply the
 * default cell type through createDefaultCellElementCase. Inserting or removing a row or column
 * first changes the grid, then passes a MOD_COLUMN_ROW through __mod_column_row, which resizes the
 * unit lists and rewrites row and column references held in formulas, widgets, highlights,
 * hyperlinks, charts and page attributes. The auto-fit methods grow row heights or column widths
 * to a cell's preferred size, spreading extra space over the spanned rows or columns. readXML and
 * writeXML persist these parts as child tags, and clone copies each part through its own clone
 * method.
 */
package com.fr.report.elementcase;

import com.fr.base.BaseUtils;
import com.fr.base.DynamicUnitList;
import com.fr.base.FRContext;
import com.fr.base.Formula;
import com.fr.base.GraphHelper;
import com.fr.base.Style;
import com.fr.base.Utils;
import com.fr.base.chart.BaseChartCollection;
import com.fr.base.present.DictPresent;
import com.fr.base.present.FormulaPresent;
import com.fr.base.present.Present;
import com.fr.data.Dictionary;
import com.fr.data.impl.FormulaDictionary;
import com.fr.data.impl.FormulaDisplayDictionary;
import com.fr.form.ui.DictionaryContainer;
import com.fr.form.ui.IframeEditor;
import com.fr.form.ui.TreeEditor;
import com.fr.form.ui.Widget;
import com.fr.general.ComparatorUtils;
import com.fr.general.GeneralUtils;
import com.fr.general.data.MOD_COLUMN_ROW;
import com.fr.js.NameJavaScriptGroup;
import com.fr.json.JSONArray;
import com.fr.json.JSONException;
import com.fr.page.ReportPageAttrProvider;
import com.fr.page.stable.ReportPageAttr;
import com.fr.privilege.finegrain.ColumnRowPrivilegeControl;
import com.fr.report.cell.CellElement;
import com.fr.report.cell.ExpandAttrElem;
import com.fr.report.cell.FloatElement;
import com.fr.report.cell.TemplateCellElement;
import com.fr.report.cell.cellattr.CellExpandAttr;
import com.fr.report.cell.cellattr.CellGUIAttr;
import com.fr.report.cell.cellattr.CellInsertPolicyAttr;
import com.fr.report.cell.cellattr.CellPageAttr;
import com.fr.report.cell.cellattr.core.group.DSColumn;
import com.fr.report.cell.cellattr.highlight.DefaultHighlight;
import com.fr.report.cell.cellattr.highlight.Highlight;
import com.fr.report.cell.cellattr.highlight.HighlightAction;
import com.fr.report.cell.cellattr.highlight.HighlightGroup;
import com.fr.report.cell.cellattr.highlight.PresentHighlightAction;
import com.fr.report.cell.cellattr.highlight.ValueHighlightAction;
import com.fr.report.cellcase.CellCase;
import com.fr.report.cellcase.DefaultCellCase;
import com.fr.report.core.PaintUtils;
import com.fr.report.elementcase.mod.InsertColumnMOD;
import com.fr.report.elementcase.mod.InsertDeleteRowOrColumnAction;
import com.fr.report.elementcase.mod.InsertRowMOD;
import com.fr.report.elementcase.mod.RemoveColumnMOD;
import com.fr.report.elementcase.mod.RemoveRowMOD;
import com.fr.report.web.button.write.AppendRowButton;
import com.fr.report.web.button.write.DeleteRowButton;
import com.fr.script.Calculator;
import com.fr.stable.FormulaProvider;
import com.fr.stable.ParameterProvider;
import com.fr.stable.StableUtils;
import com.fr.stable.StringUtils;
import com.fr.stable.bridge.StableFactory;
import com.fr.stable.unit.FU;
import com.fr.stable.unit.PT;
import com.fr.stable.unit.UNIT;
import com.fr.stable.unit.UNITConstants;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLReadable;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;
import com.fr.xml.ReportXMLUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * This class provides the basic function of an ElementCase.
 */
public abstract class AbstractElementCase implements ElementCase, XMLable {
    public static final String XML_TAG = "AbsEC"; //Abstract Element Case.
    /**
     * Initial entry count for the row-height list built in the constructor; every entry starts at
     * UNITConstants.DEFAULT_ROW_HEIGHT.
     */
    private final static int INIT_ROW_NUMBER = 50;
    /**
     * Initial entry count for the column-width list built in the constructor, each entry starting
     * at UNITConstants.DEFAULT_COL_WIDTH.
     */
    public final static int INIT_COLUMN_NUMBER = 20;

    // 列宽小于该值时不做行高自适应
    private static final int MIN_WIDTH = 190500;
    private final static int FACTOR_FOR_COMPATIBLE = 10;
    /* cellcase存单元的信息, 它是elementcase的重要属性 */
    protected CellCase cellcase;
    //list of float elements
    //浮动元素链表
    protected List<FloatElement> floatElementList;
    // 报表打印相关属性
    protected ReportPageAttrProvider reportPageAttr = null;
    // 注意：rowHeightList起始行是0
    private DynamicUnitList rowHeightList_DEC; //行的高度列表
    //注意：columnWidthList起始行是0
    private DynamicUnitList columnWidthList_DEC; //列的宽度列表
    /**
     * Maps a column index to the control that lists the groups passed to addInvisibleRole for it;
     * an entry is created on first add, and removing a group leaves the entry in place.
     */
    private HashMap<Integer, ColumnRowPrivilegeControl> columnPrivilegeControl; //控制列是否可见的列表
    /**
     * Same structure as columnPrivilegeControl, keyed by row index.
     */
    private HashMap<Integer, ColumnRowPrivilegeControl> rowPrivilegeControl; //控制行是否可见的列表

    static {
        // the page attributes are made and read also where the page module has not started (a
        // template read and saved outside the server)
        if (StableFactory.createXmlObject("ReportPageAttr") == null) {
            StableFactory.registerXMLDescription("ReportPageAttr", new ReportPageAttr());
        }
    }

    /**
     * Constructor
     */
    protected AbstractElementCase() {
        //给cellcase赋初值
        cellcase = new DefaultCellCase();

        // Built through the factory entry that the static block makes sure is registered.
        reportPageAttr = (ReportPageAttrProvider) StableFactory.createXmlObject("ReportPageAttr");

        // List order is the stacking order used by the float ordering methods: the end of the list
        // is the front.
        this.floatElementList = new ArrayList<FloatElement>();

        // Each list starts from a default unit and an initial count; setRowHeight, setColumnWidth,
        // the auto-fit methods and row/column MODs change entries by index.
        this.rowHeightList_DEC = new DynamicUnitList(UNITConstants.DEFAULT_ROW_HEIGHT, INIT_ROW_NUMBER);
        this.columnWidthList_DEC = new DynamicUnitList(UNITConstants.DEFAULT_COL_WIDTH, INIT_COLUMN_NUMBER);

        this.columnPrivilegeControl = new HashMap<Integer, ColumnRowPrivilegeControl>();
        this.rowPrivilegeControl = new HashMap<Integer, ColumnRowPrivilegeControl>();
    }

    /**
     * get Report Page Attr
     *
     * @return Report Page Attr.
     */
    public ReportPageAttrProvider getReportPageAttr() {
        return reportPageAttr;
    }

    /**
     * set Report Page Attr
     *
     * @param reportPageAttr New
     */
    public void setReportPageAttr(ReportPageAttrProvider reportPageAttr) {
        // Replaces the attributes that __mod_column_row updates and writeXML saves; a null value
        // makes writeXML skip the ReportPageAttr tag.
        this.reportPageAttr = reportPageAttr;
    }

    /**
     * 添加用户组可见列配置
     *
     * @param columnIndex 列索引
     * @param groupName   用户组
     */
    public void addColumnPrivilegeControl(int columnIndex, String groupName) {
        // Looks up or lazily creates the column's control, then passes the group to
        // addInvisibleRole; what a repeated group does is decided by ColumnRowPrivilegeControl.
        ColumnRowPrivilegeControl columnRowPrivilegeControl = columnPrivilegeControl.get(columnIndex);
        if (columnRowPrivilegeControl == null) {
            columnRowPrivilegeControl = new ColumnRowPrivilegeControl(columnIndex);
            columnPrivilegeControl.put(columnIndex, columnRowPrivilegeControl);
        }
        columnRowPrivilegeControl.addInvisibleRole(groupName);
    }

    /**
     * 删除用户组可见列配置
     *
     * @param columnIndex 列索引
     * @param groupName   用户组名
     */
    public void removeColumnPrivilegeControl(int columnIndex, String groupName) {
        // Does nothing when the column has no control, and the map entry stays even after its last
        // group is removed.
        ColumnRowPrivilegeControl columnRowPrivilegeControl = columnPrivilegeControl.get(columnIndex);
        if (columnRowPrivilegeControl != null) {
            columnRowPrivilegeControl.removeInvisibleRole(groupName);
        }
    }

    /**
     *  删除用户组可见行配置
     * @param rowIndex 行索引
     * @param groupName 用户组名
     */
    public void removeRowPrivilegeControl(int rowIndex, String groupName) {
        // Row counterpart of removeColumnPrivilegeControl, with the same no-op when no control
        // exists.
        ColumnRowPrivilegeControl columnRowPrivilegeControl = rowPrivilegeControl.get(rowIndex);
        if (columnRowPrivilegeControl != null) {
            columnRowPrivilegeControl.removeInvisibleRole(groupName);
        }
    }

    /**
     * 获取对行的权限的控制
     * @param row 行索引
     * @return 行控制权限
     */
    public ColumnRowPrivilegeControl getRowPrivilegeControl(int row) {
        // When no control exists, a fresh control is returned but not put in the map, so changes
        // made to it reach neither this case nor its saved XML.
        ColumnRowPrivilegeControl columnRowPrivilegeControl = rowPrivilegeControl.get(row);
        return columnRowPrivilegeControl == null ?  new ColumnRowPrivilegeControl() : columnRowPrivilegeControl;
    }

    /**
     *  获取对列的权限的控制
     *
     * @param column 列索引
     * @return 控制权限
     */
    public ColumnRowPrivilegeControl getColumnPrivilegeControl(int column) {
        // Same fallback as getRowPrivilegeControl: a fresh control that is not stored when the
        // column has none.
        ColumnRowPrivilegeControl columnRowPrivilegeControl = columnPrivilegeControl.get(column);
        return columnRowPrivilegeControl == null ?  new ColumnRowPrivilegeControl() : columnRowPrivilegeControl;
    }

    /**
     * 添加用户组可见行配置
     * @param row 行索引
     * @param groupName 可见用户组
     */
    public void addRowPrivilegeControl(int row, String groupName) {
        // Mirrors addColumnPrivilegeControl for rows, creating the entry on first use.
        ColumnRowPrivilegeControl columnRowPrivilegeControl = rowPrivilegeControl.get(row);
        if (columnRowPrivilegeControl == null) {
            columnRowPrivilegeControl = new ColumnRowPrivilegeControl(row);
            rowPrivilegeControl.put(row, columnRowPrivilegeControl);
        }
        columnRowPrivilegeControl.addInvisibleRole(groupName);
    }

    ////////////////////////////////////////////
    ///////////ElementCase's Abstract Method////
    ////////////////////////////////////////////

    /**
     * Add a Element at target position.
     *
     * @param cellElement Element
     * @param replace     if true, replace
     */
    public void addCellElement(CellElement cellElement, boolean replace) {
        // Whether an existing cell at the same position is overwritten when replace is false is
        // left to CellCase.
        cellcase.add(cellElement, replace);
    }

    /**
     * get Cell Value you want at col, row.
     *
     * @param col col
     * @param row row
     * @return value for get
     */
    public Object getCellValue(int col, int row) {
        // Returns null both when no cell exists and when the cell holds a null value.
        CellElement ce = (CellElement) cellcase.get(col, row);
        return (ce != null) ? ce.getValue() : null;
    }

    /**
     * set Cell Value
     *
     * @param col col
     * @param row row
     * @param obj value
     */
    public void setCellValue(int col, int row, Object obj) {
        // Writes into an existing cell, or creates one through createDefaultCellElementCase at
        // (col, row) and adds it with replace set, so a value can be set on an empty position.
        CellElement ce = (CellElement) cellcase.get(col, row);
        if (ce != null) {
            ce.setValue(obj);
        } else {
            ce = createDefaultCellElementCase();
            ce.setColumn(col);
            ce.setRow(row);
            ce.setValue(obj);
            cellcase.add(ce, true);
        }
    }

    /**
     * get Element
     *
     * @param col col
     * @param row row
     * @return cell elements
     */
    public CellElement getCellElement(int col, int row) {
        return (CellElement) cellcase.get(col, row);
    }

    /**
     * Remove the <code>cellElement</code> in this cellcase.
     *
     * @param cellElement 需要被删除的cell element.
     * @return 是否删除成功.
     */
    public boolean removeCellElement(CellElement cellElement) {
        // A null argument counts as success, so callers can pass an absent cell without checking.
        if (cellElement == null) {
            return true;
        }
        // Removes only when the cell stored at the element's own anchor is this very object
        // (reference comparison); an equal but different element there is left and false is
        // returned.
        if (cellcase.get(cellElement.getColumn(), cellElement.getRow()) == cellElement) {
            cellcase.removeCell(cellElement.getColumn(), cellElement.getRow());
            return true;
        }
        return false;
    }

    /**
     * Remove cell element at position <code>(col, row)</code>
     *
     * @param col col
     * @param row row
     * @return removed cell element
     */
    public CellElement removeCellElement(int col, int row) {
        // Delegates to CellCase and returns the element it removed.
        return (CellElement) cellcase.removeCell(col, row);
    }

    ////////////////////////////////////////////
    ///////////End Abstract Method//////////////
    ////////////////////////////////////////////

    /**
     * remove all cell elements
     */
    public void removeAllCellElements() {
        // Clears cells only; float elements, sizes, page attributes and privilege maps are kept.
        cellcase.clear();
    }

    /**
     * delete row
     *
     * @param row row
     */
    public void removeRow(int row) {
        // The grid changes first, then a RemoveRowMOD carrying the row-height list runs through
        // __mod_column_row so heights and every row reference in formulas and widgets shift to
        // match.
        cellcase.removeRow(row);
        //添加删除的消息
        RemoveRowMOD removeRowMOD = new RemoveRowMOD(row, this.getRowHeightList_DEC());
        this.__mod_column_row(removeRowMOD);
    }

    /**
     * delete col
     *
     * @param col col
     */
    public void removeColumn(int col) {
        // Same order as removeRow: the grid first, then a RemoveColumnMOD over the column-width
        // list.
        cellcase.removeColumn(col);
        //添加删除的消息
        RemoveColumnMOD removeColumnMOD = new RemoveColumnMOD(col, this.getColumnWidthList_DEC());
        this.__mod_column_row(removeColumnMOD);
    }

    /**
     * insert row
     *
     * @param row row
     */
    public void insertRow(int row) {
        // The grid gains the row first; InsertRowMOD then adjusts the height list and shifts
        // references below it.
        cellcase.insertRow(row);
        InsertRowMOD insertRowMOD = new InsertRowMOD(row, this.getRowHeightList_DEC());
        this.__mod_column_row(insertRowMOD);
    }

    /**
     * inser column
     *
     * @param col col
     */
    public void insertColumn(int col) {
        // Column counterpart of insertRow, working on the column-width list.
        cellcase.insertColumn(col);
        InsertColumnMOD insertColumnMOD = new InsertColumnMOD(col, this.getColumnWidthList_DEC());
        this.__mod_column_row(insertColumnMOD);
    }

    /**
     * Return the column count of this elementcase.
     *
     * @return column count
     */
    public int getColumnCount() {
        // Taken from CellCase, not from the row-height or column-width lists.
        return cellcase.getColumnCount();
    }

    /**
     * Return the row count of this elementcase.
     *
     * @return row count
     */
    public int getRowCount() {
        return cellcase.getRowCount();
    }

    /**
     * Return all cell element of this elementcase iterator.
     *
     * @return all cell element.
     */
    public Iterator cellIterator() {
        return cellcase.cellIterator();
    }

    /**
     * intersect
     *
     * @param col1 col1
     * @param row1 row1
     * @param col2 col2
     * @param row2 row2
     */
    public Iterator intersect(int col1, int row1, int col2, int row2) {
        // Argument order is column then row for each corner, unlike merge, which takes rows first.
        return cellcase.intersect(col1, row1, col2, row2);
    }

    /**
     * Return the cell elements in the <code>column</code> of this elementcase iterator.
     *
     * @param column the target column.
     * @return the cell elements in the <code>column</code>.
     */
    public Iterator getColumn(int column) {
        return cellcase.getColumn(column);
    }

    /**
     * Return the cell elements in the <code>row</code> of this elementcase iterator.
     *
     * @param row the target row.
     * @return the cell elements in the <code>row</code>.
     */
    public Iterator getRow(int row) {
        return cellcase.getRow(row);
    }

    /**
     * merge Cells
     *
     * @param row1 行1
     * @param row2 行2
     * @param col1 列1
     * @param col2 列2
     */
    public void merge(int row1, int row2, int col1, int col2) {
        // Parameters come rows first (row1, row2, col1, col2) and both ranges are inclusive.
        // Walking the block row by row, left to right, every cell found is removed and the first
        // one is kept; it is then moved to (col1, row1) with spans covering the block. Example:
        // merge(2, 3, 1, 4) gives row span 2 and column span 4. An empty block gets a new default
        // cell with a null value.
        CellElement cell = null;
        for (int i = row1; i <= row2; i++) {
            for (int j = col1; j <= col2; j++) {
                CellElement e = (CellElement) cellcase.get(j, i);
                if (e != null) {
                    if (cell == null) {
                        cell = e;
                    }

                    // Removal uses the found element's own anchor rather than (j, i), so an
                    // element returned for a position it does not start at is still removed from
                    // where it is stored.
                    cellcase.removeCell(e.getColumn(), e.getRow());
                }
            }
        }
        if (cell != null) {
            cell.setColumn(col1);
            cell.setRow(row1);
            cell.setColumnSpan(col2 - col1 + 1);
            cell.setRowSpan(row2 - row1 + 1);
        } else {
            cell = createDefaultCellElementCase();
            cell.setColumn(col1);
            cell.setRow(row1);
            cell.setColumnSpan(col2 - col1 + 1);
            cell.setRowSpan(row2 - row1 + 1);
            cell.setValue(null);
        }

        // Added with replace set; the anchor position was cleared in the loop above.
        cellcase.add(cell, true);
    }

    /**
     * 重新计算CellCase
     */
    public void recalculateCellCase() {
        // The null check covers a CellCase set to null through setCellCase.
        if (cellcase != null) {
            cellcase.recalculate();
        }
    }

    /**
     * Set CellCaseElementCase
     *
     * @param cel oldCellcase
     */
    public void setCellCase(CellCase cel) {
        // Replaces the whole grid without touching size lists, float elements, page attributes or
        // privilege maps.
        cellcase = cel;
    }

    /**
     * Return dependence relations interface.
     *
     * @return cell case.
     */
    public CellCase getCellCase() {
        return cellcase;
    }

    /**
     * Cache CellElement when low on memory.
     *
     * @param col   cell column
     * @param row   cell row
     * @param cache cache state
     */
    public void cacheCellElement(int col, int row, boolean cache) {
        cellcase.toCache(col, row, cache);
    }

    /**
     * Release CellElement Cache when low on memory
     */
    public void releaseCellElementCache() {
        cellcase.releaseCache();
    }

    //Add the overloaded method of addCellElement().
    public void addCellElement(CellElement o) {
        // Uses replace = true, unlike the CellElementList reader in readXML, which adds with
        // false.
        addCellElement(o, true);
    }

    /**
     * modify row and column
     *
     * @param mod modify action
     * @return modify action
     */
    public Object __mod_column_row(MOD_COLUMN_ROW mod) {
        // A null MOD, or one whose intercept() returns true, leaves everything unchanged and
        // yields null; otherwise the same MOD is returned after being applied.
        if (mod == null || mod.intercept()) {
            return null;
        }

        // Widths or heights are adjusted before any reference is rewritten, using the unit list
        // the MOD was built with.
        mod.mod_cwidth_rheight();

        //修改所有单元格中的行列引用
        for (Iterator iter = cellIterator(); iter.hasNext(); ) {
            // Every cell's formula, expand and GUI attributes, data-column condition, chart,
            // widget, highlights, present and hyperlinks go through insertChangeCellElement.
            insertChangeCellElement((CellElement) iter.next(), mod);
        }
        //修改所有浮动元素中的行列引用
        for (Iterator iter = floatIterator(); iter.hasNext(); ) {
            FloatElement floatElement = (FloatElement) iter.next();
            // Only a float's chart or formula value and its hyperlinks are rewritten; other float
            // values are left as they are.
            Object elementValue = floatElement.getValue();
            if (elementValue instanceof BaseChartCollection) {
                ((BaseChartCollection) elementValue).modFormulaString(mod);
            } else if (elementValue instanceof Formula) {
                ((Formula) elementValue).modColumnRow(mod);
            }
            dealWithHyperLink(floatElement.getNameHyperlinkGroup(), mod);
        }

        // Page attributes are updated only for MODs that implement InsertDeleteRowOrColumnAction.
        if (mod instanceof InsertDeleteRowOrColumnAction) {
            ((InsertDeleteRowOrColumnAction) mod).mod_pageAttr(reportPageAttr);
        }

        return mod;
    }


    /**
     * insertChangeCellElement
     *
     * @param ce  单元格元素
     * @param mod 字段修改
     */
    private void insertChangeCellElement(CellElement ce, MOD_COLUMN_ROW mod) {
        // Each check is independent, so a cell is tested against every kind; the
        // TemplateCellElement branch adds widget, highlight, present and insert-policy handling.
        Object o = ce.getValue();
        if (o instanceof Formula) {
            ((Formula) o).modColumnRow(mod);
        }
        if (ce instanceof ExpandAttrElem) {
            CellExpandAttr attr = ((ExpandAttrElem) ce).getCellExpandAttr();
            if (attr != null) {
                attr.modColumnRow(mod);
            }
        }

        CellGUIAttr guiAttr = ce.getCellGUIAttr();
        if (guiAttr != null) {
            guiAttr.modColumnRow(mod);
        }

        if (o instanceof DSColumn) {
            // The condition is passed to mod_object and the return value is ignored here, unlike
            // the parameter loops in dealWithWidget, which store it back.
            mod.mod_object(((DSColumn) o).getCondition());
        }

        if (o instanceof BaseChartCollection) {
            ((BaseChartCollection) o).modFormulaString(mod);
        }

        if (ce instanceof TemplateCellElement) {
            TemplateCellElement tce = (TemplateCellElement) ce;
            dealWithWidget(tce.getWidget(), mod);
            dealWithHighlightGroup(tce.getHighlightGroup(), mod);
            dealWithPresent(tce.getPresent(), mod);
            CellInsertPolicyAttr insertWidgetAttr = tce.getCellInsertPolicyAttr();
            if (insertWidgetAttr != null) {
                insertWidgetAttr.modColumnRow(mod);
            }
        }

        // Hyperlinks are handled for every cell type, template or not.
        dealWithHyperLink(ce.getNameHyperlinkGroup(), mod);
    }

    private void dealWithHyperLink(NameJavaScriptGroup hyperlinkGroup, MOD_COLUMN_ROW mod) {
        // Cells and float elements may have no hyperlink group.
        if (hyperlinkGroup == null) {
            return;
        }

        hyperlinkGroup.modFormulaString(mod);
    }

    private void dealWithPresent(Present pres, MOD_COLUMN_ROW mod) {
        if (pres instanceof FormulaPresent) {
            // Formula text containing a single quote is left unrewritten; any other content goes
            // through mod_fm_statement and is stored back.
            if (((FormulaPresent) pres).getFormulaContent().indexOf("'") != -1) {
                return;
            }
            ((FormulaPresent) pres).setFormulaContent(mod.mod_fm_statement(((FormulaPresent)
                    pres).getFormulaContent()));
        } else if (pres instanceof DictPresent) {
            dealWithDictionary(((DictPresent) pres).getDictionary(), mod);
        }
    }

    /**
     * Branch order matters: a dictionary matching FormulaDisplayDictionary has only its formula
     * object updated, while a FormulaDictionary has its produce and execute strings rewritten,
     * each only when non-empty. Other dictionary types are left alone.
     */
    private void dealWithDictionary(Dictionary di, MOD_COLUMN_ROW mod) {
        if (di == null) {
            return;
        } else if (di instanceof FormulaDisplayDictionary) {
            FormulaProvider fm = ((FormulaDisplayDictionary) di).getFormula();
            if (fm != null) {
                fm.modColumnRow(mod);
            }
        } else if (di instanceof FormulaDictionary) {
            FormulaDictionary fdi = (FormulaDictionary) di;
            String produceFormula = fdi.getProduceFormula();
            if (StringUtils.isNotEmpty(produceFormula)) {
                fdi.setProduceFormula(mod.mod_fm_statement(produceFormula));
            }

            String excuteFormula = fdi.getExcuteFormula();
            if (StringUtils.isNotEmpty(excuteFormula)) {
                fdi.setExcuteFormula(mod.mod_fm_statement(excuteFormula));
            }
        }
    }

    private void dealWithWidget(Widget widget, MOD_COLUMN_ROW mod) {
        if (widget == null) {
            return;
        }

        // The delete and append row buttons store the cell they are bound to; mod_columnrow maps
        // that position to its shifted place.
        if (widget instanceof DeleteRowButton) {
            DeleteRowButton deleteRowButton = (DeleteRowButton) widget;
            deleteRowButton.setFixCell(mod.mod_columnrow(deleteRowButton.getFixCell()));
        } else if (widget instanceof AppendRowButton) {
            AppendRowButton addRowButton = (AppendRowButton) widget;
            addRowButton.setFixCell(mod.mod_columnrow(addRowButton.getFixCell()));
        } else if (widget instanceof TreeEditor) {
            TreeEditor tree = (TreeEditor) widget;
            dealWithDictionary(tree.getDictionary(), mod);
        } else if (widget instanceof IframeEditor) {
            IframeEditor iframeEditor = (IframeEditor) widget;
            ParameterProvider[] pps = iframeEditor.getParameters();
            // Null parameter slots are skipped; each other value is replaced by what mod_object
            // returns.
            for (int i = 0; i < pps.length; i++) {
                ParameterProvider pp = pps[i];
                if (pp != null) {
                    pp.setValue(mod.mod_object(pp.getValue()));
                }
            }
        }

        // A TreeEditor is also a DictionaryContainer; its dictionary was rewritten in the chain
        // above, so it is skipped here.
        if (widget instanceof DictionaryContainer && !(widget instanceof TreeEditor)) {
            dealWithDictionary(((DictionaryContainer) widget).getDictionary(), mod);
        }

        // Listener action parameters are rewritten for every widget type after the type-specific
        // step; a null parameter array is skipped.
        for (int i = 0, len = widget.getListenerSize(); i < len; i++) {
            ParameterProvider[] pps = widget.getListener(i).getAction().getParameters();
            for (int j = 0; pps != null && j < pps.length; j++) {
                ParameterProvider pp = pps[j];
                if (pp != null) {
                    pp.setValue(mod.mod_object(pp.getValue()));
                }
            }
        }
    }

    private void dealWithHighlightGroup(HighlightGroup hg, MOD_COLUMN_ROW mod) {
        if (hg == null) {
            return;
        }

        // Only DefaultHighlight entries are visited: their condition, any Formula held by a value
        // action, and any present held by a present action follow the change. Other highlight
        // kinds stay unchanged.
        for (int i = 0; i < hg.size(); i++) {
            Highlight h = hg.getHighlight(i);
            if (h instanceof DefaultHighlight) {
                // mod_object's return value is not stored back for the condition.
                mod.mod_object(((DefaultHighlight) h).getCondition());
                for (int j = 0; j < ((DefaultHighlight) h).actionCount(); j++) {
                    HighlightAction ha =
                            ((DefaultHighlight) h).getHighlightAction(j);
                    if (ha instanceof ValueHighlightAction) {
                        Object valueObject =
                                ((ValueHighlightAction) ha).getValue();
                        if (valueObject instanceof Formula) {
                            ((Formula) valueObject).modColumnRow(mod);
                        }
                    }
                    if (ha instanceof PresentHighlightAction) {
                        dealWithPresent(((PresentHighlightAction) ha)
                                .getPresent(), mod);
                    }
                }
            }
        }
    }


    public FU getRowHeight(int row) {
        return getRowHeightList_DEC().get(row);
    }

    /**
     * setRowHeight
     *
     * @param row    row
     * @param height height
     */
    public void setRowHeight(int row, UNIT height) {
        // A null or negative height is stored as zero; the multi-row auto-fit leaves zero-height
        // rows unchanged and excludes them when spreading extra height.
        if (height == null || height.less_than_zero()) {
            height = UNIT.ZERO;
        }
        getRowHeightList_DEC().set(row, height);
    }

    /**
     * getColumnWidth
     *
     * @param col col
     * @return column width
     */
    public FU getColumnWidth(int col) {
        return getColumnWidthList_DEC().get(col);
    }

    /**
     * setColumnWidth
     *
     * @param col   col
     * @param width width
     */
    public void setColumnWidth(int col, UNIT width) {
        // A null or negative width is stored as zero, and the multi-column auto-fit gives no extra
        // width to zero-width columns.
        if (width == null || width.less_than_zero()) {
            width = UNIT.ZERO;
        }
        getColumnWidthList_DEC().set(col, width);
    }

    /**
     * Add a float element.
     */
    public void addFloatElement(FloatElement ce) {
        // Recreates the list if it is null, then appends, which places the element at the front of
        // the stacking order.
        if (this.floatElementList == null) {
            this.floatElementList = new ArrayList<FloatElement>();
        }
        this.floatElementList.add(ce);
    }

    /**
     * Return the float element in elementcase named the given name.
     *
     * @param name the given name.
     */
    public FloatElement getFloatElement(String name) {
        // Linear scan returning the first match by name, the lowest index; null when none matches.
        int size = this.floatElementList.size();
        for (int i = 0; i < size; i++) {
            FloatElement fe = this.floatElementList.get(i);
            if (ComparatorUtils.equals(fe.getName(), name)) {
                return fe;
            }
        }
        return null;
    }

    /**
     * Return all float elements iterator.
     *
     * @return All Float Elements Iterator.
     */
    public Iterator<FloatElement> floatIterator() {
        return this.floatElementList.iterator();
    }

    /**
     * Remove a float element.
     *
     * @param name the float element named this given name.
     * @return The element to be removed.
     */
    public FloatElement removeFloatElement(String name) {
        // Scans from the end, so when names repeat this removes the highest-index match, not the
        // one getFloatElement returns.
        for (int i = this.floatElementList.size() - 1; i >= 0; i--) {
            FloatElement e = this.floatElementList.get(i);
            if (ComparatorUtils.equals(e.getName(), name)) {
                floatElementList.remove(i);
                return e;
            }
        }
        return null;
    }

    /**
     * Remove <code>floatElement</code> in the float element list of this elementcase.
     *
     * @param floatElement The float element to be removed.
     * @return a boolean which indicates the result.
     */
    public boolean removeFloatElement(FloatElement floatElement) {
        // indexOf and remove both use equals, so an equal but distinct element can be removed;
        // false when none is present.
        return this.floatElementList.indexOf(floatElement) >= 0 && this.floatElementList.remove(floatElement);
    }

    /**
     * Remove all float elements in the float element list.
     */
    public void removeAllFloatElements() {
        this.floatElementList.clear();
    }

    /**
     * Move a float element to be the top element.
     *
     * @param floatElement The float element you want.
     */
    public void bringFloatElementToFront(FloatElement floatElement) {
        // An absent element or one already last is left; otherwise it is taken out and appended,
        // becoming the front.
        int index_f = this.floatElementList.indexOf(floatElement);
        if (index_f == -1 || index_f == this.floatElementList.size() - 1) {
            return;
        }
        this.floatElementList.remove(index_f);
        this.floatElementList.add(floatElement);
    }

    /**
     * Move a float element to be the bottom element.
     *
     * @param floatElement the float element you want to move.
     */
    public void sendFloatElementToBack(FloatElement floatElement) {
        // An absent or already-first element is left; otherwise it moves to index 0, the back.
        int index_f = this.floatElementList.indexOf(floatElement);
        if (index_f == -1 || index_f == 0) {
            return;
        }
        this.floatElementList.remove(index_f);
        this.floatElementList.add(0, floatElement);
    }

    /**
     * Move a float element forward.
     *
     * @param floatElement the float element you want to move forward.
     */
    public void bringFloatElementForward(FloatElement floatElement) {
        // Swaps with the next element, one step toward the front. Example: in [a, b, c], bringing
        // a forward gives [b, a, c].
        int index_f = this.floatElementList.indexOf(floatElement);
        if (index_f == -1 || index_f == this.floatElementList.size() - 1) {
            return;
        }
        Utils.swapElementsInList(this.floatElementList, index_f, index_f + 1);
    }

    /**
     * Move a float element backward.
     *
     * @param floatElement The float element you want t move backward.
     */
    public void sendFloatElementBackward(FloatElement floatElement) {
        // Swaps with the previous element, one step toward the back; in [a, b, c], sending c
        // backward gives [a, c, b].
        int index_f = this.floatElementList.indexOf(floatElement);
        if (index_f == -1 || index_f == 0) {
            return;
        }
        Utils.swapElementsInList(this.floatElementList, index_f, index_f - 1);
    }

    /**
     * Shrink To Fit Row Height For CellElement.
     * 最小高度 =该cell及其合并的cell内的字计算出来的高度
     *
     * @param ce CellElement
     */
    public void shrinkTOFitRowHeightForCellElement(CellElement ce) {
        if (ce == null) { //需要判断为空的情况,如果为空就直接返回,不能再下面判断了，否则getRow()等方法不能使用
            return;
        }
        int row = ce.getRow();
        int rowSpan = ce.getRowSpan();
        // Total height of the spanned rows; when all of them are zero height nothing is fitted.
        long allRowHeight = getRowHeightList_DEC().getRangeValue(row, row + rowSpan).toFU();
        if (allRowHeight == 0) {
            return;
        }

        // The preferred height is measured at the summed width of all spanned columns, and spans
        // narrower than MIN_WIDTH are not fitted.
        long allColumnWidth = getColumnWidthList_DEC().
                getRangeValue(ce.getColumn(), ce.getColumn() + ce.getColumnSpan()).toFU();

        if (isLessFive(allColumnWidth)) {
            return;
        }
        //该cell的最佳适应高度
        long maxHeight = PaintUtils.analyzeCellElementPreferredHeight(ce, FU.getInstance(allColumnWidth)).toFU();

        //单行的情况
        if (rowSpan == 1) {
            // For one row the height becomes the larger of preferred and current, so it never
            // decreases. Example: current 300000 and preferred 450000 give 450000; preferred
            // 200000 keeps 300000.
            if (getRowHeightList_DEC().get(row).more_than_zero()) {
                getRowHeightList_DEC().setToFU(row, Math.max(maxHeight, getRowHeightList_DEC().get(row).toFU()));
            }
        }
        //多行的情况. 会在min与max之间变化
        else {
            shrinkMultiRow(ce, row, rowSpan, allRowHeight, maxHeight);
        }
    }

    private boolean isLessFive(long allColumnWidth) {
        // Compares the spanned width in FU against MIN_WIDTH.
        return allColumnWidth < MIN_WIDTH;
    }

    private void shrinkMultiRow(CellElement ce, int row, int rowSpan, long allRowHeight, long maxHeight) {
        // Spreads the missing height, rest, over the n spanned rows with nonzero height: each gets
        // rest / n, and the first rest % n of them get 1 more, so exactly rest is added. Example:
        // rest 7 over rows [100, 0, 200] gives n = 2, both nonzero rows +3, then the first +1,
        // yielding [104, 0, 203]. A rest of zero or less changes nothing.
        long rest = maxHeight - allRowHeight; //需要补的高度
        int defaultRowSpan = rowSpan;
        int scopeTo = row + rowSpan - 1;

        if (rest > 0) {
            //高度为0的行可以不扩宽,不操作以0值结束,算平均是除去0值行的
            for (int i = row; i <= scopeTo; i++) {
                if (getRowHeightList_DEC().get(i).equal_zero()) {
                    defaultRowSpan--;
                }
            }
            for (int i = row; i <= scopeTo; i++) {
                if (getRowHeightList_DEC().get(i).more_than_zero()) {
                    getRowHeightList_DEC().setToFU(i, (getRowHeightList_DEC().get(i).toFU() + rest / defaultRowSpan));
                }
            }
            for (int i = row, times = 0; i <= scopeTo && times < rest % defaultRowSpan; i++) {
                if (getRowHeightList_DEC().get(i).more_than_zero()) {
                    getRowHeightList_DEC().setToFU(i, (getRowHeightList_DEC().get(i).toFU() + 1));
                    times++;
                }
            }
            // After spreading, rows may be realigned to whole text lines; the count passed is the
            // number of nonzero rows.
            specialShrinkTOFitRowHeight(ce, defaultRowSpan, row, scopeTo);
        }///else rest == 0 ,,,else rest<0 则不需要调整行高
    }

    private long getSingleLineHeight(CellElement ce) {
        // One text line's height in FU: the font's metric height at 96 dpi converted from pixels,
        // plus the style's line spacing read as points. A cell without a style is measured with
        // Style.DEFAULT_STYLE.
        Style oldStyle = ce.getStyle();
        if (oldStyle == null) {
            oldStyle = Style.DEFAULT_STYLE;
        }

        FU fu = FU.valueOfPix(GraphHelper.getFontMetrics(oldStyle.getFRFont().applyResolutionNP(96)).getHeight(), 96);
        PT pT = new PT(oldStyle.getLineSpacing());
        return pT.add(fu).toFU();
    }

    //横向、竖向排列、单元格折叠 这3种情况下需要严格的高度计算
    private void specialShrinkTOFitRowHeight(CellElement ce, int number, int s, int max) {
        CellPageAttr pageAttr = ce.getCellPageAttr();
        Style style = ce.getStyle();
        if (style == null) {
            style = Style.DEFAULT_STYLE;
        }

        // Runs only when the cell has page attributes whose isRepeat() is false and its style has
        // rotation 0, vertical text 0 and text style 0, and then only when more than one spanned
        // row has nonzero height.
        if ((pageAttr != null && !pageAttr.isRepeat() ? 1 : 0) != 0 && style.getRotation() == 0 && style.getVerticalText() == 0 && style.getTextStyle() == 0) {//行高折叠
            if (number != 1) {
                long plineheight = this.getSingleLineHeight(ce);
                long pre = 0;
                int count = 0;
                long sb = new PT(style.getSpacingBefore()).toFU();
                // Walks the nonzero rows top to bottom with a carry sb that starts at the
                // spacing-before. Each row's height minus the incoming carry is rounded up to a
                // multiple of the line height; the amount added becomes the next carry and is
                // taken off the following row, though never off the first. Example with line
                // height 100, spacing-before 20 and rows [250, 250]: row one becomes 320 and
                // carries 70; row two, 250 - 70 = 180, rounds up by 20 to 200.
                for (int i = s; i <= max; i++) {
                    if (getRowHeightList_DEC().get(i).more_than_zero()) {
                        count++;
                        pre = sb;
                        long rs = mod(getRowHeightList_DEC().get(i).toFU() - pre, plineheight);
                        sb = rs != 0 ? (plineheight - rs) : 0;

                        long ra = getRowHeightList_DEC().get(i).toFU() + sb;
                        long newVal = ra - (count == 1 ? 0 : pre);
                        getRowHeightList_DEC().setToFU(i, newVal);
                    }
                }
            }
        }
    }

    //java里负数 %不能取数值
    private long mod(long a, long b) {
        // Floor-based remainder, so for positive b the result is never negative: mod(-30, 100) =
        // -30 - 100 * floor(-0.3) = 70, where Java's % gives -30. Row height minus carry can be
        // negative in specialShrinkTOFitRowHeight.
        if (a >= 0) {
            return a % b;
        } else {
            return (long) (a - b * Math.floor(a * 1.0 / b));
        }
    }

    /**
     * Shrink To Fit Column Width For CellElement.
     * 最小宽度 =自动换行后该cell及其合并的cell内的字计算出来的宽度
     *
     * @param ce CellElement
     */
    public void shrinkTOFitColumnWidthForCellElement(CellElement ce) {
        if (ce == null) { //需要判断为空的情况,如果为空就直接返回,不能再下面判断了，否则getRow()等方法不能使用
            return;
        }
        int row = ce.getRow();
        int rowSpan = ce.getRowSpan();
        // Unlike the row case, this returns early only when the spanned columns total zero width,
        // and the preferred width is measured at the cell's total spanned height converted to
        // points.
        long allRowHeight = getRowHeightList_DEC().getRangeValue(row, row + rowSpan).toFU();
        long allColumnWidth = getColumnWidthList_DEC().
                getRangeValue(ce.getColumn(), ce.getColumn() + ce.getColumnSpan()).toFU();
        if (allColumnWidth == 0) {
            return;
        }
        //记录下该cell的最佳适应宽度
        long maxWidth = PaintUtils.getPreferredWidth(
                ce,
                PT.valueOfFU(allRowHeight)).toFU();

        //单列的情况
        if (ce.getColumnSpan() == 1) {
            // For one column the width becomes the larger of preferred and current, so it never
            // decreases.
            getColumnWidthList_DEC().setToFU(ce.getColumn(),
                    Math.max(maxWidth, getColumnWidthList_DEC().get(ce.getColumn()).toFU()));
        }
        //多列的情况
        else {
            int scopeTo = ce.getColumn() + ce.getColumnSpan() - 1;
            // allScopeWidth covers the same columns as allColumnWidth above.
            long allScopeWidth = getColumnWidthList_DEC().
                    getRangeValue(ce.getColumn(), scopeTo + 1).toFU();
            long rest = maxWidth - allScopeWidth; //需要补的宽度
            int columnSpan = ce.getColumnSpan();
            //去掉宽度为0的列后的单元格
            for (int i = ce.getColumn(); i <= scopeTo; i++) {
                // Only nonzero-width columns are counted, and only they receive extra width.
                if (getColumnWidthList_DEC().get(i).equal_zero()) {
                    columnSpan--;
                }
            }
            if (rest > 0) {
                // Example: rest 5 over three nonzero columns adds 1 to each, and the loop below
                // adds 1 more to the first two, a total of 5.
                for (int i = ce.getColumn(); i <= scopeTo; i++) {
                    if (getColumnWidthList_DEC().get(i).more_than_zero()) {
                        getColumnWidthList_DEC().setToFU(i, getColumnWidthList_DEC().get(i).toFU() + rest / columnSpan);
                    }
                }
            }
            // This loop sits outside the rest > 0 test; when rest is zero or negative, Java's
            // remainder is zero or negative too, so nothing is added.
            for (int i = ce.getColumn(), times = 0; i <= scopeTo && times < rest % columnSpan; i++) {
                if (getColumnWidthList_DEC().get(i).more_than_zero()) {
                    getColumnWidthList_DEC().setToFU(i, getColumnWidthList_DEC().get(i).toFU() + 1);
                    times++;
                }
            }
        }
    }

    /**
     * Return default cell element's class type.
     *
     * @return default cell element.
     */
    protected abstract CellElement createDefaultCellElementCase();

    ////////////////////////////////////////////
    ///////////XMLFileManager////////////////////
    ////////////////////////////////////////////

    /**
     * 从XML中读取Element Case
     *
     * @param reader XML读取器
     */
    public void readXML(XMLableReader reader) {
        // Called per child node; tags are matched by name, so their order in the file does not
        // matter and unknown tags are ignored. Each part is replaced by what its tag holds, except
        // CellElementList, whose cells are added into the current grid.
        if (reader.isChildNode()) {
            String tagName = reader.getTagName();
            // 旧版本的行高列宽以磅为单位保存
            boolean isBeforeOO65_4 = !reader.getXMLVersion().isAfterREPORT_REFECT_FOR65_4_XML_VERSION();
            if (ComparatorUtils.equals(tagName, "RowHeight")) {
                setRowHeightList_DEC(readDynamicValueList(reader, isBeforeOO65_4));
            } else if (ComparatorUtils.equals(tagName, "ColumnWidth")) {
                setColumnWidthList_DEC(readDynamicValueList(reader, isBeforeOO65_4));
            } else if (ComparatorUtils.equals(tagName, "ReportPageAttr")) {
                // A fresh factory-made object is filled from the tag and installed, replacing the
                // one made in the constructor.
                ReportPageAttrProvider r = (ReportPageAttrProvider) StableFactory.createXmlObject("ReportPageAttr");
                reader.readXMLObject((XMLReadable) r);

                setReportPageAttr(r);
            } else if (ComparatorUtils.equals(tagName, "CellElementList")) {
                reader.readXMLObject(new XMLReadable() {
                    public void readXML(XMLableReader reader) {
                        if (reader.isChildNode()) {
                            // Each child becomes a cell of the subclass's default type and is read
                            // in full before its value is inspected.
                            CellElement ce = createDefaultCellElementCase();
                            reader.readXMLObject(ce);
                            Object obj = ce.getValue();
                            // Only a String value that both starts with "[" and ends with "]" is
                            // treated as an encoded array. If decoding throws, the error is logged
                            // and the original text is kept.
                            if (obj instanceof String && isArrayString(obj)) {
                                JSONArray ja = null;
                                try {
                                    ja = (JSONArray) BaseUtils
                                            .jsonDecode(obj.toString());
                                } catch (JSONException jsone) {
                                    FRContext.getLogger().error(jsone.getMessage(), jsone);
                                }
                                if (ja != null) {
                                    // The decoded array is converted with JSONArrayToFArray and
                                    // replaces the string value.
                                    obj = BaseUtils.JSONArrayToFArray(ja);
                                    ce.setValue(obj);
                                }
                            }
                            addCellElement(ce, false); //insert必然之前没有，所以不检查覆盖
                        }
                    }

                    private boolean isArrayString(Object obj) {
                        // No trimming is done: "[1,2]" passes, while "[1,2" or " [1]" do not.
                        return obj != null && obj.toString().endsWith("]") && obj.toString().startsWith("[");
                    }
                });
            } else if (ComparatorUtils.equals(tagName, "FloatElementList")) {
                // Float elements already present are dropped before reading.
                this.floatElementList = new ArrayList<FloatElement>();
                ReportXMLUtils.readFloatElementList(reader, this.floatElementList, this);
            } else if (ComparatorUtils.equals(tagName, "ColumnPrivilegeControl")) {
                // Both privilege maps are replaced wholesale by what their tags hold.
                columnPrivilegeControl = readPrivilegeControl(reader);
            } else if (ComparatorUtils.equals(tagName, "RowPrivilegeControl")) {
                rowPrivilegeControl = readPrivilegeControl(reader);
            }
        }
    }

    private HashMap<Integer, ColumnRowPrivilegeControl> readPrivilegeControl(XMLableReader reader) {
        // Only children tagged PrivilegeControl are read; a control whose index is -1 after
        // reading is dropped, and a later control with the same index overwrites an earlier one.
        final HashMap<Integer, ColumnRowPrivilegeControl> map = new HashMap<Integer, ColumnRowPrivilegeControl>();
        reader.readXMLObject(new XMLReadable() {
            @Override
            public void readXML(XMLableReader reader) {
                if ("PrivilegeControl".equals(reader.getTagName())) {
                    ColumnRowPrivilegeControl privilegeControl = new ColumnRowPrivilegeControl();
                    reader.readXMLObject(privilegeControl);
                    int index = privilegeControl.getIndex();
                    if (index != -1) {
                        map.put(index, privilegeControl);
                    }
                }
            }
        });
        return map;
    }

    /**
     * Builds a unit list whose default comes from the defaultValue attribute, then sets entry i
     * from the i-th comma-separated number, parsed as a double and truncated toward zero.
     * Old-format numbers and the old default are multiplied by 38100. Example (old format):
     * defaultValue 20 gives 762000, and text "5,,12.9" sets index 0 to 190500 and index 2 to
     * 457200.
     */
    private static DynamicUnitList readDynamicValueList(XMLableReader reader, boolean isBeforeOOXML) {
        DynamicUnitList dvl = null;
        long bd = 0L;
        if (isBeforeOOXML) {
            // Without the attribute both formats fall back to 381000, since 10 * 38100 = 381000.
            bd = ((long) reader.getAttrAsInt("defaultValue", 10)) * 38100L;
        } else {
            bd = (long) reader.getAttrAsInt("defaultValue", 381000);
        }
        dvl = new DynamicUnitList(FU.getInstance(bd));
        String[] vs = null;
        String value = null;
        if (dvl != null) {
            if ((value = reader.getElementValue()) != null) {
                vs = StableUtils.splitString(value, ',');
                for (int i = 0; i < vs.length; i++) {
                    if (vs[i] == null || vs[i].length() <= 0) {// 可为空字符串（在java.lang.double类型解析时会被抛Exception）

                        // Skipping keeps positions aligned: the index still advances and that
                        // entry keeps the list default.
                        continue;
                    }
                    long biggerUnit = (long) Double.parseDouble(vs[i]);
                    if (isBeforeOOXML) {
                        biggerUnit = biggerUnit * 38100L;
                    }
                    dvl.setToFU(i, biggerUnit);
                }
            }
        }
        return dvl;
    }

    /**
     * Write xml
     *
     * @param writer XMLwriter.
     */
    public void writeXML(XMLPrintWriter writer) {
        // The standard form writes cells with ReportXMLUtils.writeCellElement; writeCommonXML
        // differs only in using writeCellElementWithCommonResultAttr.
        writeXML(writer, OCellWriter.SC);
    }

    public void writeCommonXML(XMLPrintWriter writer) {
        writeXML(writer, CommonCellWriter.SC);
    }

    protected void writeReportPageAttrXML(XMLPrintWriter writer){
        // Being protected, subclasses can change what goes inside the ReportPageAttr tag; writeXML
        // wraps this call and makes it only when attributes are set.
        this.reportPageAttr.writeXML(writer);
    }

    private void writeXML(XMLPrintWriter writer, CellWriter cellWriter) {
        // Output order: page attributes, column then row privilege controls, row heights, column
        // widths, float elements and cells. Privilege, size and cell tags are written even when
        // empty; the float tag only when elements exist.
        if (reportPageAttr != null) {
            writer.startTAG("ReportPageAttr");
            writeReportPageAttrXML(writer);
            writer.end();
        }

        writer.startTAG("ColumnPrivilegeControl");
        writePrivilegeControl(writer, columnPrivilegeControl);
        writer.end();

        writer.startTAG("RowPrivilegeControl");
        writePrivilegeControl(writer, rowPrivilegeControl);
        writer.end();

        writer.startTAG("RowHeight");
        writeDynamicUnitList(writer, getRowHeightList_DEC());
        writer.end();

        writer.startTAG("ColumnWidth");
        writeDynamicUnitList(writer, getColumnWidthList_DEC());
        writer.end();

        // Float elements are written in list order, back to front.
        int fs = this.floatElementList.size();
        if (fs > 0) {
            writer.startTAG("FloatElementList");
            for (int i = 0; i < fs; i++) {
                ReportXMLUtils.writeFloatElement(writer, this.floatElementList.get(i));
            }
            writer.end();
        }

        writer.startTAG("CellElementList");
        // Cells are written in CellCase iteration order; readXML adds them back with replace off.
        for (Iterator iter = cellcase.cellIterator(); iter.hasNext(); ) {
            CellElement cellElement = (CellElement) iter.next();
            cellWriter.writeCell(writer, cellElement);
        }
        writer.end();
    }

    private void writePrivilegeControl(XMLPrintWriter writer, HashMap<Integer, ColumnRowPrivilegeControl> columnPrivilegeControl) {
        // The map key is not written; reading relies on the index each control stores.
        for (Map.Entry<Integer, ColumnRowPrivilegeControl> entry : columnPrivilegeControl.entrySet()) {
            entry.getValue().writeXML(writer);
        }
    }

    private void writeDynamicUnitList(XMLPrintWriter writer, DynamicUnitList dynamicUnitList) {
        // Writes the default in FU as an attribute, then comma-joined FU values for indexes 0
        // through size inclusive, which is size + 1 values.
        writer.attr("defaultValue", dynamicUnitList.getDefaultUnit().toFU());
        StringBuffer sb = new StringBuffer();
        int size = dynamicUnitList.size();
        for (int i = 0; i <= size; i++) {
            if (i != 0) {
                sb.append(',');
            }
            sb.append(dynamicUnitList.get(i).toFU());
        }
        writer.textNode(sb.toString());
    }

    private static class OCellWriter implements CellWriter {
        /**
         * One shared instance; the private constructor allows no others.
         */
        private static OCellWriter SC = new OCellWriter();

        private OCellWriter() {
        }

        public void writeCell(XMLPrintWriter writer, CellElement cellElement) {
            ReportXMLUtils.writeCellElement(writer, cellElement);
        }
    }

    private static class CommonCellWriter implements CellWriter {
        /**
         * Shared instance used by writeCommonXML.
         */
        private static CommonCellWriter SC = new CommonCellWriter();

        private CommonCellWriter() {
        }

        public void writeCell(XMLPrintWriter writer, CellElement cellElement) {
            ReportXMLUtils.writeCellElementWithCommonResultAttr(writer, cellElement);
        }
    }

    ////////////////////////////////////////////
    ///////////End XMLFileManager////////////////
    ////////////////////////////////////////////


    ////////////////////////////////////////////
    ///////////overwrite Object.//////////////
    ////////////////////////////////////////////

    /**
     * user get a new Cloned ElementCase
     *
     * @return new Cloned ElementCase
     */
    public Object clone() throws CloneNotSupportedException {
        // clone的时候就采用深度复制了.
        AbstractElementCase aec = (AbstractElementCase) super.clone();
        // super.clone gives a shallow copy; the grid is cloned through CellCase.clone, and
        // cloneWithoutCellCase replaces the other parts on the copy. A null cellcase stays null on
        // the copy.
        if (cellcase != null) {
            aec.cellcase = (CellCase) cellcase.clone();
        }

        cloneWithoutCellCase(aec);

        return aec;
    }

    public Object cloneWithoutCellCase() throws CloneNotSupportedException {
        // The copy's cellcase field still refers to this case's CellCase, so cell edits through
        // either affect both; the other parts are copied.
        AbstractElementCase ec = (AbstractElementCase) super.clone();
        cloneWithoutCellCase(ec);
        return ec;
    }

    public void cloneWithoutCellCase(AbstractElementCase ec) throws CloneNotSupportedException {
        // A null target is ignored. Both size lists must be non-null here, as clone is called on
        // them without a check.
        if (ec == null) {
            return;
        }

        //使用深度clone
        ec.reportPageAttr = this.reportPageAttr == null ? null : (ReportPageAttrProvider) this.reportPageAttr.clone();

        ec.setRowHeightList_DEC((DynamicUnitList) this.getRowHeightList_DEC().clone());

        ec.setColumnWidthList_DEC((DynamicUnitList) this.getColumnWidthList_DEC().clone());

        ec.columnPrivilegeControl = clonePrivilegeControl(this.columnPrivilegeControl);
        ec.rowPrivilegeControl = clonePrivilegeControl(this.rowPrivilegeControl);

        cloneFloatElement(ec);

    }

    private static HashMap<Integer, ColumnRowPrivilegeControl> clonePrivilegeControl(HashMap<Integer, ColumnRowPrivilegeControl> map)
            throws CloneNotSupportedException {
        // A new map holding a clone of each control under the same key.
        HashMap<Integer, ColumnRowPrivilegeControl> copy = new HashMap<Integer, ColumnRowPrivilegeControl>();
        for (Map.Entry<Integer, ColumnRowPrivilegeControl> entry : map.entrySet()) {
            copy.put(entry.getKey(), (ColumnRowPrivilegeControl) entry.getValue().clone());
        }
        return copy;
    }

    // 注意:若aec为空, 则不处理.
    // 用反射创建与原链表同类型的新链表
    private void cloneFloatElement(AbstractElementCase aec) throws CloneNotSupportedException {
        if (aec == null) {
            return;
        }
        List tmpEEList = null;
        try {
            // Creates an empty list of the same runtime class by reflection, which needs an
            // accessible no-argument constructor. If that fails the error is logged and aec keeps
            // the list it already had, which after super.clone is the one shared with this case.
            tmpEEList = (List) GeneralUtils.classForName(this.floatElementList.getClass().getName()).newInstance();
        } catch (ClassNotFoundException ce) {
            FRContext.getLogger().error(ce.getMessage(), ce);
        } catch (InstantiationException ie) {
            FRContext.getLogger().error(ie.getMessage(), ie);
        } catch (IllegalAccessException iae) {
            FRContext.getLogger().error(iae.getMessage(), iae);
        }
        if (tmpEEList != null) {
            int es = this.floatElementList.size();
            for (int i = 0; i < es; i++) {
                // Each float element is cloned into the new list in the same order.
                tmpEEList.add(this.floatElementList.get(i).clone());
            }
            aec.floatElementList = tmpEEList;
        }
    }

    private interface CellWriter {
        /**
         * Lets the shared writeXML body vary only in how each cell is written.
         */
        void writeCell(XMLPrintWriter writer, CellElement cellElement);
    }

    ///////////End Funtion about cell .

    public DynamicUnitList getRowHeightList_DEC() {
        return rowHeightList_DEC;
    }

    public void setRowHeightList_DEC(DynamicUnitList rowHeightList_DEC) {
        // Replaces the list object; readXML and cloneWithoutCellCase set it this way.
        this.rowHeightList_DEC = rowHeightList_DEC;
    }

    /**
     * 使用该方法来对整个报表缩放到适应打印区的要求
     * 由于报表中一些扩展单元格的存在，必须先扩展后再缩放
     * @param calculator 计算器
     */
    public void shrinkToFitPaper(Calculator calculator) {
    }

    //////////begin Attr about column and row.

    public DynamicUnitList getColumnWidthList_DEC() {
        return columnWidthList_DEC;
    }

    public void setColumnWidthList_DEC(DynamicUnitList columnWidthList_DEC) {
        this.columnWidthList_DEC = columnWidthList_DEC;
    }


    ///////////Overwrite func equals from Object.
    //只要判定所有的属性均为相等就行

    public boolean equals(Object o) {
        // Compares the grid, float element list, page attributes and both size lists; the
        // privilege maps are not compared.
        return o instanceof AbstractElementCase
                && ComparatorUtils.equals(this.cellcase, ((AbstractElementCase) o).cellcase)
                && ComparatorUtils.equals(this.floatElementList, ((AbstractElementCase) o).floatElementList)
                && ComparatorUtils.equals(this.reportPageAttr, ((AbstractElementCase) o).reportPageAttr)
                && ComparatorUtils.equals(this.rowHeightList_DEC, ((AbstractElementCase) o).rowHeightList_DEC)
                && ComparatorUtils.equals(this.columnWidthList_DEC, ((AbstractElementCase) o).columnWidthList_DEC);
    }


}
