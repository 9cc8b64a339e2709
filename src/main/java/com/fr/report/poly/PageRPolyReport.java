package com.fr.report.poly;

import com.fr.report.block.Block;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;

/**
 * A calculated poly sheet of the paged view: its calculated blocks at their places, cut into
 * pages by the poly page generator. XML as the template's: the page settings, then each block of
 * cells as {@code <Block class=".." name=".." x=".." y=".." width=".." height="..">}its
 * cells{@code </Block>} (chart blocks are drawn, not stored).
 */
public class PageRPolyReport extends AbstractResPolyReport {

    /** Reads the page settings and the blocks of cells. */
    public void readXML(XMLableReader reader) {
        // A tag without class becomes ResultECBlock. Freeze attributes are not read, as writeXML
        // does not write them.
        readSettingsOrBlock(reader, ResultECBlock.class, ResultECBlock.class.getName(), false);
    }

    /** Writes the page settings and the blocks of cells. */
    public void writeXML(XMLPrintWriter writer) {
        if (getReportSettings() instanceof XMLable) {
            ((XMLable) getReportSettings()).writeXML(writer);
        }
        for (int i = 0; i < getBlockCount(); i++) {
            Block b = getBlock(i);
            // Chart blocks are skipped, so the sheet read back holds only blocks of cells.
            if (!(b instanceof ResultECBlock)) {
                continue;
            }
            AbstractECBlock.writePlace(writer, (ResultECBlock) b);
            ((ResultECBlock) b).writeXML(writer);
            // Closes the Block tag that writePlace opened.
            writer.end();
        }
    }
}
