/*
 * Renders a parent-child cell template as lazily computed pages, one vertical page of data records
 * at a time. LayerPageSet is the entry point. On first use it splits the template columns into
 * groups that fit the paper width and builds a LayerPageSE; the executor's vertical page count
 * times the group count gives the total. getPage maps an index to a vertical page and a column
 * group, asks LayerPageSE.execute for that vertical page's PageECReport only when the vertical
 * page changes, and wraps the result in clipped page objects. LayerPageSE writes the non-expanding
 * row bands split at page-break rows, then data pages of countPerPage records each, then the
 * trailing bands, and defers formulas that need expanded values through its name space.
 */
package com.fr.report.core.cal.layer;

import com.fr.base.DynamicUnitList;
import com.fr.base.FRContext;
import com.fr.base.Formula;
import com.fr.base.Parameter;
import com.fr.base.SynchronizedLiveDataModelUtils;
import com.fr.data.TableDataSource;
import com.fr.data.core.DataCoreUtils;
import com.fr.data.impl.DBTableData;
import com.fr.data.impl.LayerDBDataModel;
import com.fr.data.impl.LayerPageQueryDBDataModel;
import com.fr.general.ComparatorUtils;
import com.fr.general.FArray;
import com.fr.general.Inter;
import com.fr.general.data.DataModel;
import com.fr.general.data.TableDataException;
import com.fr.js.NameJavaScriptGroup;
import com.fr.page.ClippedPageProvider;
import com.fr.page.PageSetProvider;
import com.fr.page.PaperSettingProvider;
import com.fr.page.ReportPageProvider;
import com.fr.report.ReportHelper;
import com.fr.report.cell.CellElement;
import com.fr.report.cell.DefaultPageCellElement;
import com.fr.report.cell.FloatElement;
import com.fr.report.cell.ResultCellElement;
import com.fr.report.cell.TemplateCellElement;
import com.fr.report.cell.cellattr.core.group.DSColumn;
import com.fr.report.cell.cellattr.highlight.HighlightGroup;
import com.fr.report.core.ActiveReport;
import com.fr.report.core.ReportUtils;
import com.fr.report.core.SheetUtils;
import com.fr.report.core.cal.FamilyMemberIteratorAction;
import com.fr.report.core.cal.IntReference;
import com.fr.report.core.reserve.ExecuteParameterMapNameSpace;
import com.fr.report.core.utils.ScriptUtils;
import com.fr.report.elementcase.ResultElementCase;
import com.fr.report.report.LazyPage;
import com.fr.report.report.PageECReport;
import com.fr.report.report.Report;
import com.fr.report.report.ResultECReport;
import com.fr.report.report.ResultReport;
import com.fr.report.worksheet.PageRWorkSheet;
import com.fr.report.worksheet.WorkSheet;
import com.fr.script.Calculator;
import com.fr.stable.ArrayUtils;
import com.fr.stable.ColumnRow;
import com.fr.stable.FT;
import com.fr.stable.ParameterProvider;
import com.fr.stable.Primitive;
import com.fr.stable.bridge.StableFactory;
import com.fr.stable.script.AbstractNameSpace;
import com.fr.stable.script.CRAddress;
import com.fr.stable.script.CalculatorProvider;
import com.fr.stable.script.ColumnRowLiteral;
import com.fr.stable.script.ColumnRowRange;
import com.fr.stable.unit.FU;
import com.fr.stable.unit.UNIT;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

import java.awt.print.Printable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * 父子格模板中的非常规页面报表. 
 * 根据每页行数和WorkSheet, 生成分页的页集.
 */
public class LayerPageReport extends ActiveReport implements LazyPage{
	/**
	 * Parameter map handed to every LayerPageSE this report creates.
	 */
	private Map parameterMap;
	
	private int countPerPage = 30;        //每页默认30行数据
	
	/**
	 * countPerPage is capped at 500 records per data page, so 800 becomes 500 and 25 stays 25. It
	 * divides the record count when vertical pages are counted, so callers must pass a positive
	 * value.
	 */
	public LayerPageReport(WorkSheet ws, Map parameterMap, int count_per_page){
		super(ws);
		this.parameterMap = parameterMap;
		this.countPerPage = Math.min(500, count_per_page);
	}

	/**
     * 返回模板数据集.
     * @return 模板数据集
     */
    public TableDataSource getTableDataSource(){
        // Returns no data source of its own; LayerPageSE looks table data up from the template
        // workbook instead.
        return null;
    }
    
    /**
     * 添加元素.
     */
    public void addFloatElement(FloatElement floatElement){
    	// Members that edit the structure or read cells directly throw
    	// UnsupportedOperationException; content is read through the page set from
    	// generateReportPageSet.
    	throw new UnsupportedOperationException();
    }

    /**
     * 置于前面.
     * @param floatElement 浮动元素
     */
    public void bringFloatElementForward(FloatElement floatElement){
    	throw new UnsupportedOperationException();
    }

    /**
     * 置为最前.
     * @param   floatElement 浮动元素
     */
    public void bringFloatElementToFront(FloatElement floatElement){
    	throw new UnsupportedOperationException();
    }

    /**
     * 单元格迭代器.
     * @return 返回迭代器
     */
    public Iterator cellIterator(){
    	throw new UnsupportedOperationException();
    }

    /**
     * 返回浮动元素循环.
     * @return 浮动元素迭代器
     */
    public Iterator floatIterator(){
    	throw new UnsupportedOperationException();
    }
    
    /**
     * 返回页集.
     * 
     * @param   pset 页面设置提供者
     * @return  模板页集
     */
    public PageSetProvider generateReportPageSet(PaperSettingProvider pset){
    	FRContext.getLogger().info(ALERT_INFO);
    	// Each call returns a new LayerPageSet, whose executor and page count are built lazily on
    	// the first size or getPage call.
    	return new LayerPageSet(pset);
    }

    public CellElement getCellElement(int col, int row){
    	throw new UnsupportedOperationException();
    }

    public void addCellElement(ResultCellElement cellElement){
    	throw new UnsupportedOperationException();
    }
    public void addCellElement(ResultCellElement cellElement, boolean overwrite){
    	throw new UnsupportedOperationException();
    }
    public boolean removeCellElement(ResultCellElement cellElement){
    	throw new UnsupportedOperationException();
    }
    public ResultCellElement getResultCellElement(int col, int row){
    	throw new UnsupportedOperationException();
    }

    public Object getCellValue(int col, int row){
    	throw new UnsupportedOperationException();
    }

    public Iterator getColumn(int cl){
    	throw new UnsupportedOperationException();
    }

    public int getColumnCount(){
    	throw new UnsupportedOperationException();
    }
    public FloatElement getFloatElement(String elementName){
    	throw new UnsupportedOperationException();
    }
    public Iterator getRow(int row){
    	throw new UnsupportedOperationException();
    }
    public int getRowCount(){
    	throw new UnsupportedOperationException();
    }
    public void insertColumn(int index){
    	throw new UnsupportedOperationException();
    }
    public void insertRow(int index){
    	throw new UnsupportedOperationException();
    }
    public Iterator intersect(int c1, int r1, int c2, int r2){
    	throw new UnsupportedOperationException();
    }
    public void merge(int c1, int r1, int c2, int r2){
    	throw new UnsupportedOperationException();
    }

