/*
 * Renders the cells of a fill-in report as HTML td tags, adding to the inherited resTag the
 * attributes the client needs to edit each cell. Deleted cells are hidden with a "del" class.
 * Every td with HTML IDs gets a "position" attribute, and cells with a Present get a "presentable"
 * class plus their dependences. Cells with a widget get a JSON config stored under "editor" or
 * "widget". The showEditorAsWidget flag is false until setShowWidgetAttr copies it from the
 * WebReportCase. It changes widget sizes, marks configs editable, and makes displayNormalText
 * store a displayValue instead of nesting the cell HTML.
 */
package com.fr.write.web.chwriter;

import com.fr.base.BaseUtils;
import com.fr.base.FRContext;
import com.fr.base.Style;
import com.fr.base.present.Present;
import com.fr.form.ui.NameWidget;
import com.fr.form.ui.Widget;
import com.fr.form.ui.WidgetConfig;
import com.fr.form.ui.WidgetManager;
import com.fr.json.JSONArray;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.page.ReportSettingsProvider;
import com.fr.report.cell.CellElement;
import com.fr.report.cell.WriteCellElement;
import com.fr.report.worksheet.CalculatableReport;
import com.fr.script.Calculator;
import com.fr.stable.ArrayUtils;
import com.fr.stable.ColumnRow;
import com.fr.stable.html.Html;
import com.fr.stable.html.Tag;
import com.fr.stable.web.Repository;
import com.fr.web.core.reportcase.WebReportCase;
import com.fr.web.output.html.chwriter.EditableCellWriter;
import com.fr.web.output.html.chwriter.HtmlWriteCellBox;

public class WriteCellWriter extends EditableCellWriter {

    /**
     * Read by processWidget, skipValueWrapper and displayNormalText, so all three agree on whether
     * editors are drawn as always-visible widgets.
     */
    private boolean showEditorAsWidget = false;

    public WriteCellWriter(Repository repo, int reportIndex, CalculatableReport report) {
        super(repo, reportIndex, report);
    }

    public WriteCellWriter(Repository repo, int reportIndex, ReportSettingsProvider rs, CalculatableReport report) {
        super(repo, reportIndex, rs, report);
    }

