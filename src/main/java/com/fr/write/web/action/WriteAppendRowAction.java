package com.fr.write.web.action;

import com.fr.json.JSONObject;
import com.fr.report.cell.CellElement;
import com.fr.report.worksheet.CalculatableResWorkSheet;
import com.fr.stable.ColumnRow;
import com.fr.stable.StringUtils;
import com.fr.web.core.ActionCMD;
import com.fr.web.core.ReportSession;
import com.fr.web.utils.WebUtils;
import com.fr.write.AppendRowData;
import com.fr.write.WBProvider;
import com.fr.write.WriteException;
import com.fr.write.core.cal.BCE_Insert;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import java.util.Iterator;

/**
 * cmd "append_w_row": adds records after the record that the add button in a cell is for
 * (parameters reportIndex, cell, count, 1 when absent). The answer names the cell the records were added for, the first new
 * cell with an editor, how many went in and in which direction (0 rows, 1 columns). The added cells count as
 * changed values: the formulas that read them (the new records' own, a total) are worked out again.
 */
public class WriteAppendRowAction implements ActionCMD {

    public String getCMD() {
        return "append_w_row";
    }

    public void actionCMD(HttpServletRequest req, HttpServletResponse res, String sessionID) throws Exception {
        try {
            ReportSession session = WriteWebUtils.getSession(sessionID);
            WBProvider sheet = WriteWebUtils.getSheet(session, WriteWebUtils.getReportIndex(req));
            String count = WebUtils.getHTTPRequestParameter(req, "count");
            // A blank or missing count adds one record. A count that is not a number is a
            // NumberFormatException, not a WriteException.
            int addNum = StringUtils.isBlank(count) ? 1 : Integer.parseInt(count.trim());
            // false and false: the new records go after the record, and the sheet does its own
            // tidying up after adding.
            AppendRowData data = sheet.appendData(WriteWebUtils.getColumnRow(req, WriteWebUtils.CELL), false, addNum, false);
            JSONObject jo = new JSONObject();
            jo.put("success", data != null);
            if (data != null) {
                // The sheet is taken to be a CalculatableResWorkSheet.
                CalculatableResWorkSheet book = (CalculatableResWorkSheet) sheet;
                for (Iterator it = book.cellIterator(); it.hasNext(); ) {
                    CellElement cell = (CellElement) it.next();
                    // BCE_Insert cells are the ones added. Each is fired as a changed value with
                    // the session's parameters, so formulas reading it are calculated again.
                    if (cell instanceof BCE_Insert) {
                        book.fireCellValueChange(ColumnRow.valueOf(cell.getColumn(), cell.getRow()), session.getParameterMap4Execute4Consisent());
                    }
                }
                // String.valueOf writes "null" for a missing cell instead of throwing.
                jo.put("appendCell", String.valueOf(data.getAppendCell()));
                // feCell is left out of the answer when no new cell has an editor.
                if (data.getFeCell() != null) {
                    jo.put("feCell", data.getFeCell().toString());
                }
                jo.put("count", data.getInsertRowCount());
                jo.put("direction", data.getDirector());
            }
            WebUtils.printAsString(res, jo.toString());
        } catch (WriteException e) {
            // Only a WriteException becomes a failure answer; anything else propagates to the
            // caller.
            WriteWebUtils.writeFailure(res, e.getMessage());
        }
    }
}
