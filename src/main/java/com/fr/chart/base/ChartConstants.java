package com.fr.chart.base;

import java.awt.Color;

/**
 * Constants shared by the chart parts: the names of the values a series or point condition
 * can test, and the default series colours.
 */
public class ChartConstants {

    /** Condition column: the number of the series (the first is 1). */
    public static final String SERIES_INDEX = "SERIES_INDEX";
    /** Condition column: the name of the series. */
    public static final String SERIES_NAME = "SERIES_NAME";
    /** Condition column: the number of the category (the first is 1). */
    public static final String CATEGORY_INDEX = "CATEGORY_INDEX";
    /** Condition column: the name of the category. */
    public static final String CATEGORY_NAME = "CATEGORY_NAME";
    /** Condition column: the value of the point. */
    public static final String VALUE = "VALUE";
    /** Condition column: the point's share of its category. */
    public static final String PERCENT = "PERCENT";

    /** The default colours of the series, used in turn. */
    public static final Color[] CHART_COLOR_ARRAY = {
            new Color(0x5B9BD5), new Color(0xED7D31), new Color(0xA5A5A5), new Color(0xFFC000),
            new Color(0x4472C4), new Color(0x70AD47), new Color(0x255E91), new Color(0x9E480E),
            new Color(0x636363), new Color(0x997300), new Color(0x264478), new Color(0x43682B)
    };

    /**
     * The constructor is private because the class only holds constants.
     */
    private ChartConstants() {
    }
}
