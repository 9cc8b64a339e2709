/*
 * Preview-mode variant of the page actor: it keeps page calculation but changes the panel type,
 * script and HTML output. It hands panel configuration to an inner Actor that can be replaced
 * after construction. It also reads which sheet to show when a single sheet is previewed.
 */
package com.fr.stable;

import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.plugin.ExtraClassManager;
import com.fr.report.stable.fun.Actor;
import com.fr.stable.fun.FunctionProcessor;
import com.fr.stable.web.Repository;
import com.fr.web.core.ReportSessionIDInfor;
import com.fr.web.utils.WebUtils;

import java.io.IOException;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 预览模式
 * 
 */
public class PreviewActor extends PageActor {
	/**
	 * Inner actor that panelConfig delegates to; set by the constructor or setInnerActor, and may
	 * be null.
	 */
	private Actor actor;

	/**
	 * 构造函数
	 * @param innerActor Actor
	 */
	public PreviewActor(Actor innerActor){
		this.actor = innerActor;
	}

	/**
	 * 设置内部Actor
	 * @param innerActor Actor
	 */
	public void setInnerActor(Actor innerActor){
		this.actor = innerActor;
	}

	/**
	 * 获取panel配置信息，交给内部Actor处理
	 * @param repo 仓库对象
	 * @return panel配置信息
	 * @throws JSONException json异常
	 */
	public JSONObject panelConfig(Repository repo) throws JSONException {
		// Returns null instead of the page config when no inner actor is set.
		return this.actor == null ? null : this.actor.panelConfig(repo);
	}

	/**
	 * panel的类型
	 * @return 类型
	 */
	public String panelType() {
		return "preview";
	}

	/**
	 * panel的javascript路径
	 * @return 路径
	 */
	public String mainJavaScriptPath(){
		FunctionProcessor recorder = ExtraClassManager.getInstance().getFunctionProcessor();
		if (recorder != null){
			recorder.recordFunction(5);
		}	
		return "/com/fr/page/web/js/preview.js";
	}

	/**
	 * 单sheet预览时返回请求中的报表序号，否则返回-1
	 */
	public int calculateCurrentSheetIndex(Repository repo){
		// Applies only when __singlesheet__ is TRUE in any case; reportIndex must then be an
		// integer string, for example "2" gives 2, or Integer.parseInt throws
		// NumberFormatException.
		if ("TRUE".equalsIgnoreCase(repo.getHttpServletRequest().getParameter("__singlesheet__"))){
			return Integer.parseInt(WebUtils.getHTTPRequestParameter(repo.getHttpServletRequest(), "reportIndex"));
		}else{
			return -1;
		}
	}

	/**
	 * 输出html
	 * @param request        请求对象
	 * @param response       响应对象
	 * @param templates      变量集合
	 * @throws IOException 
	 */
	public void flushHtml(HttpServletRequest request, HttpServletResponse response, Map<String, Object> templates, ReportSessionIDInfor sessionIDInfor) throws IOException {
		// Same doctype handling and template as the page actor, but without notifying the
		// FunctionProcessor.
		if (needDocType(request)) {
			templates.put("DOCTYPE", "<!DOCTYPE html PUBLIC \"-//W3C//DTD XHTML 1.0 Transitional//EN\" \"http://www.w3.org/TR/xhtml1/DTD/xhtml1-transitional.dtd\">");
		}
   	 	WebUtils.writeOutTemplate("/com/fr/web/core/page.html", response, templates);
	}
}
