package com.fr.base.background;

import com.fr.general.Background;
import com.fr.general.ComparatorUtils;
import com.fr.general.xml.GeneralXMLTools;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.Shape;

/**
 * A background of an image, stretched over the area or repeated (tiled) from its top left
 * corner. In XML the layout is the attribute "layout" and the image an "IM" child (PNG, base64).
 */
public class ImageBackground extends Background implements XMLable {

    /** The image is repeated from the top left corner. */
    public static final int LAYOUT_TILED = 1;
    /** The image is stretched over the whole area. */
    public static final int LAYOUT_EXTEND = 4;

    private Image image;
    private int layout = LAYOUT_EXTEND;

    public ImageBackground() {
    }

    public ImageBackground(Image image, int layout) {
        this.image = image;
        this.layout = layout;
    }

    /**
     * @return the image, null when there is none
     */
    public Image getImage() {
        return image;
    }

    public void paint(Graphics g, Shape shape) {
        if (image == null || shape == null) {
            return;
        }
        // A copy is drawn on, so the clip set here never reaches the caller's graphics; it is
        // disposed in the finally even if drawing fails.
        Graphics2D g2d = (Graphics2D) g.create();
        try {
            g2d.clip(shape);
            Rectangle r = shape.getBounds();
            int w = image.getWidth(null);
            int h = image.getHeight(null);
            // An image not yet loaded reports a width or height of -1; tiling then would loop
            // wrongly, so it falls back to stretching.
            if (layout == LAYOUT_TILED && w > 0 && h > 0) {
                // Tiles start at the area's top left corner and the last row and column are cut by
                // the clip. For example, width 100 with an image 30 wide draws at x offsets 0, 30,
                // 60 and 90.
                for (int y = r.y; y < r.y + r.height; y += h) {
                    for (int x = r.x; x < r.x + r.width; x += w) {
                        g2d.drawImage(image, x, y, null);
                    }
                }
            } else {
                g2d.drawImage(image, r.x, r.y, r.width, r.height, null);
            }
        } finally {
            g2d.dispose();
        }
    }

    /**
     * The kind and the layout; the image itself is added by the chart code in the form the
     * client can load.
     */
    public JSONObject toJSONObject() throws JSONException {
        JSONObject jo = super.toJSONObject();
        jo.put("layout", layout);
        return jo;
    }

    public void readXML(XMLableReader reader) {
        if (reader.isAttr()) {
            // A missing "layout" attribute gives stretching, the same as the field's default.
            layout = reader.getAttrAsInt("layout", LAYOUT_EXTEND);
        } else if (GeneralXMLTools.IMAGE_TAG.equals(reader.getTagName())) {
            image = GeneralXMLTools.readImage(reader);
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        writer.attr("layout", layout);
        GeneralXMLTools.writeImage(writer, image);
    }

    public boolean equals(Object obj) {
        return obj instanceof ImageBackground && ((ImageBackground) obj).layout == layout
                && ComparatorUtils.equals(((ImageBackground) obj).image, image);
    }

    public int hashCode() {
        // Only the layout is hashed; backgrounds that are equal always share it, so this agrees
        // with equals.
        return layout;
    }

    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }
}
