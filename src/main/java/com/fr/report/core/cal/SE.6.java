package com.fr.report.core.cal;

import com.fr.base.DynamicUnitList;
import com.fr.base.FRContext;
import com.fr.base.chart.BaseChartCollection;
import com.fr.data.impl.RowsDataModel;
import com.fr.form.FormElementCaseProvider;
import com.fr.general.FArray;
import com.fr.general.data.DataModel;
import com.fr.general.data.TableDataColumn;
import com.fr.general.data.TableDataException;
import com.fr.report.ReportHelper;
import com.fr.report.cell.CellElementValueConverter;
import com.fr.report.cell.FloatElement;
import com.fr.report.cellcase.CellCase;
import com.fr.report.core.cal.elementcase.FormECSequenceExecutor;
import com.fr.report.core.sheet.SheetExecutor;
import com.fr.report.elementcase.ResultElementCase;
import com.fr.report.poly.PolyECBlock;
import com.fr.report.poly.ResultECBlock;
import com.fr.report.report.ResultECReport;
import com.fr.report.stable.fun.Actor;
import com.fr.report.worksheet.AbstractResECWorkSheet;
import com.fr.report.worksheet.WorkSheet;
import com.fr.stable.ColumnRow;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * 计算单元格的容器, 按二维位置保存并查询计算结果.
 * <p>
 * 该类使用pe概念来处理父子格的依赖.
 */
public class SE extends SheetExecutor {
	private int rowCount;
	private int columnCount;
	private BEB be_beb_2D[][];
	private Box2DCase boxCase;
	private BoxFactory boxFactory;
	private FormECSequenceExecutor ecExecutor;

	/////////////////////////////////////////////////////////////父辈节点处理/////////////////////////////////////////////////

	private static final Object PE_CC_LIST;
	private BEB getBEB5BEB2D(ColumnRow columnRow, boolean throwE){
		return getBEB5BEB2D(columnRow.column, columnRow.row, throwE);
	}

	/**
	 * An out-of-range position is treated like an empty slot. With throwE false, the caller gets
	 * an empty BEB so it can iterate without a null check. With throwE true, it gets null.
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
	 * Walks the left or up parent chain from ce and adds the family member of each BE or
	 * box-owning BE to claim. Each recursive call returns its callee's result directly, so the
	 * reverse runs exactly once, at the chain's end. The result is ordered from the outermost
	 * ancestor down to ce. The caller must pass an empty, mutable list.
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
	 * Keeps only the sons whose ancestor boxes on one side match loop. loop is read from its
	 * second-to-last entry back to the first, and its last entry is never compared. A zero entry
	 * matches any ancestor. If every entry is zero, the same sons array is returned without
	 * filtering.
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
						// A box also matches when its result index minus (ce_array.length + 1)
						// equals the loop value. For example, with a ce_array of length 3, result
						// index 7 matches loop value 3.
						if (!(box != null && (box.get_result_index() - box.getBeFrom().ce_array.length - 1) == loop[i])) {
							isProbe = false;
							break;
						}
					}
				}
				if (box != null) {
					// The walk steps up one ancestor for every loop entry, including zero entries,
					// so loop positions stay aligned with the ancestor depth.
					box = (isLeft ? (BoxCE) box.getBeFrom().left : (BoxCE) box.getBeFrom().up);
				}
			}
			if (isProbe) {
				anchor.add(sons[k]);
			}
			// Reset for the next son, because a failed probe breaks out of the inner loop with
			// isProbe still false.
			isProbe = true;
		}
		return (BE[]) anchor.toArray(new BE[anchor.size()]);
	}

	BE[] cc_be_list_all(ColumnRow columnRow){
		BE[] be_list = getBEB5BEB2D(columnRow, false).get_be_array();

		return be_list;
	}

	/**
	 * PE_CC_LIST holds a stack of the PEs being calculated, and the last entry is the current one.
	 * The attribute must already be set on the calculator.
	 */
	private PE current_cc_PE(){
		LinkedList attribute = (LinkedList) calculator.getAttribute(PE_CC_LIST);
		if(attribute.size() > 0){
			return (PE) attribute.getLast();
		}
		return null;
	}

