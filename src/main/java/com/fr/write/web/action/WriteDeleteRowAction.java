package com.fr.write.web.action;

import com.fr.json.JSONObject;
import com.fr.web.core.ActionCMD;
import com.fr.web.utils.WebUtils;
import com.fr.write.WBProvider;
import com.fr.write.WriteException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import java.awt.Rectangle;

/**
 * cmd "delete_w_row": deletes the record of a cell (parameters reportIndex, cell). The record is
 * marked deleted and hidden, and is deleted from the database on submit; the answer gives the
 * area of the sheet to draw again.
 */
public class WriteDeleteRowAction implements ActionCMD {

    public String getCMD() {
        return "delete_w_row";
    }

    public void actionCMD(HttpServletRequest req, HttpServletResponse res, String sessionID) throws Exception {
        try {
            WBProvider sheet = WriteWebUtils.getSheet(WriteWebUtils.getSession(sessionID), WriteWebUtils.getReportIndex(req));
            Rectangle rect = sheet.deleteData(WriteWebUtils.getColumnRow(req, WriteWebUtils.CELL));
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
