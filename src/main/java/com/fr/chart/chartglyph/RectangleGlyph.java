package com.fr.chart.chartglyph;

import com.fr.base.GraphHelper;
import com.fr.base.chart.Glyph;
import com.fr.chart.base.ChartBaseUtils;
import com.fr.general.Background;
import com.fr.general.ComparatorUtils;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.stable.StableUtils;
import com.fr.stable.web.Repository;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.Stroke;
import java.awt.geom.Rectangle2D;
import java.awt.geom.RectangularShape;
import java.io.Serializable;

/**
 * A chart part that fills a rectangle (possibly with round corners): it paints its background
 * and border, which it takes from the model's GeneralInfo, and then its content.
 */
public abstract class RectangleGlyph implements Glyph, Cloneable, Serializable {

    /** The area of the glyph, a rectangle or a round rectangle. */
    protected RectangularShape bounds;

    /** Whether the glyph is drawn. */
    protected boolean visible = true;

    private Background background;
    private int borderStyle = GraphHelper.LINE_NONE;
    private Color borderColor = Color.black;
    private boolean roundBorder = false;
    private int roundRadius = 0;
    /**
     * This flag is only sent with the JSON; drawing ignores it.
     */
    private boolean is3DIE6 = false;

    /**
     * Takes background, border and corners from the model.
     *
     * @param info the model's frame settings
     */
    public void setGeneralInfo(GeneralInfo info) {
        // A null info leaves the current settings as they are.
        if (info == null) {
            return;
        }
        background = info.getBackground();
        borderStyle = info.getBorderStyle();
        borderColor = info.getBorderColor();
        roundBorder = info.isRoundBorder();
        roundRadius = info.getRoundRadius();
    }

    /**
     * A copy of the rectangle that bounds the glyph; changing it leaves the glyph as it is.
     *
     * @return the bounds, or null before layout
     */
    public Rectangle2D getBounds() {
        // This is a copy, so callers cannot move the glyph through it. For a round rectangle it is
        // the bounding box.
        return bounds == null ? null : (Rectangle2D) bounds.getBounds2D().clone();
    }

    /**
     * Sets the area of the glyph (a copy of the shape is kept).
     *
     * @param shape a rectangle or a round rectangle
     */
    public void setBounds(RectangularShape shape) {
        // A copy is kept, so later changes to the caller's shape do not move the glyph.
        this.bounds = shape == null ? null : (RectangularShape) shape.clone();
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public Background getBackground() {
        return background;
    }

    public void setBackground(Background background) {
        this.background = background;
    }

    public int getBorderStyle() {
        return borderStyle;
    }

    public Color getBorderColor() {
        return borderColor;
    }

    public boolean isRoundBorder() {
        return roundBorder;
    }

    public int getRoundRadius() {
        return roundRadius;
    }

    /**
     * Marks the glyph as a 3D chart drawn as an image for an old browser that draws vector
     * graphics only in 2D; the page gets the flag with the glyph's JSON.
     *
     * @param is3DIE6 the flag
     */
    public void is3DIE6(boolean is3DIE6) {
        this.is3DIE6 = is3DIE6;
    }

    /**
     * Paints the background into the area and the border around it.
     *
     * @param g the graphics
     * @param resolution dots per inch
     */
    public void draw(Graphics g, int resolution) {
        if (bounds == null) {
            return;
        }
        Graphics2D g2d = (Graphics2D) g;
        // The background is painted first, so the border lies over its edge.
        if (background != null) {
            background.paint(g2d, bounds);
        }
        // With LINE_NONE or no colour, no border is drawn.
        if (borderStyle != GraphHelper.LINE_NONE && borderColor != null) {
            Paint oldPaint = g2d.getPaint();
            Stroke oldStroke = g2d.getStroke();
            g2d.setPaint(borderColor);
            g2d.setStroke(GraphHelper.getStroke(borderStyle));
            g2d.draw(bounds);
            // The caller's paint and stroke are restored, so later drawing is unaffected.
            g2d.setStroke(oldStroke);
            g2d.setPaint(oldPaint);
        }
    }

    /**
     * @return the rectangle as {x, y, width, height}
     */
    static JSONObject bounds2JSON(Rectangle2D b) throws JSONException {
        JSONObject bo = new JSONObject();
        bo.put("x", b.getX());
        bo.put("y", b.getY());
        bo.put("width", b.getWidth());
        bo.put("height", b.getHeight());
        return bo;
    }

    /**
     * The glyph for the web page: bounds, background, border and corners.
     *
     * @param repo the request (the background's images depend on the browser)
     * @return the JSON object
     * @throws JSONException if the JSON cannot be built
     */
    public JSONObject toJSONObject(Repository repo) throws JSONException {
        JSONObject jo = new JSONObject();
        if (getBounds() != null) {
            jo.put("bounds", bounds2JSON(getBounds()));
        }
        if (background != null) {
            jo.put("background", ChartBaseUtils.background2JS(repo, background));
        }
        // The border style is always sent, even LINE_NONE, unlike the changed settings below.
        jo.put("borderStyle", borderStyle);
        if (borderColor != null) {
            jo.put("borderColor", StableUtils.javaColorToCSSColor(borderColor));
        }
        jo.put("isRoundBorder", roundBorder);
        jo.put("roundRadius", roundRadius);
        jo.put("visible", visible);
        if (is3DIE6) {
            jo.put("is3DIE6", true);
        }
        return jo;
    }

    /**
     * The settings that differ from a plain glyph (no background, no border, square corners),
     * for the option config.
     *
     * @return the JSON object
     * @throws JSONException if the JSON cannot be built
     */
    public JSONObject changedAttrToJSONObject() throws JSONException {
        JSONObject jo = new JSONObject();
        if (background != null) {
            jo.put("background", background.toJSONObject());
        }
        // The colour is only sent with a border, because without one it has no effect.
        if (borderStyle != GraphHelper.LINE_NONE) {
            jo.put("borderStyle", borderStyle);
            if (borderColor != null) {
                jo.put("borderColor", StableUtils.javaColorToCSSColor(borderColor));
            }
        }
        if (roundBorder) {
            jo.put("isRoundBorder", true);
        }
        if (roundRadius > 0) {
            jo.put("roundRadius", roundRadius);
        }
        if (!visible) {
            jo.put("visible", false);
        }
        return jo;
    }

    public boolean equals(Object obj) {
        if (!(obj instanceof RectangleGlyph)) {
            return false;
        }
        RectangleGlyph o = (RectangleGlyph) obj;
        // is3DIE6 is not compared, so glyphs that differ only in that flag are equal.
        return ComparatorUtils.equals(o.getBounds(), getBounds()) && o.visible == visible
                && ComparatorUtils.equals(o.background, background) && o.borderStyle == borderStyle
                && ComparatorUtils.equals(o.borderColor, borderColor) && o.roundBorder == roundBorder
                && o.roundRadius == roundRadius;
    }

    public int hashCode() {
        // The hash uses only fields that equals compares, so equal glyphs hash alike.
        return borderStyle * 31 + roundRadius + (visible ? 1 : 0);
    }

    public Object clone() throws CloneNotSupportedException {
        // Bounds and background are copied, so changing the clone's leaves the original's as they
        // are.
        RectangleGlyph cloned = (RectangleGlyph) super.clone();
        if (bounds != null) {
            cloned.bounds = (RectangularShape) bounds.clone();
        }
        if (background != null) {
            cloned.background = (Background) background.clone();
        }
        return cloned;
    }
}
