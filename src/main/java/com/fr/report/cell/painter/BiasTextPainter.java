package com.fr.report.cell.painter;

import com.fr.general.ComparatorUtils;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;

import java.awt.FontMetrics;
import java.awt.Graphics2D;

/**
 * A cell value of texts parted by diagonal lines (a header cell for both a row and a column):
 * its text holds the parts separated by '|', from the bottom-left part to the top-right one.
 */
public class BiasTextPainter implements XMLable {
    private String text = "";

    public BiasTextPainter() {
    }

    public BiasTextPainter(String text) {
        setText(text);
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text == null ? "" : text;
    }

    /**
     * The parts of the text.
     */
    public String[] getTexts() {
        return text.split("\\|", -1);
    }

    /**
     * Paints the parts into a cell of the given size: n parts get n-1 lines from the top-left
     * corner, and each part sits in its sector.
     */
    public void paint(Graphics2D g, int width, int height) {
        String[] parts = getTexts();
        int n = parts.length;
        for (int i = 1; i < n; i++) {
            // lines end on the bottom and right edges, evenly spread by angle
            double t = (double) i / n;
            int x = (int) Math.round(t <= 0.5 ? width * t * 2 : width);
            int y = (int) Math.round(t <= 0.5 ? height : height * (1 - (t - 0.5) * 2));
            g.drawLine(0, 0, x, y);
        }
        FontMetrics fm = g.getFontMetrics();
        for (int i = 0; i < n; i++) {
            double t = (i + 0.5) / n;
            int x = (int) Math.round(width * t);
            int y = (int) Math.round(height * (1 - t)) + fm.getAscent() / 2;
            g.drawString(parts[i], Math.max(0, x - fm.stringWidth(parts[i]) / 2), Math.min(height, Math.max(fm.getAscent(), y)));
        }
    }

    public void readXML(XMLableReader reader) {
        if (reader.isAttr()) {
            setText(reader.getAttrAsString("text", ""));
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        writer.attr("text", text);
    }

    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

    public boolean equals(Object o) {
        return o instanceof BiasTextPainter && ComparatorUtils.equals(text, ((BiasTextPainter) o).text);
    }

    public int hashCode() {
        return text.hashCode();
    }
}
