/*
 * Writes several values, an FRFile XMLable, a null XMLable and an image into one XML document with
 * GeneralXMLTools, then reads the document back. The reader callback dispatches on tag name: O for
 * values, File for the XMLable and IM for the image. The checks show that every value returns
 * equal and of the same class, that a null XMLable leaves no tag, and that the image keeps its
 * size and pixels.
 */
package com.fr.general.xml;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.StringWriter;
import java.math.BigDecimal;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

import com.fr.stable.xml.FRFile;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLReadable;
import com.fr.stable.xml.XMLableReader;

/**
 * Values, XMLables of any class and images written by GeneralXMLTools read back.
 */
public class GeneralXMLToolsTest {

    @Test
    public void valuesXMLablesAndImagesReadBack() throws Exception {
        // The list holds an empty string and null as separate entries. BigDecimal 1.10 must keep
        // its scale, since BigDecimal.equals compares scale as well as value.
        final List<Object> values = Arrays.<Object>asList("a <b>", "", null, 3, 4L, 2.5, true,
                new BigDecimal("1.10"), new Timestamp(1234567L), new Color(1, 2, 3),
                new FRFile("image", "x.png", new byte[]{1, 2, 3}));
        BufferedImage image = new BufferedImage(3, 2, BufferedImage.TYPE_INT_ARGB);
        // A single opaque green pixel at (1,1) in an otherwise fully transparent 3x2 image.
        image.setRGB(1, 1, 0xFF00FF00);

        StringWriter out = new StringWriter();
        XMLPrintWriter writer = XMLPrintWriter.create(out);
        writer.startTAG("Values");
        for (Object v : values) {
            GeneralXMLTools.writeObject(writer, v);
        }
        GeneralXMLTools.writeXMLable(writer, new FRFile("t", "n", new byte[]{9}), "File");
        GeneralXMLTools.writeXMLable(writer, null, "Nothing");
        GeneralXMLTools.writeImage(writer, image);
        writer.end();

        final List<Object> back = new ArrayList<Object>();
        final Object[] fileAndImage = new Object[2];
        XMLableReader.createXMLableReader(out.toString()).readXMLObject(new XMLReadable() {
            public void readXML(XMLableReader reader) {
                if (!reader.isChildNode()) {
                    return;
                }
                if ("O".equals(reader.getTagName())) {
                    back.add(GeneralXMLTools.readObject(reader));
                } else if ("File".equals(reader.getTagName())) {
                    fileAndImage[0] = GeneralXMLTools.readXMLable(reader);
                } else if ("IM".equals(reader.getTagName())) {
                    fileAndImage[1] = GeneralXMLTools.readImage(reader);
                }
            }
        });
        // List equality compares each value read back with the written one, in order, so nulls and
        // the empty string must stay distinct.
        assertEquals(values, back);
        // Index 8 is the Timestamp; equality alone would not show that it comes back as Timestamp
        // rather than some other date class.
        assertEquals(Timestamp.class, back.get(8).getClass());
        assertEquals(new FRFile("t", "n", new byte[]{9}), fileAndImage[0]);
        BufferedImage img = (BufferedImage) fileAndImage[1];
        assertEquals(3, img.getWidth());
        assertEquals(0xFF00FF00, img.getRGB(1, 1));
        // Writing a null XMLable produces nothing, not even its tag name.
        assertTrue(!out.toString().contains("Nothing"));
        // Two bytes that form no image decode to null rather than throwing.
        assertNull(GeneralXMLTools.imageDecode(new byte[]{1, 2}));
    }
}