    public void readXML(XMLableReader reader){
    	throw new UnsupportedOperationException();
    }
    public void removeAllCellElements(){
    	throw new UnsupportedOperationException();
    }
    public void removeAllFloatElements(){
    	throw new UnsupportedOperationException();
    }
    public CellElement removeCellElement(int cl, int row){
    	throw new UnsupportedOperationException();
    }
    public void removeColumn(int index){
    	throw new UnsupportedOperationException();
    }
    public FloatElement removeFloatElement(String name){
    	throw new UnsupportedOperationException();
    }
    public boolean removeFloatElement(FloatElement element){
    	throw new UnsupportedOperationException();
    }
    public void removeRow(int index){
    	throw new UnsupportedOperationException();
    }
    public void sendFloatElementBackward(FloatElement element){
    	throw new UnsupportedOperationException();
    }
    public void sendFloatElementToBack(FloatElement element){
    	throw new UnsupportedOperationException();
    }
    public void setCellValue(int col, int row, Object value){
    	throw new UnsupportedOperationException();
    }
    public void writeXML(XMLPrintWriter writer){
    	throw new UnsupportedOperationException();
    }
    
    public void recalculate(Report report, Map parameterMap){
    	throw new UnsupportedOperationException();
    }
    
    public int[] getColumnMappingArray(){
    	throw new UnsupportedOperationException();
    }
    public int[] getRowMappingArray(){
    	throw new UnsupportedOperationException();
    }
    
    public ResultCellElement removeResultCellElement(int col, int row){
    	throw new UnsupportedOperationException();
    }
    
	public boolean isElementCaseReport(){
		return true;
	}

	public void shrinkTOFitRowHeightForCellElement(CellElement cell) {
		throw new UnsupportedOperationException("Not supported yet.");
	}

	public void shrinkTOFitColumnWidthForCellElement(CellElement cell) {
		throw new UnsupportedOperationException("Not supported yet.");
	}
	
	/**
     * 返回每行高
     * @return 每行高
     */
	public DynamicUnitList getRowHeightList_DEC(){
        return ReportHelper.createRowHeightList(this);
    }
	
	/**
     * 返回每列宽
     * @return 每列宽
     */
    public DynamicUnitList getColumnWidthList_DEC(){
        return ReportHelper.createColumnWidthList(this);
    }
    
    /**
     * One layer of the cell family tree as classified by ex_FamilyMemberArray: its members, its
     * first template row (top), its last row (bottom), and whether it is the layer that expands
     * once per data record.
     */
    protected static class FamilyLayer {
    	protected LayerSheetExecutor.LayerFamilyMember[] lfmArray;
    	protected int top;
    	protected int bottom;
    	protected boolean expandable;    //能否向下扩展
    	
    	private FamilyLayer(LayerSheetExecutor.LayerFamilyMember[] lfmArray, int top, int bottom, boolean expandable) {
    		this.lfmArray = lfmArray;
    		this.top = top;
    		this.bottom = bottom;
    		this.expandable = expandable;
    	}
    }
    
    /**
     * Thrown by LayerPageNameSpace when a cell asks for an expanded cell's value before any record
     * of the page has been expanded. It extends Error, so it passes through the catch (Exception)
     * blocks of the value resolvers and reaches ex_unexpand_rect, which queues the cell for
     * evaluation after the page is built.
     */
    private static class RelayExecuteError extends Error { }
    
    /*
     * 父子格模板报表执行
     * 主要执行dataReport的生成
     */
    public class LayerPageSE extends LayerSheetExecutor{
    	/**
    	 * Absolute index of the first and last data record on the current page, set by execute;
    	 * both are 0 on pages without data.
    	 */
    	private int startRow;
    	private int endRow;
    	/**
    	 * Record count of the result set, or the formula array length found by isExpandableRect
    	 * when no result set exists; also returned for the $$fr_totalRowCount variable.
    	 */
    	private int totalDataRow;
    	private int curPageNumber;
    	/**
    	 * Page report being filled by execute; replaced on every call.
    	 */
    	private PageECReport dataReport;
    	/**
    	 * Break rows before the expanding layer, plus the data pages, plus break rows after it,
    	 * never less than 1.
    	 */
    	private int verticalTotalPageCount;

    	protected List family_layer_list = new ArrayList();    	//树结构的每层数据
    	/**
    	 * Sorted template rows after which a page break falls, collected from non-expanding layers
    	 * above (before) and below (after) the expanding layer.
    	 */
    	private Integer[] before_expand_ft_array;
    	private Integer[] after_expand_ft_array;
    	/**
    	 * start_repeat_head_page is the first page number that gets the repeated header rows.
    	 * start_repeat_foot_page is counted from the last page, so the default 2 repeats foot rows
    	 * on every page except the last.
    	 */
    	private int start_repeat_head_page = 2;
    	private int start_repeat_foot_page = 2;
   	
    	/**
    	 * Name space pushed onto the calculator so formulas can see the per-record values of
    	 * expanded cells and the current record number.
    	 */
    	private LayerPageNameSpace lpns;
    	/**
    	 * Cells whose formulas hit RelayExecuteError during this page; non-null only while execute
    	 * runs.
    	 */
    	private List unex_cell_list = null;
    	
    	private boolean perPage = true;//不分页导出的时候为false 页面报表的时候为true
    	/**
    	 * Printable paper height in FU; execute shrinks the page rows to fit it.
    	 */
    	private long paperPaintHeight_fu;//页面报表打印时分页的高度
    	
    	/*
    	 * perPage 不分页导出的时候为false
    	 */
    	protected LayerPageSE(WorkSheet ws, Map parameterMap, boolean perPage, long paperPaintHeight_fu) { 
    		super(ws, parameterMap);
    		this.perPage = perPage;
    		this.paperPaintHeight_fu = paperPaintHeight_fu;
    		// The name space is pushed before initPageInfo, so formulas evaluated while layers are
    		// classified already resolve cell references through it.
    		lpns = new LayerPageNameSpace();
    		calculator.pushNameSpace(lpns);
    		initPageInfo();
		}
    	
