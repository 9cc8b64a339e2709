package com.fr.page;

import com.fr.base.Margin;
import com.fr.base.Painter;
import com.fr.base.Style;
import com.fr.general.FRFont;
import com.fr.report.cell.CellElement;
import com.fr.report.cell.FloatElement;
import com.fr.stable.unit.UNIT;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.Shape;
import java.awt.geom.Line2D;
import java.awt.geom.Rectangle2D;
import java.util.List;

/**
 * Draws one page into a graphics at a resolution: the paper's printable area starts at the left
 * and top margins (below the header band); each clipped part is drawn at its offset. The
 * report's header and footer are drawn in their bands above and below it. A part of
 * cells draws every cell's background, its value's text in the cell's font and alignment (a
 * painter value, such as a chart, paints itself in the cell) and its borders; a chart part draws
 * its chart. The part's floats are drawn after its cells, as the cells are, at their places.
 */
public class PagePainter implements PagePainterProvider {

    private final ReportPageProvider page;
    private final Graphics2D g2d;
    private final int resolution;
    private final boolean paintPaper;

    /**
     * @param page       the page
     * @param g2d        where to draw; its origin is the page's top left corner
     * @param resolution dots per inch of the graphics
     * @param paintPaper true also fills the paper white first
     */
    public PagePainter(ReportPageProvider page, Graphics2D g2d, int resolution, boolean paintPaper) {
        this.page = page;
        this.g2d = g2d;
        this.resolution = resolution;
        this.paintPaper = paintPaper;
    }

    public void convert() {
        // The paper is filled first; filling later would cover the header, footer and parts.
        if (paintPaper) {
            g2d.setColor(Color.white);
            g2d.fill(new Rectangle2D.Double(0, 0, page.getPaperWidth().toPixD(resolution), page.getPaperHeight().toPixD(resolution)));
        }
        Margin margin = page.getPaperSetting().getMargin();
        double left = margin.getLeft().toPixD(resolution);
        double top = margin.getTop().toPixD(resolution);
        ReportSettingsProvider rs = page.getReportSettings();
        if (rs != null && rs.getHeaderHeight() != null) {
            // The header is drawn at the top margin before top moves down by its height; the parts
            // start below it.
            paintHF(page.getSourceResultReport() == null ? null : page.getSourceResultReport().getHeader(0), left, top, rs.getHeaderHeight());
            top += rs.getHeaderHeight().toPixD(resolution);
        }
        if (rs != null && rs.getFooterHeight() != null) {
            // The footer's top is paper height minus bottom margin minus footer height. For
            // example, 1123 - 96 - 48 = 979 px.
            double bottom = page.getPaperHeight().toPixD(resolution) - margin.getBottom().toPixD(resolution) - rs.getFooterHeight().toPixD(resolution);
            paintHF(page.getSourceResultReport() == null ? null : page.getSourceResultReport().getFooter(0), left, bottom, rs.getFooterHeight());
        }
        ClippedPageProvider[] parts = page.getPages();
        for (int i = 0; i < parts.length; i++) {
            double x = left + parts[i].getOffsetX().toPixD(resolution);
            double y = top + parts[i].getOffsetY().toPixD(resolution);
            // Each part gets its own copy of the graphics, so translations never add up from one
            // part to the next.
            Graphics2D g = (Graphics2D) g2d.create();
            try {
                g.translate(x, y);
                // Cell parts are tested first; a provider of neither kind is skipped.
                if (parts[i] instanceof ClippedECPage) {
                    paintCells((ClippedECPage) parts[i], g);
                } else if (parts[i] instanceof PaintableClippedPage) {
                    ((PaintableClippedPage) parts[i]).paint(g, resolution);
                }
            } finally {
                g.dispose();
            }
        }
    }

    /** A header or footer in its band across the printable width: left, centre and right texts. */
    private void paintHF(ReportHFProvider hf, double left, double top, UNIT height) {
        if (hf == null) {
            return;
        }
        Margin margin = page.getPaperSetting().getMargin();
        double width = page.getPaperWidth().toPixD(resolution) - left - margin.getRight().toPixD(resolution);
        Rectangle2D band = new Rectangle2D.Double(left, top, width, height.toPixD(resolution));
        // The codes follow paintText: 0 centres, 4 aligns right, and any other value, 2 here,
        // aligns left.
        paintText(g2d, band, ReportPage.hfText(hf.getLeftList(), page), Style.DEFAULT_STYLE, 2);
        paintText(g2d, band, ReportPage.hfText(hf.getCenterList(), page), Style.DEFAULT_STYLE, 0);
        paintText(g2d, band, ReportPage.hfText(hf.getRightList(), page), Style.DEFAULT_STYLE, 4);
    }

