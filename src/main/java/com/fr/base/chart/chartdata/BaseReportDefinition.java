package com.fr.base.chart.chartdata;

import com.fr.calculate.SuperExecutor;
import com.fr.calculate.cell.BoxCEProvider;
import com.fr.script.Calculator;

/**
 * A data definition whose data comes from the cells of the calculated report.
 */
public interface BaseReportDefinition extends TopDefinitionProvider {

    /**
     * Computes the chart data from the expanded cells of the sheet being calculated.
     *
     * @param executor the sheet executor
     * @param boxCE    the cell that holds the chart, or null for a floating chart
     * @param c        the calculator
     * @param ceList   the name under which the executor keeps its parent-cell list
     * @return the chart data, or null when it cannot be computed
     */
    ChartData executeData(SuperExecutor executor, BoxCEProvider boxCE, Calculator c, Object ceList);
}
