/*
 * Configures page-by-page preview of a report. For calculation it supplies the page-specific
 * worksheets, workbooks, executors, cell attributes and box factory. For the web layer it supplies
 * the panel type, script, toolbars, panel config and HTML template. Results come from a
 * ReportCache whose validity time comes from the template's ReportWebAttr, except for templates
 * with layer reports, which are executed directly with logging. Web settings come from the context
 * workbook's ReportWebAttr, falling back to the global one from ConfigManager when it lacks a
 * WebPage.
 */
package com.fr.stable;

import com.fr.base.ConfigManager;
import com.fr.base.FRContext;
import com.fr.base.Formula;
import com.fr.base.ResultFormula;
import com.fr.general.DeclareRecordType;
import com.fr.general.ExecuteInfo;
import com.fr.general.FRLogManager;
import com.fr.general.FRLogger;
import com.fr.general.Inter;
import com.fr.general.LogConfig;
import com.fr.json.JSONArray;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.log.LogUtils;
import com.fr.main.TemplateWorkBook;
import com.fr.main.impl.WorkBook;
import com.fr.main.workbook.PageRWorkBook;
import com.fr.main.workbook.PageWorkBook;
import com.fr.main.workbook.ResultWorkBook;
import com.fr.page.cal.PagePolyWorkSheetExecutor;
import com.fr.page.cal.sheet.PageWorkBookExecutor;
import com.fr.plugin.ExtraClassManager;
import com.fr.report.cell.cellattr.core.attribute.CellElementAttribute;
import com.fr.report.cell.cellattr.core.attribute.OptionalAttribute;
import com.fr.report.cell.cellattr.core.attribute.PageCellElementAttribute;
import com.fr.report.core.ReportUtils;
import com.fr.report.core.block.PolyWorkSheetExecutor;
import com.fr.report.core.cal.BoxCE;
import com.fr.report.core.cal.BoxFactory;
import com.fr.report.core.cal.SE;
import com.fr.report.core.sheet.WorkBookExecutor;
import com.fr.report.poly.PolyWorkSheet;
import com.fr.report.stable.fun.Actor;
import com.fr.report.web.ToolBarManager;
import com.fr.report.web.WebPage;
import com.fr.report.worksheet.AbstractResECWorkSheet;
import com.fr.report.worksheet.PageRWorkSheet;
import com.fr.script.Calculator;
import com.fr.stable.fun.FunctionProcessor;
import com.fr.stable.script.ExTool;
import com.fr.stable.web.Repository;
import com.fr.web.Browser;
import com.fr.web.RepositoryHelper;
import com.fr.web.attr.ReportWebAttr;
import com.fr.web.cache.ReportCache;
import com.fr.web.cache.ReportEntry;
import com.fr.web.core.ReportRepositoryDeal;
import com.fr.web.core.ReportSession;
import com.fr.web.core.ReportSessionIDInfor;
import com.fr.web.utils.WebUtils;

import java.io.IOException;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 工作表级分页显示的Actor，并且是无参页面，按默认方式展现 
 *
 */
public class PageActor extends AbstractActor{
	
	/**
	 * Default cache validity passed to the report cache when the template has no ReportWebAttr;
	 * nothing in this class reassigns it.
	 */
	private static long VALIDTIME = 0l;
	
	/**
	 * 得到描述信息
	 */
	
	public String description() {
		return Inter.getLocText("M-Page_Preview");
	}
	
	
    /**
     * 是否能进行按需执行
     * @return 是否能按需执行
     */
	public boolean canCalculateOnDemand(){
		return true;
	}

	/**
     * 是否预先计算
     * @return
     */
    public boolean willPreCalculate() {
    	return false;
    }
    
	/**
	 * 能否用于定时计算
	 * @return
	 */
	public boolean canBeUseForSchedule() {
		return true;
	}
	
	public BoxFactory createBoxFactory() {
		return new BoxFactory();
	}
	
    
	/**
	 * The SE argument is ignored here and a fresh, empty PageRWorkSheet is returned;
	 * ElementCaseActor overrides this to build its result from the SE.
	 */
	public AbstractResECWorkSheet createResultECWorkSheet(SE se) {
		return new PageRWorkSheet();
	}


