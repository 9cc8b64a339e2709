/*
 * Sorts the plot's series among six part plots by renderer type, once, and caches that split. Each
 * layout then lends every part this plot's bounds and axes and lays it out. It copies the shapes
 * the part made back onto this plot's own points by series index. Drawing runs only through the
 * parts, in the fixed order of parts().
 */
package com.fr.chart.chartglyph;

import com.fr.chart.base.ChartCustomRendererType;

import java.awt.Graphics2D;
import java.util.HashSet;
import java.util.Set;

/**
 * A combined chart: each series is drawn by the part plot of its kind (bars, stacked bars, 3D
 * bars, stacked 3D bars, a line or a stacked area), as the type conditions say; all parts share
 * this plot's area and axes. Areas are drawn first and lines last.
 */
public class CustomPlotGlyph extends CategoryPlotGlyph {

    /**
     * Gives each non-area series its renderer through a CustomAttr found by getAttrBySeriesIndex;
     * series with no such attribute count as plain bars.
     */
    private ConditionCollection customTypeCondition = new ConditionCollection();
    private boolean has3DShape = false;
    /**
     * This and seriesOverlapPercent reach only bar2DPlotGlyph and bar3DPlotGlyph at each layout;
     * the stacked bar parts keep their own spacing.
     */
    private double categoryIntervalPercent = 1.0;
    private double seriesOverlapPercent = -0.15;
    private AreaPlotGlyph areaPlotGlyphStack;
    private Bar2DPlotGlyph bar2DPlotGlyph;
    private Bar2DPlotGlyph bar2DPlotGlyphStack;
    private Bar3DPlotGlyph bar3DPlotGlyph;
    private Bar3DPlotGlyph bar3DPlotGlyphStack;
    private LinePlotGlyph linePlotGlyph;
    /**
     * True once the series are handed out; each part setter clears it so the next layout hands
     * them out again to the new set of parts.
     */
    private transient boolean partsSorted = false;

    public void setCustomTypeCondition(ConditionCollection customTypeCondition) {
        this.customTypeCondition = customTypeCondition;
    }

    public ConditionCollection getCustomTypeCondition() {
        return customTypeCondition;
    }

    /**
     * @param has3DShape whether some series are drawn as 3D bars
     */
    public void setHas3DShape(boolean has3DShape) {
        this.has3DShape = has3DShape;
    }

    public boolean is3DPlotGlyph() {
        return has3DShape;
    }

    public void setCategoryIntervalPercent(double categoryIntervalPercent) {
        this.categoryIntervalPercent = categoryIntervalPercent;
    }

    public void setSeriesOverlapPercent(double seriesOverlapPercent) {
        this.seriesOverlapPercent = seriesOverlapPercent;
    }

    public void setAreaPlotGlyphStack(AreaPlotGlyph glyph) {
        this.areaPlotGlyphStack = glyph;
        partsSorted = false;
    }

    public void setBar2DPlotGlyph(Bar2DPlotGlyph glyph) {
        this.bar2DPlotGlyph = glyph;
        partsSorted = false;
    }

    public void setBar2DPlotGlyphStack(Bar2DPlotGlyph glyph) {
        this.bar2DPlotGlyphStack = glyph;
        partsSorted = false;
    }

    public void setBar3DPlotGlyph(Bar3DPlotGlyph glyph) {
        this.bar3DPlotGlyph = glyph;
        partsSorted = false;
    }

    public void setBar3DPlotGlyphStack(Bar3DPlotGlyph glyph) {
        this.bar3DPlotGlyphStack = glyph;
        partsSorted = false;
    }

    public void setLinePlotGlyph(LinePlotGlyph glyph) {
        this.linePlotGlyph = glyph;
        partsSorted = false;
    }

    /**
     * Entry p pairs with PART_TYPES[p] when series are handed out, and the draw methods walk this
     * order; absent parts are null entries that every caller skips.
     */
    private CategoryPlotGlyph[] parts() {
        return new CategoryPlotGlyph[]{areaPlotGlyphStack, bar2DPlotGlyph, bar2DPlotGlyphStack, bar3DPlotGlyph,
                bar3DPlotGlyphStack, linePlotGlyph};
    }

    /**
     * Must stay in step with parts(): index 0 is the stacked area part, 5 the line part.
     */
    private static final ChartCustomRendererType[] PART_TYPES = {ChartCustomRendererType.AREA_STACK,
            ChartCustomRendererType.BAR_RENDERER, ChartCustomRendererType.BAR_STACK, ChartCustomRendererType.BAR3D,
            ChartCustomRendererType.BAR3D_STACK, ChartCustomRendererType.LINE_RENDERER};

    /**
     * The kind of a series: stacked area for an area series, else its type condition's renderer.
     *
     * @param series the series
     * @return the renderer
     */
    public ChartCustomRendererType getRenderer(DataSeries series) {
        // An area series goes to the stacked area part whatever its type condition says.
        if (series instanceof DataSeries4Area) {
            return ChartCustomRendererType.AREA_STACK;
        }
        // A null collection or an attribute that is not a CustomAttr falls back to BAR_RENDERER,
        // so such a series joins bar2DPlotGlyph, or no part when that is null.
        ConditionAttr attr = customTypeCondition == null ? null : customTypeCondition.getAttrBySeriesIndex(series.getSeriesIndex());
        return attr instanceof CustomAttr ? ((CustomAttr) attr).getRenderer() : ChartCustomRendererType.BAR_RENDERER;
    }

