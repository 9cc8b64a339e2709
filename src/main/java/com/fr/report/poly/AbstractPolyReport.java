package com.fr.report.poly;

import com.fr.base.FRContext;
import com.fr.general.GeneralUtils;
import com.fr.main.FineBook;
import com.fr.page.ReportHFProvider;
import com.fr.page.ReportSettingsProvider;
import com.fr.page.stable.ReportSettings;
import com.fr.report.block.Block;
import com.fr.report.elementcase.ElementCase;
import com.fr.report.report.Report;
import com.fr.report.stable.PolyBlockAttr;
import com.fr.stable.unit.FU;
import com.fr.stable.unit.UnitRectangle;
import com.fr.stable.xml.XMLableReader;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * A poly sheet: blocks (element cases and charts) placed freely on one sheet, with the sheet's
 * page settings and headers and footers (types 0..4: default, first, last, odd, even pages).
 */
public abstract class AbstractPolyReport implements Report {

    /** Number of header (and footer) kinds. */
    private static final int HF_TYPES = 5;

    protected List<Block> blockList = new ArrayList<Block>();
    private FineBook book;
    private ReportSettingsProvider reportSettings;
    private ReportHFProvider[] headers = new ReportHFProvider[HF_TYPES];
    private ReportHFProvider[] footers = new ReportHFProvider[HF_TYPES];

    /** Number of blocks. */
    public int getBlockCount() {
        return blockList.size();
    }

    /** The block at index. */
    public Block getBlock(int index) {
        return blockList.get(index);
    }

    /** Adds a block at the end. */
    public void addBlock(Block block) {
        blockList.add(block);
    }

    /**
     * Reads a child of the sheet's XML: the page settings, or a block of cells of the kind at its
     * place (its class named in the tag, else the default), or a chart block at its place; a
     * block of another kind is logged and left out. With withBlockAttr the tag's frozen width and
     * height are read too.
     */
    protected void readSettingsOrBlock(XMLableReader reader, Class<? extends AbstractECBlock> kind, String defaultClass,
                                       boolean withBlockAttr) {
        // Only child tags are read. The sheet's own tag and text are passed over.
        if (!reader.isChildNode()) {
            return;
        }
        String tag = reader.getTagName();
        if ("ReportSettings".equals(tag)) {
            ReportSettings settings = new ReportSettings();
            reader.readXMLObject(settings);
            setReportSettings(settings);
        } else if ("Block".equals(tag)) {
            // A tag without class is read as defaultClass.
            String className = reader.getAttrAsString("class", defaultClass);
            try {
                // Needs a public no-argument constructor. Any failure here or below (unknown
                // class, wrong kind, bad number) is logged and only this block is left out;
                // reading goes on.
                Object o = GeneralUtils.classForName(className).newInstance();
                // Chart blocks are taken whatever kind is asked, since they are not element cases
                // and kind.cast would refuse them.
                if (o instanceof PolyChartBlock) {
                    PolyChartBlock chart = (PolyChartBlock) o;
                    chart.setBlockName(reader.getAttrAsString("name", null));
                    // Place and attributes come from the tag's attributes, set before the content
                    // is read.
                    chart.setBounds(bounds(reader));
                    if (withBlockAttr) {
                        chart.setBlockAttr(blockAttr(reader));
                    }
                    reader.readXMLObject(chart);
                    addBlock(chart);
                    return;
                }
                // A class that is neither a chart block nor of kind throws ClassCastException
                // here, so the block is left out.
                AbstractECBlock block = kind.cast(o);
                block.setBlockName(reader.getAttrAsString("name", null));
                block.setBounds(bounds(reader));
                if (withBlockAttr) {
                    block.setBlockAttr(blockAttr(reader));
                }
                reader.readXMLObject(block);
                // The class read must also be a Block, or the cast throws and the block is left
                // out.
                addBlock((Block) block);
            } catch (Exception e) {
                FRContext.getLogger().error("Cannot read the block of class " + className + ": " + e.getMessage(), e);
            }
        }
    }

    private static UnitRectangle bounds(XMLableReader reader) {
        return new UnitRectangle(fu(reader, "x"), fu(reader, "y"), fu(reader, "width"), fu(reader, "height"));
    }

    private static PolyBlockAttr blockAttr(XMLableReader reader) {
        PolyBlockAttr attr = new PolyBlockAttr();
        attr.setFreezeWidth(reader.getAttrAsBoolean("freezeWidth", false));
        attr.setFreezeHeight(reader.getAttrAsBoolean("freezeHeight", false));
        return attr;
    }

    private static FU fu(XMLableReader reader, String name) {
        // A missing attribute counts as 0 FU. A value that is not a whole number throws
        // NumberFormatException.
        return FU.getInstance(Long.parseLong(reader.getAttrAsString(name, "0")));
    }

    public FineBook getBook() {
        return book;
    }

    public void setBook(FineBook book) {
        this.book = book;
    }

    public ReportSettingsProvider getReportSettings() {
        return reportSettings;
    }

    public void setReportSettings(ReportSettingsProvider reportSettings) {
        this.reportSettings = reportSettings;
    }

    public ReportHFProvider getHeader(int type) {
        // A type outside 0..4 gives null rather than an exception.
        return type >= 0 && type < HF_TYPES ? headers[type] : null;
    }

    /** Sets the header of a kind of page (0..4). */
    public void setHeader(int type, ReportHFProvider header) {
        // Type must be 0..4, else ArrayIndexOutOfBoundsException.
        headers[type] = header;
    }

    public ReportHFProvider getFooter(int type) {
        return type >= 0 && type < HF_TYPES ? footers[type] : null;
    }

    /** Sets the footer of a kind of page (0..4). */
    public void setFooter(int type, ReportHFProvider footer) {
        footers[type] = footer;
    }

    /** The blocks that are element cases, in block order. */
    public Iterator iteratorOfElementCase() {
        // A new list each call, so removing through the iterator leaves blockList as it is.
        List<Block> ecs = new ArrayList<Block>();
        for (int i = 0; i < blockList.size(); i++) {
            if (blockList.get(i) instanceof ElementCase) {
                ecs.add(blockList.get(i));
            }
        }
        return ecs.iterator();
    }

    /** A poly sheet is made of blocks, not one element case. */
    public boolean isElementCaseReport() {
        return false;
    }

    /** A copy with its own block list, header and footer arrays; the blocks are shared. */
    @Override
    public Object clone() throws CloneNotSupportedException {
        AbstractPolyReport r = (AbstractPolyReport) super.clone();
        r.blockList = new ArrayList<Block>(blockList);
        // The header and footer objects themselves stay shared with this sheet.
        r.headers = headers.clone();
        r.footers = footers.clone();
        return r;
    }
}
