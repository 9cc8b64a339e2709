package com.fr.report.poly;

import com.fr.base.FRContext;
import com.fr.general.GeneralUtils;
import com.fr.page.stable.ReportSettings;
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
        if (!reader.isChildNode()) {
            return;
        }
        String tag = reader.getTagName();
        if ("ReportSettings".equals(tag)) {
            ReportSettings settings = new ReportSettings();
            reader.readXMLObject(settings);
            setReportSettings(settings);
        } else if ("Block".equals(tag)) {
            String className = reader.getAttrAsString("class", ResultECBlock.class.getName());
            try {
                ResultECBlock block = (ResultECBlock) GeneralUtils.classForName(className).newInstance();
                AbstractECBlock.readPlace(reader, block);
                reader.readXMLObject(block);
                addBlock(block);
            } catch (Exception e) {
                FRContext.getLogger().error("Cannot read the block of class " + className + ": " + e.getMessage(), e);
            }
        }
    }

    /** Writes the page settings and the blocks of cells. */
    public void writeXML(XMLPrintWriter writer) {
        if (getReportSettings() instanceof XMLable) {
            ((XMLable) getReportSettings()).writeXML(writer);
        }
        for (int i = 0; i < getBlockCount(); i++) {
            Block b = getBlock(i);
            if (!(b instanceof ResultECBlock)) {
                continue;
            }
            AbstractECBlock.writePlace(writer, (ResultECBlock) b);
            ((ResultECBlock) b).writeXML(writer);
            writer.end();
        }
    }
}