    	public void initPageInfo(){
    		// Registers this executor with SynchronizedLiveDataModelUtils; execute registers it
    		// again before each page.
    		SynchronizedLiveDataModelUtils.put(this);
    		SheetUtils.calculateDefaultParent(report);
        	this.buildGenealogy();
        	this.check_layer();
        	// Non-expanding layers are split by position: those before the first expandable layer
        	// feed before_expand_ft_list, and every one after it feeds after_expand_ft_list.
        	boolean is_unexpand_growl = true;
        	List before_expand_ft_list = new ArrayList();
        	List after_expand_ft_list = new ArrayList();
        	for(int i = 0; i < family_layer_list.size(); i++) {
        		FamilyLayer fl = (FamilyLayer)family_layer_list.get(i);
        		if(!fl.expandable) {
        			if(is_unexpand_growl) {
        				for(int j = 0; j < fl.lfmArray.length; j++) {
        					this.dealwith_pageinfo(fl.lfmArray[j], before_expand_ft_list);
        				}
        			}else {
        				for(int j = 0; j < fl.lfmArray.length; j++) {
        					this.dealwith_pageinfo(fl.lfmArray[j], after_expand_ft_list);
        				}
        			}
        		}else {
        			is_unexpand_growl = false;
        		}
        	}
        	// Break rows are sorted ascending so that page n of a section ends at the n-th break.
        	Comparator comparator =new Comparator(){   
                public int compare(Object o1, Object o2){ 
            		return ((Integer)o1).intValue() - ((Integer)o2).intValue();
                }  
            };   
        	before_expand_ft_array = (Integer[])before_expand_ft_list.toArray(new Integer[0]);
        	after_expand_ft_array = (Integer[])after_expand_ft_list.toArray(new Integer[0]);
        	Arrays.sort(before_expand_ft_array, comparator);
        	Arrays.sort(after_expand_ft_array, comparator);
        	// start_repeat_head_page becomes the position of the first break row at or past the
        	// repeated header start, plus 2; if no break qualifies, it ends as the array length +
        	// 1. Example: breaks [4, 10] and header rows 0 to 2 (exclusive) give 4 >= 1 at
        	// position 0, so headers repeat from page 2.
        	if(this.repeat_page_head_rows != null) {
        		for(int i = 0; i < before_expand_ft_array.length; i++) {
        			this.start_repeat_head_page = i + 2;
        			if(before_expand_ft_array[i].intValue() >= this.repeat_page_head_rows.getTo() - 1
        					|| before_expand_ft_array[i].intValue() >= this.repeat_page_head_rows.getFrom()) {
        				break;
        			}
        		}
        	}
        	// Scans break rows from the last one backward. start_repeat_foot_page becomes the
        	// distance from the end plus 1, at the first break whose next row lies at or before
        	// the foot range. Example: breaks [20, 30] and foot rows 25 to 27: 31 fails both
        	// tests, then 21 <= 25 at position 0, giving 2 - 0 + 1 = 3.
        	if(this.repeat_page_foot_rows != null) {
        		for(int i = after_expand_ft_array.length - 1; i >= 0; i--) {
        			this.start_repeat_foot_page = after_expand_ft_array.length - i + 1;
        			if(after_expand_ft_array[i].intValue() + 1 <= this.repeat_page_foot_rows.getFrom()
        					|| after_expand_ft_array[i].intValue() + 1 <= this.repeat_page_foot_rows.getTo() - 1) {
        				break;
        			}
        		}
        	}
        	// The result set's row count overrides any array length isExpandableRect stored in
        	// totalDataRow; a failed count leaves the earlier value and is logged.
        	try{
            	if(resultSet != null) {
            		totalDataRow = resultSet.getRowCount();
            	}
            }catch(TableDataException e){
            	FRContext.getLogger().error(e.getMessage(), e);
            }
    		// Data pages are ceil(totalDataRow / countPerPage). Example: 2 breaks before, 65
    		// records at 30 per page and 1 break after give 2 + ((65 - 1) / 30 + 1) + 1 = 2 + 3 +
    		// 1 = 6 pages.
    		verticalTotalPageCount = before_expand_ft_array.length + (totalDataRow == 0 ? 0 : (totalDataRow - 1) / countPerPage + 1)
        	+ after_expand_ft_array.length;
    		if(verticalTotalPageCount == 0){
    			verticalTotalPageCount = 1;
    		}
    	}
    	
    	/**
    	 * Walks a member and its descendants depth first, children before the member, recording
    	 * where each cell forces a page break. A page-before cell at row 10 records 9, since the
    	 * break follows row 9. A page-after cell at row 10 spanning 2 rows records 11. A row
    	 * already in the list is kept once.
    	 */
    	private void dealwith_pageinfo(LayerFamilyMember lfm, List pagerow_list) {
    		if(lfm.sons != null) {
    			for(int i = 0; i < lfm.sons.size(); i++) {
    				this.dealwith_pageinfo((LayerFamilyMember)lfm.sons.get(i), pagerow_list);
    			}
    		}
    		if(lfm.current.getCellPageAttr() != null) {
    			if(lfm.current.getCellPageAttr().isPageBeforeRow()) {
    				Integer ft =new Integer(lfm.current.getRow() - 1);
    				if(!pagerow_list.contains(ft)) {
    					pagerow_list.add(ft);
    				}
    			}else if(lfm.current.getCellPageAttr().isPageAfterRow()) {
    				Integer ft =new Integer(lfm.current.getRow() + lfm.current.getRowSpan() - 1);
    				if(!pagerow_list.contains(ft)) {
    					pagerow_list.add(ft);
    				}
    			}
    		}
    	}
    	
		/**
		 * Builds the report for 1-based vertical page index, or returns null when index is outside
		 * 1..verticalTotalPageCount. Each call resets the name space maps and the deferred-cell
		 * list, so pages are built independently and merged group cells never span two pages.
		 */
		public ResultECReport execute(int index , boolean isPage){
			if(index < 1 || index > verticalTotalPageCount) {
				return null;
			}
			SynchronizedLiveDataModelUtils.put(this);
			lpns.reInit();
			unex_cell_list = new ArrayList();
			this.curPageNumber = index;
			// Pages inside the before or after sections hold no records, so the window is 0..0 and
			// ex_fill does not expand records there. Data page n covers records from (n - before -
			// 1) * countPerPage. Example: before 2, 30 per page, 65 records: page 3 covers 0..29
			// and page 5 covers 60..min(89, 64) = 64.
			if(curPageNumber <= before_expand_ft_array.length) {
				startRow = 0;
				endRow = 0;
			}else if(curPageNumber <= verticalTotalPageCount - after_expand_ft_array.length) {
				startRow = (curPageNumber - before_expand_ft_array.length - 1) * countPerPage;
				endRow = startRow + countPerPage - 1;
				endRow = Math.min(endRow, totalDataRow - 1);
			}else {
				startRow = 0;
				endRow  = 0;
			}
			// A new PageRWorkSheet carrying the template's column widths receives the rows that
			// ex_fill writes.
			dataReport = createInitReport();
			ex_fill(resultSet, isPage);
			if(curPageNumber > verticalTotalPageCount){
				return null;
			}
			
			//for实现页面报表总高超出纸张时，缩放的功能
			long totalHeight_fu = 0;
			for(int i = 0; i < dataReport.getRowCount(); i++){
				totalHeight_fu += dataReport.getRowHeight(i).toFU();
			}
			// All rows are scaled by one ratio so the page fits the paper height. Example: rows
			// totalling 1000 FU on 800 FU of paper give ratio 0.8, so a 250 FU row becomes 200 FU;
			// fractions are truncated by the long cast.
			if(totalHeight_fu > paperPaintHeight_fu){
				double ratio = (double)paperPaintHeight_fu / totalHeight_fu;
				for(int i = 0; i < dataReport.getRowCount(); i++){
					dataReport.setRowHeight(i, FU.getInstance((long)(dataReport.getRowHeight(i).toFU() * ratio)));
				}
			}
			
			//set unexecute formula cell
			lpns.rowIndex = -2;
			// With rowIndex at -2, references to expanded cells return the whole array of values
			// collected on this page, so the deferred formulas see every record of the page.
			for(int i = 0; i < unex_cell_list.size(); i++) {
				CellElement ce = (CellElement)unex_cell_list.get(i);
				ce.setValue(resolveUnExpandCellELmentValue(ce.getValue()));
			}
			unex_cell_list.clear();
			unex_cell_list = null;
			return dataReport;
		}
		/**
		 * Copies the read-only attributes and every column width from the template; row heights
		 * are set later as ex_fill writes each row.
		 */
		private PageECReport createInitReport(){
			PageRWorkSheet ret = new PageRWorkSheet();
			ret.setResultWorkBook(LayerPageReport.this.getResultWorkBook());
			report.copyReadOnlyAttr(ret);
			for(int i = 0; i < report.getColumnCount(); i++){
				ret.setColumnWidth(i, report.getColumnWidth(i));
			}
			return ret;
		}
		
