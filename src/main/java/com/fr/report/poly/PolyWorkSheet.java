package com.fr.report.poly;

import com.fr.data.TableDataSource;
import com.fr.privilege.finegrain.WorkSheetPrivilegeControl;
import com.fr.report.block.Block;
import com.fr.report.core.block.BlockSequenceExecutor;
import com.fr.report.core.block.PolyWorkSheetExecutor;
import com.fr.report.report.ResultReport;
import com.fr.report.report.TemplateReport;
import com.fr.report.stable.LayerReportAttr;
import com.fr.report.stable.PolyBlockAttr;
import com.fr.report.stable.fun.Actor;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;

import java.util.ArrayList;
import java.util.Map;

/**
 * A poly sheet template: blocks of cells and of charts placed freely on the sheet. Calculating it
 * runs its blocks through the actor's poly executor. XML: {@code <ReportSettings ../>} and for
 * each block {@code <Block class=".." name=".." x=".." y=".." width=".." height=".."
 * freezeWidth=".." freezeHeight="..">}the block's cells or charts{@code </Block>}, lengths in FU.
 */
public class PolyWorkSheet extends AbstractPolyReport implements TemplateReport {

    private WorkSheetPrivilegeControl privilegeControl = new WorkSheetPrivilegeControl();

    /**
     * Calculates the sheet: the actor makes the poly executor, and the blocks run in the order
     * their references ask.
     */
    public ResultReport execute(Map parameterMap, Actor actor) {
        // The actor gives the executor for the sheet's own work. BlockSequenceExecutor then runs
        // the blocks in the order their references need.
        PolyWorkSheetExecutor executor = actor.createPolySequenceExecutor(this, parameterMap, actor);
        return new BlockSequenceExecutor(this, executor, parameterMap).execute(actor);
    }

    /** The data sets of the book the sheet belongs to. */
    public TableDataSource getTableDataSource() {
        // Null until setBook; a sheet outside a book has no data sets.
        return getBook();
    }

    public WorkSheetPrivilegeControl getWorkSheetPrivilegeControl() {
        return privilegeControl;
    }

    /** Sets who may see the sheet. */
    public void setWorkSheetPrivilegeControl(WorkSheetPrivilegeControl privilegeControl) {
        this.privilegeControl = privilegeControl;
    }

    /** A poly sheet is calculated at once, never in layers. */
    public LayerReportAttr getLayerReportAttr() {
        return null;
    }

    /** Reads the page settings and the blocks, as described in the class comment. */
    public void readXML(XMLableReader reader) {
        // A tag without class is read as PolyECBlock. Other classes must extend
        // AbstractPolyECBlock or be chart blocks.
        readSettingsOrBlock(reader, AbstractPolyECBlock.class, "com.fr.report.poly.PolyECBlock", true);
    }

    /** Writes the page settings and the blocks, as described in the class comment. */
    public void writeXML(XMLPrintWriter writer) {
        if (getReportSettings() instanceof XMLable) {
            ((XMLable) getReportSettings()).writeXML(writer);
        }
        for (int i = 0; i < getBlockCount(); i++) {
            PolyBlockAttr attr;
            // Only template cell blocks and chart blocks are written. Other blocks are left out of
            // the XML.
            if (getBlock(i) instanceof AbstractPolyECBlock) {
                attr = ((AbstractPolyECBlock) getBlock(i)).getBlockAttr();
            } else if (getBlock(i) instanceof PolyChartBlock) {
                attr = ((PolyChartBlock) getBlock(i)).getBlockAttr();
            } else {
                continue;
            }
            AbstractECBlock.writePlace(writer, getBlock(i));
            // With null attributes both freeze attributes are left out, and reading gives false
            // for each.
            if (attr != null) {
                // Must come after writePlace and before the content, while the Block tag is still
                // open.
                writer.attr("freezeWidth", attr.isFreezeWidth()).attr("freezeHeight", attr.isFreezeHeight());
            }
            ((XMLable) getBlock(i)).writeXML(writer);
            writer.end();
        }
    }

    /** A copy with copies of its blocks of cells. */
    @Override
    public Object clone() throws CloneNotSupportedException {
        PolyWorkSheet sheet = (PolyWorkSheet) super.clone();
        // A fresh list. Cell blocks are copied so editing the copy's cells leaves this sheet's;
        // chart blocks stay shared.
        sheet.blockList = new ArrayList<Block>();
        for (int i = 0; i < blockList.size(); i++) {
            Block b = blockList.get(i);
            sheet.blockList.add(b instanceof AbstractPolyECBlock ? (Block) ((AbstractPolyECBlock) b).clone() : b);
        }
        return sheet;
    }
}
