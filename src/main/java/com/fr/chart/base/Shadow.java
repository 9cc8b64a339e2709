package com.fr.chart.base;

import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;

import java.awt.Color;
import java.io.Serializable;

/**
 * The shadow setting of older templates (&lt;Shadow&gt;&lt;Attr shadowColor/&gt;): a plot with a
 * shadow colour is read as a plot of the shadowed style.
 */
public class Shadow implements XMLable, Serializable {

    private static final long serialVersionUID = 1L;

    private Color shadowColor;

    public Color getShadowColor() {
        return shadowColor;
    }

    public void readXML(XMLableReader reader) {
        if (reader.isChildNode() && "Attr".equals(reader.getTagName())) {
            // A missing shadowColor attribute reads as null, which means no shadow.
            shadowColor = reader.getAttrAsColor("shadowColor", null);
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        writer.startTAG("Shadow");
        // With no shadow, an empty Shadow element is written, and it reads back as null.
        if (shadowColor != null) {
            writer.startTAG("Attr").attr("shadowColor", shadowColor.getRGB()).end();
        }
        writer.end();
    }

    public Object clone() throws CloneNotSupportedException {
        // A shallow copy is enough: the only field is a Color, and a Color cannot be changed.
        return super.clone();
    }
}
