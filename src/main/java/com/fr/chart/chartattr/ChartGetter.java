/*
 * Answers chart-type queries by delegating to the ChartTypeManager singleton: the chart types for
 * a plot ID and the base names of all chart types.
 */
package com.fr.chart.chartattr;

import com.fr.base.chart.BaseChart;
import com.fr.base.chart.BaseChartGetter;
import com.fr.base.chart.BaseChartNameInt;
import com.fr.chart.charttypes.ChartTypeManager;

public class ChartGetter extends BaseChartGetter {

	@Override
	public BaseChart[] getChartTypes(int plotID) {
		return ChartTypeManager.getInstance().getChartTypes(plotID);
	}

	
	@Override
	public BaseChartNameInt[] getAllChartBaseNames() {
		return ChartTypeManager.getInstance().getAllChartBaseNames();
	}
}
