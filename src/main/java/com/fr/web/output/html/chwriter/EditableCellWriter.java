package com.fr.web.output.html.chwriter;

import com.fr.base.FRContext;
import com.fr.base.Formula;
import com.fr.base.Painter;
import com.fr.base.Style;
import com.fr.data.core.db.handler.BlobDelegate;
import com.fr.form.ui.Widget;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.page.ReportSettingsProvider;
import com.fr.report.cell.CellElement;
import com.fr.report.cell.cellattr.CellGUIAttr;
import com.fr.report.worksheet.CalculatableReport;
import com.fr.script.Calculator;
import com.fr.stable.ColumnRow;
import com.fr.stable.html.Html;
import com.fr.stable.html.Tag;
import com.fr.stable.html.TextHtml;
import com.fr.stable.web.Repository;
import com.fr.web.core.reportcase.WebReportCase;

import java.awt.image.RenderedImage;
import java.io.PrintWriter;
import java.nio.charset.StandardCharsets;

/**
 * Writes the cells of an editable page (a fill-in page) as HTML table cells. For each cell the
 * td ({@link #resTag}) gets its span and size, its style unless hidden, its widget's
 * configuration as JSON when it has a widget, its hyperlinks unless it has an editor, its
 * value as text (a painter as an image) unless the widget shows it, and what the kind of page
 * adds; style, hyperlinks and painters are written as on the paged page
 * ({@link CellHtmlWriter}). Subclasses decide which cells are visible, what value is shown and
 * which widget a cell has.
 */
public abstract class EditableCellWriter {

    /** The request's page data. */
    protected final Repository repo;
    /** The index of the report the cells belong to. */
    protected final int reportIndex;
    /** The page settings of the report, may be null. */
    protected final ReportSettingsProvider reportSettings;
    /** The calculated report the cells belong to. */
    protected final CalculatableReport report;

    /** The td of the cell being written. */
    protected Tag resTag;
    /** The GUI attributes of the cell being written (the defaults when it has none). */
    protected CellGUIAttr cellGUIAttr;
    /** The width of the cell being written, in pixels. */
    protected int cellWidth;
    /** The height of the cell being written, in pixels. */
    protected int cellHeight;

    protected EditableCellWriter(Repository repo, int reportIndex, CalculatableReport report) {
        this(repo, reportIndex, null, report);
    }

    protected EditableCellWriter(Repository repo, int reportIndex, ReportSettingsProvider reportSettings, CalculatableReport report) {
        this.repo = repo;
        this.reportIndex = reportIndex;
        this.reportSettings = reportSettings;
        this.report = report;
    }

    /**
     * The td of a cell.
     *
     * @param box        the cell and its size
     * @param wrc        how the page lays out the report, may be null
     * @param calculator the calculator of the page
     * @return the td
     */
    public Tag writeCell(HtmlWriteCellBox box, WebReportCase wrc, Calculator calculator) {
        CellElement ce = box.getCell();
        resTag = new Tag("td");
        // Falls back to the defaults, so the later steps and subclasses can read cellGUIAttr
        // without a null check.
        cellGUIAttr = ce.getCellGUIAttr() == null ? CellGUIAttr.DEFAULT_CELLGUIATTR : ce.getCellGUIAttr();
        cellWidth = box.getWidth();
        cellHeight = box.getHeight();
        // The spans are taken from the cell element here, not from a page cell.
        if (ce.getColumnSpan() > 1) {
            resTag.attr("colspan", String.valueOf(ce.getColumnSpan()));
        }
        if (ce.getRowSpan() > 1) {
            resTag.attr("rowspan", String.valueOf(ce.getRowSpan()));
        }
        // This runs before the visibility test, so a subclass takes the layout for hidden cells
        // too.
        setShowWidgetAttr(wrc);
        // A hidden cell still gets its td and its span, so the row keeps its columns, but it gets
        // no style, widget, hyperlinks or value.
        if (!isVisible(box)) {
            resTag.css("display", "none");
            return resTag;
        }
        resTag.css("width", cellWidth + "px").css("height", cellHeight + "px");
        if (shouldDrawBackground(box)) {
            CellHtmlWriter.writeStyle(resTag, ce.getStyle() == null ? Style.DEFAULT_STYLE : ce.getStyle());
        }
        // Large objects are unwrapped before the widget and the text get the value, so both see
        // the same string.
        Object result = unwrapLobs(ce, ce.getValue());
        Widget widget = getWidgetOfCell(ce);
        if (widget != null) {
            processWidget(wrc, ce, widget, result, ColumnRow.valueOf(ce.getColumn(), ce.getRow()), calculator);
        }
        // A cell whose widget is an editor gets no hyperlinks; a widget that is not an editor
        // keeps them.
        if (widget == null || !widget.isEditor()) {
            CellHtmlWriter.writeHyperlink(repo, resTag, ce.getNameHyperlinkGroup());
        }
        if (!skipValueWrapper(ce)) {
            // The fixed height with hidden overflow clips a long value to the cell.
            Tag wrapper = new Tag("div").css("height", getHeightOfValueWrapper(ce) + "px").css("overflow", "hidden");
            displayNormalText(ce, getDisplayValue(ce, result), wrapper, 0);
            resTag.sub(wrapper);
        }
        processOtherAttributes(box, calculator);
        return resTag;
    }

