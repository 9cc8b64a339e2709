package com.fr.report.web.button;

import com.fr.base.TemplateUtils;
import com.fr.form.event.Listener;
import com.fr.form.ui.Button;
import com.fr.form.ui.ToolBarMenuButton;
import com.fr.form.ui.WebContentUtils;
import com.fr.js.JavaScriptImpl;
import com.fr.stable.ArrayUtils;
import com.fr.stable.web.Repository;

import java.util.ArrayList;
import java.util.List;

/**
 * The Excel entry of the export menu: a menu of the Excel exports that are available, each a
 * click that has the content panel export the report in that way: page by page ("page"), as
 * the original sheet without paging ("simple"), or each page to a sheet of its own ("sheet").
 */
public class Excel extends ToolBarMenuButton {

    /**
     * These flags are fixed at construction. createMenuItems builds new entries from them on each
     * call.
     */
    private final boolean pageAvailable;
    private final boolean originalAvailable;
    private final boolean sheetAvailable;

    /**
     * @param pageAvailable     whether the page-by-page export is offered
     * @param originalAvailable whether the export of the original sheet is offered
     * @param sheetAvailable    whether the export with a sheet per page is offered
     */
    public Excel(boolean pageAvailable, boolean originalAvailable, boolean sheetAvailable) {
        super(TemplateUtils.i18nTpl("Excel"), "excel");
        this.pageAvailable = pageAvailable;
        this.originalAvailable = originalAvailable;
        this.sheetAvailable = sheetAvailable;
    }

    /**
     * @return the entries of the available exports, in the order page, original, sheet
     */
    public Button[] createMenuItems() {
        List<Button> items = new ArrayList<Button>();
        // An entry appears only when its flag is true. With all three false the menu is an empty
        // array.
        if (pageAvailable) {
            items.add(new ExcelMode("Excel-Page", "page"));
        }
        if (originalAvailable) {
            items.add(new ExcelMode("Excel-Original", "simple"));
        }
        if (sheetAvailable) {
            items.add(new ExcelMode("Excel-Sheet", "sheet"));
        }
        return items.toArray(new Button[items.size()]);
    }

    /** One way of exporting to Excel. */
    private static class ExcelMode extends Button {
        private final String mode;

        ExcelMode(String textKey, String mode) {
            super(TemplateUtils.i18nTpl(textKey));
            this.mode = mode;
        }

        public Listener[] createListeners(Repository repo) {
            // The export click is appended after the listeners the button already gives, not in
            // their place. For example, mode "sheet" calls exportReportToExcel('sheet') on the
            // request's content panel.
            return (Listener[]) ArrayUtils.addAll(super.createListeners(repo), new Listener[]{
                    new Listener("click", new JavaScriptImpl(WebContentUtils.getContentPanel(repo)
                            + ".exportReportToExcel('" + mode + "')"))
            });
        }
    }
}
