package com.fr.chart.base;

import com.fr.base.DoubleDimension2D;
import com.fr.general.FRFont;
import com.fr.stable.CoreConstants;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.font.LineMetrics;
import java.awt.geom.Dimension2D;
import java.awt.geom.Rectangle2D;

/**
 * Measuring and drawing chart texts. A text may hold several lines separated by '\n'; a
 * vertical text (TextAttr.VERTICAL) writes its characters one under another. Sizes are in pixels
 * at the given resolution (dots per inch).
 */
public class GlyphUtils {

    private GlyphUtils() {
    }

    /**
     * The size of a text as written, without its rotation.
     *
     * @param text the text (null measures 0 x 0)
     * @param attr the font and alignment
     * @param resolution dots per inch
     * @return the size
     */
    public static Dimension2D calculateTextDimensionWithNoRotation(String text, TextAttr attr, int resolution) {
        // Empty text measures 0 x 0, like null. drawStrings draws nothing for both, so measuring
        // and drawing agree.
        if (text == null || text.length() == 0) {
            return new DoubleDimension2D(0, 0);
        }
        Font font = font(attr, resolution);
        String[] lines = lines(text);
        // Measured on "Ag", not on the line itself, so every line gets the same height whatever
        // characters it holds.
        double lineHeight = lineHeight(font);
        double width = 0;
        for (int i = 0; i < lines.length; i++) {
            // The widest line sets the width. For example, lines of 40 and 25 pixels give 40.
            width = Math.max(width, font.getStringBounds(lines[i], CoreConstants.DEFAULT_FRC).getWidth());
        }
        if (isVertical(attr)) {
            // the lines are columns: one character per row, columns side by side
            int rows = 0;
            double columnWidth = 0;
            for (int i = 0; i < lines.length; i++) {
                rows = Math.max(rows, lines[i].length());
                for (int c = 0; c < lines[i].length(); c++) {
                    columnWidth = Math.max(columnWidth, font.getStringBounds(lines[i].substring(c, c + 1),
                            CoreConstants.DEFAULT_FRC).getWidth());
                }
            }
            // Each line becomes a column and each character a row. For example, "ab\ncde" is 2
            // columns of the widest character, and 3 rows of lineHeight.
            return new DoubleDimension2D(columnWidth * lines.length, rows * lineHeight);
        }
        // For example, three lines at a 12-pixel line height give 36 pixels.
        return new DoubleDimension2D(width, lineHeight * lines.length);
    }

    /**
     * The size of the box that holds the text turned by its rotation.
     *
     * @param text the text
     * @param attr the font, alignment and rotation
     * @param resolution dots per inch
     * @return the size of the turned text's bounding box
     */
    public static Dimension2D calculateTextDimensionWithRotation(String text, TextAttr attr, int resolution) {
        Dimension2D d = calculateTextDimensionWithNoRotation(text, attr, resolution);
        int rotation = attr == null ? 0 : attr.getRotation();
        // Vertical text is never turned, matching drawStrings, which does not rotate it either.
        if (rotation == 0 || isVertical(attr)) {
            return d;
        }
        double rad = Math.toRadians(rotation);
        // Absolute values keep the box positive in every quadrant. For example, 100 x 20 at 30
        // degrees gives 100*0.866+20*0.5 = 96.6 wide and 100*0.5+20*0.866 = 67.3 high. At 90
        // degrees it gives 20 x 100.
        double cos = Math.abs(Math.cos(rad));
        double sin = Math.abs(Math.sin(rad));
        return new DoubleDimension2D(d.getWidth() * cos + d.getHeight() * sin,
                d.getWidth() * sin + d.getHeight() * cos);
    }

