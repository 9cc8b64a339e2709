package com.fr.chart.chartglyph;

import com.fr.chart.base.AreaColor;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

import java.awt.Color;
import java.io.StringWriter;

import org.junit.Test;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

/**
 * Heat-map colour bands: automatic bands over the data range, value to colour and band index,
 * labels, and custom bands saved and read back.
 */
public class MapHotAreaColorTest {

    @Test
    public void autoBandsCoverTheDataInRoundSteps() {
        MapHotAreaColor hot = new MapHotAreaColor();
        hot.refreshMinMax(3, 87);
        // With automatic bands, five colours cover the data from 3 to 87.
        Color[] colors = hot.initColor();
        assertEquals(5, colors.length);
        // span 84 gives steps of 18 from 0 to 90, highest band first
        assertArrayEquals(new String[]{"90", "72", "54", "36", "18", "0"}, hot.getNumberLabels());
        assertEquals("72--90", hot.getLabelWithInt(0));
        assertEquals(colors[0], hot.getColorWithValue(80));
        assertEquals(colors[4], hot.getColorWithValue(5));
        // 50 lies in the band from 36 to 54, the third from the top, which is index 2.
        assertEquals(2, hot.getColorsIndex(50));
        // A value above the top band, or an index past the last band, gives white.
        assertEquals(Color.white, hot.getColorWithValue(95));
        assertEquals(colors[1], hot.getColorByIndex(1));
        assertEquals(Color.white, hot.getColorByIndex(7));

        // a negative minimum stays inside the lowest band
        hot.refreshMinMax(-15, 87);
        colors = hot.initColor();
        // bands of 40 from -100 to 100, highest first: -15 is in the third
        assertEquals(colors[2], hot.getColorWithValue(-15));
    }

    @Test
    public void customBandsRoundTripThroughXML() throws Exception {
        MapHotAreaColor hot = new MapHotAreaColor();
        hot.setUseType(MapHotAreaColor.CUSTOM);
        hot.addAreaColor(new AreaColor(100, 50.5, Color.red));
        hot.addAreaColor(new AreaColor(50.5, 0, Color.green));

        StringWriter out = new StringWriter();
        XMLPrintWriter writer = XMLPrintWriter.create(out);
        hot.writeXML(writer);
        writer.flush();
        MapHotAreaColor read = XMLableReader.createXMLableReader(out.toString()).readXMLObject(new MapHotAreaColor());

        assertEquals(hot, read);
        // With custom bands, refreshing the range keeps the two bands and colours as they were
        // added.
        read.refreshMinMax(0, 0);
        assertEquals(2, read.getAreaNumber());
        Color[] colors = read.initColor();
        assertArrayEquals(new Color[]{Color.red, Color.green}, colors);
        assertEquals(Color.red, read.getColorWithValue(75));
        assertEquals(Color.green, read.getColorWithValue(10));
        // Labels keep decimals and put the lower bound first.
        assertEquals("50.5--100", read.getLabelWithInt(0));
    }
}
