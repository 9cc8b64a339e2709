package com.fr.base.background;

import com.fr.general.Background;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.stable.StableUtils;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.Shape;
import java.util.Objects;

/**
 * A background of one colour (with its alpha). In XML the colour is the attribute "color", an
 * ARGB integer.
 */
public class ColorBackground extends Background implements XMLable {

    private Color color;

    /**
     * A background without a colour yet; reading XML fills it.
     */
    public ColorBackground() {
    }

    private ColorBackground(Color color) {
        this.color = color;
    }

    /**
     * A background of the given colour.
     *
     * @param color the colour (null paints nothing)
     * @return the background
     */
    public static ColorBackground getInstance(Color color) {
        return new ColorBackground(color);
    }

    /**
     * @return the colour
     */
    public Color getColor() {
        return color;
    }

    public void paint(Graphics g, Shape shape) {
        if (color == null || shape == null) {
            return;
        }
        Graphics2D g2d = (Graphics2D) g;
        // The caller's paint is saved and restored, so later drawing on the same graphics is not
        // tinted by this colour.
        Paint old = g2d.getPaint();
        g2d.setPaint(color);
        g2d.fill(shape);
        g2d.setPaint(old);
    }

    /**
     * The kind, and the CSS colour (with its alpha) under "color".
     */
    public JSONObject toJSONObject() throws JSONException {
        JSONObject jo = super.toJSONObject();
        if (color != null) {
            jo.put("color", StableUtils.javaColorToCSSColor(color));
        }
        return jo;
    }

    public void readXML(XMLableReader reader) {
        if (reader.isAttr()) {
            color = reader.getAttrAsColor("color", null);
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        if (color != null) {
            // getRGB carries the alpha in the top byte, so a translucent colour keeps its alpha
            // when read back from the attribute.
            writer.attr("color", color.getRGB());
        }
    }

    public boolean equals(Object obj) {
        return obj instanceof ColorBackground && Objects.equals(((ColorBackground) obj).color, color);
    }

    public int hashCode() {
        // Agrees with equals: two backgrounds without a colour are equal, and both hash to 0.
        return color == null ? 0 : color.hashCode();
    }

    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }
}