    /**
     * Draws a text centred in a box, turned by its rotation, each line centred.
     *
     * @param g the graphics
     * @param text the text (nothing is drawn when null or empty)
     * @param attr the font, colour, alignment and rotation
     * @param bounds the box
     * @param resolution dots per inch
     */
    public static void drawStrings(Graphics g, String text, TextAttr attr, Rectangle2D bounds, int resolution) {
        if (text == null || text.length() == 0 || bounds == null) {
            return;
        }
        // Draws on a copy, so the font, colour, translation and rotation never reach the caller's
        // graphics. The copy is disposed in finally, even when drawing throws.
        Graphics2D g2d = (Graphics2D) g.create();
        try {
            Font font = font(attr, resolution);
            g2d.setFont(font);
            // The colour is the FRFont's foreground. Black is used when the font is no FRFont or
            // has no foreground.
            Color color = font instanceof FRFont ? ((FRFont) font).getForeground() : null;
            g2d.setColor(color == null ? Color.black : color);
            Dimension2D size = calculateTextDimensionWithNoRotation(text, attr, resolution);
            // Moving the origin to the box centre makes the rotation below turn the text about
            // that centre.
            g2d.translate(bounds.getCenterX(), bounds.getCenterY());
            int rotation = attr == null ? 0 : attr.getRotation();
            if (rotation != 0 && !isVertical(attr)) {
                // a positive rotation turns the text anticlockwise on the screen
                g2d.rotate(-Math.toRadians(rotation));
            }
            String[] lines = lines(text);
            // These are the same "Ag" metrics as lineHeight, so the baselines line up with the
            // measured size.
            LineMetrics lm = font.getLineMetrics("Ag", CoreConstants.DEFAULT_FRC);
            double lineHeight = lineHeight(font);
            // The measured block is centred on the origin: its top-left corner sits at minus half
            // the height and minus half the width.
            double top = -size.getHeight() / 2;
            double left = -size.getWidth() / 2;
            if (isVertical(attr)) {
                // Measuring made the width columnWidth * lines.length, so dividing gives back the
                // widest character's width.
                double columnWidth = lines.length == 0 ? 0 : size.getWidth() / lines.length;
                for (int i = 0; i < lines.length; i++) {
                    for (int c = 0; c < lines[i].length(); c++) {
                        String ch = lines[i].substring(c, c + 1);
                        double w = font.getStringBounds(ch, CoreConstants.DEFAULT_FRC).getWidth();
                        // Each character is centred in its own column. Its baseline is the row's
                        // top plus the ascent.
                        g2d.drawString(ch, (float) (left + columnWidth * i + (columnWidth - w) / 2),
                                (float) (top + lineHeight * c + lm.getAscent()));
                    }
                }
            } else {
                for (int i = 0; i < lines.length; i++) {
                    double w = font.getStringBounds(lines[i], CoreConstants.DEFAULT_FRC).getWidth();
                    // Each line is centred on x = 0. Its baseline is top + i * lineHeight +
                    // ascent.
                    g2d.drawString(lines[i], (float) (-w / 2), (float) (top + lineHeight * i + lm.getAscent()));
                }
            }
        } finally {
            g2d.dispose();
        }
    }

    private static boolean isVertical(TextAttr attr) {
        return attr != null && attr.getAlignText() == TextAttr.VERTICAL;
    }

    private static Font font(TextAttr attr, int resolution) {
        FRFont f = attr == null || attr.getFRFont() == null ? FRFont.getInstance() : attr.getFRFont();
        // A null attribute or a null font falls back to the default FRFont. The font is then
        // scaled to the resolution, so sizes come out in device pixels.
        return f.applyResolutionNP(resolution);
    }

    private static double lineHeight(Font font) {
        LineMetrics lm = font.getLineMetrics("Ag", CoreConstants.DEFAULT_FRC);
        return lm.getAscent() + lm.getDescent() + lm.getLeading();
    }

    private static String[] lines(String text) {
        // A limit of -1 keeps trailing empty strings. So "a\n" is two lines, and a trailing
        // newline adds one blank line's height.
        return text.split("\n", -1);
    }
}
