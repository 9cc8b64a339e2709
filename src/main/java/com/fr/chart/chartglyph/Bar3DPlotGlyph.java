package com.fr.chart.chartglyph;

import java.awt.Color;
import java.awt.geom.Rectangle2D;

/**
 * A 3D bar chart: bars painted with the 3D styles (gradient across the bar, dark border and a
 * light inner edge), whatever the flat plot's shading setting, with their depth faces (Bar3DStyle)
 * going back a quarter of the bar's thickness.
 */
public class Bar3DPlotGlyph extends Bar2DPlotGlyph {

    private static final double DEPTH_SHARE = 0.25;

    public Bar3DPlotGlyph() {
        // The parent setter is called directly because this class's own setter ignores its
        // argument.
        super.setSimulation3D(true);
    }

    public boolean is3DPlotGlyph() {
        return true;
    }

    /**
     * A 3D bar chart is always shaded.
     */
    public void setSimulation3D(boolean simulation3D) {
        // The argument is ignored, so a 3D bar chart can never be switched to the flat look.
        super.setSimulation3D(true);
    }

    protected BarStyle createBarStyle(Color color, Rectangle2D rect, boolean across) {
        BarStyle front = super.createBarStyle(color, rect, across);
        // A null front (no plain colour) gets no depth faces either. A column 20 wide goes back 5
        // pixels.
        return front == null ? null
                : new Bar3DStyle(front, color, rect, (across ? rect.getWidth() : rect.getHeight()) * DEPTH_SHARE);
    }
}
