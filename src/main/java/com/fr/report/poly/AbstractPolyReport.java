package com.fr.report.poly;

import com.fr.main.FineBook;
import com.fr.page.ReportHFProvider;
import com.fr.page.ReportSettingsProvider;
import com.fr.report.block.Block;
import com.fr.report.elementcase.ElementCase;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * A poly sheet: blocks (element cases and charts) placed freely on one sheet, with the sheet's
 * page settings and headers and footers (types 0..4: default, first, last, odd, even pages).
 */
public abstract class AbstractPolyReport implements com.fr.report.report.Report {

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
        return type >= 0 && type < HF_TYPES ? headers[type] : null;
    }

    /** Sets the header of a kind of page (0..4). */
    public void setHeader(int type, ReportHFProvider header) {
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
        r.headers = headers.clone();
        r.footers = footers.clone();
        return r;
    }
}
