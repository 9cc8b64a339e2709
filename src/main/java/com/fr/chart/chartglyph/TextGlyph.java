package com.fr.chart.chartglyph;

import com.fr.chart.base.AttrAlpha;
import com.fr.chart.base.AttrBackground;
import com.fr.chart.base.AttrBorder;
import com.fr.chart.base.AttrColor;
import com.fr.chart.base.AttrContents;
import com.fr.chart.base.AttrLineStyle;
import com.fr.chart.base.GlyphUtils;
import com.fr.chart.base.StyleContactWithConditionCollection;
import com.fr.chart.base.TextAttr;
import com.fr.general.ComparatorUtils;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.stable.StringUtils;
import com.fr.stable.web.Repository;

import java.awt.Graphics;
import java.awt.geom.Dimension2D;

/**
 * A text of a chart (an axis title, a data label...): the text, how it is written, and where
 * it is aligned (0 centre, 2 left or start, 4 right or end). It is drawn centred in its bounds,
 * over its own frame. As a data label it takes its text style and position from the point's
 * label contents; the series' colour, fill, border and line are the point's, not the label's.
 */
public class TextGlyph extends RectangleGlyph implements StyleContactWithConditionCollection {

    /**
     * Empty rather than null by default; setText may still set null, and hashCode allows for it.
     */
    private String text = StringUtils.EMPTY;
    private TextAttr textAttr = new TextAttr();
    private int position = 0;

    public TextGlyph() {
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public TextAttr getTextAttr() {
        return textAttr;
    }

    public void setTextAttr(TextAttr textAttr) {
        this.textAttr = textAttr;
    }

    /**
     * @return 0 centre, 2 left or start, 4 right or end
     */
    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    /**
     * The size the text needs, turned by its rotation; an empty text needs none.
     *
     * @param resolution dots per inch
     * @return the size
     */
    public Dimension2D preferredDimension(int resolution) {
        return GlyphUtils.calculateTextDimensionWithRotation(text, textAttr, resolution);
    }

    /**
     * Draws the frame and the text, when visible and laid out.
     */
    public void draw(Graphics g, int resolution) {
        if (!visible || bounds == null) {
            return;
        }
        // The frame is drawn before the text so that the text stays on top.
        super.draw(g, resolution);
        GlyphUtils.drawStrings(g, text, textAttr, getBounds(), resolution);
    }

    /**
     * Draws only the text, centred in the bounds the axis gave (an axis title has no frame).
     *
     * @param g the graphics
     * @param resolution dots per inch
     */
    public void drawAxisTitle(Graphics g, int resolution) {
        if (!visible || bounds == null) {
            return;
        }
        GlyphUtils.drawStrings(g, text, textAttr, getBounds(), resolution);
    }

    /**
     * Takes the text style and the position of the label contents.
     */
    public void changeStyleAttrContents(AttrContents attrContents) {
        if (attrContents == null) {
            return;
        }
        // A null text style keeps the current one, but the position is always taken, even when it
        // is 0.
        if (attrContents.getTextAttr() != null) {
            textAttr = attrContents.getTextAttr();
        }
        position = attrContents.getPosition();
    }

    /**
     * The series colour is the point's, not its label's.
     */
    public void changeStyleAttrColor(AttrColor attrColor) {
    }

    /**
     * The series opacity is the point's, not its label's.
     */
    public void changeStyleAttrAlpha(AttrAlpha attrAlpha) {
    }

    /**
     * The series border is the point's, not its label's.
     */
    public void changeStyleAttrBorder(AttrBorder attrBorder) {
    }

    /**
     * The series fill is the point's, not its label's.
     */
    public void changeStyleAttrBackground(AttrBackground attrBackground) {
    }

    /**
     * The series line is the point's, not its label's.
     */
    public void changeStyleAttrLineStyle(AttrLineStyle attrLineStyle) {
    }

    public JSONObject toJSONObject(Repository repo) throws JSONException {
        JSONObject jo = super.toJSONObject(repo);
        jo.put("text", text);
        // textAttr may have been set to null; the key is then left out.
        if (textAttr != null) {
            jo.put("textAttr", textAttr.toJSONObject());
        }
        jo.put("position", position);
        return jo;
    }

    public JSONObject changedAttrToJSONObject() throws JSONException {
        JSONObject jo = super.changedAttrToJSONObject();
        // The text is always written, even when unchanged. The position is written only when it is
        // not the default 0.
        jo.put("text", text);
        if (textAttr != null) {
            jo.put("textAttr", textAttr.changedAttrToJSONObject());
        }
        if (position != 0) {
            jo.put("position", position);
        }
        return jo;
    }

    public boolean equals(Object obj) {
        return obj instanceof TextGlyph && super.equals(obj)
                && ComparatorUtils.equals(((TextGlyph) obj).text, text)
                && ComparatorUtils.equals(((TextGlyph) obj).textAttr, textAttr)
                && ((TextGlyph) obj).position == position;
    }

    /**
     * Uses only the text, which equal glyphs share, so it stays consistent with equals.
     */
    public int hashCode() {
        return text == null ? 0 : text.hashCode();
    }

    public Object clone() throws CloneNotSupportedException {
        // super.clone copies references; the text style is cloned so that restyling the copy
        // leaves this glyph unchanged.
        TextGlyph cloned = (TextGlyph) super.clone();
        if (textAttr != null) {
            cloned.textAttr = (TextAttr) textAttr.clone();
        }
        return cloned;
    }
}
