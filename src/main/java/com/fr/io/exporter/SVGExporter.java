/*
 * Draws a workbook's pages into one SVG document, stacking the pages from top to bottom on a
 * single Batik SVGGraphics2D. It writes the result to the stream as UTF-8.
 */
package com.fr.io.exporter;

import com.fr.main.workbook.ResultWorkBook;
import com.fr.page.PagePainterProvider;
import com.fr.page.PageSetProvider;
import com.fr.page.ReportPageProvider;
import com.fr.report.core.ReportUtils;
import com.fr.stable.bridge.StableFactory;

import java.awt.Dimension;
import java.awt.Graphics2D;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.util.HashMap;

import org.apache.batik.dom.GenericDOMImplementation;
import org.apache.batik.svggen.SVGGraphics2D;
import org.w3c.dom.DOMImplementation;
import org.w3c.dom.Document;

public class SVGExporter extends AbstractAppExporter {

	public void export(OutputStream outputStream, ResultWorkBook resultWorkBook) throws Exception {
		// The page set is built from the workbook's own paper settings and released once the SVG
		// has been written.
		PageSetProvider ps = resultWorkBook.generateReportPageSet(ReportUtils.getPaperSettingListFromWorkBook(resultWorkBook)).traverse4Export();
		export(outputStream, ps);
        ps.release();
	}

	/**
	 * 导出报表为SVG.
	 */
	@Override
	public void export(OutputStream out, PageSetProvider pageSet) throws Exception {
        DOMImplementation domImpl =
            GenericDOMImplementation.getDOMImplementation();

        // Batik records every drawing call on ctx into this DOM document, and the document becomes
        // the SVG output.
        Document document = domImpl.createDocument(null, "svg", null);
        SVGGraphics2D ctx = new SVGGraphics2D(document);
        int currHeight = 0;
        // Stops at the first null page. Each page gets a child graphics sized to its paper at 96
        // DPI and offset by the heights of the pages before it. Example: pages 1000 and 800 pixels
        // high start at y=0 and y=1000.
        for(int i = 0; i < pageSet.size(); i++) {
    		ReportPageProvider rpg = pageSet.getPage(i);
    		if(rpg == null) {
    			break;
    		}
			Dimension dim = new Dimension(rpg.getPaperWidth().toPixI(96), rpg.getPaperHeight().toPixI(96));
            Graphics2D g2d = (Graphics2D) ctx.create(0, currHeight, (int) dim.getWidth(), (int) dim.getHeight());
            // The painter comes from the factory with the page, the graphics, the resolution 96
            // and false. The map gives the declared types of arguments 0 and 1.
            PagePainterProvider pp = (PagePainterProvider) StableFactory.getMarkedInstanceObjectFromClass("PagePainter",
					new Object[]{rpg, g2d, Integer.valueOf(String.valueOf(96)), Boolean.valueOf(false)},
	                new HashMap<String, Class>(){{
	                    super.put("0", ReportPageProvider.class);
	                    super.put("1", Graphics2D.class);
	                }}, PagePainterProvider.class);
			pp.convert();
			currHeight += dim.getHeight();
	        g2d.dispose();
        }
        OutputStreamWriter osw = new OutputStreamWriter(out, "UTF-8");
        // Passing true makes Batik write styling as CSS style attributes.
        ctx.stream(osw, true);
        out.flush();
	}
}
