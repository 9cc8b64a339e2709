/*
 * Builds the loading page and the parameter-panel settings for a report view, using the session
 * bound to a repository. dealWithLoading collects the panel type, sheet list, background, fit flag
 * and the actor's script and config into a map. It calls config4ParameterPanel for the parameter
 * part and renders everything through the loading template. config4ParameterPanel returns an empty
 * object when no panel is wanted. For a request tied to a valid process task, it first applies
 * that task's values to the session parameters.
 */
package com.fr.web;

import com.fr.base.BaseUtils;
import com.fr.base.ConfigManager;
import com.fr.base.FRContext;
import com.fr.base.Parameter;
import com.fr.base.TemplateUtils;
import com.fr.base.Utils;
import com.fr.base.parameter.ParameterUI;
import com.fr.general.VT4FR;
import com.fr.json.JSONArray;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.main.FineBook;
import com.fr.main.parameter.ReportParameterAttr;
import com.fr.report.core.ReportUtils;
import com.fr.report.stable.fun.Actor;
import com.fr.stable.bridge.StableFactory;
import com.fr.stable.fun.ReportFitAttrProvider;
import com.fr.stable.script.CalculatorProvider;
import com.fr.stable.script.CalculatorProviderContext;
import com.fr.stable.web.Repository;
import com.fr.web.core.ReportSession;
import com.fr.web.core.ReportSessionIDInfor;
import com.fr.web.utils.WebUtils;
import com.fr.write.ProcessProvider;

import java.io.PrintWriter;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

public abstract class RTypeService {

    /**
     * Writes the whole page and then closes the writer, so the caller must not use the writer
     * afterwards. A current sheet index of 0 or more adds the single-sheet flag and that index; a
     * negative index leaves both keys out.
     */
    public static void dealWithLoading(Repository repo,
                                       PrintWriter writer,
                                       Actor actor, boolean needParameter) throws Exception {
        ReportSession sessionID = (ReportSession) RepositoryHelper.getSessionIDInfor(repo);
        FineBook book = sessionID.getContextBook();

        JSONObject jsonBackground = BaseHTMLWriterUtils.jsonBackground(ReportUtils.getBrowserBackgroundFromWorkBook(book), repo);

        String panelType = actor.panelType();

        JSONArray jsonBoolArray = actor.processMultipleSheet(repo);

        Map loadingMap = new HashMap();
        loadingMap.put("rtype", panelType);
        loadingMap.put("sheets", jsonBoolArray);
        loadingMap.put("param", config4ParameterPanel(repo, needParameter));
        loadingMap.put("browserbg", jsonBackground);
        loadingMap.put("rtype_js", BaseUtils.readResourceAsString(actor.mainJavaScriptPath()));
        loadingMap.put("config", actor.panelConfig(repo));
        loadingMap.put("__fit__",isFitInBrowser(book));

        int currentIndex = actor.calculateCurrentSheetIndex(repo);
        if (currentIndex >= 0) {
            loadingMap.put("__singlesheet__", true);
            loadingMap.put("reportIndex", Integer.valueOf(currentIndex));
        }
        TemplateUtils.dealWithTemplate("/com/fr/web/core/tpl/loading.tpl", writer, loadingMap);
        writer.flush();
        writer.close();
    }
    /**
     * The book's own fit setting wins. The global one from ConfigManager is consulted only when
     * the book has none, and the result is false when neither exists.
     */
    private static boolean isFitInBrowser(FineBook book){
        ReportFitAttrProvider fitProvider = book.getFitAttr();
        if( fitProvider != null){
            return fitProvider.fitInBrowser();
        }

        fitProvider = ConfigManager.getInstance().getFitAttrProvider();
        if (fitProvider == null) {
            return false;
        }

        return fitProvider.fitInBrowser();
    }

    /**
     * 配置执行sheet表.
     *
     * @param repo              服务器端session信息
     * @param columnValue       wc的列值
     * @param sheetsNameArray   sheet的刷新名称
     * @param sheetNum          索引号
     */
    public static void executeSheetName(Repository repo, String columnValue, JSONArray sheetsNameArray, int sheetNum) {
        try {
            if (columnValue == null) {
                return;
            }

            CalculatorProvider cal = repo.getCalculator();
            // A value starting with "=" is evaluated as a formula, and the result is converted to
            // text before it is used as both id base and title.
            if (columnValue.startsWith("=")) {
                Object value = cal.eval(columnValue);
                columnValue = Utils.objectToString(CalculatorProviderContext.getValueConverter().result2Value(value));
            }

            // The tab id joins the name and the index, so "Sales" with index 2 gives id "Sales2".
            // Null input adds nothing, and any failure is logged by message only.
            sheetsNameArray.put(new JSONObject().put("id", columnValue + sheetNum).put("lazyload", true)
                    .put("closable", true)
                    .put("title", columnValue));
        } catch (Exception e) {
            FRContext.getLogger().error(e.getMessage());
        }
    }

