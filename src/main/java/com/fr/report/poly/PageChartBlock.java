package com.fr.report.poly;

import com.fr.base.chart.BaseChartPainter;

/**
 * The calculated chart block of a poly sheet in the paged view: the chart drawn by its painter
 * at the block's bounds, cut over the pages it covers.
 */
public class PageChartBlock extends ResultChartBlock {

    /** A block without a chart yet. */
    public PageChartBlock() {
    }

    /**
     * @param painter the calculated chart's painter
     */
    public PageChartBlock(BaseChartPainter painter) {
        // Goes through the setter, the same path a later change of painter takes.
        setChartPainter(painter);
    }
}
