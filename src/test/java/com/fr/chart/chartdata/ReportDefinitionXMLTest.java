/*
 * Round-trips report data definitions through template XML. write serializes any XMLWriter to a
 * string, and read parses a string into the object given. DefinitionSlipsTest uses both helpers
 * too.
 */
package com.fr.chart.chartdata;

import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLReadable;
import com.fr.stable.xml.XMLWriter;
import com.fr.stable.xml.XMLableReader;
import org.junit.Test;

import java.io.StringWriter;

import static org.junit.Assert.assertEquals;

/**
 * Report data definitions are saved in and loaded from template XML.
 */
public class ReportDefinitionXMLTest {

    static String write(XMLWriter w) {
        StringWriter out = new StringWriter();
        XMLPrintWriter writer = XMLPrintWriter.create(out);
        w.writeXML(writer);
        // Flushed so the buffered XML reaches the StringWriter before it is read.
        writer.flush();
        return out.toString();
    }

    static <T extends XMLReadable> T read(String xml, T into) throws Exception {
        // Fills the instance passed in and returns it, so the caller's type comes back without a
        // cast.
        return XMLableReader.createXMLableReader(xml).readXMLObject(into);
    }

    @Test
    public void normalDefinitionRoundTrip() throws Exception {
        NormalReportDataDefinition def = new NormalReportDataDefinition();
        def.setCategoryName("=A2:A5");
        def.add(new SeriesDefinition("North", "=B2:B5"));
        def.add(new SeriesDefinition("=C1", "=C2:C5"));
        def.addMoreCate("=D2:D5");
        def.setTopCate(3, true);

        String xml = write(def);
        NormalReportDataDefinition back = read(xml, new NormalReportDataDefinition());

        // Equality covers the category, series, extra category and top-N settings set above.
        assertEquals(def, back);
        assertEquals(2, back.size());
        assertEquals("=C2:C5", ((SeriesDefinition) back.get(1)).getValue());
        assertEquals(1, back.getMoreCateSize());
        // Writing the loaded copy gives the same XML, so nothing is lost or reordered.
        assertEquals(xml, write(back));
        assertEquals(back, back.clone());
    }

    @Test
    public void bubbleAndStockDefinitionsRoundTrip() throws Exception {
        BubbleReportDefinition bubble = new BubbleReportDefinition();
        bubble.setCategoryName("=A1");
        bubble.add(new BubbleSeriesValue("b", "=B2:B4", "=C2:C4", "=D2:D4"));
        assertEquals(bubble, read(write(bubble), new BubbleReportDefinition()));

        StockReportDefinition stock = new StockReportDefinition();
        stock.setStockLabel(new StockLabel("V", "O", "H", "L", "C"));
        stock.setStockOpen("=B2:B9");
        StockReportDefinition stockBack = read(write(stock), new StockReportDefinition());
        assertEquals(stock, stockBack);
        assertEquals("H", stockBack.getStockLabel().getHighLabel());
    }
}
