package com.fr.chart.base;

import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;

import java.awt.Color;
import java.io.Serializable;

/**
 * The outer-glow setting of older templates (&lt;OuterLight&gt;&lt;Attr lightColor/&gt;); a
 * setting without a colour is no glow.
 */
public class OuterLight implements XMLable, Serializable {

    private static final long serialVersionUID = 1L;

    private Color lightColor;

    /**
     * @return true when no glow colour is set
     */
    public boolean isNoOuterLight() {
        return lightColor == null;
    }

    public void readXML(XMLableReader reader) {
        if (reader.isChildNode() && "Attr".equals(reader.getTagName())) {
            // A missing lightColor attribute reads as null, which means no glow.
            lightColor = reader.getAttrAsColor("lightColor", null);
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        writer.startTAG("OuterLight");
        // With no glow, an empty OuterLight element is written, and it reads back as no glow.
        if (lightColor != null) {
            writer.startTAG("Attr").attr("lightColor", lightColor.getRGB()).end();
        }
        writer.end();
    }

    public Object clone() throws CloneNotSupportedException {
        // A shallow copy is enough: the only field is a Color, and a Color cannot be changed.
        return super.clone();
    }
}
