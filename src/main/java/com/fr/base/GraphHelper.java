package com.fr.base;

import java.awt.BasicStroke;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Stroke;
import java.awt.font.FontRenderContext;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;

import javax.swing.SwingConstants;

/**
 * Drawing helpers shared by cells and charts: line styles (numbered as spreadsheet borders are),
 * text measured and drawn from its top edge, and images laid into an area.
 */
public class GraphHelper {

    /** No line. */
    public static final int LINE_NONE = 0;
    /** Thin solid line, 1 pixel. */
    public static final int LINE_THIN = 1;
    /** Medium solid line, 2 pixels. */
    public static final int LINE_MEDIUM = 2;
    /** Thin dashed line. */
    public static final int LINE_DASH = 3;
    /** Thin dotted line. */
    public static final int LINE_DOT = 4;
    /** Thick solid line, 3 pixels. */
    public static final int LINE_THICK = 5;
    /** Double line, 3 pixels in all. */
    public static final int LINE_DOUBLE = 6;
    /** Hair line, half a pixel. */
    public static final int LINE_HAIR = 7;
    /** Medium dashed line. */
    public static final int LINE_MEDIUM_DASH = 8;
    /** Thin dash-dot line. */
    public static final int LINE_DASH_DOT = 9;
    /** Medium dash-dot line. */
    public static final int LINE_MEDIUM_DASH_DOT = 10;
    /** Thin dash-dot-dot line. */
    public static final int LINE_DASH_DOT_DOT = 11;
    /** Medium dash-dot-dot line. */
    public static final int LINE_MEDIUM_DASH_DOT_DOT = 12;

    /** Image layout: repeated over the area from its top left corner. */
    public static final int IMAGE_TILED = 0;
    /** Image layout: at its own size, placed by the alignments (centred by default). */
    public static final int IMAGE_CENTER = 1;
    /** Image layout: stretched to the whole area. */
    public static final int IMAGE_EXTEND = 2;
    /** Image layout: at its own size at the top left corner. */
    public static final int IMAGE_DEFAULT = 3;
    /** Image layout: scaled to fit the area, keeping its proportions, placed by the alignments. */
    public static final int IMAGE_ADJUST = 4;

    /**
     * A 1x1 image gives a Graphics for measuring fonts where no screen exists.
     */
    private static final BufferedImage METRICS_IMAGE = new BufferedImage(1, 1, BufferedImage.TYPE_INT_ARGB);

    private GraphHelper() {
    }

    /**
     * The width in pixels that a line style takes (0 for no line).
     *
     * @param lineStyle one of the LINE_ constants
     * @return the width
     */
    public static double getLineStyleSize(int lineStyle) {
        // Styles not listed here (thin, dash, dot, the thin dash-dots, and unknown values) take 1
        // pixel.
        switch (lineStyle) {
            case LINE_NONE:
                return 0;
            case LINE_HAIR:
                return 0.5;
            case LINE_MEDIUM:
            case LINE_MEDIUM_DASH:
            case LINE_MEDIUM_DASH_DOT:
            case LINE_MEDIUM_DASH_DOT_DOT:
                return 2;
            case LINE_THICK:
            case LINE_DOUBLE:
                return 3;
            default:
                return 1;
        }
    }

    /**
     * The stroke that draws a line style: its width and dash pattern.
     *
     * @param lineStyle one of the LINE_ constants
     * @return the stroke (a zero-width stroke for no line)
     */
    public static Stroke getStroke(int lineStyle) {
        float width = (float) getLineStyleSize(lineStyle);
        switch (lineStyle) {
            case LINE_DASH:
            case LINE_MEDIUM_DASH:
                // Dashes scale with the width: thin gives 4 on and 2 off, and medium gives 8 on
                // and 4 off.
                return new BasicStroke(width, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER, 10f,
                        new float[]{4 * width, 2 * width}, 0f);
            case LINE_DOT:
                // Dots stay 1 on and 1 off whatever the width.
                return new BasicStroke(width, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER, 10f,
                        new float[]{1f, 1f}, 0f);
            case LINE_DASH_DOT:
            case LINE_MEDIUM_DASH_DOT:
                return new BasicStroke(width, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER, 10f,
                        new float[]{4 * width, 2 * width, width, 2 * width}, 0f);
            case LINE_DASH_DOT_DOT:
            case LINE_MEDIUM_DASH_DOT_DOT:
                return new BasicStroke(width, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER, 10f,
                        new float[]{4 * width, 2 * width, width, 2 * width, width, 2 * width}, 0f);
            default:
                // All other styles get a plain solid stroke of their width.
                return new BasicStroke(width);
        }
    }

    /**
     * The metrics of a font, measured without a screen.
     *
     * @param font the font
     * @return its metrics
     */
    public static FontMetrics getFontMetrics(Font font) {
        // A new Graphics is made on each call and disposed afterwards, so concurrent callers share
        // no graphics state.
        Graphics g = METRICS_IMAGE.getGraphics();
        try {
            return g.getFontMetrics(font);
        } finally {
            g.dispose();
        }
    }

