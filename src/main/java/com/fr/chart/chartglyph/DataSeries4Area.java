package com.fr.chart.chartglyph;

/**
 * A series drawn as a stacked area in a combined chart: the same points, of a kind the combined
 * plot hands to its area part.
 */
public class DataSeries4Area extends DataSeries {

    /**
     * Adds no state; only its class sets it apart from a DataSeries.
     */
    public DataSeries4Area(int seriesIndex) {
        super(seriesIndex);
    }
}
