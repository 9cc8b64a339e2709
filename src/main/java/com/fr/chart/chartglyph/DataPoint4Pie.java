package com.fr.chart.chartglyph;

/**
 * A slice of a pie: a point whose share of its category (percent value) gives the slice's
 * angle. Its type, "DataPoint4Pie", tells label building that the category is the pie's name.
 */
public class DataPoint4Pie extends DataPoint {
}
