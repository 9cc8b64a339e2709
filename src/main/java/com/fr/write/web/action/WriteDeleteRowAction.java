package com.fr.write.web.action;

import com.fr.json.JSONObject;
import com.fr.report.cell.CellElement;
import com.fr.report.cell.WriteCellElement;
import com.fr.report.worksheet.CalculatableResWorkSheet;
import com.fr.stable.ColumnRow;
import com.fr.web.core.ActionCMD;
import com.fr.web.core.ReportSession;
import com.fr.web.utils.WebUtils;
import com.fr.write.WBProvider;
import com.fr.write.WriteException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import java.awt.Rectangle;
import java.util.Iterator;

/**
 * cmd "delete_w_row": deletes the record of a cell (parameters reportIndex, cell). The record is
 * marked deleted and hidden, and is deleted from the database on submit; the answer gives the
 * area of the sheet to draw again. The formulas that read the deleted cells (a total) are worked out
 * again without them.
 */
public class WriteDeleteRowAction implements ActionCMD {

    public String getCMD() {
        return "delete_w_row";
    }

    /**
     * Only a WriteException becomes a failure answer; any other exception leaves the method.
     */
    public void actionCMD(HttpServletRequest req, HttpServletResponse res, String sessionID) throws Exception {
        try {
            ReportSession session = WriteWebUtils.getSession(sessionID);
            WBProvider sheet = WriteWebUtils.getSheet(session, WriteWebUtils.getReportIndex(req));
            // The redraw area is taken before the recalculation below and is sent as it was
            // returned.
            Rectangle rect = sheet.deleteData(WriteWebUtils.getColumnRow(req, WriteWebUtils.CELL));
            // This requires the fill-in sheet to be a CalculatableResWorkSheet. Another WBProvider
            // gives a ClassCastException, which is not a WriteException and is not caught here.
            CalculatableResWorkSheet book = (CalculatableResWorkSheet) sheet;
            // Every cell of the sheet is walked, not only the deleted record. Each cell marked
            // deleted fires a value change, so a total that reads it is worked out again without
            // it. This includes cells deleted by earlier requests.
            for (Iterator it = book.cellIterator(); it.hasNext(); ) {
                CellElement cell = (CellElement) it.next();
                if (cell instanceof WriteCellElement && ((WriteCellElement) cell).isDel()) {
                    book.fireCellValueChange(ColumnRow.valueOf(cell.getColumn(), cell.getRow()), session.getParameterMap4Execute4Consisent());
                }
            }
            JSONObject area = new JSONObject();
            area.put("x", rect.x);
            area.put("y", rect.y);
            area.put("width", rect.width);
            area.put("height", rect.height);
            JSONObject jo = new JSONObject();
            jo.put("success", true);
            jo.put("rect", area);
            WebUtils.printAsString(res, jo.toString());
        } catch (WriteException e) {
            WriteWebUtils.writeFailure(res, e.getMessage());
        }
    }
}
