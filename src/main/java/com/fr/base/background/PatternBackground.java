/*
 * Fills a shape with one of the fixed two-colour patterns in PATTERNS, drawn as an 8x8 tile
 * repeated by a TexturePaint. getImage builds the tile anew on each call from patternIndex and the
 * two colours, and paint calls it each time, so a changed field shows on the next paint. The index
 * and both colours are kept as XML attributes, and equals compares all three.
 */
package com.fr.base.background;

import com.fr.general.Background;
import com.fr.general.ComparatorUtils;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Paint;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.TexturePaint;
import java.awt.image.BufferedImage;

/**
 * A background of a two-colour pattern (stripes, hatching, dots) repeated over the area. In XML
 * the pattern is the attribute "patternIndex" and the colours "foreground" and "background" (ARGB).
 */
public class PatternBackground extends Background implements XMLable {

    /* 8x8 tiles, one byte per row, the high bit on the left: a set bit takes the foreground */
    private static final int[][] PATTERNS = {
            {0x80, 0x40, 0x20, 0x10, 0x08, 0x04, 0x02, 0x01}, // diagonal down
            {0x01, 0x02, 0x04, 0x08, 0x10, 0x20, 0x40, 0x80}, // diagonal up
            {0xFF, 0x00, 0x00, 0x00, 0xFF, 0x00, 0x00, 0x00}, // horizontal lines
            {0x88, 0x88, 0x88, 0x88, 0x88, 0x88, 0x88, 0x88}, // vertical lines
            {0xFF, 0x88, 0x88, 0x88, 0xFF, 0x88, 0x88, 0x88}, // grid
            {0x81, 0x42, 0x24, 0x18, 0x18, 0x24, 0x42, 0x81}, // diagonal cross
            {0x88, 0x00, 0x22, 0x00, 0x88, 0x00, 0x22, 0x00}, // dots
    };
    private static final int SIZE = 8;

    private int patternIndex = 0;
    private Color foreground = Color.black;
    private Color background = Color.white;

    public PatternBackground() {
    }

    public PatternBackground(int patternIndex, Color foreground, Color background) {
        this.patternIndex = patternIndex;
        this.foreground = foreground;
        this.background = background;
    }

    /**
     * @return one tile of the pattern in its two colours
     */
    public Image getImage() {
        // Folding the index with abs and modulo keeps any stored value inside the table: with
        // seven patterns, index 9 gives 9 % 7 = 2 and index -1 gives 1.
        int[] rows = PATTERNS[Math.abs(patternIndex) % PATTERNS.length];
        BufferedImage tile = new BufferedImage(SIZE, SIZE, BufferedImage.TYPE_INT_ARGB);
        // A null colour becomes ARGB 0, whose alpha is zero, so those pixels are fully
        // transparent.
        int fg = foreground == null ? 0 : foreground.getRGB();
        int bg = background == null ? 0 : background.getRGB();
        for (int y = 0; y < SIZE; y++) {
            for (int x = 0; x < SIZE; x++) {
                // The mask walks the row byte from its high bit: for x = 3 it is 0x80 >> 3 = 0x10.
                boolean set = (rows[y] & (0x80 >> x)) != 0;
                tile.setRGB(x, y, set ? fg : bg);
            }
        }
        return tile;
    }

    public void paint(Graphics g, Shape shape) {
        if (shape == null) {
            return;
        }
        Graphics2D g2d = (Graphics2D) g;
        Paint old = g2d.getPaint();
        // The cast holds because getImage returns a BufferedImage, and anchoring the tile at (0,
        // 0) lines the pattern up with the graphics origin rather than with the shape's corner.
        g2d.setPaint(new TexturePaint((BufferedImage) getImage(), new Rectangle(0, 0, SIZE, SIZE)));
        g2d.fill(shape);
        // Restoring the earlier paint keeps later drawing on the same Graphics from using the
        // pattern.
        g2d.setPaint(old);
    }

    public void readXML(XMLableReader reader) {
        if (reader.isAttr()) {
            // Missing attributes fall back to the same values the fields start with: index 0,
            // black on white.
            patternIndex = reader.getAttrAsInt("patternIndex", 0);
            foreground = reader.getAttrAsColor("foreground", Color.black);
            background = reader.getAttrAsColor("background", Color.white);
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        writer.attr("patternIndex", patternIndex);
        // A null colour writes no attribute, so reading the XML back gives the default colour.
        if (foreground != null) {
            writer.attr("foreground", foreground.getRGB());
        }
        if (background != null) {
            writer.attr("background", background.getRGB());
        }
    }

    public boolean equals(Object obj) {
        return obj instanceof PatternBackground && ((PatternBackground) obj).patternIndex == patternIndex
                && ComparatorUtils.equals(((PatternBackground) obj).foreground, foreground)
                && ComparatorUtils.equals(((PatternBackground) obj).background, background);
    }

    /**
     * Only the index is hashed, which fits equals since equal backgrounds share the same index.
     */
    public int hashCode() {
        return patternIndex;
    }

    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }
}
