package com.fr.web.output.html.chwriter;

import com.fr.base.Painter;
import com.fr.base.Style;
import com.fr.base.background.ColorBackground;
import com.fr.base.chart.BaseChartPainter;
import com.fr.general.FRFont;
import com.fr.general.GeneralUtils;
import com.fr.js.NameJavaScript;
import com.fr.js.NameJavaScriptGroup;
import com.fr.json.JSONArray;
import com.fr.json.JSONObject;
import com.fr.page.ClippedECPage;
import com.fr.page.PageCell;
import com.fr.page.ReportSettingsProvider;
import com.fr.report.cell.AbstractAnalyCellElement;
import com.fr.report.cell.CellElement;
import com.fr.report.cell.FloatElement;
import com.fr.report.cell.cellattr.core.ResultSubReport;
import com.fr.stable.CoreGraphHelper;
import com.fr.stable.StableUtils;
import com.fr.stable.html.Html;
import com.fr.stable.html.Tag;
import com.fr.stable.html.TextHtml;
import com.fr.stable.web.Repository;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.PrintWriter;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;

/**
 * Writes one cell of a report page as an HTML table cell: its span, its style (font, colour,
 * background colour, alignment, borders), its value as text (formatted by the style's format)
 * or, for a painter such as a chart, as an image of the cell's size that the page loads from the
 * server, or, for a sub-report, as a frame of the cell's size that shows the sub-report's
 * template, and its hyperlinks as the script a click runs.
 */
public abstract class CellHtmlWriter {

    /** The request's page data. */
    protected final Repository repo;
    /** The index of the report the cells belong to. */
    protected final int reportIndex;
    /** The page settings of the report, may be null. */
    protected final ReportSettingsProvider reportSettings;

    private ClippedECPage part;
    private int partIndex;
    /**
     * Stays 96 until setPart is called; writeFloat and size always use the dpi that was set last.
     */
    private int dpi = 96;

    /**
     * @param repo           the request's page data
     * @param reportIndex    the report's index
     * @param reportSettings the report's page settings, may be null
     */
    protected CellHtmlWriter(Repository repo, int reportIndex, ReportSettingsProvider reportSettings) {
        this.repo = repo;
        this.reportIndex = reportIndex;
        this.reportSettings = reportSettings;
    }

    /**
     * Sets the part of the page whose cells are written next: its widths and heights size the
     * painted values; the cells of the parts after the first get "-" and the part's index after
     * their ids ("A1-0-1"), so that ids stay unique on a page of several blocks.
     *
     * @param part  the part
     * @param index the part's index among the page's parts of cells
     * @param dpi   dots per inch of the page
     */
    public void setPart(ClippedECPage part, int index, int dpi) {
        this.part = part;
        this.partIndex = index;
        this.dpi = dpi;
    }

    /**
     * The td of a cell.
     *
     * @param pageCell the cell and its place on the page
     * @return the td
     */
    public Tag writeCell(PageCell pageCell) {
        CellElement ce = pageCell.getCell();
        Tag td = new Tag("td");
        if (pageCell.getColumnSpan() > 1) {
            td.attr("colspan", String.valueOf(pageCell.getColumnSpan()));
        }
        if (pageCell.getRowSpan() > 1) {
            td.attr("rowspan", String.valueOf(pageCell.getRowSpan()));
        }
        // A cell without a style is written with the default style, so writeStyle and the format
        // never see null.
        Style style = ce.getStyle() == null ? Style.DEFAULT_STYLE : ce.getStyle();
        writeStyle(td, style);
        Object value = getDisplayValue(ce, ce.getValue());
        if (value instanceof ResultSubReport) {
            writeSubReport(td, pageCell, (ResultSubReport) value);
        } else {
            // The sizes sum the current part's columns and rows; without a part they are 0, and a
            // painter then writes nothing.
            writeValue(td, value, style, size(pageCell.getColumn(), pageCell.getColumnSpan(), true),
                    size(pageCell.getRow(), pageCell.getRowSpan(), false));
        }
        writeHyperlink(repo, td, ce.getNameHyperlinkGroup());
        decorate(td, pageCell);
        // This must follow decorate, which sets the id. Only tds that have an id get the suffix,
        // and the first part keeps plain ids: A1 in the part with index 2 becomes "A1-2".
        if (partIndex > 0 && td.getAttr("id") != null) {
            td.attr("id", td.getAttr("id") + "-" + partIndex);
        }
        return td;
    }

