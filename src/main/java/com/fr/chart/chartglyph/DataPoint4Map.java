package com.fr.chart.chartglyph;

import com.fr.chart.chartdata.MapAreaValue;

import java.awt.Graphics;

/**
 * An area of a map: its values (one per title of the map data), the small chart drawn on it
 * (a bubble, pie or column chart, by map type), and the map layers it belongs to (the map it
 * comes from, its layer, and the map it leads to when clicked).
 */
public class DataPoint4Map extends DataPoint {

    private MapAreaValue areaValue;
    /**
     * Transient, so a deserialized area has no small chart until one is set again.
     */
    private transient ChartGlyph combineGlyph;
    private String nameFrom;
    private String nameLayerTo;
    /**
     * A new area sits on the top map and leads nowhere when clicked.
     */
    private boolean hasNextTo = false;
    private int layerIndex = 0;

    public MapAreaValue getAreaValue() {
        return areaValue;
    }

    public void setAreaValue(MapAreaValue areaValue) {
        this.areaValue = areaValue;
    }

    /**
     * @return the small chart drawn on the area, or null
     */
    public ChartGlyph getCombineGlyph() {
        return combineGlyph;
    }

    public void setCombineGlyph(ChartGlyph combineGlyph) {
        this.combineGlyph = combineGlyph;
    }

    /**
     * @param nameFrom the map this area is on
     */
    public void setNameFrom(String nameFrom) {
        this.nameFrom = nameFrom;
    }

    /**
     * @param nameLayerTo the map that opens when the area is clicked
     */
    public void setNameLayerTo(String nameLayerTo) {
        this.nameLayerTo = nameLayerTo;
    }

    public boolean isHasNextTo() {
        return hasNextTo;
    }

    public void setHasNextTo(boolean hasNextTo) {
        this.hasNextTo = hasNextTo;
    }

    /**
     * @param layerIndex the layer of the map this area is on, 0 for the top map
     */
    public void setLayerIndex(int layerIndex) {
        this.layerIndex = layerIndex;
    }

    /**
     * Draws the small chart on the area, when there is one and it has been placed.
     *
     * @param g the graphics
     * @param resolution dots per inch
     */
    public void drawCombine(Graphics g, int resolution) {
        // Null bounds mean the small chart has not been placed yet, so it is not drawn.
        if (combineGlyph != null && combineGlyph.getBounds() != null) {
            // It draws on a copy of the graphics so that its transform, clip or colour changes do
            // not carry over to the rest of the map.
            combineGlyph.draw(g.create(), resolution);
        }
    }
}