	/**
	 * Searches from the top of the stack, skipping box entries, and returns the nearest enclosing
	 * BE.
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
		// current_cc_Box relies on this returning null when the ColumnRow attribute has been
		// cleared.
		if (o == null) return null;
		value = boxCase.getBox(o.row, o.column);
		return value;
	}

	/////////////////////////////////////////////////////////////父辈节点处理/////////////////////////////////////////////////
	protected Object resolveAnDSColumn(String name, TableDataColumn tc) {
		DataModel data = __us_name2ResultSet(name);
		try {
			// Returns null for a missing or empty data set, and also when its size cannot be read.
			if (data==null || data.getColumnCount() == 0 || data.getRowCount() == 0) {
				return null;
			}
		} catch (TableDataException e) {
			FRContext.getLogger().error(e.getMessage(), e);
			return null;
		}

		PE pe = current_cc_PE();

		int[] ds_source = null;

		// The row list from a RowsDataModel is used only when it wraps this same data model.
		// Otherwise the rows come from the current PE.
		if (calculator.getAttribute(RowsDataModel.class) != null && data == ((RowsDataModel) calculator.getAttribute(RowsDataModel.class)).getDataModel()) {
			ds_source = ((RowsDataModel) calculator.getAttribute(RowsDataModel.class)).getRows();
		} else if (pe instanceof BoxCE) {
			ds_source = cc_ce_source((BoxCE) pe, data);
		} else {
			ds_source = cc_be_source((BE) pe, data);
		}

		if (ds_source == null) {
			return null;
		}


		int dc = tc.getColumnIndex(data, calculator);

		Object[] asresult = new Object[ds_source.length];
		
		for (int i = 0, len = ds_source.length; i < len; i++) {
		    int row = ds_source[i];
			try {
				// A failed read is logged and leaves null in that slot, so the remaining rows are
				// still returned.
				asresult[i] = data.getValueAt(row, dc);
			} catch (TableDataException e) {
				FRContext.getLogger().error(e.getMessage(), e);
			}
		}
		// No rows gives null, one row gives the bare value, and more rows give an FArray.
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
		Map locs = new HashMap();
		if(box != null) {
			cc_ce_location(box, locs);
		}
		return resolveColumnRow(cr, locs);
	}
      
	/**
	 * Depth-first search along the left chain before the up chain. The first PE whose source
	 * position equals cr wins.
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

	public void iterateFamilyMembers(BoxCE box, FamilyMemberAction fma) {
		List sons = getFamilyMember(box.getBeFrom()).sons;
		int size = sons == null ? 0: sons.size();
		for (int n = 0; n < size; n++) {
			FamilyMember familyMember = (FamilyMember) sons.get(n);
			BE[] array = getBEB5BEB2D(familyMember.current.getColumn(), familyMember.current.getRow(), false).get_be_array();
			for (int i = 0; i < array.length; i++) {
				BE ce = array[i];
				// Matching is by identity, so only sons anchored to this exact box are visited.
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

	public final class Box2DCase implements CellCase {
		private static final long serialVersionUID = 1L;
		/**
		 * For each current row or column, this records the template index it was copied from. It
		 * starts as the identity mapping.
		 */
		int oi_rows[];
		int oi_columns[];
		private BoxCE[][] boxs2D; //BoxCE的二维数组

		private List args4Chart = new ArrayList();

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

		public BoxCE getBox(int r, int c) {
			if(r < 0 || r >= boxs2D.length || c < 0 || c >= boxs2D[r].length) {
				return null;
			}
			return boxs2D[r][c];
		}


		/**
		 * Row and column are set even when the position is out of range, but in that case the box
		 * is not stored.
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
		 * Merges the boxes into one box holding the converted value of all of them. The BE's
		 * ce_array is replaced by this single box. Sons whose left or up pointed at a box of the
		 * same BE are repointed to it.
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
		 * Each entry is {insertBefore, fromRow, toRow, times}. The count inserted is (toRow -
		 * fromRow + 1) * times. For example, {5,2,3,2} inserts rows copied from 2, 3, 2, 3 before
		 * old row 5. Entries must be sorted by insertBefore, because the source cursor only moves
		 * forward.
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
		 * Inserts rows.length * times new rows before index, but returns only rows.length. For
		 * example, rows {2,3}, times 3, index 4 adds rows 4..9, and old row 4 becomes row 10.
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
			for (int row = index + insert_row_count, length = oi_rows.length; row < length; row++) {
				for (int col = 0, len = boxs2D[row].length; col < len; col++) {
					if (boxs2D[row][col] != null) {
						// A box spanning several rows occupies several slots. It is shifted only
						// once, at its top-left slot, and setSpanedBoxs stops a second shift.
						// Boxes starting above index keep their row.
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
			return rows.length;
		}


		/**
		 * Same entry layout as insertRows(List). Every row is rebuilt at the new width, and
		 * inserted columns are left null.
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
				// columnSpan counts the slots of the current multi-column box and sets its column
				// to the first slot each time. For example, a span-3 box in slots 7, 8, 9 gets
				// column 7, and the counter resets after slot 9.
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

        ResultECReport toReport(WorkSheet workSheet, Actor actor) {
			AbstractResECWorkSheet ws = actor.createResultECWorkSheet(SE.this);
			try {
				workSheet.cloneWithoutCellCase(ws);
			} catch (CloneNotSupportedException e) {
				// A failed clone is rethrown unchecked, so the sheet is never built without its
				// copied settings.
				throw new RuntimeException(e);
			}
            AbstractResECWorkSheet result = dealWithReport(ws, workSheet, actor, false);
			actor.cacheCellElement(result, 800, 1, false);
            return result;
        }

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

		private void dealWithChartCollection(ResultElementCase report) {
			DynamicUnitList col_width = ReportHelper.createColumnWidthList(report);
			DynamicUnitList row_height = ReportHelper.createRowHeightList(report);

			for (int r = 0; r < boxs2D.length; r++) {
				BoxCE[] boxs = boxs2D[r];
				for (int c = 0; c < boxs.length; c++) {
					// Only the box's own top-left slot is handled, so a spanning chart is added
					// once. Its size covers its full span.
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
		 * Returns an empty name when there is no form element case executor.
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

		private void dealChartFloatElement(Object v, int sheetIndex, String ecName, BoxCE box_ce, int width, int height, List dependencyList){
			FloatElement fe = (FloatElement) v;
			Object value = fe.getValue();
			if (value instanceof BaseChartCollection) {
				// Clears the current cell so current_cc_Box returns null, and the float chart's
				// formulas are not resolved relative to the last calculated cell.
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
	}//Box2DCase end
}