		public int getDataStartRow() {
			return this.startRow;
		}

		/**
		 * Page size handed to LayerPageQueryDBDataModel in createDBDataModel.
		 */
		public int getDataPageSize() {
			return LayerPageReport.this.countPerPage;
		}
		
		public int getCurPageNumber(){
			return this.curPageNumber;
		}
    	
    	/**
    	 * Writes the current page's rows into dataReport from top to bottom and returns how many
    	 * were written. increase_row_count is both the running total and the output row where the
    	 * next band starts. The order is: repeated header rows, the leading band of the before
    	 * section, the data records, the trailing band of the after section, then repeated foot
    	 * rows.
    	 */
    	private int ex_fill(DataModel dm, boolean isPage) {
    		int increase_row_count = 0;
    		if(isPage && this.repeat_page_head_rows != null && curPageNumber >= start_repeat_head_page) {
        		increase_row_count += this.dealwithRepeatHeadRows();
        	}
    		// Keeps the last expandable layer in the list; ex_FamilyMemberArray marks at most one
    		// layer expandable.
    		FamilyLayer expand_fl = null; 
    		for(int i = 0; i < family_layer_list.size(); i++){
    			FamilyLayer fl = (FamilyLayer)family_layer_list.get(i);
        		if(fl.expandable) {
        			expand_fl = fl;
        		}
        	}
        	// Page n (n <= before + 1) renders template rows from just after break n-1 through
        	// break n. The page after the last break runs to the row above the expanding layer, or
        	// to the template's end when no layer expands. Example: breaks [4, 10] with the
        	// expanding layer at row 15: page 1 shows 0..4, page 2 shows 5..10, and page 3 shows
        	// 11..14 followed by its data.
        	if(curPageNumber <= before_expand_ft_array.length + 1) {
        		int start = (curPageNumber == 1 ? (0) : (before_expand_ft_array[curPageNumber - 2].intValue()+ 1));
        		int end;
        		if(curPageNumber != before_expand_ft_array.length + 1) {
        			end = before_expand_ft_array[curPageNumber - 1].intValue();
        		}else {
        			end = (expand_fl != null ? (expand_fl.top - 1) : (report.getRowCount() - 1));
        		}
        		// When header rows are repeated on this page and they reach into it, rendering
        		// starts after them so they are not printed twice.
        		if(this.repeat_page_head_rows != null && curPageNumber >= start_repeat_head_page
        				&& this.repeat_page_head_rows.getTo() - 1 >= start){
        			increase_row_count += this.ex_unexpand_rect(this.repeat_page_head_rows.getTo(), end, increase_row_count);
        		}else {
        			increase_row_count += this.ex_unexpand_rect(start, end, increase_row_count);
        		}
            }
        	// Records are expanded only on data pages. The after section starts on the last data
        	// page. Example: 6 pages with one break after row 40: page 5 shows the expanding
        	// layer's bottom + 1 through 40 after its records, and page 6 shows 41 to the
        	// template's last row.
        	if(expand_fl != null) {
        		if(curPageNumber > before_expand_ft_array.length && curPageNumber <= verticalTotalPageCount - after_expand_ft_array.length) {
        			increase_row_count += this.ex_expand_rect(expand_fl.lfmArray, increase_row_count, expand_fl.top, expand_fl.bottom, dm);
        		}
            	if(curPageNumber <= verticalTotalPageCount 
            			&& curPageNumber >= verticalTotalPageCount - after_expand_ft_array.length) {
            		int p = after_expand_ft_array.length - verticalTotalPageCount + curPageNumber;
            		int start;
            		if(curPageNumber != verticalTotalPageCount - after_expand_ft_array.length) {
            			start = after_expand_ft_array[p - 1].intValue() + 1;
            		}else {
            			start = expand_fl.bottom + 1;
            		}
            		int end = (curPageNumber != verticalTotalPageCount ? after_expand_ft_array[p].intValue() :  (report.getRowCount() - 1));
            		// When foot rows will be repeated on this page and the band reaches them, the
            		// band stops just above the foot rows so they are not written twice.
            		if(this.repeat_page_foot_rows != null && (verticalTotalPageCount - curPageNumber) >= start_repeat_foot_page - 1
            				&& this.repeat_page_foot_rows.getFrom() <= end) {
            			increase_row_count += this.ex_unexpand_rect(start, this.repeat_page_foot_rows.getFrom() - 1, increase_row_count);
            		}else {
            			increase_row_count += this.ex_unexpand_rect(start, end, increase_row_count);
            		}
            	}
            }
        	// Repeated foot rows go last, on every page that lies at least start_repeat_foot_page
        	// - 1 pages before the end.
        	if(isPage && this.repeat_page_foot_rows != null && (verticalTotalPageCount - curPageNumber) >= start_repeat_foot_page - 1) {
        		increase_row_count += this.ex_unexpand_rect(this.repeat_page_foot_rows.getFrom(), 
        				this.repeat_page_foot_rows.getTo() - 1, increase_row_count);
        	}
        	return increase_row_count;
    	}
    	/**
    	 * Header rows are written at output row 0; ex_fill calls this first, so the offset passed
    	 * is 0.
    	 */
    	private int dealwithRepeatHeadRows() {
    		return this.ex_unexpand_rect(this.repeat_page_head_rows.getFrom(),this.repeat_page_head_rows.getTo() - 1, 0);
    	}
    	/**
    	 * Collects the family members through dealwith_layer and hands them to
    	 * ex_FamilyMemberArray, which fills family_layer_list.
    	 */
    	private void check_layer() {
    		List family_list = new ArrayList();
    		dealwith_layer(family_list);
    		ex_FamilyMemberArray((LayerFamilyMember[])family_list.toArray(new LayerFamilyMember[family_list.size()]));
    	}
    	/**
    	 * Loads the data source named by dsColumn from the template workbook and creates the
    	 * result set through the executor's calculator, which already holds the page name space.
    	 */
    	protected void dealwith_data(String ds_name) {
        	this.data = SynchronizedLiveDataModelUtils.getSourceTableData(report.getTemplateWorkBook(), dsColumn.getDSName());
            this.resultSet = this.data.createDataModel(calculator);
        }
        /**
         * Classifies each layer reported by iterateFamilyMemberArray. The first layer containing
         * an expandable member (see isExpandableRect) becomes the expandable layer, and once one
         * is found no later layer is tested. Each layer is logged and appended to
         * family_layer_list with its top and bottom rows.
         */
        protected void ex_FamilyMemberArray(LayerFamilyMember[] lfmArray) {
        	iterateFamilyMemberArray(lfmArray, new FamilyMemberIteratorAction() {
        		private boolean find_expandable_rect = false;
        		public boolean run(LayerFamilyMember lfm, List parent_lfm_list, int bottom) {
        			checkIsExpandable(parent_lfm_list);
					int total = 0;
					boolean expandable = false;
        			if(!this.find_expandable_rect){
						this.find_expandable_rect = expandable = LayerPageSE.this.isExpandableRect((LayerFamilyMember[])parent_lfm_list.toArray(new LayerFamilyMember[0]));
        			}
        			FRContext.getLogger().info((expandable ? Inter.getLocText("Block_extended") : Inter.getLocText("Block_unextended")) + (lfm.rect.top + 1 ) + Inter.getLocText("Row"));
        			family_layer_list.add(new FamilyLayer((LayerFamilyMember[])parent_lfm_list.toArray(new LayerFamilyMember[0]), lfm.rect.top, bottom, expandable));
        			return false;
        		}
        		
        		public void checkIsExpandable(List list){
        			LayerFamilyMember[] lfmArr = (LayerFamilyMember[])list.toArray(new LayerFamilyMember[0]);
        			DSColumn dscolumn;
					for(int i = 0; i < lfmArr.length; i++){
						if(this.find_expandable_rect){
							if(lfmArr[i].current.getValue() instanceof DSColumn){
								dscolumn = (DSColumn)lfmArr[i].current.getValue();
							}
						}
					}
        		}
        	});
        }
        
