package com.fr.chart.charttypes;

import com.fr.chart.chartattr.Chart;
import com.fr.chart.chartattr.Plot;
import com.fr.chart.fun.ChartTypeProvider;
import com.fr.general.Inter;

/**
 * The common part of the built-in chart kinds: drawn by the built-in script (no wrapper, no
 * extra scripts), named by a locale key, and equal to another provider of the same class so
 * that ChartTypeManager keeps one of each.
 */
public abstract class AbstractChartType implements ChartTypeProvider {

    /**
     * @return the locale key of the kind's name
     */
    protected abstract String getNameKey();

    public String getWrapperName() {
        return "";
    }

    public String[] getRequiredJS() {
        // A new empty array on each call, so no shared array is handed out.
        return new String[0];
    }

    public String getChartImagePath() {
        return "";
    }

    public String getChartName() {
        return Inter.getLocText(getNameKey());
    }

    public String getChartUseName() {
        // Built from the name key followed by the "Chart" key.
        return Inter.getLocText(new String[]{getNameKey(), "Chart"});
    }

    /**
     * Charts of the given plots, each with the default border of a chart.
     */
    protected static Chart[] charts(Plot[] plots) {
        // One chart per plot, in the same order; an empty array gives none.
        Chart[] charts = new Chart[plots.length];
        for (int i = 0; i < plots.length; i++) {
            charts[i] = new Chart(plots[i]);
        }
        return charts;
    }

    public boolean equals(Object o) {
        // State is not compared: any two providers of the same class are equal, and hashCode
        // matches this.
        return o != null && o.getClass() == getClass();
    }

    public int hashCode() {
        return getClass().hashCode();
    }
}
