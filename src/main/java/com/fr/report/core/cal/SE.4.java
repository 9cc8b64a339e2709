package com.fr.report.core.cal;
import com.fr.base.FRContext;
import com.fr.base.Parameter;
import com.fr.cache.list.IntList;
import com.fr.general.ComparatorUtils;
import com.fr.general.data.DataModel;
import com.fr.general.data.TableDataException;
import com.fr.report.cell.CellElement;
import com.fr.report.cell.TemplateCellElement;
import com.fr.report.cell.cellattr.core.group.ConditionGroup;
import com.fr.report.cell.cellattr.core.group.CustomGrouper;
import com.fr.report.cell.cellattr.core.group.DSColumn;
import com.fr.report.cell.cellattr.highlight.AbstractHighlight;
import com.fr.report.cell.cellattr.highlight.Highlight;
import com.fr.report.cell.cellattr.highlight.HighlightGroup;
import com.fr.report.core.sheet.SequenceExecutor;
import com.fr.report.core.sheet.SheetExecutor;
import com.fr.report.elementcase.ResultElementCase;
import com.fr.report.elementcase.TemplateElementCase;
import com.fr.report.report.TemplateReport;
import com.fr.stable.ColumnRow;
import com.fr.stable.Primitive;
import com.fr.stable.script.Atom;
import com.fr.stable.script.ColumnRowLiteral;
import com.fr.stable.script.ColumnRowRange;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The SE is just like a virtual machine.
 * It execute the report.
 */
public class SE extends SheetExecutor {

    private TemplateReport tplReport;
    private TemplateElementCase elementCase;
    private FamilyMember[][] genealogy;

