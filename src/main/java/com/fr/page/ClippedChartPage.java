package com.fr.page;

import com.fr.base.Painter;
import com.fr.base.Style;
import com.fr.base.chart.BaseChartPainter;
import com.fr.report.poly.ResultChartBlock;
import com.fr.stable.unit.UNIT;
import com.fr.stable.unit.UnitRectangle;

import java.awt.Graphics2D;
import java.awt.geom.Rectangle2D;

/**
 * The part of a chart block that falls on one page: the chart is drawn at the block's full size
 * and only the part inside the page is kept.
 */
public class ClippedChartPage implements PaintableClippedPage {

    private final ResultChartBlock block;
    private final UnitRectangle intersect;
    private final UNIT offsetX;
    private final UNIT offsetY;
    private final int x;
    private final int y;

    /**
     * @param block     the chart block
     * @param intersect the part of the sheet both in the page and in the block, in sheet position
     * @param offsetX   left of the part inside the page
     * @param offsetY   top of the part inside the page
     * @param x         column of the page in the grid of pages
     * @param y         row of the page in the grid of pages
     */
    public ClippedChartPage(ResultChartBlock block, UnitRectangle intersect, UNIT offsetX, UNIT offsetY, int x, int y) {
        this.block = block;
        this.intersect = intersect;
        // A missing offset becomes zero, so PagePainter can add it to the margin without a null
        // check.
        this.offsetX = offsetX == null ? UNIT.ZERO : offsetX;
        this.offsetY = offsetY == null ? UNIT.ZERO : offsetY;
        this.x = x;
        this.y = y;
    }

    public int[] getXY() {
        return new int[]{x, y};
    }

    /** A chart covers no rows of cells. */
    public int getRowCount() {
        return 0;
    }

    /** A chart covers no columns of cells. */
    public int getColumnCount() {
        return 0;
    }

    public UNIT getOffsetX() {
        return offsetX;
    }

    public UNIT getOffsetY() {
        return offsetY;
    }

    public UNIT getActualWidth() {
        return intersect.width;
    }

    public UNIT getActualHeight() {
        return intersect.height;
    }

    /** A chart has no columns to resize. */
    public void setColumnWidthDynamicPixList(int[] pixList) {
    }

    /** A chart has no rows to resize. */
    public void setRowHeightDynamicPixList(int[] pixList) {
    }

    /**
     * Draws the chart at the block's size, moved so that the part inside the page lands at the
     * origin, and clipped to that part.
     */
    public void paint(Graphics2D g, int resolution) {
        BaseChartPainter painter = block.getChartPainter();
        // A chart painter that is not a Painter draws nothing, and the part stays blank.
        if (!(painter instanceof Painter)) {
            return;
        }
        UnitRectangle bounds = block.getBounds();
        // Draws on a copy, so the clip and translation never reach the caller's graphics. The copy
        // is disposed even when the painter throws.
        Graphics2D g2 = (Graphics2D) g.create();
        try {
            // The clip is set before the translation, so it stays in the part's own coordinates: 0
            // to the intersect's size.
            g2.clip(new Rectangle2D.Double(0, 0, intersect.width.toPixD(resolution), intersect.height.toPixD(resolution)));
            // Shifts left and up by how far the intersect starts inside the block. For example, a
            // block at x 100 and an intersect at x 300 draw the chart 200 units to the left, so
            // block point 300 lands at the origin.
            g2.translate(-intersect.x.subtract(bounds.x).toPixD(resolution), -intersect.y.subtract(bounds.y).toPixD(resolution));
            ((Painter) painter).paint(g2, bounds.width.toPixI(resolution), bounds.height.toPixI(resolution), resolution, Style.DEFAULT_STYLE);
        } finally {
            g2.dispose();
        }
    }
}
