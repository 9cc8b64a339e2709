/*
 * Fills a shape with a texture image repeated at its own size through a TexturePaint, and paints
 * nothing while the texture is null. The texture is kept in XML as an image child element read and
 * written by GeneralXMLTools, and equality rests on the texture alone.
 */
package com.fr.base.background;

import com.fr.general.Background;
import com.fr.general.ComparatorUtils;
import com.fr.general.xml.GeneralXMLTools;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Paint;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.TexturePaint;
import java.awt.image.BufferedImage;

/**
 * A background of a texture: a small image repeated over the area. In XML the texture is an "IM"
 * child (PNG, base64).
 */
public class TextureBackground extends Background implements XMLable {

    private BufferedImage texture;

    public TextureBackground() {
    }

    public TextureBackground(BufferedImage texture) {
        this.texture = texture;
    }

    /**
     * @return the texture image, null when there is none
     */
    public Image getImage() {
        return texture;
    }

    public void paint(Graphics g, Shape shape) {
        if (texture == null || shape == null) {
            return;
        }
        Graphics2D g2d = (Graphics2D) g;
        Paint old = g2d.getPaint();
        // The tile is the texture's own size anchored at (0, 0), so repeats line up with the
        // graphics origin wherever the shape sits, and the old paint is put back after the fill.
        g2d.setPaint(new TexturePaint(texture, new Rectangle(0, 0, texture.getWidth(), texture.getHeight())));
        g2d.fill(shape);
        g2d.setPaint(old);
    }

    public void readXML(XMLableReader reader) {
        // Attributes are ignored; only an image child element sets the texture.
        if (reader.isChildNode() && GeneralXMLTools.IMAGE_TAG.equals(reader.getTagName())) {
            texture = GeneralXMLTools.readImage(reader);
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        GeneralXMLTools.writeImage(writer, texture);
    }

    public boolean equals(Object obj) {
        return obj instanceof TextureBackground && ComparatorUtils.equals(((TextureBackground) obj).texture, texture);
    }

    public int hashCode() {
        return texture == null ? 0 : texture.getWidth();
    }

    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }
}
