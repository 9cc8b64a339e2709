/*
 * Serves the chart preview page: it resolves the request's session, looks up that session's chart
 * info, and renders a fixed HTML template filled with the chart's JSON config and page settings.
 * dealWithChartlet is the entry point and hands the session ID to dealWithChartHtml. That method
 * builds the data map through initMap4Chart and, when chart execution logging is on, records the
 * elapsed time through chartExecuteLogRecord. mixCalculate2Chart is public so other code can get a
 * calculator bound to a chart book.
 */
package com.fr.chart.web.core;

import com.fr.base.ChartPreStyleServerManager;
import com.fr.base.ConfigManager;
import com.fr.base.FRContext;
import com.fr.base.ParameterMapNameSpace;
import com.fr.data.TableDataSource;
import com.fr.form.ui.ChartBook;
import com.fr.general.DeclareRecordType;
import com.fr.general.ExecuteInfo;
import com.fr.general.FRLogManager;
import com.fr.general.FRLogger;
import com.fr.script.Calculator;
import com.fr.stable.web.Repository;
import com.fr.stable.web.Weblet;
import com.fr.web.RepositoryDeal;
import com.fr.web.core.SessionDealWith;
import com.fr.web.utils.WebUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 预览小图片使用的处理类.
 */
public class ChartletDealWith {

    /**
     * Negated in noCache to give an Expires date 10 ms before the epoch, which is always in the
     * past.
     */
    private static final long TEN = 10L;
	
    
    private ChartletDealWith(){}

    /**
     * 统一处理web页面图片预览请求.      
     * @param req Http请求
     * @param res Http回复
     * @param webLet Weblet
     * @throws Exception 不可知异常
     */
    public static void dealWithChartlet(HttpServletRequest req, 
    		HttpServletResponse res, Weblet webLet) throws Exception{
       // Returns without writing anything when no session ID can be obtained or the ID is not a
       // registered session, so the response stays empty.
       String sessionID = SessionDealWith.generateSessionID(req, res, webLet);
       if (sessionID == null || !SessionDealWith.hasSessionID(sessionID)) {
           return;
       }
       dealWithChartHtml(req, res, sessionID);
       
    }
	
    
    /***
     * 处理web页面图表的html内容
     * @param req		Http请求
     * @param res		Http回复
     * @param sessionID  session id
     * 
     * @throws Exception 不可知异常
     */
    private static void dealWithChartHtml(HttpServletRequest req,
            HttpServletResponse res, String sessionID) throws Exception {
        // The cast assumes the session was created for a chart; a null lookup ends the request
        // with no output.
        final ChartSessionIDInfor sessionIDInfo = (ChartSessionIDInfor) SessionDealWith.getSessionIDInfor(sessionID);
        if (sessionIDInfo == null){
			return;
		}
        
		Repository repo = new RepositoryDeal(req, sessionIDInfo, 96);
		
		// Timing starts before headers and map building, so the logged duration covers both config
		// creation and template rendering.
		long t0 = System.currentTimeMillis();
		
        // Cache headers must be set before the template writes the body, because headers set after
        // the response is committed have no effect.
        noCache(res);
        Map<String, Object> dataMap = initMap4Chart(sessionIDInfo, repo, sessionID);

        WebUtils.writeOutTemplate("/com/fr/chart/web/core/chart.html", res, dataMap);

        long t1 = System.currentTimeMillis();
        if(ConfigManager.getInstance().getLogConfig().isRecordExe4Chart()) {
            chartExecuteLogRecord(sessionIDInfo, t0, t1, dataMap, FRLogManager.getDeclareSQLContent());
        }
    }

    
    /**
     * 初始化Chart Map.
     * @param sessionIDInfo 图表对应的sessionID信息
     * @param repo 访问资源的repository
     * @param sessionID session id
     * @return Map Chart Map.
     */
	private static Map<String, Object> initMap4Chart(ChartSessionIDInfor sessionIDInfo, Repository repo
			,String sessionID) {
		
        ChartBook chartBook = sessionIDInfo.getChartBook2Show();
      
        
        // The calculator gets the chart book as its table data source, then the session's
        // parameter map as a name space, so formulas in the chart config resolve against this
        // request's parameters.
        Calculator co = mixCalculate2Chart(chartBook);
        co.pushNameSpace(ParameterMapNameSpace.create(sessionIDInfo.getParameterMap()));
        
        Map<String, Object> dataMap = new HashMap<String, Object>();
        
        // Any failure is logged by message only and the partly filled map is returned; entries put
        // before the failing call stay, so the template still renders with the later keys missing.
        try{
	        dataMap.put("charset", ConfigManager.getInstance().getServerCharset());
	        dataMap.put("chartlet_title", sessionIDInfo.getWebTitle());
	        dataMap.put("sessionID", sessionID);
	        dataMap.put("config", chartBook.createContentJSONConfig(repo, co));
	        dataMap.put("Baidu", ChartPreStyleServerManager.getInstance().getBaiduSource());
	        dataMap.put("Google", ChartPreStyleServerManager.getInstance().getGoogleSource());
        }catch(Exception e){
        	FRContext.getLogger().error(e.getMessage());
        }
		return dataMap;
	}
	
	/**
	 * 混合图表相关的搜索器.
	 * 
	 * @param chartBook 图表书
	 * @return 搜索器
	 */
	public static Calculator mixCalculate2Chart(ChartBook chartBook) {
		Calculator co = Calculator.createCalculator();
        co.setAttribute(TableDataSource.class, chartBook);
        
        return co;
	}

    /**
     * 设置响应头, 使浏览器不缓存页面.
     * @param httpRes Http回复
     */
    private static void noCache(HttpServletResponse httpRes) {
        // no cache.
        httpRes.setHeader("Pragma", "No-cache");
        httpRes.setHeader("Cache-Control", "no-cache, no-store");
        httpRes.setDateHeader("Expires", -TEN);
    }
    
    
    private static void chartExecuteLogRecord(ChartSessionIDInfor sessionIDInfo, long t0, long t1, Map dataMap, String sql) {
        // The session is registered with the log manager before recording so the entry is tied to
        // it; every Throwable is caught, so a logging failure never breaks the response that was
        // already written.
        FRLogManager.setSession(sessionIDInfo);
        try {
            String executeInfo = FRLogger.createParamString(dataMap);
            ExecuteInfo executeLog = new ExecuteInfo(executeInfo, t1 - t0, sql);
            FRContext.getLogger().getRecordManager().recordExecuteInfo(sessionIDInfo.getChartPath(), DeclareRecordType.EXECUTE_TYPE_FORM,  executeLog);
        } catch (Throwable e) {
            FRContext.getLogger().log(Level.WARNING, e.getMessage(), e);
            FRContext.getLogger().log(Level.WARNING, "RecordManager error. Record is close.");
        }
    }
}
