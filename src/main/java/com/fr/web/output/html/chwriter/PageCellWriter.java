package com.fr.web.output.html.chwriter;

import com.fr.base.FRContext;
import com.fr.form.ui.Widget;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.page.PageCell;
import com.fr.page.ReportSettingsProvider;
import com.fr.report.cell.CellElement;
import com.fr.report.cell.WidgetAttrElem;
import com.fr.script.Calculator;
import com.fr.stable.ColumnRow;
import com.fr.stable.html.Tag;
import com.fr.stable.web.Repository;

/**
 * Writes the cells of a paged report page: each td carries the cell's place in the report and
 * the report's index ("id" like "A1-0") for the page's scripts, and a cell that keeps a widget
 * that is no editor (the add and delete record buttons, the tree node toggle) its configuration
 * as JSON ("widget"); editors work on the fill-in page only.
 */
public class PageCellWriter extends CellHtmlWriter {

    /**
     * @param repo           the request's page data
     * @param reportIndex    the report's index
     * @param reportSettings the report's page settings, may be null
     */
    public PageCellWriter(Repository repo, int reportIndex, ReportSettingsProvider reportSettings) {
        super(repo, reportIndex, reportSettings);
    }

    protected void decorate(Tag td, PageCell pageCell) {
        CellElement ce = pageCell.getCell();
        ColumnRow cr = ColumnRow.valueOf(ce.getColumn(), ce.getRow());
        // The id is set before the widget config is tried, so a td keeps its id even when the
        // config fails.
        td.attr("id", cr + "-" + reportIndex);
        // Only a WidgetAttrElem can hold a widget; any other cell gets just the id.
        Widget widget = ce instanceof WidgetAttrElem ? ((WidgetAttrElem) ce).getWidget() : null;
        // Editors are skipped here because they work on the fill-in page only.
        if (widget != null && !widget.isEditor()) {
            try {
                JSONObject jo = widget.createJSONConfig(repo, (Calculator) repo.getCalculator(), null);
                // The location and report index repeat what the id says, so the page's script can
                // tell which cell and report the widget belongs to without parsing the id.
                jo.put("location", cr.toString());
                jo.put("reportIndex", reportIndex);
                td.attr("widget", jo.toString());
            } catch (JSONException e) {
                FRContext.getLogger().error(e.getMessage(), e);
            }
        }
    }
}
