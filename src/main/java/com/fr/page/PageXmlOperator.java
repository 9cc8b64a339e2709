package com.fr.page;

import com.fr.base.Style;
import com.fr.stable.xml.XMLPrintWriter;

import java.util.List;

/**
 * Writes a page as XML for a client that draws it itself: {@code <Page number=".." total=".."
 * width=".." height="..">} (sizes in pixels at the page's resolution), then per cell part its
 * cells as {@code <C c=".." r=".." cs=".." rs="..">text</C>} in the part's own grid.
 */
public class PageXmlOperator {

    /** Writes the page. */
    public void writePage(ReportPageProvider page, XMLPrintWriter writer) {
        writer.startTAG("Page").attr("number", page.getCurrentPageNumber()).attr("total", page.getTotalPages())
                .attr("width", page.getWebPageWidth()).attr("height", page.getWebPageHeight());
        ClippedPageProvider[] parts = page.getPages();
        for (int i = 0; i < parts.length; i++) {
            // Chart parts write nothing; only cell parts reach the XML.
            if (!(parts[i] instanceof ClippedECPage)) {
                continue;
            }
            List<PageCell> cells = ((ClippedECPage) parts[i]).getPageCells();
            for (int k = 0; k < cells.size(); k++) {
                PageCell pc = cells.get(k);
                // A cell without a style formats its value with the default style's format.
                Style style = pc.getCell().getStyle() == null ? Style.DEFAULT_STYLE : pc.getCell().getStyle();
                // c and r are in each part's own grid without its offset, so cells from two parts
                // can share the same coordinates.
                writer.startTAG("C").attr("c", pc.getColumn()).attr("r", pc.getRow()).attr("cs", pc.getColumnSpan())
                        .attr("rs", pc.getRowSpan()).textNode(Style.valueToText(pc.getCell().getValue(), style.getFormat())).end();
            }
        }
        writer.end();
    }
}