    /**
     * A float of the current part, placed on it, as a table of one cell at its place and size over
     * the part's cells: its value as a cell's (a painter as an image), its style and hyperlinks.
     *
     * @param fe the float, its distances from the part's top left corner
     * @return the table
     */
    public Tag writeFloat(FloatElement fe) {
        // A float is sized and placed at the dpi of the last setPart.
        int width = fe.getWidth().toPixI(dpi);
        int height = fe.getHeight().toPixI(dpi);
        Tag td = new Tag("td");
        Style style = fe.getStyle() == null ? Style.DEFAULT_STYLE : fe.getStyle();
        writeStyle(td, style);
        writeValue(td, fe.getValue(), style, width, height);
        writeHyperlink(repo, td, fe.getNameHyperlinkGroup());
        // Absolute, so it is placed against the relative div that HTMLOutlet builds around the
        // part's table.
        return new Tag("table").cls("float").attr("cellspacing", "0").attr("cellpadding", "0")
                .css("position", "absolute").css("left", fe.getLeftDistance().toPixI(dpi) + "px")
                .css("top", fe.getTopDistance().toPixI(dpi) + "px").css("width", width + "px")
                .css("height", height + "px").css("table-layout", "fixed").sub(new Tag("tr").sub(td));
    }

    /** A value in its td: a painter as an image of the given size, else its text by the style's format. */
    private void writeValue(Tag td, Object value, Style style, int width, int height) {
        if (value instanceof Painter) {
            writePainter(repo, td, width, height, dpi, (Painter) value, style);
        } else {
            String text = Style.valueToText(value, style.getFormat());
            if (text != null && text.length() > 0) {
                td.sub(new TextHtml(text));
            }
        }
    }

    /**
     * The value a cell shows: what its present gave, where the view keeps that beside the value,
     * else its value as it is.
     *
     * @param ce     the cell
     * @param result its value
     * @return the value to show
     */
    protected Object getDisplayValue(CellElement ce, Object result) {
        // A present value that is not null wins over the value.
        if (ce instanceof AbstractAnalyCellElement && ((AbstractAnalyCellElement) ce).getPresentValue() != null) {
            return ((AbstractAnalyCellElement) ce).getPresentValue();
        }
        return result;
    }

    /**
     * Adds what a kind of page needs on a cell's td (ids, scripts ...).
     *
     * @param td       the td
     * @param pageCell the cell and its place
     */
    protected abstract void decorate(Tag td, PageCell pageCell);

    /**
     * A painter as an image of the cell's size (in pixels at dpi) kept in the request's page data;
     * a chart drawn as an image brings its hot areas (tooltips, hyperlinks) as an image map.
     */
    protected static void writePainter(Repository repo, Tag td, int width, int height, int dpi, Painter painter, Style style) {
        // A cell of zero width or height (a hidden row or column, or no part set) gets no image.
        if (width <= 0 || height <= 0) {
            return;
        }
        Tag img = new Tag("img").css("width", width + "px").css("height", height + "px").css("display", "block");
        // No padding, so the image fills the cell exactly.
        td.css("padding", "0");
        if (painter instanceof BaseChartPainter) {
            JSONObject config = ((BaseChartPainter) painter).createJSONConfig(repo, width, height);
            JSONArray items = (JSONArray) config.opt("items");
            int count = items == null ? 0 : items.length();
            // The selected index is clipped to the last item: selectedIndex 5 with 3 items takes
            // item 2. When there are no items, the chart is painted below instead.
            Object item = count == 0 ? null : items.opt(Math.min(config.optInt("selectedIndex", 0), count - 1));
            // An item marked as JS is not used as an image here; the chart is then painted to an
            // image like any other painter.
            if (item instanceof JSONObject && !((JSONObject) item).optBoolean("isJS", false)) {
                JSONObject jo = (JSONObject) item;
                td.sub(img.attr("src", jo.optString("url", null)).attr("usemap", jo.optString("usemap", null)));
                td.sub(rawHtml(jo.optString("mapHtml", null)));
                return;
            }
        }
        BufferedImage image = CoreGraphHelper.createBufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = image.createGraphics();
        try {
            painter.paint(g, width, height, dpi, style);
        } finally {
            g.dispose();
        }
        td.sub(img.attr("src", repo.checkoutObject(image, "image")));
    }

