package com.fr.report.poly;

import com.fr.base.chart.BaseChartCollection;
import com.fr.report.core.block.BlockSequenceExecutor;
import com.fr.report.core.block.ChartBlockExecutor;
import com.fr.report.core.sheet.SheetExecutor;
import com.fr.report.stable.PolyBlockAttr;
import com.fr.stable.unit.UnitRectangle;

import java.util.Map;

/**
 * A chart block of a poly sheet template: a chart collection placed at a rectangle of the sheet.
 */
public class PolyChartBlock implements TemplateBlock {

    private UnitRectangle bounds = new UnitRectangle();
    private String blockName;
    private PolyBlockAttr blockAttr = new PolyBlockAttr();
    private BaseChartCollection chartCollection;

    /** The charts of the block. */
    public BaseChartCollection getChartCollection() {
        return chartCollection;
    }

    /** Sets the charts of the block. */
    public void setChartCollection(BaseChartCollection chartCollection) {
        this.chartCollection = chartCollection;
    }

    public UnitRectangle getBounds() {
        return bounds;
    }

    public void setBounds(UnitRectangle bounds) {
        this.bounds = bounds;
    }

    public String getBlockName() {
        return blockName;
    }

    /** Sets the block's name. */
    public void setBlockName(String blockName) {
        this.blockName = blockName;
    }

    public SheetExecutor createExecutor(PolyWorkSheet report, Map parameterMap, BlockSequenceExecutor bse) {
        return new ChartBlockExecutor(report, this, parameterMap, bse);
    }

    /**
     * Gives a calculated chart block this block's place, name and attributes (not its charts,
     * which the block holds calculated).
     */
    public void cloneWidthoutCC(ResultChartBlock result) throws CloneNotSupportedException {
        result.setBounds(bounds == null ? null : (UnitRectangle) bounds.clone());
        result.setBlockName(blockName);
        result.setBlockAttr(blockAttr == null ? null : (PolyBlockAttr) blockAttr.clone());
    }
}
