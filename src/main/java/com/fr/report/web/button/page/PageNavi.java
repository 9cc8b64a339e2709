/*
 * Builds the page-navigation part of a toolbar: an editable page-number box followed by a label
 * showing the total page count. getCompositeWidget picks a wider width when the session's template
 * contains a layer report, then lays out the editor with an extra fixed margin next to the label.
 * Both inner widgets emit JavaScript bound to the content panel, whose script name is rendered
 * into each template. The editor jumps to the typed page on Enter and shows the panel's current
 * page index after each load, while the label shows "/" plus the total page count after each load.
 */
package com.fr.report.web.button.page;

import com.fr.base.TemplateUtils;
import com.fr.form.event.Listener;
import com.fr.form.ui.Label;
import com.fr.form.ui.ToolBarNumberEditor;
import com.fr.form.ui.WebContentUtils;
import com.fr.js.JavaScriptImpl;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.report.core.ReportUtils;
import com.fr.report.web.button.Composite;
import com.fr.script.Calculator;
import com.fr.stable.core.NodeVisitor;
import com.fr.stable.web.Repository;
import com.fr.web.RepositoryHelper;
import com.fr.web.core.ReportSessionIDInfor;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class PageNavi extends Composite {

    /**
     * Default width for both cells of the layout, used when the template has no layer report.
     */
    private int width = 40;
    /**
     * Replaces the default width for both cells when the template contains a layer report.
     */
    private int widthWithLayer = 60;
    /**
     * Added only to the editor's cell, so the editor is always this much wider than the label.
     */
    private int fixWidth = 10;

    /***
     * 返回页码导航控件的布局
     * @return 返回相应的 CompositeLayout
     */
    @Override
    public CompositeLayout getCompositeWidget(Repository repository) {
        int totalWidth = width;
        // The session info must be a ReportSessionIDInfor, or this cast throws ClassCastException.
        ReportSessionIDInfor sessionIDinfo = (ReportSessionIDInfor) RepositoryHelper.getSessionIDInfor(repository);
        if(ReportUtils.hasLayerReport4Template(sessionIDinfo.getContextBook())){
            totalWidth = widthWithLayer;
        }
        CompositeLayout layout = new CompositeLayout(0, 2);

        PageNumberEditor editor = new PageNumberEditor(totalWidth);
        Label label = new PageNumberLabel();
        label.setVerticalCenter(true);
        // Editor first, then label: by default the cells are 40+10=50 and 40, and with a layer
        // report they are 70 and 60.
        layout.addWidthWidget(editor, totalWidth + fixWidth);
        layout.addWidthWidget(label, totalWidth);
        return layout;
    }

    @Override
    public boolean equals(Object obj) {
        // Rejects anything that is not a PageNavi before the inherited comparison; the width
        // fields have no setters, so they never differ between instances.
        if (obj == null || !(obj instanceof PageNavi)) {
            return false;
        }

        return super.equals(obj);
    }

    private static class PageNumberEditor extends ToolBarNumberEditor {
        private int width;

        public PageNumberEditor(int width) {
            super();
            // Page numbers are whole and non-negative, so decimal and negative input are refused.
            this.setAllowDecimals(false);
            this.setAllowNegative(false);
            this.setEnabled(true);
            this.width = width;
        }

        @Override
        public JSONObject createJSONConfig(Repository repository, Calculator cal, NodeVisitor nodeVisitor) throws JSONException {
            JSONObject jo = super.createJSONConfig(repository, cal, nodeVisitor);
            // Centres the page number inside the input box.
            jo.put("style", "text-align:center");
            return jo;
        }

        @Override
        public Listener[] createListeners(Repository repository) {
            // Starts from the inherited listeners so the parent's behaviour is kept and one
            // listener is appended.
            List listeners = new ArrayList();
            listeners.addAll(Arrays.asList(super.createListeners(repository)));
            // ${CP} is replaced by the content panel's script name, so after an edit the rendered
            // script calls gotoPage with the box's value, but only when the key was Enter.
            listeners.add(new Listener("afteredit", new JavaScriptImpl(TemplateUtils.render("if(e.keyCode == FR.keyCode.ENTER){${CP}.gotoPage(this.getValue())}", "CP", WebContentUtils.getContentPanel(repository)))));
            return (Listener[]) (Listener[]) listeners.toArray(new Listener[listeners.size()]);
        }

        /**
         * 当ContentPanel加载完成时执行的脚本方法, 在父类脚本之后追加本控件的脚本
         *
         * @return 当ContentPanel加载完成时执行的脚本
         */
        @Override
        protected String onContentPanelAfterLoad(Repository repository) {
            // The parent's after-load script runs first and the semicolon separates it from the
            // appended steps, which re-enable the input, set its grandparent element to relative
            // positioning and show the panel's current page index.
            return super.onContentPanelAfterLoad(repository) + ";this.editComp.attr('disabled', false);" +
                    "this.editComp.parent().parent().css('position','relative');" +
                    TemplateUtils.render("this.setValue((${CP}.currentPageIndex))", "CP", WebContentUtils.getContentPanel(repository));
        }

    }

    private static class PageNumberLabel extends com.fr.form.ui.Label {

        /**
         * 创建事件监听器
         *
         * @param repository session environment
         * @return 相应的事件监听者
         */
        @Override
        public Listener[] createListeners(Repository repository) {
            // The inherited listeners are replaced, not extended: one afterload listener on the
            // content panel runs the total-page script, and a second listener is built from the
            // panel alone.
            return new Listener[]{
                    new Listener(WebContentUtils.getContentPanel(repository), "afterload",
                            new JavaScriptImpl(onContentPanelAfterLoad(repository)), false),
                    new Listener(WebContentUtils.getContentPanel(repository))
            };
        }

        /**
         * 当ContentPanel加载完成时执行的脚本方法, 显示总页数
         *
         * @return 当ContentPanel加载完成时执行的脚本
         */
        private String onContentPanelAfterLoad(Repository repository) {
            // With 12 pages the label reads "/12"; when the total is zero or less it shows just
            // "/".
            String template = "if(${CP}.reportTotalPage>0)"
                    + "this.setText(\"/\"+${CP}.reportTotalPage); else this.setText(\"/\");";
            return TemplateUtils.render(template, "CP", WebContentUtils.getContentPanel(repository));
        }
    }


}
