package com.fr.report.poly;

import com.fr.report.block.Block;
import com.fr.report.elementcase.AbstractElementCase;
import com.fr.report.stable.PolyBlockAttr;
import com.fr.stable.unit.UnitRectangle;
import com.fr.stable.xml.XMLPrintWriter;

/**
 * A block of cells placed at a rectangle of a poly sheet, with a name and attributes (frozen
 * width and height); template and result blocks share it.
 */
public abstract class AbstractECBlock extends AbstractElementCase {

    private UnitRectangle bounds = new UnitRectangle();
    private String blockName;
    private PolyBlockAttr blockAttr = new PolyBlockAttr();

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

    /** A copy with its own bounds and attributes. */
    @Override
    public Object clone() throws CloneNotSupportedException {
        AbstractECBlock b = (AbstractECBlock) super.clone();
        // Bounds and attributes are copied so that moving or freezing the copy leaves this block
        // as it was; null stays null.
        b.bounds = bounds == null ? null : (UnitRectangle) bounds.clone();
        b.blockAttr = blockAttr == null ? null : (PolyBlockAttr) blockAttr.clone();
        return b;
    }

    /** Starts the block's {@code <Block>} tag with its class, name and bounds. */
    static void writePlace(XMLPrintWriter writer, Block block) {
        UnitRectangle r = block.getBounds();
        // The tag is left open: the caller adds freeze attributes and content, then ends it.
        writer.startTAG("Block").attr("class", block.getClass().getName());
        if (block.getBlockName() != null) {
            writer.attr("name", block.getBlockName());
        }
        // Lengths in FU; a block with null bounds fails here.
        writer.attr("x", r.x.toFU()).attr("y", r.y.toFU()).attr("width", r.width.toFU()).attr("height", r.height.toFU());
    }
}