		/**
		 * True when any member of the layer expands.
		 */
		private boolean isExpandableRect(LayerFamilyMember[] lfmArray) {
        	for(int i = 0; i < lfmArray.length; i++) {
        		if(isExpandableRect(lfmArray[i])) {
        			return true;
        		}
        	}
        	return false;
        }
        /**
         * A member expands when it has an expand attribute with direction 0 and its value is
         * either a data column or a formula that evaluates to an FArray. For such a formula, the
         * array length is stored in totalDataRow as the record count. A formula that fails to
         * evaluate is logged and treated as not expanding.
         */
        protected boolean isExpandableRect(LayerFamilyMember lfm) {
        	if(lfm.current.getCellExpandAttr() == null || lfm.current.getCellExpandAttr().getDirection() != 0) {
    			return false;
    		}
        	if(lfm.current.getValue() instanceof DSColumn) {
        		return true;
        	}
        	Object obj = null;
        	// The first character of the formula text is dropped before evaluation, as in the
        	// value resolvers below.
        	if((obj = lfm.current.getValue()) instanceof Formula) {
				String txt = ((Formula)obj).getContent();
            	try{
            		// 只有公式解析出来是数组时才认为扩展
            		Object evalResult = calculator.evalValue(txt.substring(1));
					if(!(evalResult instanceof FArray)){
						return false;
					}
					totalDataRow = ((FArray)evalResult).length();
					return true;
            	}catch(Exception e){
            		FRContext.getLogger().error(e.getMessage(), e);
            		return false;
            	}
			}
        	return false;
        }
        /**
         * Copies template rows top..bottom (inclusive) to the page, starting at output row
         * row_offset. It then applies highlight, hyperlink, present and row-height handling to the
         * written rows and returns bottom - top + 1.
         */
        private int ex_unexpand_rect(int top, int bottom, int row_offset) {
        	// A rowIndex left at a data record is moved to -2, so references from this band to
        	// expanded cells get the page's whole value array. A rowIndex of -1 (no record
        	// expanded yet) is left alone, so those references defer the cell instead.
        	if(lpns.rowIndex >= 0){
        		lpns.rowIndex = -2;
        	}
        	// Scanning starts at row 0, not at top, so cells that begin above the band but span
        	// into it are found; only rows from top onward get a height.
        	for(int i = 0; i <= bottom; i++){
        		if(i >= top){
        			dataReport.setRowHeight(row_offset + i - top, report.getRowHeight(i));
        		}
				Iterator itre = report.getRow(i);
				while(itre.hasNext()){
					TemplateCellElement ce = (TemplateCellElement)itre.next();
					
					if(ce.getRow() + ce.getRowSpan() - 1 < top) {//限制范围
						continue;
					}
					// A spanning cell is clipped to the band. Example: a cell at row 3 spanning 4
					// rows, with band 5..5, becomes row 5 with span 3 + 4 - 5 = 2, is then cut to
					// 5 - 5 + 1 = 1, and lands at row_offset.
					int ce_row, ce_rowSpan;
					ce_row = (ce.getRow() < top ? top : ce.getRow());
					ce_rowSpan = (ce.getRow() < top ? ce.getRow() + ce.getRowSpan() - ce_row : ce.getRowSpan());
					ce_rowSpan = (ce_row + ce_rowSpan - 1 > bottom ? bottom - ce_row + 1 : ce_rowSpan);
					Object ce_value = ce.getValue();
					ResultCellElement new_ce = createNewCellElement(ce, ce.getColumn(), ce_row - top + row_offset, ce.getColumnSpan(), ce_rowSpan, ce_value);
					// A formula that needs expanded values before any record exists throws
					// RelayExecuteError. The cell then keeps its template value and is queued in
					// unex_cell_list for execute to resolve at the end.
					try{
						new_ce.setValue(resolveUnExpandCellELmentValue(ce.getValue()));
					}catch(RelayExecuteError e) {
						this.unex_cell_list.add(new_ce);
					}
					dataReport.addCellElement(new_ce);
    			}
        	}
        	// Post-processing runs as a second pass over the output rows, after every cell of the
        	// band has been added to dataReport.
        	int change_row_count = bottom - top + 1;
			for(int i = 0; i < change_row_count; i++){
				Iterator itre = dataReport.getRow(i + row_offset);
				while(itre.hasNext()){
					PCE new_ce = (PCE)itre.next();
					// 确保高亮过程中能正确地取到单元格属性
					dealwith_highlight(new_ce, dataReport);
					dealwith_hyperlink(new_ce, dataReport);
					dealwith_present(new_ce);
					dealwith_row_height(new_ce, dataReport);
				}
			}
			return change_row_count;
    	}
        
        /**
         * Writes one copy of template rows fromRow..endRow per record in the page's window,
         * stopping at the first record the result set lacks, and returns records written times the
         * block height. The parameters fromRow and endRow are template rows, while this.startRow
         * and this.endRow are the record window. Example: with block rows 5..6 and increase_row 3,
         * the third record (i = 2) goes to output rows 2 * 2 + 3 = 7 and 8.
         */
        private int ex_expand_rect(LayerFamilyMember[] lfmArray, int increase_row, int fromRow, int endRow, DataModel dm) {
        	int i = 0;
        	for(; i <= this.endRow - this.startRow; i++) {
        		try{
	        		if(this.resultSet != null && !this.resultSet.hasRow(this.startRow + i)) {
	        			break;
	        		}
        		}catch(TableDataException e){
        			FRContext.getLogger().error(e.getMessage(), e);
        			break;
        		}
        		int from_pos = i * (endRow - fromRow + 1) + increase_row;
    			for(int j = fromRow; j <= endRow; j++) {
    				dataReport.setRowHeight(j - fromRow + from_pos, report.getRowHeight(j));
    			}
    			
    			// rowIndex holds the absolute record number while this record's members are
    			// resolved; it is the row read from the data model and the index into formula
    			// arrays.
    			lpns.rowIndex = (this.startRow + i);
    			for(int j = 0; j < lfmArray.length; j++){
    				ex_expand_lfm(lfmArray[j], fromRow, endRow - fromRow + 1, i, from_pos, dm, true);
    			}
    			
				for(int j = fromRow; j <= endRow; j++){
    				Iterator itre = this.dataReport.getRow(j - fromRow + from_pos);
    				while(itre.hasNext()){
    					PCE new_ce = (PCE)itre.next();
    					// 确保高亮过程中能正确地取到单元格属性
    					this.dealwith_highlight(new_ce, dataReport);
    					this.dealwith_hyperlink(new_ce, dataReport);
    					this.dealwith_present(new_ce);
    					dealwith_row_height(new_ce, dataReport);
    				}
    			}
        	}
        	return i * (endRow - fromRow + 1);
        }
                
