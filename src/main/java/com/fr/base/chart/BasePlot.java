package com.fr.base.chart;

import com.fr.stable.xml.XMLable;

/**
 * The plot of a chart (bar, line, pie, map ...), seen from outside the chart package.
 */
public interface BasePlot extends XMLable {

    /**
     * The name of the plot's kind as shown to users (e.g. "Stacked Line").
     *
     * @return the name
     */
    String getPlotName();
}
