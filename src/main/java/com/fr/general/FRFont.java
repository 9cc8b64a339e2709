package com.fr.general;

import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.stable.StableUtils;

import java.awt.Color;
import java.awt.Font;
import java.awt.font.TextAttribute;
import java.util.HashMap;
import java.util.Map;

/**
 * A font of a template or chart: a {@link Font} whose size is in points (fractions allowed)
 * and which carries its text colour. It is immutable: the apply methods give a changed copy.
 */
public class FRFont extends Font {

    /** The font family used when none is given. */
    public static final String DEFAULT_FONTNAME = "SimSun";

    /** The size in points used when none is given. */
    public static final float DEFAULT_SIZE = 12f;

    private final Color foreground;

    protected FRFont(String name, int style, float size, Color foreground) {
        // The font is built from attributes so that the size stays a float. A whole-point Font
        // constructor would turn 10.5 into 10.
        super(attributes(name, style, size));
        // Never null after this, which hashCode relies on.
        this.foreground = foreground == null ? Color.black : foreground;
    }

    private static Map<TextAttribute, Object> attributes(String name, int style, float size) {
        Map<TextAttribute, Object> map = new HashMap<TextAttribute, Object>();
        map.put(TextAttribute.FAMILY, name == null ? DEFAULT_FONTNAME : name);
        // Only the BOLD and ITALIC bits are read; other bits of style are ignored.
        map.put(TextAttribute.WEIGHT, (style & BOLD) != 0 ? TextAttribute.WEIGHT_BOLD : TextAttribute.WEIGHT_REGULAR);
        // Font derives getStyle from these attributes (bold weight gives BOLD, oblique posture
        // gives ITALIC), so the apply methods that pass getStyle() back keep the style.
        map.put(TextAttribute.POSTURE, (style & ITALIC) != 0 ? TextAttribute.POSTURE_OBLIQUE : TextAttribute.POSTURE_REGULAR);
        map.put(TextAttribute.SIZE, Float.valueOf(size));
        return map;
    }

    /**
     * The default font: {@link #DEFAULT_FONTNAME}, plain, {@link #DEFAULT_SIZE}, black.
     *
     * @return the font
     */
    public static FRFont getInstance() {
        return new FRFont(DEFAULT_FONTNAME, PLAIN, DEFAULT_SIZE, Color.black);
    }

    /**
     * A black font.
     *
     * @param name  the family
     * @param style {@link Font#PLAIN}, {@link Font#BOLD}, {@link Font#ITALIC} or BOLD | ITALIC
     * @param size  the size in points
     * @return the font
     */
    public static FRFont getInstance(String name, int style, float size) {
        return new FRFont(name, style, size, Color.black);
    }

    /**
     * A font with a colour.
     *
     * @param name       the family
     * @param style      the style
     * @param size       the size in points
     * @param foreground the text colour, black when null
     * @return the font
     */
    public static FRFont getInstance(String name, int style, float size, Color foreground) {
        return new FRFont(name, style, size, foreground);
    }

    /**
     * The text colour.
     *
     * @return the colour
     */
    public Color getForeground() {
        return foreground;
    }

    /**
     * This font with another text colour.
     *
     * @param color the colour
     * @return the changed copy
     */
    public FRFont applyForeground(Color color) {
        return new FRFont(getName(), getStyle(), getSize2D(), color);
    }

    /**
     * This font with another size.
     *
     * @param size the size in points
     * @return the changed copy
     */
    public FRFont applySize(float size) {
        return new FRFont(getName(), getStyle(), size, foreground);
    }

    /**
     * This font sized for drawing at a resolution: a point is 1/72 inch, so at 96 dots per
     * inch a 12 point font is 16 pixels high. A resolution of 0 or less leaves the size.
     *
     * @param resolution dots per inch
     * @return the font for that resolution
     */
    public FRFont applyResolutionNP(int resolution) {
        if (resolution <= 0) {
            return this;
        }
        // The product is a float, so fractions stay: 10 points at 96 dpi gives 13.33, and 12
        // points at 144 dpi gives 24.
        return applySize(getSize2D() * resolution / 72f);
    }

    /**
     * The font for a web page: family, size in points, weight, posture and CSS colour.
     *
     * @return the JSON object
     * @throws JSONException if the JSON cannot be built
     */
    public JSONObject changedAttrToJSONObject() throws JSONException {
        JSONObject jo = new JSONObject();
        jo.put("fontFamily", getName());
        // The size may be fractional, e.g. 10.5.
        jo.put("fontSize", getSize2D());
        jo.put("fontWeight", isBold() ? "bold" : "normal");
        jo.put("fontStyle", isItalic() ? "italic" : "normal");
        jo.put("color", StableUtils.javaColorToCSSColor(foreground));
        return jo;
    }

    /**
     * The font as its settings: family under "fontName", style ({@link Font#PLAIN} 0,
     * BOLD 1, ITALIC 2) under "style", size in points under "size" and CSS colour under
     * "foreground".
     *
     * @return the JSON object
     * @throws JSONException if the JSON cannot be built
     */
    public JSONObject toJSONObject() throws JSONException {
        JSONObject jo = new JSONObject();
        jo.put("fontName", getName());
        jo.put("style", getStyle());
        jo.put("size", getSize2D());
        jo.put("foreground", StableUtils.javaColorToCSSColor(foreground));
        return jo;
    }

    /**
     * A copy; the font is immutable, so the copy equals this one.
     *
     * @return the copy
     */
    public Object clone() {
        return new FRFont(getName(), getStyle(), getSize2D(), foreground);
    }

    /**
     * Equal to an FRFont with the same family, style, size and colour.
     */
    public boolean equals(Object obj) {
        // The Font part compares family, style and size; the colour is compared here.
        return obj instanceof FRFont && super.equals(obj)
                && ComparatorUtils.equals(foreground, ((FRFont) obj).foreground);
    }

    public int hashCode() {
        // foreground is never null (the constructor puts black in its place), so no null check is
        // needed.
        return super.hashCode() * 31 + foreground.hashCode();
    }
}