        /**
         * Places one member for the current record, and recursively its sons, at output row
         * from_pos plus the member's offset in the block. A grouped member whose span equals the
         * block height, and whose value equals the cell last placed for it on this page, extends
         * that cell by the block height instead of adding a new one. This is skipped for the
         * page's first record and for null values. Example: a 2-row grouped cell reading A, A, B
         * becomes one 4-row cell and one 2-row cell. Sons merge only when their parent merged,
         * since isrecalculate is passed as new_ce == null.
         */
        private void ex_expand_lfm(LayerFamilyMember lfm, int top, int columnLen, int row_offset, int from_pos, DataModel dm, boolean isrecalculate) { 
        	//row_offset 当前页内扩展到的数据行序号
        	PCE new_ce = null;
        	ColumnRow each_expand_cr = ColumnRow.valueOf(lfm.current.getColumn(), from_pos + lfm.current.getRow() - top);
        	// The value is resolved and appended to the name space array before the merge check,
        	// so every record adds one entry even when its cell is merged.
        	Object obj = this.resolveExpandCellElementValue(lfm, dm, this.lpns.rowIndex, calculator);
        	ResultCellElement last_ce = (ResultCellElement)lpns.lcMap.get(lfm.current_cr);
        	if(row_offset != 0 && isrecalculate && lfm.isGroup && lfm.current.getRowSpan() == columnLen && last_ce != null && obj != Primitive.NULL
        			&& ComparatorUtils.equals(obj, last_ce.getValue())) {
        		last_ce.setRowSpan(last_ce.getRowSpan() + columnLen);
        	}else {
        		new_ce = createNewCellElement(lfm.current, each_expand_cr.getColumn(), each_expand_cr.getRow(), 
        				lfm.current.getColumnSpan(), lfm.current.getRowSpan(), obj);
        		dataReport.addCellElement(new_ce);//添加ce
        		this.lpns.lcMap.put(lfm.current_cr, new_ce);
        	}
			
			if(lfm.sons != null) {
	        	for(int i = 0; i < lfm.sons.size(); i++) {
	        		this.ex_expand_lfm((LayerFamilyMember)lfm.sons.get(i), top, columnLen, row_offset, from_pos, dm, new_ce == null);
	        	}
			}
        }    	
        
        /**
         * The page cell keeps its template source, so highlight and present handling can read the
         * template's settings later.
         */
        private PCE createNewCellElement(TemplateCellElement lfm_ce, int col, int row, int col_span, int row_span, Object obj) {
        	PCE new_ce = new PCE(col, row, col_span, row_span, obj); //保存单元格属性和来源
        	new_ce.setCe_from(lfm_ce);
        	new_ce.setStyle(lfm_ce.getStyle());
        	new_ce.setCellGUIAttr(lfm_ce.getCellGUIAttr());
        	new_ce.setCellPageAttr(lfm_ce.getCellPageAttr());
        	try {
				new_ce.setNameHyperlinkGroup(lfm_ce.getNameHyperlinkGroup() == null ? null : (NameJavaScriptGroup)lfm_ce.getNameHyperlinkGroup().clone());
			} catch (CloneNotSupportedException e) {
			}
        	return new_ce;
        }
        
        /**
         * Evaluates a formula cell of a non-expanding band; a failed evaluation is logged and the
         * formula itself is kept as the value. A data column becomes null. RelayExecuteError is an
         * Error, so it passes through this catch.
         */
        private Object resolveUnExpandCellELmentValue(Object value) {
        	if(value instanceof Formula){
    			String txt = ((Formula)value).getContent();
    			try {
					value = calculator.evalValue(txt.substring(1));
				}catch(Exception e) {
					FRContext.getLogger().error(e.getMessage(), e);
				}
    		}else if (value instanceof DSColumn){
    			value = null;
    		}
        	return value;
        }
        
        /**
         * Resolves a member's value for the absolute record cursor. A data column reads that row
         * from dm; a formula array yields its element at cursor, or Primitive.NULL past its end;
         * other values pass through unchanged. The result is appended to the member's array in the
         * name space.
         */
        private Object resolveExpandCellElementValue(LayerFamilyMember lfm, DataModel dm, int cursor, Calculator c) {
        	Object value = lfm.current.getValue();
    		if(value instanceof DSColumn) {
    			value = getTableDataValue(dm, cursor, lfm.getColumnIndex(dm));
    		}else if(value instanceof Formula){//扩展为数组的单元格
    			String txt = ((Formula)value).getContent();
    			try {
    				value = c.evalValue(txt.substring(1));
    			}catch(Exception e) {
    				FRContext.getLogger().error(e.getMessage(), e);
    			}
    			if(value instanceof FArray) {
    				if(((FArray)value).length() > cursor){
						value = ((FArray)value).elementAt(cursor);
    				}else{
    					value = Primitive.NULL;
    				}
    			}
    		}
    		lpns.putCrValue(lfm.current_cr, value);
    		return value;
        }
        
