package com.fr.write.web.action;

import com.fr.base.Formula;
import com.fr.json.JSONArray;
import com.fr.json.JSONObject;
import com.fr.report.core.cal.RelationElem;
import com.fr.stable.ColumnRow;
import com.fr.web.core.ActionCMD;
import com.fr.web.core.ReportSession;
import com.fr.web.utils.WebUtils;
import com.fr.write.WBProvider;
import com.fr.write.WriteException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import java.util.List;

/**
 * cmd "cal_write_cell": a cell of a fill-in sheet is edited on the page (parameters reportIndex,
 * cell, value; a value starting with "=" is a formula). The cell takes the value and the cells
 * that depend on it are recalculated; the answer lists them with their new values.
 */
public class WriteCellValueAction implements ActionCMD {

    public String getCMD() {
        return "cal_write_cell";
    }

    /**
     * Only a WriteException becomes a failure answer; any other exception leaves the method
     * without an answer written here.
     */
    public void actionCMD(HttpServletRequest req, HttpServletResponse res, String sessionID) throws Exception {
        try {
            ReportSession session = WriteWebUtils.getSession(sessionID);
            WBProvider sheet = WriteWebUtils.getSheet(session, WriteWebUtils.getReportIndex(req));
            ColumnRow cr = WriteWebUtils.getColumnRow(req, WriteWebUtils.CELL);
            String text = WebUtils.getHTTPRequestParameter(req, "value");
            // Only text starting with "=" becomes a Formula, e.g. "=A1+1". Anything else, "5", ""
            // and a null from an absent parameter among it, goes to the sheet as plain text.
            Object value = text != null && text.startsWith("=") ? new Formula(text) : text;
            List changed = sheet.recalculateCertainCell(cr, value, session.getParameterMap4Execute4Consisent());
            JSONArray cells = new JSONArray();
            // A null list is taken as no dependent cells: the answer then carries an empty "cells"
            // array.
            if (changed != null) {
                for (Object o : changed) {
                    RelationElem re = (RelationElem) o;
                    JSONObject cell = new JSONObject();
                    cell.put("reportIndex", re.getSheetIndex());
                    // The cell name is built from the changed cell's own column and row, so it may
                    // be on another sheet than the edited one; reportIndex tells which.
                    cell.put("cell", ColumnRow.valueOf(re.getCell().getColumn(), re.getCell().getRow()).toString());
                    cell.put("value", WriteWebUtils.toJSONValue(re.getCell().getValue()));
                    cells.put(cell);
                }
            }
            JSONObject jo = new JSONObject();
            jo.put("success", true);
            jo.put("cells", cells);
            WebUtils.printAsString(res, jo.toString());
        } catch (WriteException e) {
            WriteWebUtils.writeFailure(res, e.getMessage());
        }
    }
}