    /**
     * The advance width of a string in a font.
     *
     * @param str the text (null counts as empty)
     * @param font the font
     * @param frc the render context to measure with
     * @return the width in pixels
     */
    public static double stringWidth(String str, Font font, FontRenderContext frc) {
        if (str == null || str.length() == 0) {
            return 0;
        }
        return font.getStringBounds(str, frc).getWidth();
    }

    /**
     * Draws a string whose top edge is at y (not its baseline): the baseline is y plus the
     * font's ascent.
     *
     * @param g the graphics, with the font and colour set
     * @param str the text
     * @param x the left edge
     * @param y the top edge
     */
    public static void drawString(Graphics g, String str, double x, double y) {
        if (str == null || str.length() == 0) {
            return;
        }
        FontMetrics fm = g.getFontMetrics();
        // For example, y 10 with an ascent of 12 puts the baseline at 22.
        float baseline = (float) (y + fm.getAscent());
        // Graphics2D keeps the fractional position; plain Graphics truncates it to whole pixels.
        if (g instanceof Graphics2D) {
            ((Graphics2D) g).drawString(str, (float) x, baseline);
        } else {
            g.drawString(str, (int) x, (int) baseline);
        }
    }

    /**
     * Paints an image into the area (0, 0, width, height) of the graphics.
     *
     * @param g the graphics
     * @param width the width of the area
     * @param height the height of the area
     * @param image the image (nothing is painted when null)
     * @param layout one of the IMAGE_ constants
     * @param hAlign SwingConstants.LEFT, CENTER or RIGHT; -1 centres
     * @param vAlign SwingConstants.TOP, CENTER or BOTTOM; -1 centres
     * @param imageWidth the width to paint the image at, or -1 for its own width
     * @param imageHeight the height to paint the image at, or -1 for its own height
     */
    public static void paintImage(Graphics g, int width, int height, Image image, int layout,
                                  int hAlign, int vAlign, int imageWidth, int imageHeight) {
        // An empty area or a missing image paints nothing.
        if (image == null || width <= 0 || height <= 0) {
            return;
        }
        // A positive given size wins; otherwise the image's own size is used. That size is -1
        // while the image is still loading, and then nothing is painted.
        int iw = imageWidth > 0 ? imageWidth : image.getWidth(null);
        int ih = imageHeight > 0 ? imageHeight : image.getHeight(null);
        if (iw <= 0 || ih <= 0) {
            return;
        }
        // Paints on a copy clipped to the area, so tiles and oversized images stay inside it and
        // the clip of g is unchanged.
        Graphics2D g2d = (Graphics2D) g.create();
        try {
            g2d.clip(new Rectangle2D.Double(0, 0, width, height));
            switch (layout) {
                case IMAGE_TILED:
                    // Tiles start at the top left corner; the clip cuts off the last row and
                    // column.
                    for (int y = 0; y < height; y += ih) {
                        for (int x = 0; x < width; x += iw) {
                            g2d.drawImage(image, x, y, iw, ih, null);
                        }
                    }
                    break;
                case IMAGE_EXTEND:
                    g2d.drawImage(image, 0, 0, width, height, null);
                    break;
                case IMAGE_DEFAULT:
                    g2d.drawImage(image, 0, 0, iw, ih, null);
                    break;
                case IMAGE_ADJUST: {
                    // The smaller ratio keeps the proportions. A 200x100 image in a 100x100 area
                    // scales by 0.5 to 100x50.
                    double scale = Math.min((double) width / iw, (double) height / ih);
                    int sw = (int) Math.round(iw * scale);
                    int sh = (int) Math.round(ih * scale);
                    g2d.drawImage(image, alignedStart(width, sw, hAlign, true),
                            alignedStart(height, sh, vAlign, false), sw, sh, null);
                    break;
                }
                // IMAGE_CENTER and unknown layouts: the image at its own size, placed by the
                // alignments.
                default:
                    g2d.drawImage(image, alignedStart(width, iw, hAlign, true),
                            alignedStart(height, ih, vAlign, false), iw, ih, null);
                    break;
            }
        } finally {
            g2d.dispose();
        }
    }

    private static int alignedStart(int area, int size, int align, boolean horizontal) {
        int start = horizontal ? SwingConstants.LEFT : SwingConstants.TOP;
        int end = horizontal ? SwingConstants.RIGHT : SwingConstants.BOTTOM;
        if (align == start) {
            return 0;
        }
        if (align == end) {
            return area - size;
        }
        // Any other value, -1 and CENTER included, centres. Integer division rounds toward zero:
        // area 10 and size 5 give 2. A larger image gets a negative start and overhangs both sides
        // evenly.
        return (area - size) / 2;
    }
}