        /**
         * Evaluates the formula parameters of every hyperlink on the page cell, with the data
         * report and the cell's position set on the calculator, and stores each result in its
         * formula. The previous Report attribute is restored afterwards.
         */
        private void dealwith_hyperlink(CellElement ce, Report dR) {
        	if(ce == null) {
        		return;
        	}
        	if(ce.getNameHyperlinkGroup() != null) {
        		Report temp = (Report)calculator.getAttribute(Report.class);
        		calculator.setAttribute(Report.class, dR);
        		calculator.setAttribute(ColumnRow.class, ColumnRow.valueOf(ce.getColumn(), ce.getRow()));
        		NameJavaScriptGroup njsg = ce.getNameHyperlinkGroup();
        		for(int k = 0; k < njsg.size(); k++){
        			ParameterProvider[] pps = njsg.getNameHyperlink(k).getJavaScript().getParameters();
					if(ArrayUtils.isEmpty(pps)){
						continue;
					}
					for(int i = 0; i < pps.length; i++){
						Object para_ob = pps[i].getValue();
						if(para_ob instanceof Formula){
							Formula formula = (Formula)para_ob;
							Object result = ScriptUtils.executeNormalFormula(calculator, formula, ColumnRow.valueOf(ce.getColumn(), ce.getRow()));
							formula.setResult(result);
						}
					}
				}
        		calculator.setAttribute(Report.class, temp);
        	}
        }
        /**
         * Runs the template cell's highlight group against the page cell, with the calculator
         * pointing at the data report and the cell's position, then restores the previous Report
         * attribute.
         */
        private void dealwith_highlight(PCE cell, Report dR) {
        	if(cell == null || dR == null){
				return;
			}
        	HighlightGroup hg = cell.getCe_from().getHighlightGroup();
 			if(hg != null){
         		Report temp = (Report)calculator.getAttribute(Report.class);
         		calculator.setAttribute(Report.class, dR);//规避不该用到的属性
         		calculator.setAttribute(ColumnRow.class, ColumnRow.valueOf(cell.getColumn(), cell.getRow()));

         		hg.execute(cell, calculator);
         		calculator.setAttribute(Report.class, temp);
            }
        }
        /**
         * Replaces the cell's value with the template present's rendering of it; in both callers
         * this runs after highlight.
         */
        private void dealwith_present(PCE cell){
        	if(cell.getCe_from().getPresent() != null){
        		cell.setValue(cell.getCe_from().getPresent().present(cell.getValue(), calculator));
            }
        }
        /**
         * 得到table数据在指定行列处的数据
         */
        private Object getTableDataValue(DataModel dm, int row, int col){
        	return DataCoreUtils.getTableDataValue(dm, row, col);
        }
    	 /**
    	 * 重载直接进行分页查询的SQL
    	 */
    	public DataModel createDBDataModel(DBTableData data, String ds_name) {
    		if (data == null) {
    			return null;
    		}
    		if (this.data != null && this.data.equals(data)) {
	    		if (perPage) {//页面报表分页, 直接进行分页查询的SQL
	        		Calculator c = Calculator.createCalculator();
	        		c.setAttribute(TableDataSource.class, report.getTemplateWorkBook());
	            	c.pushNameSpace(ExecuteParameterMapNameSpace.create(parameterMap));
	            	ParameterProvider[] pps = data.getParameters(c);
	    			Parameter[] ps = Parameter.providers2Parameter(Calculator.processParameters(calculator, pps));
					return new LayerPageQueryDBDataModel(data.getDatabase(), ds_name, data.getPageQuerySql(), ps, getDataPageSize());
				} else { // 不分页导出
					return new LayerDBDataModel(data.getDatabase(), ds_name);
				}
			}
    		return super.createDBDataModel(data, ds_name);
    	}
    	
    	/**
    	 * 资源释放
    	 */
    	protected void release() {
    		if (lpns != null) {
    			lpns.release();
    		}
    		releaseTableData();
    		try{
				if(this.resultSet != null) {
					this.resultSet.release();
				}
        	}catch(Exception e){
        		FRContext.getLogger().error(e.getMessage(), e);
        	}
    	}
    	
    	/**
    	 * Answers calculator lookups for cell references with the values expanded on the current
    	 * page. rowIndex is -1 before any record on the page, the absolute record number during
    	 * expansion, and -2 for bands rendered after records and for deferred cells.
    	 */
    	private class LayerPageNameSpace extends AbstractNameSpace {
    		/**
    		 * crMap maps each template cell to an FArray of its values, one per record expanded on
    		 * this page, in record order.
    		 */
    		private Map crMap;
    		private Map lcMap;    //记住这次扩展行当前单元格请求过的
    		private int rowIndex = -1;
    		private LayerPageNameSpace() {
    			crMap = new HashMap();
    			lcMap = new HashMap();
    		}
    		/*
    		 * 初始化
    		 */
    		private void reInit(){
    			rowIndex = -1;
        		crMap.clear();
        		lcMap.clear();
    		}
    		private void putCrValue(ColumnRow cr, Object value) {
    			FArray farray = (FArray)crMap.get(cr);
    			if(farray == null) {
    				farray = new FArray();
        			crMap.put(cr, farray);
    			}
    			farray.add(value);
    		}
    		/**
    		 * Example: startRow 30 and rowIndex 32 return element 2, the third record's value, or
    		 * null if fewer values were collected. A rowIndex of -2 returns the whole array, and
    		 * -1 throws RelayExecuteError to defer the caller.
    		 */
    		private Object getCurrentCrValue(ColumnRow cr) {
    			if(rowIndex == -1){
    				throw new RelayExecuteError();
    			}
    			FArray farray = (FArray)crMap.get(cr);
    			if(farray == null || farray.length() == 0) {
    				return null;
    			}
    			if(rowIndex - startRow >= 0) {
    				if(farray.length() > rowIndex - startRow) {//防下标越界.
    					return farray.elementAt(rowIndex - startRow);
    				}else{
    					return null;
    				}
    			}else{
    				return farray;
    			}
    		}
			/**
			 * $$fr_totalRowCount resolves to totalDataRow, in any letter case. A single-cell range
			 * is reduced to its target cell and read from crMap, and a CRAddress key yields the
			 * 1-based number of the current record. Any other key returns null.
			 */
			public Object getVariable(Object key, CalculatorProvider calculator) {
    			Object cr_value = null;
    			if(key instanceof String && "$$fr_totalRowCount".equalsIgnoreCase((String)key)){
    			    return new Integer(totalDataRow);
                }
				if(key instanceof ColumnRowRange) {
					if(((ColumnRowRange)key).getTo() == null) {
						ColumnRowLiteral crl = ((ColumnRowRange)key).getFrom();
						key = (crl == null ? null : crl.getTargetColumnRow());
    				}
				}else if(key instanceof CRAddress) {
					cr_value = new Integer(rowIndex + 1);
				}
				if(key instanceof ColumnRow) {
					cr_value = this.getCurrentCrValue((ColumnRow)key);//父子格单元格的值
				}
    			if(cr_value != null){
    				return cr_value;
    			}
    			return null;
    		}

			protected void release() {
				if(crMap != null) {
					crMap.clear();
				}
				if(lcMap != null) {
					lcMap.clear();
				}
	        }
    	}
    }
    
    
    /*
     * 导出用的页集
     */
    private class LayerExportPageSet extends LayerPageSet {
    	/**
    	 * Highest page index served so far; -1 after a rebuild.
    	 */
    	private int last_page_index = -1;
    	
    	LayerExportPageSet(PaperSettingProvider ps, boolean isPage) {
    		super(ps);
    		this.isPage = isPage;
		}
    	
		protected boolean isPageQuery(){
    		//此处必须为false 否则createDBDataModel会
    		//生成LayerPageQueryDBDataModel类型.而LayerPageQueryDBDataModel不适用于导出
    		return false;
    	}
    	
    	/**
    	 * Serves pages in forward order. Asking for an index lower than the last one rebuilds the
    	 * executor through reInit and serves that index from a fresh state.
    	 */
    	public ReportPageProvider getPage(int index) {
    		if(index < 0) {
    			return null;
    		}
    		if(index < last_page_index) {
    			this.reInit();
    			this.last_page_index = -1;
    			return getPage(index);
    		}
    		this.last_page_index = index;
        	return super.getPage(index);
    	}
    	
    	public PageSetProvider traverse4Export() {
    		return this;
    	}
    	
    	/**
    	 * Releases only this page set's executor.
    	 */
    	public void release() {
    		if(se != null) {
    			se.release();
    			se = null;
    		}
    	}
    }
    
    /**
     * Page cell that remembers the template cell it was created from, for highlight and present
     * handling.
     */
    private static class PCE extends DefaultPageCellElement{
    	private TemplateCellElement ce_from;