    /**
     * Each cell's BE list replaces the array of its BEB; cells without a BEB are skipped.
     */
    private void setNewBeArray(Map map) {
        for(Iterator iterator = map.entrySet().iterator(); iterator.hasNext();) {
            Map.Entry entry = (Map.Entry)iterator.next();
            CellElement cell = (CellElement)entry.getKey();
            List be_list = (List)entry.getValue();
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
        Map rela_map = new HashMap();

        // The father maps to its BoxCE array and takes the else branch below; every other entry
        // must be a BE array, since the son lookups cast to BE[].
        rela_map.put(father, father.ce_array);

        // One entry per table; every array in the map is indexed by this table number.
        int n_table = father.ce_array.length;

        father.posterity(rela_map, n_table, dmap);

        for(Iterator rela_keys = rela_map.entrySet().iterator();rela_keys.hasNext();){
            Map.Entry entry = (Map.Entry)rela_keys.next();
            BE grand_father = (BE)entry.getKey();
            Object cur_value = entry.getValue();

            if(cur_value instanceof BE[]){
                BE[] cur_be_array = (BE[])cur_value;
                int sons_len = (grand_father.sons == null)?0:grand_father.sons.length;
                for(int k=0; k<sons_len; k++){
                    BE[] son_be_array = (BE[])rela_map.get(grand_father.sons[k]);

                    // A son whose left parent is this BE gets the copy as left parent; any other
                    // son is treated as hanging from its up side.
                    boolean is_left = (grand_father.sons[k].left == grand_father);

                    // Slot 0 is skipped, so its sons and its parent links stay as they already
                    // were; only slots 1 to n_table - 1 are rewired.
                    for(int i=1; i<n_table; i++){
                        cur_be_array[i].sons[k] = son_be_array[i];

                        if(is_left){
                            son_be_array[i].setLeftPE(cur_be_array[i]);
                        } else {
                            son_be_array[i].setUpPE(cur_be_array[i]);
                        }
                    }
                }

                // A left or up parent outside the map gets no copies, so it has to swap this BE
                // for all of its copies among its own sons.
                if((grand_father.left instanceof BE) && !rela_map.containsKey(grand_father.left)){
                    ((BE)grand_father.left).replace_son_be(grand_father, cur_be_array);
                }

                if((grand_father.up instanceof BE) && !rela_map.containsKey(grand_father.up)){
                    ((BE)grand_father.up).replace_son_be(grand_father, cur_be_array);
                }
            } else {
                BoxCE[] cur_ce_array = (BoxCE[])cur_value;
                int sons_len = (grand_father.sons == null)?0:grand_father.sons.length;
                // Flattens the sons per table: son k of table i lands at i * sons_len + k, so with
                // 2 sons and 3 tables the array holds 6 entries and table 1's second son sits at
                // 3. Every son's array must hold n_table entries.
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
     * Floors run in ascending order, so every cell's left and up parents are executed before it.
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
     * Groups each member's BEs by the column and row they resolve to. A BE landing on an occupied
     * position is logged and its cells are appended to the list already there, which keeps the
     * bounds computed for the first BE.
     */
    private List cc_static_ce_list(List list, Box2DCase bdc) {
        List static_ce_list = new ArrayList();
        for(Iterator member_ite = list.iterator(); member_ite.hasNext();) {
            FamilyMember mb = (FamilyMember) member_ite.next();
            // The BEB of every member is expected to exist here; a missing one fails with
            // NullPointerException.
            BE[] bes = ((BEB)getBEB5BEB2D(
                    mb.current.getColumn(),
                    mb.current.getRow(),
                    false)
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
                ceList.push_ce_array(be.ce_array);
            }

        }

        return static_ce_list;
    }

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
     * The floor is the length of the longest parent chain: a root sits on floor 0, and a member
     * whose left parent is on floor 0 and up parent on floor 2 sits on floor 3. With once set,
     * parents are ignored and every member lands on floor 0. Parent links must not loop, since a
     * member is recorded only after its parents return.
     */
    private int cc_member_hi(FamilyMember fm, Map floor_map, List gen_list, boolean once){
        Integer hi = (Integer)floor_map.get(fm);

        // Memoised, so a member reached through several children is placed on one floor only.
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

        // Recursion can reach floors out of order, so the list is padded up to the needed index.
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

    private void ex_steady(List list, Box2DCase bdc){
        for(int i=0,len=list.size(); i<len; i++){
            StaticCEList cc = (StaticCEList)list.get(i);

            // A single cell is nailed alone; otherwise the whole array goes to the same position.
            if(cc.ce_array.length == 1){
                bdc.__nail(cc.ce_array[0], cc.row, cc.column);
            } else {
                bdc.__nail(cc.ce_array, cc.row, cc.column);
            }
        }
    }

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
      
      // With a null list the column's own condition is still handed on, but the custom group
      // conditions are skipped.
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
    
    private void __setParameterValues(List<Parameter> parameterList){
      // Only parameters whose name has a non-null value in parameterMap are overwritten; the rest
      // keep their current value.
      for(Parameter p : parameterList){
          Object v = parameterMap.get(p.getName());
          if(v != null){
              p.setValue(v);
          }
      }
    }
    
    /**
     * Rows of true_model this BE covers: the intersection of what its left and up parents allow. A
     * side returning null places no limit; if both do, all rows are returned, and a failing row
     * count gives an empty result.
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

        // Both arrays must be ascending for the merge to find every match.
        return intersect_int_array_4_sorted(rows1, rows2);
    }

    /**
     * 求两个 int[] 的交集, 不要求已经经过排序。
     */
    private static int[] intersect_int_array_4_unsorted(int[] cur_rows, int[] next_rows){
        // rows1 is reference arry.
        int[] rows1, rows2;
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
        int[] rows1, rows2;
        rows1 = cur_rows;
        rows2 = next_rows;

        // Capacity is the longer length, at least 8; the result never exceeds the shorter one.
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
     * Null means this parent places no row limit: no cell, no model, or a cell that is not a
     * BoxCE_Extend. A cell built from the same model gives its own rows; otherwise the limit comes
     * through its BE's parents.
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
     * Returns null when there is no sequence, the name is unknown or the atom is not a range. This
     * sheet, or another sheet still executing, resolves against its own boxes; a finished sheet is
     * resolved against its template and result.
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
                    // A first limit of Integer.MAX_VALUE yields Primitive.NULL rather than null.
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
     * The mapping arrays are indexed by result position and hold the template position: with row
     * mapping {0, 1, 1, 1, 2}, template row 1 becomes result rows 1, 2 and 3. A null result yields
     * an empty array.
     */
    private BoxCE[] resolveOtherSheetColumnRowIntersect(TemplateElementCase other_template, ResultElementCase other_result, int column1, int row1, int column2, int row2) {
        // simply return, duplicate objects are not removed.
        
        Iterator evlite_itor = other_template.intersect(column1, row1, column2, row2);
        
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
                    // Only a cell anchored exactly at the position is kept; one that merely covers
                    // it from another anchor is skipped. Every kept cell must be a BoxCE, or the
                    // final toArray throws ArrayStoreException.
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
        ColumnRowLiteral from = columnRowRange.getFrom(),
                to = columnRowRange.getTo();

        if(to == null){
            return resolveColumnRowLiteral(from);
        }

        ColumnRow fcr = from.getTargetColumnRow(), tcr = to.getTargetColumnRow();
        BoxCE[] fces = resolveColumnRowLiteral(from), tces = resolveColumnRowLiteral(to);

        List partial_array_list = new ArrayList();
        // Both ends on one template cell: every BE between the lowest and highest BE index reached
        // is taken. A BE holding an end gives only the span between its matched positions, others
        // give all their cells. If from hits BE 2 at result index 4 and to hits BE 4 at result
        // index 2, BE 2 gives only its cell 3, BE 3 gives all, BE 4 gives only cell 1.
        if(ComparatorUtils.equals(fcr, tcr)){
            Map cur_be_map = new HashMap();
            // With no resolved cells at either end, start stays above end and the range is empty.
            int start_index = Integer.MAX_VALUE, end_index = -1;
            for(int i=0,len=fces.length; i<len; i++){
                BE cur_be = fces[i].getBeFrom();
                start_index = Math.min(start_index, cur_be.index_in_beb());
                end_index = Math.max(end_index, cur_be.index_in_beb());

                if(cur_be_map.containsKey(cur_be)){
                    IntList list = (IntList)cur_be_map.get(cur_be);
                    // get_result_index is one-based here; minus 1 it is the position in ce_array.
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

            BEB beb = (BEB)getBEB5BEB2D(
            		fcr.getColumn(), fcr.getRow(), true
            );

            if(beb == null)
                return new BoxCE[0];

            BE[] be_array = beb.get_be_array();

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
            int column_end = Math.max(fcr.column, tcr.column);
            int row_start = Math.min(fcr.row, tcr.row);
            int row_end = Math.max(fcr.row, tcr.row);

            Map columnrow_index_map = cc_columnrow_index_map_default();

            // The set keeps a cell met at several positions from being added twice.
            Set cc_set = new HashSet();
            for(int c=column_start; c<=column_end; c++){
                for(int r=row_start; r<=row_end; r++){
                    CellElement ce = elementCase.getCellElement(
                            c, r
                    );

                    if(ce == null || cc_set.contains(ce))continue;

                    cc_set.add(ce);

                    // The endpoints reuse the arrays resolved with their own location and
                    // condition; the other cells use the default location.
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
        // A plain reference is first resolved from the parent chain of the current PE; only when
        // that gives null is the literal's own location, condition, start and end used.
        if(colLit.isPureColumnRow()){
            BoxCE[] cc = resolveColumnRowFromParentOfPE(
                    current_cc_PE(), colLit.getTargetColumnRow()
            );
            if(cc != null){
                return cc;
            }
        }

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
}