    /**
     * A sub-report as a frame of the cell's size that opens its template as a report of its own,
     * with the parameter values worked out for the cell.
     */
    private void writeSubReport(Tag td, PageCell pageCell, ResultSubReport sub) {
        // The source is a query on the current address, so the frame is answered by the same
        // servlet.
        StringBuilder src = new StringBuilder("?reportlet=").append(encode(sub.getPackee()));
        for (Object o : sub.getParameters().entrySet()) {
            Map.Entry e = (Map.Entry) o;
            // Each key and value is URL-encoded, so an "&" or "=" inside a parameter does not
            // split the query.
            src.append('&').append(encode(e.getKey())).append('=').append(encode(e.getValue()));
        }
        td.css("padding", "0").sub(new Tag("iframe").attr("src", src.toString()).attr("frameborder", "0")
                .css("width", size(pageCell.getColumn(), pageCell.getColumnSpan(), true) + "px")
                .css("height", size(pageCell.getRow(), pageCell.getRowSpan(), false) + "px").css("display", "block"));
    }

    /** A value as text in a URL's query (UTF-8). */
    private static String encode(Object value) {
        // Spaces are encoded as "+", as in form data.
        return URLEncoder.encode(GeneralUtils.objectToString(value), StandardCharsets.UTF_8);
    }

    /** The pixel size of a span of the current part's columns (or rows); 0 without a part. */
    private int size(int from, int span, boolean columns) {
        int size = 0;
        // The part's own columns are summed, each one rounded to pixels first. For example, a cell
        // at column 2 with a span of 3 adds the widths of columns 2, 3 and 4, so the total can
        // differ by a pixel from rounding the whole.
        for (int i = from; part != null && i < from + span; i++) {
            size += (columns ? part.getColumnWidth(i) : part.getRowHeight(i)).toPixI(dpi);
        }
        return size;
    }

    /**
     * The cell's hyperlinks, their parameters calculated for this cell: a click runs each link's
     * script in its own scope.
     */
    protected static void writeHyperlink(Repository repo, Tag td, NameJavaScriptGroup group) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; group != null && i < group.size(); i++) {
            NameJavaScript link = group.getNameHyperlink(i);
            if (link != null && link.getJavaScript() != null) {
                // Each link runs in a function of its own, so its variables and a return stay
                // within that link and the next link still runs.
                sb.append("(function(){").append(link.getJavaScript().createJS(repo)).append("}());");
            }
        }
        if (sb.length() > 0) {
            td.attr("onclick", sb.toString()).css("cursor", "pointer");
        }
    }

    /** HTML written as it is (the image map a chart gives). */
    private static Html rawHtml(final String html) {
        if (html == null) {
            return null;
        }
        return new Html() {
            public void writeHtml(PrintWriter writer) {
                writer.write(html);
            }

            public String toHtml() {
                return html;
            }
        };
    }

    /** A cell's style on its td: font, colour, background colour, alignment and borders. */
    protected static void writeStyle(Tag td, Style style) {
        FRFont font = style.getFRFont();
        if (font != null) {
            td.css("font-family", font.getName());
            td.css("font-size", font.getSize() + "pt");
            if ((font.getStyle() & Font.BOLD) != 0) {
                td.css("font-weight", "bold");
            }
            if ((font.getStyle() & Font.ITALIC) != 0) {
                td.css("font-style", "italic");
            }
            if (font.getForeground() != null) {
                td.css("color", color(font.getForeground()));
            }
        }
        if (style.getBackground() instanceof ColorBackground && ((ColorBackground) style.getBackground()).getColor() != null) {
            td.css("background-color", StableUtils.javaColorToCSSColor(((ColorBackground) style.getBackground()).getColor()));
        }
        // The alignment codes map as written: 0 to centre, 4 to right and anything else to left;
        // vertically, 1 to top, 3 to bottom and anything else to middle.
        td.css("text-align", style.getHorizontalAlignment() == 0 ? "center" : style.getHorizontalAlignment() == 4 ? "right" : "left");
        td.css("vertical-align", style.getVerticalAlignment() == 1 ? "top" : style.getVerticalAlignment() == 3 ? "bottom" : "middle");
        border(td, "top", style.getBorderTop(), style.getBorderTopColor());
        border(td, "left", style.getBorderLeft(), style.getBorderLeftColor());
        border(td, "bottom", style.getBorderBottom(), style.getBorderBottomColor());
        border(td, "right", style.getBorderRight(), style.getBorderRightColor());
    }

    private static void border(Tag td, String side, int line, Color color) {
        if (line > 0) {
            // Any line above 0 is written as a 1px solid line, whatever its kind or width; a
            // border without a colour is black.
            td.css("border-" + side, "1px solid " + color(color == null ? Color.BLACK : color));
        }
    }

    private static String color(Color c) {
        // Alpha is dropped: red 255, green 0, blue 0 becomes "#ff0000" at any transparency.
        return String.format("#%02x%02x%02x", c.getRed(), c.getGreen(), c.getBlue());
    }
}
