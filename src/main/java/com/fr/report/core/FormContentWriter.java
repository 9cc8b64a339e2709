/*
 * Renders one report of a session's book as the HTML fragment of a fill-in form and writes it to
 * the servlet response. formWriteContentAction looks up the session by ID and picks the report
 * named by the reportIndex request parameter. It then builds a page provider at 96 dpi and lets an
 * HTMLOutlet with a FormCellWriter turn it into a Tag tree. The tree is sized for centered view,
 * wrapped for browsers that ask for it, and given an empty named form element. It is then written
 * out, all between a logging start and end declaration.
 */
package com.fr.report.core;

import com.fr.base.ContentWriter;
import com.fr.general.DeclareRecordType;
import com.fr.general.FRLogManager;
import com.fr.page.ReportPageProvider;
import com.fr.report.report.ResultReport;
import com.fr.stable.ColumnRow;
import com.fr.stable.bridge.StableFactory;
import com.fr.stable.html.Tag;
import com.fr.stable.web.Repository;
import com.fr.web.attr.ReportWebAttr;
import com.fr.web.core.ErrorHandlerHelper;
import com.fr.web.core.ReportRepositoryDeal;
import com.fr.web.core.ReportSessionIDInfor;
import com.fr.web.core.SessionDealWith;
import com.fr.web.output.html.HTMLOutlet;
import com.fr.web.output.html.chwriter.FormCellWriter;
import com.fr.web.utils.WebUtils;

import java.io.PrintWriter;
import java.util.HashMap;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 用于写form表单
 */
public class FormContentWriter implements ContentWriter {
	public void formWriteContentAction(HttpServletRequest request, HttpServletResponse response, String sessionID) {
		ReportSessionIDInfor reportSessionIDInfor = (ReportSessionIDInfor) SessionDealWith.getSessionIDInfor(sessionID);

		if (null == reportSessionIDInfor) {
			// An unknown or expired session ends here with an error response and no logging
			// declaration.
			ErrorHandlerHelper.getErrorHandler().error(request, response, "SessionID: \"" + sessionID + "\" time out.");
			return;
		}
		
		String reportIndexStr = WebUtils.getHTTPRequestParameter(request, "reportIndex");
		// This is parsed before the logging start, so a missing or non-numeric reportIndex throws
		// NumberFormatException straight to the caller, and no end declaration is needed.
		int reportIndex = Integer.parseInt(reportIndexStr);
		ResultReport rr = reportSessionIDInfor.getReport2Show(reportIndex);

		FRLogManager.declareWebWriteStart(reportSessionIDInfor.getBookPath(), reportSessionIDInfor.getParameterMap4Execute4Consisent(), DeclareRecordType.WEB_WRITE_TYPE_FORM);
		try {
			HashMap marker = new HashMap();
			marker.put("0", ResultReport.class);
			// The factory builds the provider registered as SheetPage from the single argument rr.
			// The marker map pairs position "0" with ResultReport.
			ReportPageProvider provider = StableFactory.getMarkedInstanceObjectFromClass("SheetPage", new Object[]{rr}, marker, ReportPageProvider.class);
            //表单统一的为96dpi
			provider = provider.deriveResolution(96);

			ColumnRow fcr = null;
			
			// Frozen columns and rows stay null unless the report has settings with a write-frozen
			// position.
			if (rr.getReportSettings() != null && rr.getReportSettings().getWriteFrozenColumnRow() != null) {
			    fcr = rr.getReportSettings().getWriteFrozenColumnRow();
			}

			
			PrintWriter writer = WebUtils.createPrintWriter(response);

			// Uses the same 96 dpi as the provider above.
			Repository reportRep = new ReportRepositoryDeal(request, reportSessionIDInfor, 96);

			//网页查看的设置
			ReportWebAttr reportWebAttr = reportSessionIDInfor.getContextBook().getReportWebAttr();
			HTMLOutlet outlet = new HTMLOutlet(provider, new FormCellWriter(reportRep, reportIndex, provider.getReportSettings()), reportRep);
			outlet.setFrozenColumnRow(fcr);
			outlet.setShowHeaderAndFooter(true);
			
			Tag ret = outlet.out();
			ret.cls("formContentDIV");
			
			// 对于居中的显示方式，就需要设定一下这个div的width跟height了
			if (ReportUtils.isWebPageViewAtCenter(reportWebAttr)) {
			    // For centered viewing the div gets an extra class and a fixed pixel size from the
			    // provider. For example, a page 800 wide and 600 high yields width 800px and
			    // height 600px.
			    ret.cls("contentDIV").css("width", provider.getWebPageWidth() + "px").css("height",  provider.getWebPageHeight() + "px");
			}
			
			if (reportRep.getBrowser().shouldWrapCenter()) {
				// The center tag becomes the new root. As a result, the form added below lands
				// inside the center tag next to the content div, rather than inside that div.
				ret = new Tag("center").sub(ret);
			}
			
			// The form name is "form-" followed by the report's name at this index.
			Tag form = new Tag("form").attr("name", "form-" + reportSessionIDInfor.getReportName(reportIndex)).cls("form-submit");
			ret.sub(form);
			ret.writeHtml(writer);
			writer.flush();
			writer.close();
		} catch (Exception ex) {
			// Any failure is wrapped by the log manager and rethrown. The finally block ends the
			// declaration started above on both success and failure.
			throw FRLogManager.createLogPackedException(ex);
		} finally {
			FRLogManager.declareWebWriteEnd();
		}
	}
}
