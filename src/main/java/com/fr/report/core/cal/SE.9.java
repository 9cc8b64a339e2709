package com.fr.report.core.cal;
import com.fr.base.FRContext;
import com.fr.cache.list.IntList;
import com.fr.data.SingleRowNameSpace;
import com.fr.data.core.DataCoreUtils;
import com.fr.data.impl.RowsDataModel;
import com.fr.data.util.function.DataSetFunction;
import com.fr.general.data.DataModel;
import com.fr.general.data.TableDataException;
import com.fr.plugin.ExtraClassManager;
import com.fr.report.cell.CellElement;
import com.fr.report.cell.CellHelper;
import com.fr.report.cell.ResultCellElement;
import com.fr.report.cellcase.CellElementCaseHelper;
import com.fr.report.core.sheet.SheetExecutor;
import com.fr.report.elementcase.TemplateElementCase;
import com.fr.report.stable.WorkSheetAttr;
import com.fr.report.worksheet.PageRWorkSheet;
import com.fr.stable.Primitive;
import com.fr.stable.UtilEvalError;
import com.fr.stable.fun.FunctionProcessor;
import com.fr.stable.script.Node;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Sheet executor that resolves the data set functions of a template and lays the expanded boxes
 * out in the flowing grid.
 */
public class SE extends SheetExecutor {
    private TemplateElementCase elementCase;
    private FamilyMember[][] genealogy;
    private BoxFactory boxFactory;
    private SOURCE xsource = new SOURCE();

    /**
     * Key under which the calculator holds a map from each BE to the source rows it was given;
     * every data set function writes the rows it finally uses into it.
     */
    private static final Object BE_CC_ROWS_MAP;

    public class SEDataSetFunction extends DataSetFunction {
        /**
         * Same evaluation as resolveXFunction; only the object that picks the starting source rows
         * differs.
         */
        public Object resolveFunction(String name, Node nodes[], char type) {
            return __fn__(name, nodes, type, nsource);
        }

        public Object resolveXFunction(String name, Node nodes[], char type) {
            return __fn__(name, nodes, type, xsource);
        }

