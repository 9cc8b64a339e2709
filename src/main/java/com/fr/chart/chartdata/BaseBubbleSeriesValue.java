package com.fr.chart.chartdata;

/**
 * A bubble series of a report definition: its name and its x, y and size formulas.
 */
public interface BaseBubbleSeriesValue {

    /** @return the series name */
    Object getBubbleSereisName();

    /** @return the x formula */
    Object getBubbleSeriesX();

    /** @return the y formula */
    Object getBubbleSeriesY();

    /** @return the size formula */
    Object getBubbleSeriesSize();
}
