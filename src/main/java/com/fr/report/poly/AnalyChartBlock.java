package com.fr.report.poly;

import com.fr.base.chart.BaseChartPainter;

/**
 * The calculated chart block of a poly sheet in the analysis view; it is laid out and cut into
 * pages as in the paged view.
 */
public class AnalyChartBlock extends PageChartBlock {

    /**
     * @param painter the calculated chart's painter
     */
    public AnalyChartBlock(BaseChartPainter painter) {
        // PageChartBlock sets the painter, as in the paged view.
        super(painter);
    }
}