	/**
	 * 释放数据
	 * @param se SE
	 */
	public void release(SE se) {
		// Page preview hands release to the SE itself; ElementCaseActor overrides this with a
		// no-op so its data is kept.
		se.releaseSE(false);
	}

	public OptionalAttribute cloneOptionalAttribute(OptionalAttribute temp) {
		return temp.lightClone4Page();
	}

	public CellElementAttribute createHyperCellAttr() {
		return PageCellElementAttribute.NAMEHYPERLINKGROUP;
	}

	/**
	 * 单元格GUI属性
	 */
	public CellElementAttribute createCellGUIAttr() {
		return PageCellElementAttribute.CELLGUIATTR;
	}

	/**
	 * 控件属性，分页预览下没有
	 */
    public CellElementAttribute createWidgetAttr(){
    	// Null tells callers there is no widget attribute to attach in page preview.
    	return null;    	
    }
    
    
	/**
	 * 是否动态脚本
	 */
	public boolean isDynamicJavaScript() {
		return false;
	}
	
	/**
	 * 创建采用先执行再展示的工作表执行器
	 * @param insert 工作表
	 * @param map 参数
	 * @param actor Actor
	 * @return 工作表执行器
	 */
	public com.fr.report.core.block.PolyWorkSheetExecutor createPolySequenceExecutor(PolyWorkSheet insert, Map map, Actor actor){
		// The recorder is optional: the function is recorded only when a plugin FunctionProcessor
		// is registered, and mainJavaScriptPath and flushHtml follow the same pattern.
		FunctionProcessor recorder = ExtraClassManager.getInstance().getFunctionProcessor();
		if (recorder != null){
			recorder.recordFunction(7);
		}
		return new PagePolyWorkSheetExecutor(insert, map);
	}
	
	/**
     * 创建结果工作簿
     * @param map 参数
     * @return 结果工作簿
     */
	public ResultWorkBook createResultBook(Map map){
		return new PageRWorkBook(map);
	}
	
	/**
	 * 创建工作簿执行器
	 * @param book 未执行的工作簿模板对象
	 * @param map 参数
	 * @return 工作簿执行器对象
	 */
	public WorkBookExecutor createWorkBookExecutor(WorkBook book, Map map){
		return new PageWorkBookExecutor(book, map);
	}
	
	/**
	 * 获取记录类型
	 * @return 记录类型
	 */
	public DeclareRecordType getRecordType(){
		return DeclareRecordType.EXECUTE_TYPE_PAGE;
	}
	
	/**
	 * 判断是否应该记录sql耗时和内容
	 * @return true如果应该执行记录
	 */
	public boolean shouldRecord(){
		return LogConfig.getLogConfig().isRecordExe4page();
	}
	
	/**
     * 建立报表块和报表块之间的计算关系。
     * 
     * @param tool
     *            传递用的参数Tool
     * @param calculator
     *            整个过程中用的公共计算器
     * @param formula
     *            关联区域上原本存的公式
     * @param exFormula
     *            关联区域上被==包起来的转译对象
     * @param boxce
     *            前台工作表中的CellElement
     */
	public void buildRelation(ExTool tool, Calculator calculator,
			Formula formula, Formula exFormula, BoxCE boxce) {
        // The original formula is kept inside a ResultFormula so the cell still carries it after
        // its transfer content is set below.
        ResultFormula exElement = new ResultFormula(formula);
        // The first character of exFormula's content is dropped before evaluation, so content
        // "=A1" would be passed as "A1"; the calculator evaluates it at the box cell's column and
        // row, and the returned table name becomes the transfer content.
        String tableName = calculator.exStatement(ColumnRow.valueOf(
                boxce.getColumn(), boxce.getRow()), exFormula.getContent()
                .substring(1));
        // Clears the create-relation flag on the shared tool, so later steps using the same tool
        // see it as false.
        tool.setCreateRelation(false);
        exElement.setTransferContent(tableName);
        boxce.setValue(exElement);
	}

	/**
	 * 创建报表缓存
	 * 
	 * @param wb		模版工作簿
	 * @param entrance	报表入口
	 * @param env		环境变量
	 * @param cacheFlag	是否缓存标志
	 * @return			报表缓存		
	 */
	public ReportCache createReportCache(TemplateWorkBook wb,
			ReportEntry entrance, Map env, boolean cacheFlag){
		// Starts from VALIDTIME (0) and is replaced by the template's own cache validity when it
		// has a ReportWebAttr, so a template without one gets 0.
		long validTime = VALIDTIME;
		ReportWebAttr reportWebAttr = wb.getReportWebAttr();
		if (reportWebAttr != null){
			validTime = reportWebAttr.getCacheValidateTime();
		}
		return entrance.getReportCache(env, validTime, cacheFlag);
	}

