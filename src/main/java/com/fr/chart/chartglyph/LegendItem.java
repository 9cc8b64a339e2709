package com.fr.chart.chartglyph;

import com.fr.base.DoubleDimension2D;
import com.fr.general.ComparatorUtils;
import com.fr.general.FRFont;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.stable.CoreConstants;
import com.fr.stable.web.Repository;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.font.LineMetrics;
import java.awt.geom.Dimension2D;
import java.awt.geom.Rectangle2D;
import java.io.Serializable;

/**
 * One entry of a legend: an icon and a label side by side. The legend gives the item its bounds
 * (relative to the legend) and tells it whether labels must be cut to fit.
 */
public class LegendItem implements Cloneable, Serializable {

    /** The text put after a label that was cut. */
    public static final String ELLIPSIS = "...";

    /**
     * Space between the icon slot and the label. prefferedSize and draw both add it, so the label
     * is drawn exactly where it was measured.
     */
    private static final double ICON_GAP = 4;

    private String label;
    private LineMarkerIcon lineMarkerIcon;
    private Rectangle2D bounds;
    private boolean drawInCut = false;

    /**
     * @param label the label
     */
    public LegendItem(String label) {
        this.label = label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public void setLineMarkerIcon(LineMarkerIcon lineMarkerIcon) {
        this.lineMarkerIcon = lineMarkerIcon;
    }

    /**
     * @return the item's place in the legend, or null when it did not fit
     */
    public Rectangle2D getBounds() {
        return bounds;
    }

    public void setBounds(Rectangle2D bounds) {
        this.bounds = bounds;
    }

    /**
     * @param drawInCut whether the label is cut to the item's width when drawn
     */
    public void setDrawInCut(boolean drawInCut) {
        this.drawInCut = drawInCut;
    }

    /**
     * The size the item needs: a square icon as high as the text, a gap, and the label.
     *
     * @param font the legend's font (null for the default)
     * @param resolution dots per inch
     * @return the size
     */
    public Dimension2D prefferedSize(FRFont font, int resolution) {
        Font f = scaled(font, resolution);
        double textHeight = textHeight(f);
        double textWidth = label == null ? 0 : f.getStringBounds(label, CoreConstants.DEFAULT_FRC).getWidth();
        return new DoubleDimension2D(textHeight + ICON_GAP + textWidth, textHeight);
    }

    /**
     * Draws the icon and the label in the item's bounds; an item without bounds (it did not fit)
     * draws nothing.
     *
     * @param g2d the graphics, with the legend's corner as origin
     * @param font the legend's font (null for the default)
     * @param resolution dots per inch
     */
    public void draw(Graphics2D g2d, FRFont font, int resolution) {
        if (bounds == null) {
            return;
        }
        Font f = scaled(font, resolution);
        double textHeight = textHeight(f);
        // The icon is 80% of the smaller of the line height and the item's height, so a squeezed
        // item never overflows. For example, line height 15 and bounds height 12 give an icon of
        // 9.6.
        double iconSize = Math.min(textHeight, bounds.getHeight()) * 0.8;
        // The icon is centred in a slot as wide as the line height, the same slot prefferedSize
        // reserves. It is not centred in the bounds' height.
        double iconX = bounds.getX() + (textHeight - iconSize) / 2;
        double iconY = bounds.getY() + (bounds.getHeight() - iconSize) / 2;
        if (lineMarkerIcon != null) {
            lineMarkerIcon.paint(g2d, new Rectangle2D.Double(iconX, iconY, iconSize, iconSize));
        }
        if (label == null || label.length() == 0) {
            return;
        }
        double textX = bounds.getX() + textHeight + ICON_GAP;
        String text = label;
        if (drawInCut) {
            // The space left for the label is the width from the label's start to the right edge
            // of the bounds.
            text = getTextWhenNotEnoughWidth(label, f, bounds.getMaxX() - textX);
        }
        // Only an FRFont carries a foreground colour; any other font draws in black.
        Color color = f instanceof FRFont ? ((FRFont) f).getForeground() : null;
        g2d.setFont(f);
        g2d.setColor(color == null ? Color.black : color);
        LineMetrics lm = f.getLineMetrics(text.length() == 0 ? " " : text, CoreConstants.DEFAULT_FRC);
        // The line of text is centred vertically in the bounds, and the baseline lies one ascent
        // below the line's top.
        double textY = bounds.getY() + (bounds.getHeight() - textHeight) / 2 + lm.getAscent();
        g2d.drawString(text, (float) textX, (float) textY);
    }

    /**
     * The item for the web page: label, bounds and icon.
     *
     * @param repo the request
     * @return the JSON object
     * @throws JSONException if the JSON cannot be built
     */
    public JSONObject toJSONObject(Repository repo) throws JSONException {
        JSONObject jo = new JSONObject();
        jo.put("label", label);
        if (bounds != null) {
            jo.put("bounds", RectangleGlyph.bounds2JSON(bounds));
        }
        jo.put("drawInCut", drawInCut);
        if (lineMarkerIcon != null) {
            jo.put("lineMarkerIcon", lineMarkerIcon.toJSONObject(repo));
        }
        return jo;
    }

    /**
     * The longest start of a text that, followed by "...", fits a width in a font. A text that
     * fits whole is given back whole; when not even one character fits, "..." alone.
     *
     * @param text the text
     * @param font the font to measure with
     * @param width the width available
     * @return the text, cut if needed
     */
    public static String getTextWhenNotEnoughWidth(String text, Font font, double width) {
        if (text == null || text.length() == 0) {
            return text;
        }
        Font f = font == null ? FRFont.getInstance() : font;
        if (f.getStringBounds(text, CoreConstants.DEFAULT_FRC).getWidth() <= width) {
            return text;
        }
        // Tries the longest start first and stops at one character, so "..." alone is returned
        // only when even "x..." is too wide. This costs one measurement per removed character.
        for (int n = text.length() - 1; n > 0; n--) {
            String cut = text.substring(0, n) + ELLIPSIS;
            if (f.getStringBounds(cut, CoreConstants.DEFAULT_FRC).getWidth() <= width) {
                return cut;
            }
        }
        return ELLIPSIS;
    }

    private static Font scaled(FRFont font, int resolution) {
        return (font == null ? FRFont.getInstance() : font).applyResolutionNP(resolution);
    }

    private static double textHeight(Font f) {
        // The line height is ascent plus descent of the font. It does not depend on the label, so
        // every item of a legend gets the same icon slot and height.
        LineMetrics lm = f.getLineMetrics("Ag", CoreConstants.DEFAULT_FRC);
        return lm.getAscent() + lm.getDescent();
    }

    /**
     * Two items are equal when their labels are equal. Bounds, icon and the cut flag are ignored,
     * and hashCode follows the same rule.
     */
    public boolean equals(Object obj) {
        return obj instanceof LegendItem && ComparatorUtils.equals(((LegendItem) obj).label, label);
    }

    public int hashCode() {
        return label == null ? 0 : label.hashCode();
    }

    /**
     * Icon and bounds are copied, so moving or restyling the clone leaves this item untouched.
     */
    public Object clone() throws CloneNotSupportedException {
        LegendItem cloned = (LegendItem) super.clone();
        if (lineMarkerIcon != null) {
            cloned.lineMarkerIcon = (LineMarkerIcon) lineMarkerIcon.clone();
        }
        if (bounds != null) {
            cloned.bounds = (Rectangle2D) bounds.clone();
        }
        return cloned;
    }
}