    /**
     * Hands each part its series and this plot's area and axes, and lays the parts out.
     */
    public void layoutDataSeriesGlyph(int resolution) {
        CategoryPlotGlyph[] parts = parts();
        if (!partsSorted) {
            for (int p = 0; p < parts.length; p++) {
                if (parts[p] == null) {
                    continue;
                }
                // Collects each series' own getSeriesIndex, not its position s, since parts and
                // this plot match series by that index.
                Set<Integer> mine = new HashSet<Integer>();
                for (int s = 0; s < getSeriesSize(); s++) {
                    ChartCustomRendererType type = getRenderer(getSeries(s));
                    // Plain AREA_RENDERER also joins part 0; for example a LINE_RENDERER series
                    // joins only linePlotGlyph at p 5, and a type with no part present lands in
                    // none.
                    if (type == PART_TYPES[p] || (type == ChartCustomRendererType.AREA_RENDERER && p == 0)) {
                        mine.add(Integer.valueOf(getSeries(s).getSeriesIndex()));
                    }
                }
                parts[p].retainSeries(mine);
            }
            partsSorted = true;
        }
        for (int p = 0; p < parts.length; p++) {
            CategoryPlotGlyph part = parts[p];
            if (part == null) {
                continue;
            }
            // Every part shares one rectangle and the same axes, so bars, lines and areas line up
            // on one scale; this is redone each layout because bounds may have moved.
            part.setBounds(getBounds());
            part.setxAxisGlyph(getxAxisGlyph());
            part.setyAxisGlyph(getyAxisGlyph());
            part.setSecondAxisGlyph(getSecondAxisGlyph());
            // The 3D part is cast to Bar2DPlotGlyph, so Bar3DPlotGlyph takes the same spacing
            // setters.
            if (part == bar2DPlotGlyph || part == bar3DPlotGlyph) {
                ((Bar2DPlotGlyph) part).setCategoryIntervalPercent(categoryIntervalPercent);
                ((Bar2DPlotGlyph) part).setSeriesOverlapPercent(seriesOverlapPercent);
            }
            part.layoutDataSeriesGlyph(resolution);
            // Must follow the part's own layout, as it copies the shapes that layout just made.
            takeDrawImpls(part);
        }
    }

    /**
     * Gives this plot's points the shapes that a part laid out for its copies of them, so that
     * they have hot areas.
     */
    private void takeDrawImpls(CategoryPlotGlyph part) {
        for (int p = 0; p < part.getSeriesSize(); p++) {
            DataSeries drawn = part.getSeries(p);
            for (int s = 0; s < getSeriesSize(); s++) {
                DataSeries own = getSeries(s);
                if (own.getSeriesIndex() != drawn.getSeriesIndex()) {
                    continue;
                }
                // Only up to the shorter point count; this plot's extra points keep whatever shape
                // they had.
                for (int c = 0; c < Math.min(own.getDataPointCount(), drawn.getDataPointCount()); c++) {
                    own.getDataPoint(c).setDrawImpl(drawn.getDataPoint(c).getDrawImpl());
                }
            }
        }
    }

    /**
     * This plot draws no point itself; a series held by no part is not painted.
     */
    protected void drawSeries(Graphics2D g2d, int resolution) {
        CategoryPlotGlyph[] parts = parts();
        for (int p = 0; p < parts.length; p++) {
            if (parts[p] != null) {
                parts[p].drawSeries(g2d, resolution);
            }
        }
    }

    protected void drawLabels(Graphics2D g2d, int resolution) {
        CategoryPlotGlyph[] parts = parts();
        for (int p = 0; p < parts.length; p++) {
            if (parts[p] != null) {
                parts[p].drawLabels(g2d, resolution);
            }
        }
    }

    public Object clone() throws CloneNotSupportedException {
        CustomPlotGlyph cloned = (CustomPlotGlyph) super.clone();
        if (customTypeCondition != null) {
            // Each part is cloned as well, so the clone's layout never writes into the original's
            // parts or their points.
            cloned.customTypeCondition = (ConditionCollection) customTypeCondition.clone();
        }
        cloned.areaPlotGlyphStack = areaPlotGlyphStack == null ? null : (AreaPlotGlyph) areaPlotGlyphStack.clone();
        cloned.bar2DPlotGlyph = bar2DPlotGlyph == null ? null : (Bar2DPlotGlyph) bar2DPlotGlyph.clone();
        cloned.bar2DPlotGlyphStack = bar2DPlotGlyphStack == null ? null : (Bar2DPlotGlyph) bar2DPlotGlyphStack.clone();
        cloned.bar3DPlotGlyph = bar3DPlotGlyph == null ? null : (Bar3DPlotGlyph) bar3DPlotGlyph.clone();
        cloned.bar3DPlotGlyphStack = bar3DPlotGlyphStack == null ? null : (Bar3DPlotGlyph) bar3DPlotGlyphStack.clone();
        cloned.linePlotGlyph = linePlotGlyph == null ? null : (LinePlotGlyph) linePlotGlyph.clone();
        return cloned;
    }
}