	/**
	 * 返回结果工作簿，如果缓存中无结果工作簿则予以执行
	 * 
	 * @param wb		模版工作簿
	 * @param reportName	报表名
	 * @param reportCache	报表缓存
	 * @param env		环境变量参数
	 * @param layer		报表层级
	 * @return 结果工作簿
	 */
	public ResultWorkBook getResultBookFromCacheIfNeed(TemplateWorkBook wb,
			String reportName, ReportCache reportCache, Map env, int layer){
		// Templates with layer reports skip the cache and are executed on every call, with the run
		// logged as a page-type execution.
		if (ReportUtils.hasLayerReport4Template(wb)){
			String paramString = FRLogger.createParamString(env);
			FRLogManager.declareExecuteStart(reportName, paramString, DeclareRecordType.EXECUTE_TYPE_PAGE);
			try {
				PageWorkBook resultBook = (PageWorkBook) wb.execute(env, this);
				LogUtils.recordExecuteInfoWithCondition(reportName, this,
						new ExecuteInfo(paramString, FRLogManager.getDeclareSQLContent()));
				return resultBook;
			} catch (Exception e) {
				// Any failure is rethrown as the log manager's packed exception, which must be
				// unchecked because this method declares no throws.
				throw FRLogManager.createLogPackedException(e);
			} finally {
				// The end is declared in finally so every declared start is closed, whether
				// execution returns or throws.
				FRLogManager.declareExecuteEnd();
			}
		}
		// Non-layer templates update the cache time for wb first, then take the result workbook
		// from reportCache.
		updateCacheTime(wb);
		return reportCache.getResultWorkBook(wb);
	}
	
	/**
	 * 是否分页
	 * @param request HttpServletRequest
	 * @return boolean
	 */
	public boolean isPageByPage(HttpServletRequest request) {
		// Only a __bypagesize__ value of false, in any case, turns paging off; a missing or other
		// value, for example "no", keeps page-by-page on.
		if ("false".equalsIgnoreCase(WebUtils.getHTTPRequestParameter(request, "__bypagesize__"))){
			return false;
		}
		return true;
	}
	
	/**
	 * panel的类型
	 * @return 类型
	 */
	public String panelType(){
		return "page";
	}
	
	/**
	 * panel的javascript路径
	 * @return 路径
	 */
	public String mainJavaScriptPath(){
		FunctionProcessor recorder = ExtraClassManager.getInstance().getFunctionProcessor();
		if (recorder != null){
			recorder.recordFunction(0);
		}
		return "/com/fr/page/web/js/page.js";
	}
	
	/**
	 * 获取ToolBarManagers
	 * 
	 * @param repo
	 *            前台信息仓库
	 * @return ToolBarManagers
	 */
	public ToolBarManager[] toolbarManagers(Repository repo) {
		// Toolbars are chosen in order: those defined for this repository, then the global
		// WebPage's toolbars, then a single default toolbar, so the result is never null.
		ToolBarManager[] toolbarManagerArray = getDefineToolBars(repo);
		if (toolbarManagerArray == null) {
			ReportWebAttr webAttr = (ReportWebAttr)ConfigManager.getInstance().getGlobalAttribute(ReportWebAttr.class);
			if(webAttr!= null) {
				WebPage webPage = webAttr.getWebPage();
				if(webPage!= null){
					toolbarManagerArray = webPage.getToolBarManagers();
				}
			}
		}
		if(toolbarManagerArray == null){
			toolbarManagerArray = new ToolBarManager[]{ToolBarManager.createDefaultToolBar()};
		}

		return toolbarManagerArray;
	}
	