        /**
         * nodes[0] is the value expression, nodes[1] an optional filter, nodes[2] an optional
         * ascending flag and nodes[3] an optional sort expression. With no arguments the result is
         * null.
         */
        private Object __fn__(String name, Node nodes[], char type, SOURCE source) {
            if (nodes.length == 0) {
                return null;
            }

            BE cur_be = last_cur_cc_BE();

            Object[] DSNameAndResultSet = resolveRelationResultSet(name, cur_be);
            name = (String) DSNameAndResultSet[0];
            DataModel rs = (DataModel) DSNameAndResultSet[1];

            try {
                // An empty or unreadable data set ends the call before any name space is pushed,
                // so nothing has to be popped.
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

                // Rows are recorded before filtering and recorded again after it, so the map
                // always holds the rows the result is built from.
                ccBERowsMap.put(cur_be, rows);
            }

            SingleRowNameSpace nameSpace = new SingleRowNameSpace(rs, -1, null);
            // This name space stays pushed while the filter, the sort flag, the sort expression
            // and the value expression are evaluated, and it must be removed on every exit path.
            calculator.pushNameSpace(nameSpace);

            if (nodes.length > 1) {
                rows = fn_source_filter(nodes[1], rows, nameSpace, calculator);
                if (cur_be != null) {
                    ccBERowsMap.put(cur_be, rows);
                }
                // An empty filter result pops the name space before returning null.
                if (rows.length == 0) {
                    calculator.removeNameSpace(nameSpace);
                    return null;
                }
            }

            boolean asc = true;
            //结果是否按计算出的值重新排序
            boolean recover_c = false;
            if (nodes.length > 2) {
                try {
                    // If the flag cannot be evaluated, asc keeps its default of true.
                    asc = Boolean.TRUE.equals(calculator.evalValue(nodes[2]));
                } catch (UtilEvalError e) {
                    String msg = "error happens at calculate formula"
                            + "\nformula expression is " + nodes[2]
                            + "\nerror message is " + e.getMessage();
                }
                // With only a flag, the results are later reordered by their own computed values.
                recover_c = true;
            }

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
            // Removed here so the value reorder below runs without the row name space.
            calculator.removeNameSpace(nameSpace);

            //按计算结果重新排序
            if (recover_c) {
                ArraySerialComparatorUseArrayIndex comp = new ArraySerialComparatorUseArrayIndex(vs, asc);
                int len = rows.length;
                Integer[] ixs = new Integer[len];
                for (int i = 0, alen = ixs.length; i < alen; i++) {
                    ixs[i] = new Integer(i);
                }
                Arrays.sort(ixs, comp);
                int[] new_rows = new int[len];
                Object[] new_vs = new Object[len];
                // Rows and values are permuted by the same indices, so each value stays paired
                // with its source row.
                for (int i = 0; i < len; i++) {
                    new_rows[i] = rows[ixs[i].intValue()];
                    new_vs[i] = vs[ixs[i].intValue()];
                }
                rows = new_rows;
                vs = new_vs;
            }

            // 'G' builds a grouped result; every other type builds the plain result.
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

            int col = fn_cc_column_index(nodes[0], rs, calculator);
            PE pe = current_cc_PE();
            int[] rows = null;
            // Row source priority: the RowsDataModel on the calculator if it is this same
            // instance, then the parent box, then all rows when there is no parent, else the
            // parent BE.
            if ((RowsDataModel) calculator.getAttribute(RowsDataModel.class) != null && rs == (RowsDataModel) calculator.getAttribute(RowsDataModel.class)) {
                rows = ((RowsDataModel) calculator.getAttribute(RowsDataModel.class)).getRows();
            } else if (pe instanceof BoxCE) {
                rows = cc_ce_source((BoxCE) pe, rs);
            } else if (pe == null) {
                if (rs != null) {
                    try {
                        // A failing row count gives no rows rather than an error.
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

            cur_be.setSourceDSName(ds_name);
            cur_be.setSourceResultSet(rs);

            ((Map) calculator.getAttribute(BE_CC_ROWS_MAP)).put(cur_be, rows);

            Object[] vs = new Object[rows.length];
            for (int i = 0, len = vs.length; i < len; i++) {
                //按column求得相应的值,并填入每个对应的单元格.
                vs[i] = DataCoreUtils.getTableDataValue(rs, rows[i], col);
            }

            return fn_smark_rebuild_result(vs, rows, cur_be, boxFactory);
        }

        public Object resolveValue(String ds_name, Node[] nodes) {
            if (nodes.length < 2) {
                return null;
            }

            DataModel rs = __us_name2ResultSet(ds_name);
            Node row_valueNode = nodes[0];
            Node col_nodeValue = nodes[1];

            // Stays Integer.MIN_VALUE when the row argument is missing or not a number; the
            // formula row is 1-based, so 1 reads row 0.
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
     * Layout helper for one expansion direction; isTop2Bottom decides which side of a new child BE
     * the padding box is placed on.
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
            // Nothing to expand; the grid is left untouched.
            if (ccs_list.size() == 0) {
                return;
            }

            //Unit往外扩充
            StaticCEList[] ccs_array = (StaticCEList[]) (StaticCEList[]) ccs_list.toArray(
                    new StaticCEList[ccs_list.size()]);
            //对ccs_array拍序,首先是按要插次行上的单元格时在顺序上要靠前覆盖的.
            Arrays.sort(ccs_array, staticCEListHelper.getGenComparator());

            // Number of rows or columns inserted so far; later groups are placed past them.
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

            // Padding boxes are written last so they fill the empty slots left by shorter lists.
            for (Iterator it = tmp_ce_list.iterator(); it.hasNext(); ) {
                BoxCE ce = (BoxCE) it.next();
                self.boxs2D[ce.getRow()][ce.getColumn()] = ce;
            }
        }

        /**
         * 把concurrent awt上多次重复出现的ccg补齐.
         */
        private int lets_do_ex_concurrent_list(List concurrent_list, int accu_count, List rc_list, List tmp_ce_list) {
            int max_deep = 0;
            int min_index = Integer.MAX_VALUE;
            int max_leaf = Integer.MIN_VALUE;
            for (int i = 0, len = concurrent_list.size(); i < len; i++) {
                StaticCEList cl = (StaticCEList) concurrent_list.get(i);
                max_deep = Math.max(max_deep, cl.ce_array.length);
                min_index = Math.min(min_index, staticCEListHelper.getLeftOrTop(cl));
                max_leaf = Math.max(max_leaf, staticCEListHelper.getRightOrBottom(cl));
            }

            // Example: range 3..5 with a deepest list of 3 gives column_range 3, ins_count 3 * 2 =
            // 6 and the entry {6, 3, 5, 2}.
            int column_range = max_leaf - min_index + 1;
            int ins_count = 0;
            //计算出有多少行或列需要进行插入.
            if (max_deep > 1) {
                ins_count = (max_leaf - min_index + 1) * (max_deep - 1);
                int rc_t = max_leaf + 1;
                rc_list.add(new int[]{rc_t, min_index, max_leaf, max_deep - 1});
            }

            // Layer i is shifted by column_range * i, so each layer sits as a copy next to the
            // previous one.
            for (int i = 0; i < max_deep; i++) {
                for (int j = 0, len = concurrent_list.size(); j < len; j++) {
                    StaticCEList charged_cl = (StaticCEList) concurrent_list.get(j);
                    //补齐一层.

                    BoxCE bc = null;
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
            CellElement parent_ce = be.get_ce_from();
            // Walks the template family tree from the parent cell, so descendants get matching
            // empty boxes.
            FamilyMember fm = genealogy[parent_ce.getRow()][parent_ce.getColumn()];
            List sons = fm.sons;
            if (sons != null) {
                for (Iterator it = sons.iterator(); it.hasNext(); ) {
                    FamilyMember son = (FamilyMember) it.next();
                    BE son_be = null;

                    // The new box becomes the child's parent on the expanding side only.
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
            BoxCE scale_bc = getScaleBox(be);
            // oi_array maps each expanded index to the template index it came from.
            int[] oi_array = box2DCaseHelper.getOiUnits(self);
            //如果scale_bc == null也就是该函数调用处返回的坐标被本身所占有了.
            if (scale_bc == null) {
                int len = oi_array.length;
                for (int i = column_or_row; i < len; i++) {
                    // Without a scale box, the scan starts at the template index itself.
                    if (oi_array[i] == column_or_row) {
                        return i;
                    }
                }
            } else {
                int scale_unit = oi_array[cellHelper.getIndex(scale_bc)];
                if (column_or_row == scale_unit) {
                    return cellHelper.getIndex(scale_bc);
                } else if (column_or_row > scale_unit) {
                    // Example: scale box at expanded index 7 from template index 4, asked for 6:
                    // the scan starts at 9 and moves forward to the first index whose origin is 6.
                    // If no such index is found, the template index is returned unchanged.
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
            // The span counts the cell itself. It grows through slots already holding this box,
            // and through empty slots whose template index lies in min_index..max_index. It stops
            // at the first other box or out-of-range slot.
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
                    // Claims the empty slot in the grid as a side effect of measuring.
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
