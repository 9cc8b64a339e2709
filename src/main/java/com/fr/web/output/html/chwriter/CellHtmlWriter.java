package com.fr.web.output.html.chwriter;

import com.fr.base.Style;
import com.fr.general.FRFont;
import com.fr.page.PageCell;
import com.fr.page.ReportSettingsProvider;
import com.fr.report.cell.CellElement;
import com.fr.stable.html.Tag;
import com.fr.stable.web.Repository;

import java.awt.Color;
import java.awt.Font;

/**
 * Writes one cell of a report page as an HTML table cell: its span, its style (font, colour,
 * alignment, borders) and its value as text (formatted by the style's format).
 */
public abstract class CellHtmlWriter {

    /** The request's page data. */
    protected final Repository repo;
    /** The index of the report the cells belong to. */
    protected final int reportIndex;
    /** The page settings of the report, may be null. */
    protected final ReportSettingsProvider reportSettings;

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
        Style style = ce.getStyle() == null ? Style.DEFAULT_STYLE : ce.getStyle();
        writeStyle(td, style);
        Object value = getDisplayValue(ce, ce.getValue());
        String text = Style.valueToText(value, style.getFormat());
        if (text != null && text.length() > 0) {
            td.sub(new com.fr.stable.html.TextHtml(text));
        }
        decorate(td, pageCell);
        return td;
    }

    /**
     * The value a cell shows; the base shows its value as it is.
     *
     * @param ce     the cell
     * @param result its value
     * @return the value to show
     */
    protected Object getDisplayValue(CellElement ce, Object result) {
        return result;
    }

    /**
     * Adds what a kind of page needs on a cell's td (ids, scripts ...).
     *
     * @param td       the td
     * @param pageCell the cell and its place
     */
    protected abstract void decorate(Tag td, PageCell pageCell);

    private static void writeStyle(Tag td, Style style) {
        FRFont font = style.getFRFont();
        if (font != null) {
            td.css("font-family", font.getFamily());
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
        td.css("text-align", style.getHorizontalAlignment() == 0 ? "center" : style.getHorizontalAlignment() == 4 ? "right" : "left");
        td.css("vertical-align", style.getVerticalAlignment() == 1 ? "top" : style.getVerticalAlignment() == 3 ? "bottom" : "middle");
        border(td, "top", style.getBorderTop(), style.getBorderTopColor());
        border(td, "left", style.getBorderLeft(), style.getBorderLeftColor());
        border(td, "bottom", style.getBorderBottom(), style.getBorderBottomColor());
        border(td, "right", style.getBorderRight(), style.getBorderRightColor());
    }

    private static void border(Tag td, String side, int line, Color color) {
        if (line > 0) {
            td.css("border-" + side, "1px solid " + color(color == null ? Color.BLACK : color));
        }
    }

    private static String color(Color c) {
        return String.format("#%02x%02x%02x", c.getRed(), c.getGreen(), c.getBlue());
    }
}