    /**
     * 生成td的位置属性
     * @param id ColumnRow[]
     * @param reportIndex 当前报表块
     * @return 位置
     */
    private static String generateTdPositionAttr(ColumnRow[] id, int reportIndex) {
        // Each ID becomes its ColumnRow text plus "-" and the report index, and IDs are joined by
        // '-'. For example, IDs whose text is A1 and B1 in block 0 give "A1-0-B1-0".
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < id.length; i++) {
            if (i > 0) {
                sb.append('-');
            }
            sb.append(id[i] + "-" + reportIndex);
        }
        return sb.toString();
    }

    @Override
    protected boolean isVisible(HtmlWriteCellBox box) {
        WriteCellElement ce = (WriteCellElement) box.getCell();
        // A deleted cell is marked with the "del" class and reported invisible without consulting
        // the parent's rules.
        if (ce.isDel()) {
            resTag.cls("del");
            return false;
        } else {
            return super.isVisible(box);
        }
    }

    protected boolean shouldDrawBackground(HtmlWriteCellBox box) {
        // Calls isVisible, so a deleted cell also draws no background and gets the "del" class as
        // a side effect.
        return this.isVisible(box);
    }

    /**
     * 先判断单元格是否显示占位符。
     *
     * @param ce     单元格数据。
     * @param result 单元格值。
     * @return 如果为占位符则返回。
     */
    @Override
    protected Object getDisplayValue(CellElement ce, Object result) {
        // With content preview on and a Present attached, the cell's stored show value replaces
        // the computed result.
        if ((cellGUIAttr.isPreviewContent()) && ((WriteCellElement) ce).getPresent() != null) {
            return ((WriteCellElement) ce).getShowValue();
        } else {
            return super.getDisplayValue(ce, result);
        }
    }

    /**
     * 获取单元格的填报控件
     * @param ce 单元格
     * @return 单元格的控件
     */
    protected Widget getWidgetOfCell(CellElement ce) {
        return ((WriteCellElement) ce).getWidget();
    }

    protected void processWidget(WebReportCase wrc, CellElement ce, Widget widget, Object result, ColumnRow tlColumnRow, final Calculator calculator) {
        if (this.showEditorAsWidget && widget.isEditor()) {
            // In widget mode an editor shrinks by half the sum of its opposing border widths plus
            // one, using integer division. For example, a left border of 1 and a right border of 2
            // give singleWidth 4, so the width drops by 2.
            int singleWidth = BaseUtils.getBorderWidth(ce.getStyle().getBorderLeft()) + BaseUtils.getBorderWidth(ce.getStyle().getBorderRight()) + 1;
            int singleHeight = BaseUtils.getBorderWidth(ce.getStyle().getBorderTop()) + BaseUtils.getBorderWidth(ce.getStyle().getBorderBottom()) + 1;
            resTag.attr("widgetWidth", (this.cellWidth - ((singleWidth) / 2)) + "");
            resTag.attr("widgetHeight", (this.cellHeight - ((singleHeight) / 2)) + "");
        } else {
            // Without widget mode the full width is kept and the height loses one pixel.
            resTag.attr("widgetWidth", this.cellWidth + "");
            resTag.attr("widgetHeight", (this.cellHeight - 1) + "");
        }
        // Horizontal padding is removed so the widget spans the whole td.
        resTag.css("padding-left", "0").css("padding-right", "0");
        try {
            JSONObject jo = this.widget2ConfigWithJSONStyle(widget, result, tlColumnRow, ce, this.reportIndex, null, calculator);
            // In widget mode an editor's config is marked editable.
            if (this.showEditorAsWidget && widget.isEditor()) {
                jo.put("isEditable", true);
            }
            String value = jo.toString();
            Widget configWidget = widget;
            // For a NameWidget, only the attribute choice in addEditAttr2Tag uses the stored
            // widget. The JSON value is still built from the cell's own widget.
            if (widget instanceof NameWidget) {
                WidgetConfig config = WidgetManager.getInstance().getWidgetConfig(((NameWidget) widget).getName());
                // A name that no widget is kept under leaves the choice to the cell's own widget.
                if (config != null) {
                    configWidget = config.toWidget();
                }
            }
            addEditAttr2Tag(wrc, configWidget, value);
            // Runs only when the config was built, since it reads keys of that JSON.
            addHasAttr(jo);
        } catch (JSONException e) {
            // On a JSON failure the tag keeps its size and padding attributes but gets no widget
            // config.
            FRContext.getLogger().error(e.getMessage(), e);
        }
    }


    /**
     * 对单元格创建编辑属性
     *
     * @param wrc    选择的填报设置，配置信息
     * @param widget 表单元素
     * @param value  配置信息
     */
    protected void addEditAttr2Tag(WebReportCase wrc, Widget widget, String value) {
        // Nothing is added unless both the report case and the widget are present.
        if (wrc == null || widget == null) {
            //do nothing
        } else if (wrc.isShowWidgets()) {
            resTag.attr("widget", value);
            if (widget.isEditor()) {
                wrc.setFirstSelectedFlag(resTag);
            }
        } else {
            // Otherwise editors go under "editor" and are passed to setFirstSelectedFlag. Any
            // other widget goes under "widget".
            if (widget.isEditor()) {
                resTag.attr("editor", value);
                wrc.setFirstSelectedFlag(resTag);
            } else {
                resTag.attr("widget", value);
            }
        }
    }


    /**
     * jo是否含有这些属性
     *
     * @param jo JSONObject
     */
    private void addHasAttr(JSONObject jo) {
        // Either dependence key yields the same single flag. The attribute name is used as spelled
        // here.
        if (jo.has("dependenceMap") || jo.has("dependence")) {
            resTag.attr("hasDependece", "true");
        }
        if (jo.has("watermark")) {
            resTag.attr("hasWatermark", "true");
        }
        if (jo.has("attachment")) {
            resTag.attr("hasAttachment", "true");
        }
    }

    @Override
    protected void processOtherAttributes(HtmlWriteCellBox cellBox, Calculator calculator) {
        super.processOtherAttributes(cellBox, calculator);

        WriteCellElement ce = (WriteCellElement) cellBox.getCell();
        ColumnRow[] id = cellBox.getHtmlID();
        // Boxes without HTML IDs get no position attribute.
        if (id != null) {
            resTag.attr("position", generateTdPositionAttr(id, this.reportIndex));
        }

        // present
        Present present = ce.getPresent();
        if (present != null) {
            resTag.cls("presentable");

            String[] dep = present.dependence(calculator);

            // Dependences are written as a JSON array in "presentDep", and only when there is at
            // least one.
            if (!ArrayUtils.isEmpty(dep)) {
                try {
                    JSONArray jsa = new JSONArray(dep);
                    resTag.attr("presentDep", jsa.toString());
                } catch (com.fr.json.JSONException e) {
                    FRContext.getLogger().error(e.getMessage(), e);
                }
            }
        }
    }

    public boolean skipValueWrapper(CellElement ce) {
        // In widget mode any widget skips the value wrapper. Otherwise only widgets that are not
        // editors skip it.
        if (this.showEditorAsWidget) {
            return this.getWidgetOfCell(ce) != null;
        }
        return this.getWidgetOfCell(ce) != null && !this.getWidgetOfCell(ce).isEditor();
    }

    public void setShowWidgetAttr(WebReportCase wrc) {
        // A null report case leaves the flag as it was.
        if (wrc != null) {
            this.showEditorAsWidget = wrc.isShowWidgets();
        }
    }

    public int getHeightOfValueWrapper(CellElement ce) {
        // Same half-border rule as the widget height in processWidget. For example, top 2 and
        // bottom 1 give 4, so 2 is taken off cellHeight.
        int singleHdHeight = BaseUtils.getBorderWidth(ce.getStyle().getBorderTop()) + BaseUtils.getBorderWidth(ce.getStyle().getBorderBottom()) + 1;
        return this.cellHeight - (singleHdHeight / 2);
    }
    
    	
	protected void displayNormalText(CellElement ce, Object result,Tag inTd, int tagsize){
		Html html = super.getHtmlValue(ce, result, inTd, tagsize);
	
		// In widget mode an editor cell gets the formatted text as "displayValue", unless the cell
		// is shown as HTML or there is no HTML. The method then returns without nesting the HTML,
		// unless the cell has a hyperlink group.
		if(this.showEditorAsWidget && this.getWidgetOfCell(ce) != null && this.getWidgetOfCell(ce).isEditor()){
			// HTML不需要双向，直接显示
			if(!cellGUIAttr.isShowAsHTML() && html != null){
				resTag.attr("displayValue", Style.valueToText(result, ce.getStyle().getFormat()));
			}
	        
	        // 带超级链接/编辑框，则会有子元素
	        if(ce != null && ce.getNameHyperlinkGroup() == null){
	        	return ;
	        }
		}
		
		// In every other case the rendered HTML becomes a child of the td.
		if (html != null && inTd != null) {
			inTd.sub(html);
		}
	}
}