    /**
     * @return whether the cell is shown: a cell of a zero-sized row or column is hidden
     */
    protected boolean isVisible(HtmlWriteCellBox box) {
        return box.getWidth() > 0 && box.getHeight() > 0;
    }

    /**
     * @return whether the cell's style (font, colours, borders) is written
     */
    protected boolean shouldDrawBackground(HtmlWriteCellBox box) {
        return isVisible(box);
    }

    /**
     * The value a cell shows: the result of a formula, else the value.
     */
    protected Object getDisplayValue(CellElement ce, Object result) {
        // Only the formula's result is shown, never the formula itself.
        return result instanceof Formula ? ((Formula) result).getResult() : result;
    }

    /**
     * @return the widget of a cell, null when it has none; the base knows no widgets
     */
    protected Widget getWidgetOfCell(CellElement ce) {
        return null;
    }

    /**
     * Writes a cell's widget: its configuration as JSON in the attribute "widget".
     */
    protected void processWidget(WebReportCase wrc, CellElement ce, Widget widget, Object result, ColumnRow tlColumnRow, Calculator calculator) {
        try {
            // The base passes no attachment address, so "widgetUrl" is left out.
            resTag.attr("widget", widget2ConfigWithJSONStyle(widget, result, tlColumnRow, ce, reportIndex, null, calculator).toString());
        } catch (JSONException e) {
            FRContext.getLogger().error(e.getMessage(), e);
        }
    }

    /**
     * The configuration of a cell's widget: the widget's own, its value, the cell it is in, the
     * report's index, the font size of the cell and the address of its attachments.
     */
    protected JSONObject widget2ConfigWithJSONStyle(Widget widget, Object result, ColumnRow tlColumnRow, CellElement ce,
                                                    int reportIndex, String attachURL, Calculator calculator) throws JSONException {
        JSONObject jo = widget.createJSONConfig(repo, calculator, null);
        jo.put("value", widget.value2Config(result, calculator));
        jo.put("location", tlColumnRow.toString());
        jo.put("reportIndex", reportIndex);
        if (ce.getStyle() != null && ce.getStyle().getFRFont() != null) {
            jo.put("fontSize", ce.getStyle().getFRFont().getSize());
        }
        if (attachURL != null) {
            jo.put("widgetUrl", attachURL);
        }
        return jo;
    }

    /**
     * Adds what the kind of page needs on the td; the base adds the tooltip of the cell.
     */
    protected void processOtherAttributes(HtmlWriteCellBox cellBox, Calculator calculator) {
        if (cellGUIAttr.getTooltipText() != null) {
            resTag.attr("title", cellGUIAttr.getTooltipText());
        }
    }

    /**
     * The content of a cell as HTML: its value as text formatted by its style, or, for a cell
     * shown as HTML, the text as it is. Null when the cell shows nothing, or when its value is a
     * painter (a chart), which goes into inTd as an image of the cell's size, or an image (a chart
     * the offline page drew), which goes into inTd as it is.
     */
    protected Html getHtmlValue(CellElement ce, Object result, Tag inTd, int tagsize) {
        if (result instanceof Painter) {
            // Painted at the request's resolution, at the cell's size from the box.
            CellHtmlWriter.writePainter(repo, inTd, cellWidth, cellHeight, repo.getResolution(), (Painter) result,
                    ce.getStyle() == null ? Style.DEFAULT_STYLE : ce.getStyle());
            return null;
        }
        // An image is kept in the page data and shown at its own size, with no width or height
        // set.
        if (result instanceof RenderedImage) {
            inTd.sub(new Tag("img").attr("src", repo.checkoutObject(result, "image")));
            return null;
        }
        String text = Style.valueToText(result, ce.getStyle() == null ? null : ce.getStyle().getFormat());
        if (text == null || text.length() == 0) {
            return null;
        }
        // A cell shown as HTML writes its text as it is, markup included.
        if (cellGUIAttr.isShowAsHTML()) {
            final String html = text;
            return new Html() {
                public void writeHtml(PrintWriter writer) {
                    writer.write(html);
                }

                public String toHtml() {
                    return html;
                }
            };
        }
        return new TextHtml(text);
    }

    /**
     * Puts the content of a cell into the tag it is shown in.
     */
    protected void displayNormalText(CellElement ce, Object result, Tag inTd, int tagsize) {
        Html html = getHtmlValue(ce, result, inTd, tagsize);
        // Nothing is added when there is no content or no tag to hold it.
        if (html != null && inTd != null) {
            inTd.sub(html);
        }
    }

    /**
     * A value read from a database's large object (kept as bytes) as the text of its bytes;
     * other values as they are.
     */
    protected Object unwrapLobs(CellElement ce, Object o) {
        if (o instanceof BlobDelegate) {
            // The bytes are always read as UTF-8, whatever encoding they were stored in.
            return new String(((BlobDelegate) o).getBytes(), StandardCharsets.UTF_8);
        }
        return o;
    }

    /**
     * @return whether the value is left out because the widget shows it; the base always writes it
     */
    public boolean skipValueWrapper(CellElement ce) {
        return false;
    }

    /**
     * Takes what the page's layout says about showing widgets; the base shows none.
     */
    public void setShowWidgetAttr(WebReportCase wrc) {
    }

    /**
     * @return the height of the block that holds the value, in pixels
     */
    public int getHeightOfValueWrapper(CellElement ce) {
        // In the base the wrapper is exactly as high as the cell, so it clips the value at the
        // cell's bottom edge.
        return cellHeight;
    }
}