	public JSONObject panelConfig(Repository repo) throws JSONException {
		JSONObject jo = null;
		try {
			// A JSONException from the parent config is only logged, not propagated.
			jo = super.panelConfig(repo);	
		} catch (JSONException e) {
			FRContext.getLogger().error(e.getMessage());
		}
		
		// The context workbook's web settings take priority; the global ReportWebAttr is used when
		// the workbook has none or has no WebPage.
		ReportWebAttr webAttr = ((ReportSessionIDInfor)RepositoryHelper.getSessionIDInfor(repo)).getContextBook().getReportWebAttr();
		
		if (webAttr == null || webAttr.getWebPage() == null){
			webAttr = (ReportWebAttr)ConfigManager.getInstance().getGlobalAttribute(ReportWebAttr.class);
		}
		
		if (webAttr != null) {
			WebPage webPage = webAttr.getWebPage();
			if (webPage != null){
				// autoScale is added only when enabled, so a disabled setting leaves the key
				// absent rather than false.
				if (webPage.isAutoScaleWhenEmbeddedInIframe()) {
					jo.put("autoScale", true);
				}
				
				// Listeners are added only when the WebPage produces an array; a failed put is
				// logged and the config is still returned.
				JSONArray jarray = webPage.createJSONListener(repo);
				if (jarray != null) {
					try {
						jo.put("listeners", jarray);
					} catch (JSONException e) {
						FRContext.getLogger().error(e.getMessage());
					}
				}
			}
		}
		
		return jo;
	}
	
	@Override
	public int getReportCountInRepo(Repository repo) {
		return ((ReportSession)RepositoryHelper.getSessionIDInfor(repo)).getReportCount();
	}
	
	@Override
	public boolean supportPolyExecute() {
		return true;
	}
	
	/**
	 * 输出html
	 * @param request        请求对象
	 * @param response       响应对象
	 * @param templates      变量集合
	 * @throws IOException 
	 */
	public void flushHtml(HttpServletRequest request, HttpServletResponse response, Map<String, Object> templates, ReportSessionIDInfor sessionIDInfor) throws IOException {
		
		// The XHTML Transitional doctype goes into the template variables only when needDocType
		// allows it; otherwise the template gets no DOCTYPE entry.
		if (needDocType(request)) {
			templates.put("DOCTYPE", "<!DOCTYPE html PUBLIC \"-//W3C//DTD XHTML 1.0 Transitional//EN\" \"http://www.w3.org/TR/xhtml1/DTD/xhtml1-transitional.dtd\">");
		}
		
		FunctionProcessor recorder = ExtraClassManager.getInstance().getFunctionProcessor();
		if (recorder != null){
			recorder.recordFunction(0);
		}
   	 	WebUtils.writeOutTemplate("/com/fr/web/core/page.html", response, templates);
	}
	
	/**
	 * 根据请求判断页面是否加 DocType
	 * @param request	请求对象
	 * @return			是否加 DocType
	 */
	protected boolean needDocType(HttpServletRequest request) {
		
		// An explicit __quirksie__ of true or false, in any case, decides the result; any other or
		// missing value falls back to the browser, adding a doctype when the browser should not
		// check the HTML type.
		String quirksie = WebUtils.getHTTPRequestParameter(request, "__quirksie__");
		if (quirksie != null) {
			if (quirksie.equalsIgnoreCase("true")) return true;
			if (quirksie.equalsIgnoreCase("false")) return false;
		}
		return !Browser.resolve(request).shouldCheckHTMLType();
	}
	
	@Override
	public JSONObject createReportWebAttr4Mobile(HttpServletRequest request, ReportSessionIDInfor sessionIDInfor) throws JSONException{
		// Uses the same workbook-then-global fallback as panelConfig, and returns null when
		// neither supplies a WebPage.
		ReportWebAttr webAttr = sessionIDInfor.getContextBook().getReportWebAttr();
		if (webAttr == null || webAttr.getWebPage() == null){
			webAttr = (ReportWebAttr)ConfigManager.getInstance().getGlobalAttribute(ReportWebAttr.class);
		}
		
		if (webAttr != null) {
			WebPage webPage = webAttr.getWebPage();
			if (webPage != null){
				JSONObject jsonObject = new JSONObject();
				// Listeners are built from a repository wrapped around the request and session,
				// since no Repository is passed in; the returned object stays empty when there are
				// none.
				JSONArray jarray = webPage.createJSONListener(
						new ReportRepositoryDeal(request, sessionIDInfor));
				if (jarray != null) {
					jsonObject.put("listeners", jarray);
				}
				
				return jsonObject;
			}
		}
		return null;
	}
}
