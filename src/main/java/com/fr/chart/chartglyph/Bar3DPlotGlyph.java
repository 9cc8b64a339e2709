package com.fr.chart.chartglyph;

/**
 * A 3D bar chart: bars painted with the 3D styles (gradient across the bar, dark border and a
 * light inner edge), whatever the flat plot's shading setting.
 */
public class Bar3DPlotGlyph extends Bar2DPlotGlyph {

    public Bar3DPlotGlyph() {
        super.setSimulation3D(true);
    }

    public boolean is3DPlotGlyph() {
        return true;
    }

    /**
     * A 3D bar chart is always shaded.
     */
    public void setSimulation3D(boolean simulation3D) {
        super.setSimulation3D(true);
    }
}
