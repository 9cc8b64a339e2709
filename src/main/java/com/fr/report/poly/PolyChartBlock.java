package com.fr.report.poly;

import com.fr.base.chart.BaseChartCollection;
import com.fr.general.xml.GeneralXMLTools;
import com.fr.report.core.block.BlockSequenceExecutor;
import com.fr.report.core.block.ChartBlockExecutor;
import com.fr.report.core.sheet.SheetExecutor;
import com.fr.report.stable.PolyBlockAttr;
import com.fr.stable.unit.UnitRectangle;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;

import java.util.Map;

/**
 * A chart block of a poly sheet template: a chart collection placed at a rectangle of the sheet.
 * XML (inside the sheet's {@code <Block>} tag, which holds the place): the collection as
 * {@code <CC class="..">}.
 */
public class PolyChartBlock implements TemplateBlock, XMLable {

    /**
     * Used by both readXML and writeXML. Renaming it leaves saved charts unread.
     */
    private static final String CC_TAG = "CC";


    /**
     * Non-null defaults, so a block made by the constructor can have its place written before
     * setBounds.
     */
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

    /** The block's attributes (frozen width and height). */
    public PolyBlockAttr getBlockAttr() {
        return blockAttr;
    }

    /** Sets the block's attributes. */
    public void setBlockAttr(PolyBlockAttr blockAttr) {
        this.blockAttr = blockAttr;
    }

    public SheetExecutor createExecutor(PolyWorkSheet report, Map parameterMap, BlockSequenceExecutor bse) {
        // Chart blocks get their own executor, not the cell blocks' createSheetExecutor.
        return new ChartBlockExecutor(report, this, parameterMap, bse);
    }

    /**
     * Gives a calculated chart block this block's place, name and attributes (not its charts,
     * which the block holds calculated).
     */
    public void cloneWidthoutCC(ResultChartBlock result) throws CloneNotSupportedException {
        // Copies, so the result's place and attributes can change without touching the template.
        result.setBounds(bounds == null ? null : (UnitRectangle) bounds.clone());
        result.setBlockName(blockName);
        result.setBlockAttr(blockAttr == null ? null : (PolyBlockAttr) blockAttr.clone());
    }

    public void readXML(XMLableReader reader) {
        // Other children are passed over. A second CC replaces the first.
        if (reader.isChildNode() && CC_TAG.equals(reader.getTagName())) {
            // The class named in the CC tag must be a BaseChartCollection, or this cast throws.
            chartCollection = (BaseChartCollection) GeneralXMLTools.readXMLable(reader);
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        GeneralXMLTools.writeXMLable(writer, chartCollection, CC_TAG);
    }
}
