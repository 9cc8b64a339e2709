package com.fr.chart.chartdata;

/**
 * A scatter series of a report definition: its name and its x and y formulas.
 */
public interface BaseScatterSereisValue {

    /** @return the series name */
    Object getScatterSeriesName();

    /** @return the x formula */
    Object getScatterSeriesX();

    /** @return the y formula */
    Object getScatterSeriesY();
}
