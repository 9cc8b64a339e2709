package com.fr.chart.base;

import com.fr.base.chart.BaseChartNameInt;

/**
 * The name of a chart kind in the user's language with its index in the chart-type list.
 */
public class ChartInternationalNameContentBean implements BaseChartNameInt {

    private final String name;
    private final int index;

    /**
     * Both fields are final and set only here, so a bean never changes.
     */
    public ChartInternationalNameContentBean(String name, int index) {
        this.name = name;
        this.index = index;
    }

    public String getName() {
        return name;
    }

    public int getIndex() {
        return index;
    }
}
