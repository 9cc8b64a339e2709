package com.fr.chart.base;

/**
 * How a series of a combined chart is drawn.
 */
public enum ChartCustomRendererType {
    /**
     * Bar, 3D bar and area each have a plain and a stacked form.
     */
    BAR_RENDERER, BAR_STACK, BAR3D, BAR3D_STACK, LINE_RENDERER, AREA_STACK, AREA_RENDERER
}
