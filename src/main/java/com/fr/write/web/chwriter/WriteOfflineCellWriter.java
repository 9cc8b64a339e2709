/*
 * Writes the cell HTML for a fill-in report that is exported for offline use, building on
 * WriteCellWriter. Column widths and row heights are read once at construction, so that unwrapLobs
 * can turn Painter values into images sized to the cell's span. widget2ConfigWithJSONStyle builds
 * each widget config on the server from the value, option items, session ID, location, dependences
 * and flags, with an empty widgetUrl. processWidget lets the parent place that config on the tag,
 * then adds row-button attributes.
 */
package com.fr.write.web.chwriter;

import com.fr.base.DynamicUnitList;
import com.fr.base.Painter;
import com.fr.base.Style;
import com.fr.cache.Attachment;
import com.fr.data.TableDataSource;
import com.fr.form.ui.DateEditor;
import com.fr.form.ui.FieldEditor;
import com.fr.form.ui.MultiFileEditor;
import com.fr.form.ui.TreeEditor;
import com.fr.form.ui.Widget;
import com.fr.form.ui.WidgetDependProvider;
import com.fr.general.DateUtils;
import com.fr.general.FArray;
import com.fr.json.JSONArray;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.report.ReportHelper;
import com.fr.report.cell.CellElement;
import com.fr.report.report.ECReport;
import com.fr.report.web.button.write.AppendRowButton;
import com.fr.report.web.button.write.DeleteRowButton;
import com.fr.report.worksheet.CalculatableReport;
import com.fr.script.Calculator;
import com.fr.stable.ColumnRow;
import com.fr.stable.CoreGraphHelper;
import com.fr.stable.StringUtils;
import com.fr.stable.web.Repository;
import com.fr.web.RepositoryHelper;
import com.fr.web.core.SessionIDInfor;
import com.fr.web.core.reportcase.WebReportCase;

import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.image.BufferedImage;
import java.sql.Timestamp;
import java.util.Date;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

/**
 * CH模式下，填报报表导出离线报表所需要用到的HTML脚本带的writer。
 *
 */
public class WriteOfflineCellWriter extends WriteCellWriter {

    /**
     * Both lists come from the report cast to ECReport, so any other report type fails in the
     * constructor.
     */
    private DynamicUnitList columnWidthList;
    private DynamicUnitList rowHeightList;

    public WriteOfflineCellWriter(Repository repo, int reportIndex, CalculatableReport report) {
        super(repo, reportIndex, report);
        this.columnWidthList = ReportHelper.getColumnWidthList((ECReport) report);
        this.rowHeightList = ReportHelper.getRowHeightList((ECReport) report);
    }

    @Override
    protected void processWidget(WebReportCase wrc, CellElement ce, Widget obj, Object result, ColumnRow tlColumnRow, final Calculator calculator) {
        super.processWidget(wrc, ce, obj, result, tlColumnRow, calculator);

        // Append-row buttons add their fixed cell and row count, and delete-row buttons add only
        // their fixed cell.
        if (obj instanceof AppendRowButton) {
            this.resTag.attr("fixCell", ((AppendRowButton) obj).getFixCell() + "");
            this.resTag.attr("fixCount", ((AppendRowButton) obj).getCount() + "");
        } else if (obj instanceof DeleteRowButton) {
            this.resTag.attr("fixCell", ((DeleteRowButton) obj).getFixCell() + "");
        }
    }

    /**
     * 直接使用服务器端返回的配置数据
     */
    @Override
    protected JSONObject widget2ConfigWithJSONStyle(Widget obj, Object result, ColumnRow tlColumnRow, CellElement ce, int reporIndex, String attachURL, Calculator calculator) throws JSONException {
        // Only DateEditor values that are not Timestamps are adjusted. A Date becomes a
        // DATEFORMAT1 string, and a failure in formatting falls back to the value's text. A blank
        // value is replaced by its own text, and other non-blank values stay as they were.
        if (obj instanceof DateEditor && result != null && !(result instanceof Timestamp)) {
            String val = result.toString();
            if (StringUtils.isNotBlank(val)) {
                try {
                    if (result instanceof Date) {
                        // 日期值转成DATEFORMAT1格式的字符串
                        result = DateUtils.DATEFORMAT1.format((Date) result);
                    }
                } catch (Throwable ex) {
                    result = val;
                }
            } else {
                result = val;
            }
        }

        JSONObject jo = obj.createJSONConfig(this.repo, calculator, null);

        // The value is converted with the repository's calculator, not the one passed in.
        Object rt = obj.value2Config(result, repo.getCalculator());
        jo.put("value", rt);

        this.createItems(obj, jo, calculator);
        // 当前session ID
        jo.put("sessionID", RepositoryHelper.getSessionIDInfor(repo).getSessionID());
        // The top-left column and row are copied into a new ColumnRow for the config.
        jo.put("location", ColumnRow.valueOf(tlColumnRow.getColumn(), tlColumnRow.getRow()));
        jo.put("reportIndex", reporIndex);

        // The map is added only when present, and WriteCellWriter.addHasAttr then flags the tag
        // with hasDependece.
        if (obj instanceof WidgetDependProvider) {
            Map dependenceMap = ((WidgetDependProvider) obj).getDependenceMap();
            if (dependenceMap != null) {
                jo.put("dependenceMap", dependenceMap);
            }
        }

        // 多文件控件的值为附件或图片时加上标记
        if (obj instanceof MultiFileEditor && (result instanceof FArray || result instanceof Attachment || result instanceof Image)) {
            jo.put("attachment", true);
        }
        jo.put("fontSize", ce.getStyle().getFRFont().getSize());

        // An empty widgetUrl is always set.
        jo.put("widgetUrl", "");
        return jo;
    }

    private void createItems(Widget obj, JSONObject jo, Calculator calculator) {
        SessionIDInfor sessID = RepositoryHelper.getSessionIDInfor(repo);
        HttpServletRequest req = repo.getHttpServletRequest();
        // The session's TableDataSource is placed on the calculator before any items are loaded.
        calculator.setAttribute(TableDataSource.class, sessID.getTableDataSource());

        if (obj instanceof FieldEditor) {
            try {
                JSONArray jsonItems;
                // A TreeEditor loads direct tree data, and other field editors create their JSON
                // data. Any exception leaves the config without "items".
                if (obj instanceof TreeEditor) {
                    jsonItems = ((TreeEditor) obj).loadDirectTreeData(sessID, calculator, req);
                } else {
                    jsonItems = ((FieldEditor) obj).createJSONData(sessID, calculator, req);
                }
                jo.put("items", jsonItems);
            } catch (Exception ex) {

            }
        }
    }


    /**
     * 处理Image的输出尺寸问题：将Painter绘制成单元格大小的图片
     */
    @Override
    protected Object unwrapLobs(CellElement ce, Object o) {
        Style style = ce.getStyle();
        o = super.unwrapLobs(ce, o);
        if (o instanceof Painter) {
            // 创建正确大小的图片
            int w = columnWidthList.getRangeValue(ce.getColumn(), ce.getColumn() + ce.getColumnSpan()).toPixI(96);
            int h = rowHeightList.getRangeValue(ce.getRow(), ce.getRow() + ce.getRowSpan()).toPixI(96);
            BufferedImage img = CoreGraphHelper.createBufferedImage(w, h, 2);
            Graphics2D g = img.createGraphics();
            ((Painter) o).paint(g, w, h, 96, style);
            // The graphics context is released once the painter has drawn into the image.
            g.dispose();
            // The sized image replaces the Painter as the value to output.
            o = img;
        }
        return o;
    }


}