		public PCE(int column, int row, int columnSpan, int rowSpan, Object value){
			super(column, row, columnSpan, rowSpan, value);
		}
		public TemplateCellElement getCe_from() {
			return ce_from;
		}
		public void setCe_from(TemplateCellElement ce_from) {
			this.ce_from = ce_from;
		}
    }
    
    
	/**
	 * Page provider for the report; pages are numbered vertical page first, then column group
	 * within it.
	 */
	public class LayerPageSet implements PageSetProvider {
		/**
		 * Total page count, set by initPageInfo and reInit.
		 */
		private IntReference pageInfo;
    	/**
    	 * Vertical page (0-based) whose report is held in pageReport, so consecutive column groups
    	 * of one vertical page reuse it.
    	 */
    	private int last_row_index = -1;
    	private ResultECReport pageReport = null;
    	protected LayerPageSE se = null;
    	protected boolean isPage = true;
    	/**
    	 * Export page sets handed out by getTraversingCase; release releases each of them.
    	 */
    	private List case4traversingList = new ArrayList(2);
    	private PaperSettingProvider ps;
    	/**
    	 * Column groups [from, to) that fit the paper width, in order.
    	 */
    	private List page_column_index_ft_list = new ArrayList();
    	private long paperPaintHeight_fu;

		private LayerPageSet(PaperSettingProvider ps){
    		this.ps = ps;
		}
		
		/**
		 * Splits the columns into groups whose summed widths fit the paper; a column wider than
		 * the paper still gets a group of its own. Example: paper width 100 and widths 40, 40, 40,
		 * 30 give groups [0, 2) and [2, 4). The executor is created after the paper height is
		 * known, and the total is vertical pages times groups.
		 */
		private void initPageInfo(){
			UNIT[] paper_fuarray = ReportHelper.getPaperPaintWidthAndHeight(ps, ReportUtils.getReportSettings(packee));
    		long paperPaintWidth_fu = paper_fuarray[0].toFU();
    		paperPaintHeight_fu = paper_fuarray[1].toFU();
    		DynamicUnitList colwidth = ReportHelper.getColumnWidthList(packee);
        	long cumulate_width_fu = 0;
        	FT page_vertical_ft = new FT(0, 1);
        	page_column_index_ft_list.add(page_vertical_ft);
        	int col_count = packee.getColumnCount();
        	for(int c = 0; c < col_count; c++){
        		cumulate_width_fu += colwidth.get(c).toFU();
        		if(cumulate_width_fu > paperPaintWidth_fu && c > 0){
        			page_vertical_ft = new FT(c, c + 1);
        			page_column_index_ft_list.add(page_vertical_ft);
        			cumulate_width_fu = colwidth.get(c).toFU();
        		}else{
        			page_vertical_ft.setTo(c + 1);
        		}
        	}
			se = new LayerPageSE(packee, parameterMap, this.isPageQuery(), paperPaintHeight_fu);
        	pageInfo = new IntReference(se.verticalTotalPageCount * page_column_index_ft_list.size());
		}
    	
    	protected boolean isPageQuery(){
    		return true;
    	}
    	
    	/**
    	 * Maps a 0-based index to a vertical page and a column group. Example: with 2 groups,
    	 * index 3 is page 4, vertical page (4 - 1) / 2 = 1 and group (4 - 1) % 2 = 1, the second
    	 * group of the second vertical page. The vertical page is executed only when it differs
    	 * from the last one requested. Null is returned for an out-of-range index or a page that
    	 * executes to null.
    	 */
    	public ReportPageProvider getPage(int index) {
    		int page_index = index + 1;
    		ClippedPageProvider cpp = null;
    		if(se == null){
    			this.initPageInfo();
    		}
			if(this.hasNoPage(page_index)) {
				return null;
			}
			int row_index = (page_index - 1) / (page_column_index_ft_list.size());
        	if(row_index != this.last_row_index){//分列的情况下,前一页已经初始化过
        		//分页重新查询数据库获取数据
        		this.createPageReport(row_index + 1);
        	}
        	last_row_index = row_index;
        	if(pageReport == null) {
        		return null;
        	}
        	int columnSpan_index = (page_index - 1) % (page_column_index_ft_list.size());
        	// 用反射获取ClippedECPage
        	HashMap classMap = new HashMap();
        	classMap.put("0", ResultReport.class);
        	classMap.put("1", ResultElementCase.class);
        	classMap.put("3", PaperSettingProvider.class);
        	// The clipped page covers every row of the page report and only the chosen column
        	// group.
        	cpp = (ClippedPageProvider) StableFactory.getMarkedInstanceObjectFromClass("ClippedECPage", 
        			new Object[]{pageReport, pageReport, Integer.valueOf(String.valueOf(pageInfo.getI())), ps, new FT[]{new FT(0, pageReport.getRowCount())}, new FT[]{(FT)page_column_index_ft_list.get(columnSpan_index)}, Integer.valueOf(String.valueOf(columnSpan_index)), Integer.valueOf(String.valueOf(last_row_index))}, 
        			classMap, ClippedPageProvider.class);
        	
            HashMap reportPageClassMap = new HashMap();
            reportPageClassMap.put("0", ResultReport.class);
            // The returned page wraps that one clipped page and carries its 1-based number and the
            // total page count.
            ReportPageProvider rpp = (ReportPageProvider) StableFactory.getMarkedInstanceObjectFromClass("ReportPage",
            		new Object[]{pageReport, Integer.valueOf("1"), Integer.valueOf("0"), Integer.valueOf("0")}, 
            		reportPageClassMap, ReportPageProvider.class);
            rpp.addClippedPage(cpp);
            rpp.setCurrentPageNumber(page_index);
            rpp.setTotalPages(pageInfo.getI());
			return rpp;
		}

		public boolean isSizePredictable() {
			return true;
		}

		public int size() {
			if(se == null) {
				this.initPageInfo();
			}
			return pageInfo.getI();
		}

		public boolean isPageCached() {
			return false;
		}
		
		public PageSetProvider traverse4Export() {
			return this.getTraversingCase(true);
		}
		
		/**
		 * Each call creates a new export page set with its own executor, built on its first page
		 * request; isPage controls whether repeated header and foot rows are written.
		 */
		public PageSetProvider getTraversingCase(boolean isPage) {
            LayerExportPageSet lps = new LayerExportPageSet(this.ps, isPage);
			case4traversingList.add(lps);
			return lps;
		}
		
		private boolean hasNoPage(int index) {
			return index < 1
				|| index > pageInfo.getI();
		}
		
		/**
		 * Calls release, then rebuilds the executor and page count from the stored paper height
		 * and column groups, and drops the held page report.
		 */
		protected void reInit(){
			this.release();
			se = new LayerPageSE(packee, parameterMap, this.isPageQuery(), paperPaintHeight_fu);
			pageInfo = new IntReference(se.verticalTotalPageCount * page_column_index_ft_list.size());
			this.last_row_index = -1;
			this.pageReport = null;
		}
		/**
		 * row_index here is the 1-based vertical page number that execute expects.
		 */
		private void createPageReport(int row_index) {
			this.pageReport = se.execute(row_index, isPage);
		}
		public void release() {
			if(se != null) {
				se.release();
				se = null;
			}
			for(int i = 0; i < case4traversingList.size(); i++){
				((PageSetProvider)case4traversingList.get(i)).release();//释放掉PageSet中的SLDME
			}
		}

		/**
		 * 在模板报表中不使用
		 * @return 页面打印对象
		 */
		public Printable getPrintable(int pageIndex) {
			return null;
		}
	}
}