    /**
     * Despite its name, true means the panel is skipped. That happens when the parameter interface
     * feature is unavailable, the window is hidden, or there is no parameter UI.
     */
    private static boolean isSupportPara(ReportParameterAttr attr, ParameterUI listener) {
        return !VT4FR.PARAMETER_INTERFACE.support() || !attr.isShowWindow() || listener == null;
    }

    /**
     * True means no panel is built, because the caller did not ask for parameters or the session
     * has no parameter attributes.
     */
    private static boolean isNeedPara(boolean needParameter, ReportParameterAttr attr) {
        return !needParameter || attr == null;
    }

    /**
     * True only when the request carries a process task id, a process bridge is registered, and
     * that bridge accepts the current user for the task. A task id that is not a number throws
     * NumberFormatException.
     */
    private static boolean isReportProcess(HttpServletRequest req) {

        ProcessProvider processProvider = (ProcessProvider) StableFactory.getMarkedInstanceObjectFromClass("processBridge", ProcessProvider.class);


        String taskId = WebUtils.getHTTPRequestParameter(req, "__processtaskid__");

        return taskId != null &&
                processProvider != null &&
                processProvider.isValidTaskUser(req, Long.parseLong(taskId));

    }

    /**
     * Fixed task entries go in first and task parameters after them, so a task parameter sharing a
     * fixed key's name replaces it. Both task id request parameters must be numeric. The overall
     * id becomes fr_task_id, while the single task id drives every lookup.
     */
    private static Map<String, Object> addReportProcessParas(Repository repo, ProcessProvider processProvider) {
        Map<String, Object> parameterMap = new HashMap<>();
        long taskID = Long.parseLong(WebUtils.getHTTPRequestParameter(repo.getHttpServletRequest(), "__processtaskid__"));
        long allprocesstaskid = Long.parseLong(WebUtils.getHTTPRequestParameter(repo.getHttpServletRequest(), "__allprocesstaskid__"));
        parameterMap.put("fr_task_id", allprocesstaskid);
        parameterMap.put("fr_task_name", processProvider.getTaskName(taskID));
        parameterMap.put("fr_task_state", processProvider.getTaskState(taskID));
        parameterMap.put("fr_task_sender", processProvider.getTaskSender(taskID));
        for (Parameter tmp : processProvider.getTaskParameters(taskID, repo)) {
            parameterMap.put(tmp.getName(), tmp.getValue());
        }
        return parameterMap;
    }


    /**
     * attr is null-checked by the first early return before anything dereferences it, so the two
     * early returns must keep this order.
     */
    public static JSONObject config4ParameterPanel(Repository repo, boolean needParameter) throws JSONException {
        ReportSession session = (ReportSession) RepositoryHelper.getSessionIDInfor(repo);
        ReportParameterAttr attr = session.getWorkBookDefine() == null ? null : session.getWorkBookDefine().getReportParameterAttr();

        if (isNeedPara(needParameter, attr)) {
            return new JSONObject();
        }

        ParameterUI listener = attr.getParameterUI();
        if (isSupportPara(attr, listener)) {
            return new JSONObject();
        }
        // The bridge is looked up again because isReportProcess returns only a flag. Session
        // parameters are filled before the panel settings are assembled.
        boolean isReportProcess = isReportProcess(repo.getHttpServletRequest());
        ProcessProvider processProvider = (ProcessProvider) StableFactory.getMarkedInstanceObjectFromClass("processBridge", ProcessProvider.class);
        if (isReportProcess && processProvider != null) {
            ((ReportSessionIDInfor) RepositoryHelper.getSessionIDInfor(repo)).apply4Parameters(addReportProcessParas(repo, processProvider));
        }

        JSONObject configData = new JSONObject();
        configData.put("showType", attr.getWindowPosition());
        configData.put("alignLocation", attr.getAlign());
        if (attr.getWindowPosition() == 0) {
            configData.put("paramWindowTitle", attr.getParameterWindowTitle());
        }
        configData.put("delay", attr.isDelayPlaying());
        configData.put("parambg", BaseHTMLWriterUtils.jsonBackground(attr.getBackground(), repo));

        // The parameter UI receives the assembled settings and produces the final object; its
        // result, not configData itself, is returned.
        return listener.executedFormJS(repo, configData);
    }
}