    private void paintCells(ClippedECPage part, Graphics2D g) {
        int columns = part.getColumnCount();
        int rows = part.getRowCount();
        // Each array has count + 1 edges, so column + span is valid for a cell ending at the last
        // column.
        double[] xs = positions(part, columns, true);
        double[] ys = positions(part, rows, false);
        List<PageCell> cells = part.getPageCells();
        for (int i = 0; i < cells.size(); i++) {
            PageCell pc = cells.get(i);
            double x0 = xs[pc.getColumn()], x1 = xs[pc.getColumn() + pc.getColumnSpan()];
            double y0 = ys[pc.getRow()], y1 = ys[pc.getRow() + pc.getRowSpan()];
            Rectangle2D rect = new Rectangle2D.Double(x0, y0, x1 - x0, y1 - y0);
            // A cell on a zero-size column or row is skipped whole: no background, text or border
            // lines.
            if (rect.getWidth() <= 0 || rect.getHeight() <= 0) {
                continue;
            }
            CellElement cell = pc.getCell();
            paintElement(g, rect, cell.getValue(), cell.getStyle());
        }
        // Floats are drawn after all cells, so they lie on top.
        List<FloatElement> floats = part.getPageFloats();
        for (int i = 0; i < floats.size(); i++) {
            FloatElement fe = floats.get(i);
            paintElement(g, new Rectangle2D.Double(fe.getLeftDistance().toPixD(resolution), fe.getTopDistance().toPixD(resolution),
                    fe.getWidth().toPixD(resolution), fe.getHeight().toPixD(resolution)), fe.getValue(), fe.getStyle());
        }
    }

    /** A cell's or a float's background, value and borders in its rectangle. */
    private void paintElement(Graphics2D g, Rectangle2D rect, Object value, Style style) {
        if (style == null) {
            style = Style.DEFAULT_STYLE;
        }
        if (style.getBackground() != null) {
            style.getBackground().paint(g, rect);
        }
        if (value instanceof Painter) {
            paintPainter(g, rect, (Painter) value, style);
        } else {
            paintText(g, rect, value, style, style.getHorizontalAlignment());
        }
        // Borders are drawn last, so background and text never cover them.
        paintBorders(g, rect, style);
    }

    /** Pixel positions of the edges of the part's columns (or rows): count + 1 values from 0. */
    private double[] positions(ClippedECPage part, int count, boolean columns) {
        double[] p = new double[count + 1];
        for (int i = 0; i < count; i++) {
            UNIT size = columns ? part.getColumnWidth(i) : part.getRowHeight(i);
            // Each edge is an unrounded running sum, so fractions do not build up. At 72 DPI,
            // three 96-DPI widths of 25 px give edges 0, 18.75, 37.5, 56.25.
            p[i + 1] = p[i] + size.toPixD(resolution);
        }
        return p;
    }

    /** A painter paints itself in the cell's rectangle, clipped to it. */
    private void paintPainter(Graphics2D g, Rectangle2D rect, Painter painter, Style style) {
        // The painter draws on a copy, so its clip, transform and colour changes do not reach
        // later cells.
        Graphics2D pg = (Graphics2D) g.create();
        try {
            pg.clip(rect);
            pg.translate(rect.getX(), rect.getY());
            // Width and height are cut down to whole pixels for the painter.
            painter.paint(pg, (int) rect.getWidth(), (int) rect.getHeight(), resolution, style);
        } finally {
            pg.dispose();
        }
    }

    private void paintText(Graphics2D g, Rectangle2D rect, Object value, Style style, int align) {
        String text = Style.valueToText(value, style.getFormat());
        if (text.length() == 0) {
            return;
        }
        FRFont font = style.getFRFont().applyResolutionNP(resolution);
        g.setFont(font);
        g.setColor(font.getForeground() == null ? Color.black : font.getForeground());
        FontMetrics fm = g.getFontMetrics();
        double tw = fm.stringWidth(text);
        double x;
        switch (align) {
            case 0:
                x = rect.getX() + (rect.getWidth() - tw) / 2;
                break;
            case 4:
                // Left and right text keep a 2 px inset; centred text has none.
                x = rect.getMaxX() - tw - 2;
                break;
            default:
                x = rect.getX() + 2;
        }
        double y;
        switch (style.getVerticalAlignment()) {
            case 1:
                y = rect.getY() + fm.getAscent();
                break;
            case 3:
                y = rect.getMaxY() - fm.getDescent();
                break;
            default:
                // The baseline centres the glyph's ascent and descent in the rectangle. For
                // example, height 20, ascent 12 and descent 4 put it 14 below the top.
                y = rect.getY() + (rect.getHeight() + fm.getAscent() - fm.getDescent()) / 2;
        }
        // The caller's clip is saved and put back, so the next cell is not clipped to this one.
        Shape clip = g.getClip();
        g.clip(rect);
        g.drawString(text, (float) x, (float) y);
        g.setClip(clip);
    }

    private void paintBorders(Graphics2D g, Rectangle2D r, Style style) {
        line(g, style.getBorderTop(), style.getBorderTopColor(), r.getX(), r.getY(), r.getMaxX(), r.getY());
        line(g, style.getBorderBottom(), style.getBorderBottomColor(), r.getX(), r.getMaxY(), r.getMaxX(), r.getMaxY());
        line(g, style.getBorderLeft(), style.getBorderLeftColor(), r.getX(), r.getY(), r.getX(), r.getMaxY());
        line(g, style.getBorderRight(), style.getBorderRightColor(), r.getMaxX(), r.getY(), r.getMaxX(), r.getMaxY());
    }

    /** Draws one border: a line as wide as the border's width value, none for 0. */
    private static void line(Graphics2D g, int width, Color color, double x0, double y0, double x1, double y1) {
        if (width <= 0) {
            return;
        }
        g.setColor(color == null ? Color.black : color);
        // The width is in pixels of the graphics and does not scale with resolution. The stroke
        // and colour stay set on g afterwards.
        g.setStroke(new BasicStroke(width));
        g.draw(new Line2D.Double(x0, y0, x1, y1));
    }
}
