package com.fr.chart.fun;

import com.fr.chart.chartattr.Chart;

/**
 * One kind of chart offered to users (column, line, pie ...): its preset charts and names, and
 * the scripts a web page needs to draw it. Plug-ins add kinds through &lt;ChartTypeProvider
 * class&gt; (see ChartTypeManager).
 */
public interface ChartTypeProvider {

    /**
     * @return new preset charts of this kind, one per sub-type
     */
    Chart[] getChartTypes();

    /**
     * @return the name of the script object that wraps this kind's charts on a page, empty for the built-in one
     */
    String getWrapperName();

    /**
     * @return the scripts a page needs besides the common chart scripts, never null
     */
    String[] getRequiredJS();

    /**
     * @return the path of this kind's icon
     */
    String getChartImagePath();

    /**
     * @return the kind's name, in the user's language
     */
    String getChartName();

    /**
     * @return the name of a chart of this kind as users refer to it, in the user's language
     */
    String getChartUseName();
}
