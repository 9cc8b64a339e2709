/*
 * Tests that a circle-shaped meter style survives a write to XML and a read back. The check covers
 * its dial shape, an interval whose bounds are formulas, and a hot-area colour setting with three
 * bands.
 */
package com.fr.chart.chartglyph;

import com.fr.base.Formula;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

import java.io.StringWriter;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

/**
 * A meter style saved and read back: its dial shape (written as a number), its text styles,
 * intervals and colour bands.
 */
public class MeterStyleTest {

    @Test
    public void circleMeterRoundTripsThroughXML() throws Exception {
        MeterStyle style = new MeterStyle();
        // Both the meter angle and the dial shape take the same `CIRCLE` constant.
        style.setMeterAngle(MeterStyle.CIRCLE);
        style.setDialShape(MeterStyle.CIRCLE);
        style.addInterval(new MeterInterval("low", new Formula("0"), new Formula("100")));
        MapHotAreaColor bands = new MapHotAreaColor();
        bands.setAreaNumber(3);
        style.setMapHotAreaColor(bands);

        StringWriter out = new StringWriter();
        XMLPrintWriter writer = XMLPrintWriter.create(out);
        style.writeXML(writer);
        writer.flush();
        MeterStyle read = XMLableReader.createXMLableReader(out.toString()).readXMLObject(new MeterStyle());

        assertEquals(MeterStyle.CIRCLE, read.getDialShape());
        assertEquals(style, read);
        // After reading, the interval's end formula "100" evaluates to 100.
        assertEquals(100, read.getInterval(0).getEndValueResult(), 0);
        assertEquals(3, read.getMapHotAreaColor().getAreaNumber());
    }
}
