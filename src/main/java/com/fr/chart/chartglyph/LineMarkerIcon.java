package com.fr.chart.chartglyph;

import com.fr.base.GraphHelper;
import com.fr.chart.base.ChartBaseUtils;
import com.fr.general.Background;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.stable.web.Repository;

import java.awt.AlphaComposite;
import java.awt.Composite;
import java.awt.Graphics2D;
import java.awt.Stroke;
import java.awt.geom.Line2D;
import java.awt.geom.Rectangle2D;
import java.io.Serializable;

/**
 * The small picture of a series in a legend. Without a line style it is a square filled with the
 * series' background; with one it is a horizontal line across the box in that style, painted
 * with the background, and the series' marker at its middle.
 */
public class LineMarkerIcon implements Cloneable, Serializable {

    private Background background;
    /**
     * The default line style means a filled square.
     */
    private int lineStyle = GraphHelper.LINE_NONE;
    private Marker marker;
    private float alpha = 1f;

    /**
     * An icon without background, line or marker; the plot sets them from its conditions.
     */
    public LineMarkerIcon() {
    }

    /**
     * @param background what paints the square or the line
     * @param lineStyle the line style, GraphHelper.LINE_NONE for a square
     * @param marker the marker at the line's middle (or null)
     */
    public LineMarkerIcon(Background background, int lineStyle, Marker marker) {
        this.background = background;
        this.lineStyle = lineStyle;
        this.marker = marker;
    }

    public Background getBackground() {
        return background;
    }

    public void setBackground(Background background) {
        this.background = background;
    }

    public int getLineStyle() {
        return lineStyle;
    }

    public void setLineStyle(int lineStyle) {
        this.lineStyle = lineStyle;
    }

    public void setMarker(Marker marker) {
        this.marker = marker;
    }

    public float getAlpha() {
        return alpha;
    }

    /**
     * @param alpha the opacity, 0 (clear) to 1 (opaque)
     */
    public void setAlpha(double alpha) {
        // The value is clamped into 0..1: 1.5 becomes 1 and -0.2 becomes 0.
        this.alpha = (float) Math.max(0, Math.min(1, alpha));
    }

    /**
     * Paints the icon into a box.
     *
     * @param g2d the graphics
     * @param box the box
     */
    public void paint(Graphics2D g2d, Rectangle2D box) {
        Composite oldComposite = g2d.getComposite();
        // The composite is changed only when partly transparent, and it is put back before the
        // marker.
        if (alpha < 1f) {
            g2d.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, alpha));
        }
        if (lineStyle == GraphHelper.LINE_NONE) {
            if (background != null) {
                background.paint(g2d, box);
            }
        } else if (background != null) {
            Stroke stroke = GraphHelper.getStroke(lineStyle);
            Line2D line = new Line2D.Double(box.getMinX(), box.getCenterY(), box.getMaxX(), box.getCenterY());
            // The line is turned into its stroked outline and filled, so a background of any kind
            // paints it as an area in the chosen line style.
            background.paint(g2d, stroke.createStrokedShape(line));
        }
        // Restored here, before the marker is painted, so alpha applies to the square or line and
        // not to the marker.
        g2d.setComposite(oldComposite);
        if (marker != null && !marker.isNullMarker()) {
            marker.paint(g2d, box.getCenterX(), box.getCenterY());
        }
    }

    /**
     * The icon for the web page: background, line style, alpha and marker.
     *
     * @param repo the request
     * @return the JSON object
     * @throws JSONException if the JSON cannot be built
     */
    public JSONObject toJSONObject(Repository repo) throws JSONException {
        JSONObject jo = new JSONObject();
        if (background != null) {
            jo.put("background", ChartBaseUtils.background2JS(repo, background));
        }
        jo.put("lineStyle", lineStyle);
        jo.put("alpha", alpha);
        if (marker != null) {
            jo.put("markerType", marker.getMarkerType());
            jo.put("marker", marker.toJSONObject(repo));
        }
        return jo;
    }

    /**
     * The marker is copied. The background object stays shared between the clone and this icon.
     */
    public Object clone() throws CloneNotSupportedException {
        LineMarkerIcon cloned = (LineMarkerIcon) super.clone();
        if (marker != null) {
            cloned.marker = (Marker) marker.clone();
        }
        return cloned;
    }
}
