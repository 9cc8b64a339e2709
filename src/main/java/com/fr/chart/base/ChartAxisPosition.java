package com.fr.chart.base;

/**
 * The value axis a series is measured on: the left (main) one or the right (second) one.
 */
public enum ChartAxisPosition {
    /**
     * A series is measured on one of these two axes.
     */
    AXIS_LEFT, AXIS_RIGHT
}
