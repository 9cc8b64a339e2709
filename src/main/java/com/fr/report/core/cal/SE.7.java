package com.fr.report.core.cal;

import com.fr.base.DynamicUnitList;
import com.fr.base.FRContext;
import com.fr.base.Formula;
import com.fr.base.chart.BaseChartCollection;
import com.fr.base.present.Present;
import com.fr.data.TableDataSource;
import com.fr.form.ui.Widget;
import com.fr.general.PageCalRelationRuntimeException;
import com.fr.performance.PerformanceManager;
import com.fr.report.ReportHelper;
import com.fr.report.cell.FloatElement;
import com.fr.report.cell.WidgetAttrElem;
import com.fr.report.cell.WriteCellElement;
import com.fr.report.cell.cellattr.CellGUIAttr;
import com.fr.report.cellcase.CellCase;
import com.fr.report.core.ReportUtils;
import com.fr.report.core.sheet.SheetExecutor;
import com.fr.report.core.sheet.SheetSequenceExecutor;
import com.fr.report.elementcase.ElementCase;
import com.fr.report.elementcase.ResultElementCase;
import com.fr.report.elementcase.TemplateElementCase;
import com.fr.report.poly.PolyECBlock;
import com.fr.report.poly.ResultECBlock;
import com.fr.report.report.Report;
import com.fr.report.report.TemplateReport;
import com.fr.report.stable.fun.Actor;
import com.fr.report.worksheet.AbstractResECWorkSheet;
import com.fr.report.worksheet.FormElementCase;
import com.fr.report.worksheet.PageRWorkSheet;
import com.fr.report.worksheet.WorkSheet;
import com.fr.script.CurrentValueNameSpace;
import com.fr.stable.ColumnRow;
import com.fr.stable.Primitive;
import com.fr.stable.StringUtils;
import com.fr.stable.UtilEvalError;
import com.fr.stable.script.ExTool;
import com.fr.stable.script.NameSpace;
import com.fr.stable.unit.FU;
import com.fr.stable.unit.UNIT;
import java.awt.Point;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class SE extends SheetExecutor {
	
	private TemplateReport tplReport;
	private TemplateElementCase elementCase;
	private SheetSequenceExecutor ssExecutor;
	private ExTool ex_tool = new ExToolExecutor(this);
	private static final Object PE_CC_LIST;
	
	public final class Box2DCase implements CellCase {
		
		int[] oi_rows, oi_columns;
		
		private BoxCE[][] boxs2D;
		
		// 计算图表依赖时用到的参数, 每一项为如下的map
		// "box" : box 图表格子
		// "element" 图表BoxCE或者浮动元素
		// "width" int  图表元素宽
		// "height" int 图表元素高
		private List args4Chart = new ArrayList();
		
		/**
		 * 处理单元格中的图表
		 * 
		 * @param ce 盒子
		 */
		private void dealChartBoxce(Object value, int sheetIndex, String ecName,
									BoxCE ce, int width, int height, List relatedColumns) {
			BoxCE bele = (BoxCE)value;
			if (bele.getValue() instanceof BaseChartCollection) {
				BaseChartCollection coll = (BaseChartCollection) bele.getValue();
				// The ID combines the template origin cell with the result cell. This gives a
				// distinct ID to each expanded copy of the same template chart.
				coll.setID("Cells__" + bele.getColumnRowFrom().toString()
						   + "__" + ColumnRow.valueOf(bele.getColumn(), bele.getRow()));
				coll.setSheetIndex(sheetIndex);
				coll.setECName(ecName);
				bele.setValue(dealWithChart(ce, SE.this.calculator, coll, width, height));
				
				// Dependences from every chart are gathered first, so widgets can be marked in a
				// single later pass over all boxes.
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
					// A merged box fills every slot it spans, so this check visits each box only
					// once, at its own top-left slot. The same test is used in every boxs2D scan
					// below.
					if (ces[j] != null && ces[j].getRow() == i && ces[j].getColumn() == j) {
						this.dealChartWidgetAttrElem(ces[j], relatedColumns);
					}
				}
			}
			// Emptied so the next block or sheet does not handle these charts again.
			this.args4Chart.clear();
		}
		
		private void dealChartWidgetAttrElem(BoxCE ce, List relatedColumns) {
			if (!(ce instanceof WidgetAttrElem)) {
				return;
			}
			Widget wegit = ((WidgetAttrElem) ce).getWidget();
			// Only the all-lowercase or all-uppercase "$name" forms are matched against the
			// dependences.
			if (wegit != null && wegit.getWidgetName() != null &&
				(relatedColumns.contains("$" + wegit.getWidgetName().toLowerCase())
				|| relatedColumns.contains("$" + wegit.getWidgetName().toUpperCase()))) {
				wegit.setChartRelated(true);
			}
		}

		private ResultECBlock dealWithBlock(ResultECBlock rvcb, PolyECBlock pecb, Actor actor) {
			//血统认证, 即关系的建立
			rvcb.setCellCase(this);
			//展开element, 图表和文字公式，并转成结果, 即值的计算
			NameSpace tool4rb = this.expandElement(rvcb, SE.this.elementCase, actor);

			// These attributes are set after expansion and are in place for the header/footer,
			// shrink and chart steps.
			SE.this.calculator.setAttribute(ElementCase.class, rvcb);
			SE.this.calculator.setAttribute(Report.class, SE.this.tplReport);
			SE.this.calculator.setAttribute(TableDataSource.class, SE.this.tplReport.getBook());

			// 处理页眉页脚
			dealWithHeaderFooter(SE.this.tplReport, true);

			//收缩至合适大小并后处理
			this.shrinktofit_postfix_if_not_cloned(rvcb, actor);
			
			// Template sizes are used to find each float's original anchor cell before the sizes
			// change.
			this.dealWithFloatElement(rvcb, ReportHelper.createRowHeightList(pecb), ReportHelper.createColumnWidthList(pecb));

			dealWithChartCollection(rvcb);
			this.dealChartList();

			//如果填报浮动元素设置了超级链接，那么设置超级链接的参数
			SEAssist.preprocessorFloatElementHyperlink(rvcb, calculator);

			//re-calculate the cellcase
			rvcb.recalculateCellCase();
			int[][] mappings = this.get_oi_rows_columns_with_float(rvcb);
			// Removed only after the mappings are built, pairing with the push in expandElement.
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
				WorkSheet workSheet = sourceSheet;
				// A direction of 2 skips the column break.
				if (workSheet.getWorkSheetAttr() != null && workSheet.getWorkSheetAttr().getDirection() != 2) {
					targetSheet = makeColumnBreak((PageRWorkSheet)targetSheet, workSheet.getWorkSheetAttr());
				}
			}

			//re-calculate the cellcase
			targetSheet.recalculateCellCase();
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

		
		private NameSpace expandElement(ResultElementCase rvb, ElementCase ecb, Actor actor) {
			SE.this.calculator.setAttribute(ExTool.TAG, SE.this.ex_tool);
			NameSpace tool4rb = new Tool4ExecutedNameSpace(SE.this);
			// This name space stays pushed through the whole deal step. The caller removes it only
			// after the mappings are computed.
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
						// substring(1) drops the leading "=". If evaluation fails, the error is
						// logged and the float keeps its Formula value.
						fe.setValue(SE.this.calculator.evalValue(((Formula) value).getContent().substring(1)));
					} catch (UtilEvalError e) {
						FRContext.getLogger().error(e.getMessage(), e);
					}
				}
			}

			int size = this.oi_rows.length;
			// Result row i takes the height of template row oi_rows[i], so the array must hold a
			// template index for every result row.
			for (int i = 0; i < size; i++) {
				rvb.setRowHeight(i, ecb.getRowHeight(this.oi_rows[i]));
			}
			size = this.oi_columns.length;
			for (int i = 0; i < size; i++) {
				rvb.setColumnWidth(i, ecb.getColumnWidth(this.oi_columns[i]));
			}
			return tool4rb;
		}
		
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

			ColumnRow freezeColumnRow = tarb.getReportPageAttr().getFreezeColumnRow();
			if(freezeColumnRow == null){
				return;
			}
			// The frozen row and column are translated from template indexes to result indexes.
			int newRow= fresh_row_index(freezeColumnRow.row,true);
			int newColumn = fresh_column_index(freezeColumnRow.column,true);
			tarb.getReportPageAttr().setFreezeColumnRow(ColumnRow.valueOf(newColumn,newRow));
		}

		private void setFloatElmentLeftTopDistance(DynamicUnitList currentColumnWidths, DynamicUnitList currentRowHeights, FloatElement floatElement, DynamicUnitList originalRowHeights, DynamicUnitList originalColumnWidths) {
			//获取浮动元素在原来位置的行和列的索引
			Point columnRowIndex = ReportHelper.calculateStartColumnAndRowOfFloatElement(originalColumnWidths, originalRowHeights, floatElement);
			int originalColumnIndex = columnRowIndex.x;
			int originalRowIndex = columnRowIndex.y;
			int column = columnRowIndex.x;
			int row = columnRowIndex.y;
			row = fresh_row_index(row, true);
			column = fresh_column_index(column, true);
			// The shift is the size before the new row minus the size before the old row. For
			// example, if rows 0..2 of the template add up to 40 FU and the expanded rows before
			// the new index add up to 70 FU, the float moves down by 30 FU.
			long offsetY = currentRowHeights.getRangeValue(0, row).toFU() - originalRowHeights.getRangeValue(0, originalRowIndex).toFU();
			long offsetX =  currentColumnWidths.getRangeValue(0, column).toFU() - originalColumnWidths.getRangeValue(0, originalColumnIndex).toFU();

			// The float keeps its distance from the start of its anchor cell; only the size of the
			// rows and columns before it is added.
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
						// The current cell is pointed at the box's template origin while its
						// formulas run, then restored so the next box starts from the same state.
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
						// Cloned sheets skip tooltip, present and shrink. Only highlight,
						// hyperlink and the paper fit below still run.
						if (!isCloned) {
							// tooltip文件名有公式的
							this.dealWithTooltipAndFileName(vce);
							// 显示内容
							long startPresentPoint = System.nanoTime();
							this.dealWithPresent(vce, actor);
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
			// This runs whether or not the sheet is cloned.
			ec.shrinkToFitPaper(SE.this.calculator);
		}

		// 解析tooltip和文件名中的公式
		private void dealWithTooltipAndFileName(BoxCE vce){
			// The check looks at the template cell's GUI attribute, but the box's own attribute is
			// the one that gets rewritten.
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
				// The cell position from the tooltip step is reused when there is one.
				Object fileNameResult = this.resolveTooltipAndFileNameResult(filename, value, currColumnRow != null ? currColumnRow : ColumnRow.valueOf(vce.getColumn(), vce.getRow()));
				cellGUIAttr.setFileName(String.valueOf(fileNameResult));
			}
		}

		private Object resolveTooltipAndFileNameResult(String formula, Object value, ColumnRow currColumnRow) {
			// Only text that starts with "=" is evaluated; any other text is returned unchanged.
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
				// With no GUI attribute, the report-wide mode decides the shrink: 1 fits row
				// height, 2 fits column width, and any other value does nothing.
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
				// Adjust mode 3 follows the report-wide mode, while modes 1 and 2 force a row or
				// column fit on their own. Cells hidden from preview or print are left unchanged.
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
			// ccList holds the box while its highlight and hyperlink are processed. It is removed
			// again afterwards, so the list does not grow across boxes.
			ccList.add(vce);
			long hightlightStartPoint = System.nanoTime();
			postfix(vce);
			// The highlight time covers postfix. The hyperlink time covers the preprocessing that
			// follows it.
			long hightlightLinkStartPoint = System.nanoTime();
			
			//工具类和超级链接的功能
			//如果存在js超级链接，那么获取第一个模板块变量$name，并设置在JavaScriptImpl的parameters里面
			SEAssist.preprocessorJavaScriptParameterAndWidgetDependence(vce, SE.this.calculator, actor);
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
			return vce.getPresent() != null ?
					vce.getPresent() :
					vce.getBeFrom().get_ce_from().getPresent();
		}
		
		// 进行数据点配置处理
		private void dealWithPresent(BoxCE vce, Actor actor){
			Present present = getPresent(vce);
			if (present == null) {
				return;
			}
			ColumnRow currColumnRow = ColumnRow.valueOf(vce.getColumn(), vce.getRow());
			present.analyzeCorrelative(SE.this.calculator, SE.this.ex_tool, currColumnRow);
			// 执行present
			actor.present(vce, present, present.present(vce.getValue(), SE.this.calculator, currColumnRow));
		}

		/**
		 * 取得各自可用的行列索引(包括浮动元素)
		 * @param ec 元素case
		 */
		private int[][] get_oi_rows_columns_with_float(ElementCase ec) {
			int[][] mappings = new int[2][];
			
			// 判断是否有浮动单元覆盖了本块
			int rc = 0, cc = 0;
			Iterator iter = ec.floatIterator();
			while (iter.hasNext()) {
				FloatElement fe = (FloatElement) iter.next();
				Object[] rr = ReportHelper.calculateLastColumnAndRowOfFloatElement(ec, fe);
				// Both counts come from the point in rr[0]. The +1 turns that last index into a
				// count, so a float ending at row 4 needs 5 rows.
				cc = Math.max(cc, ((Point) rr[0]).x + 1);
				rc = Math.max(rc, ((Point) rr[0]).y + 1);
			}
			cc = Math.max(this.oi_columns.length, cc);
			rc = Math.max(this.oi_rows.length, rc);

			// Rows the float elements reach beyond the mapped rows are appended as consecutive
			// template indexes after the last mapped one. For example, oi_rows {0, 2, 5} with
			// floats reaching row 4 gives rc = 5 and the mapping {0, 2, 5, 6, 7}. With no mapped
			// rows the offset stays -1, so the numbering starts at 0.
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
			// Columns are extended the same way as rows. When oi_columns already covers every
			// float, the array itself is returned, not a copy.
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

	}
}
