/*
 * Describes how a cell is drawn: its font, value format, four borders with their colours,
 * alignment, rotation, text layout and spacing, image layout and background. The derive methods
 * shallow-clone the style and change one field, so shared instances such as DEFAULT_STYLE keep
 * their values, although copies share the same font, format and background objects. readXML fills
 * a fresh style from its attributes and its FRFont, Format, background and Border children, and
 * writeXML writes them back in the same layout. valueToText turns a cell value into display text
 * using a format.
 */
package com.fr.base;

import com.fr.general.Background;
import com.fr.general.ComparatorUtils;
import com.fr.general.FRFont;
import com.fr.stable.StringUtils;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;

import java.awt.Color;
import java.text.DecimalFormat;
import java.text.Format;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * How a cell is drawn: font, number/date format, borders, alignment, rotation, text layout and
 * spacing, and its background. A style is a value: the derive methods give a changed copy and leave it as it is, so
 * cells may share one.
 */
public class Style implements XMLable, Cloneable {

    /** Text wraps in the cell. */
    public static final int TEXTSTYLE_WRAPTEXT = 0;

    /** The style of a cell that has none. */
    public static final Style DEFAULT_STYLE = new Style();

    /**
     * Starts at the default font; deriveFRFont puts the default back for null and readXML always
     * builds one, so hashCode can call frFont.hashCode() without a null check.
     */
    private FRFont frFont = FRFont.getInstance();
    /**
     * Null means the value's own text is shown. Only SimpleDateFormat and DecimalFormat are
     * written by writeXML, so any other Format reads back as null.
     */
    private Format format;
    private Background background;
    /**
     * Border widths default to 0, and readXML resets any the Border element omits to 0.
     */
    private int borderTop;
    private int borderLeft;
    private int borderBottom;
    private int borderRight;
    /**
     * Colours are read with hasAlpha true from the ARGB int that writeXML writes, so alpha
     * survives a round trip.
     */
    private Color borderTopColor = Color.black;
    private Color borderLeftColor = Color.black;
    private Color borderBottomColor = Color.black;
    private Color borderRightColor = Color.black;
    /** javax.swing.SwingConstants: 0 center, 2 left, 4 right. */
    private int horizontalAlignment = 2;
    /** javax.swing.SwingConstants: 0 center, 1 top, 3 bottom. */
    private int verticalAlignment = 0;
    private int rotation;
    private int verticalText;
    private int textStyle = TEXTSTYLE_WRAPTEXT;
    private int lineSpacing;
    private int spacingBefore;
    private int spacingAfter;
    private int imageLayout = 1;

    /**
     * Protected so that outside code starts from getInstance and the derive methods instead of
     * building a new mutable style.
     */
    protected Style() {
    }

    /**
     * @return the default style
     */
    public static Style getInstance() {
        return DEFAULT_STYLE;
    }

    /**
     * @return the default style with a font
     */
    public static Style getInstance(FRFont font) {
        // Derives from the shared default, so the font goes into a copy and DEFAULT_STYLE is left
        // unchanged.
        return DEFAULT_STYLE.deriveFRFont(font);
    }

    /**
     * The text of a value in a format: a formatted number or date, or the value's own text.
     *
     * @param value  the value (null gives an empty text)
     * @param format the format, or null
     * @return the text
     */
    public static String valueToText(Object value, Format format) {
        if (value == null) {
            return StringUtils.EMPTY;
        }
        if (format != null) {
            try {
                // Date formats and number formats both accept Number and Date. A type the format
                // rejects throws IllegalArgumentException and falls through to toString.
                if (value instanceof Number || value instanceof Date) {
                    return format.format(value);
                }
                // Numeric text is parsed first. For example, "12.5 " with pattern "0.00" gives
                // "12.50", while "abc" throws NumberFormatException, an IllegalArgumentException,
                // and is shown as "abc".
                if (value instanceof String && format instanceof DecimalFormat) {
                    return format.format(Double.valueOf(((String) value).trim()));
                }
            } catch (IllegalArgumentException e) {
                // not a value this format takes: its own text below
            }
        }
        // Also reached when format is null, or when the value is a String and the format is not a
        // DecimalFormat.
        return value.toString();
    }

    /**
     * Reads a style written by writeXML from the element the reader is on.
     *
     * @return the style read
     */
    public static Style readXMLStyle(XMLableReader reader) {
        // Fills a new style rather than DEFAULT_STYLE, so reading never changes the shared
        // default.
        return reader.readXMLObject(new Style());
    }

    public FRFont getFRFont() {
        return frFont;
    }

    public Format getFormat() {
        return format;
    }

    /**
     * @return the background of the cell, null for none
     */
    public Background getBackground() {
        return background;
    }

    public int getBorderTop() {
        return borderTop;
    }

    public int getBorderLeft() {
        return borderLeft;
    }

    public int getBorderBottom() {
        return borderBottom;
    }

    public int getBorderRight() {
        return borderRight;
    }

    public Color getBorderTopColor() {
        return borderTopColor;
    }

    public Color getBorderLeftColor() {
        return borderLeftColor;
    }

    public Color getBorderBottomColor() {
        return borderBottomColor;
    }

    public Color getBorderRightColor() {
        return borderRightColor;
    }

    public int getHorizontalAlignment() {
        return horizontalAlignment;
    }

    public int getVerticalAlignment() {
        return verticalAlignment;
    }

    public int getRotation() {
        return rotation;
    }

    public int getVerticalText() {
        return verticalText;
    }

    public int getTextStyle() {
        return textStyle;
    }

    public int getLineSpacing() {
        return lineSpacing;
    }

    public int getSpacingBefore() {
        return spacingBefore;
    }

    public int getSpacingAfter() {
        return spacingAfter;
    }

    public int getImageLayout() {
        return imageLayout;
    }

    private Style copy() {
        try {
            return (Style) super.clone();
        } catch (CloneNotSupportedException e) {
            // Cannot happen because Style implements Cloneable. It is wrapped so that the derive
            // methods need no checked exception.
            throw new IllegalStateException(e);
        }
    }

    /** @return a copy with another font */
    public Style deriveFRFont(FRFont font) {
        Style s = copy();
        s.frFont = font == null ? FRFont.getInstance() : font;
        return s;
    }

    /** @return a copy with another background (null for none) */
    public Style deriveBackground(Background background) {
        Style s = copy();
        s.background = background;
        return s;
    }

    /**
     * Reads the style written by writeXML: attributes for the layout, FRFont, Format, Background
     * and Border children.
     */
    public void readXML(XMLableReader reader) {
        // The reader calls this once for the element's attributes and again for each child
        // element. Fields that no call sets keep their constructor defaults.
        if (reader.isAttr()) {
            // Only the two alignments fall back to their current values. The other attributes fall
            // back to fixed defaults, so a missing attribute resets the field.
            horizontalAlignment = reader.getAttrAsInt("horizontal_alignment", horizontalAlignment);
            verticalAlignment = reader.getAttrAsInt("vertical_alignment", verticalAlignment);
            rotation = reader.getAttrAsInt("rotation", 0);
            verticalText = reader.getAttrAsInt("verticalText", 0);
            textStyle = reader.getAttrAsInt("textStyle", TEXTSTYLE_WRAPTEXT);
            lineSpacing = reader.getAttrAsInt("lineSpacing", 0);
            spacingBefore = reader.getAttrAsInt("spacingBefore", 0);
            spacingAfter = reader.getAttrAsInt("spacingAfter", 0);
            imageLayout = reader.getAttrAsInt("imageLayout", 1);
        } else if (reader.isChildNode()) {
            String tag = reader.getTagName();
            if ("FRFont".equals(tag)) {
                // A missing name, style, size or foreground falls back to the FRFont defaults,
                // with black and alpha kept as the default foreground.
                frFont = FRFont.getInstance(reader.getAttrAsString("name", FRFont.DEFAULT_FONTNAME),
                        reader.getAttrAsInt("style", 0), (float) reader.getAttrAsDouble("size", FRFont.DEFAULT_SIZE),
                        new Color(reader.getAttrAsInt("foreground", Color.black.getRGB()), true));
            } else if ("Format".equals(tag)) {
                // A missing pattern gives an empty pattern of the named class. An unknown or
                // missing class gives no format.
                format = readFormat(reader.getAttrAsString("class", null), reader.getAttrAsString("pattern", ""));
            } else if (BaseXMLUtils.BACKGROUND_TAG.equals(tag)) {
                background = BaseXMLUtils.readBackground(reader);
            } else if ("Border".equals(tag)) {
                borderTop = reader.getAttrAsInt("top", 0);
                borderLeft = reader.getAttrAsInt("left", 0);
                borderBottom = reader.getAttrAsInt("bottom", 0);
                borderRight = reader.getAttrAsInt("right", 0);
                borderTopColor = new Color(reader.getAttrAsInt("topColor", Color.black.getRGB()), true);
                borderLeftColor = new Color(reader.getAttrAsInt("leftColor", Color.black.getRGB()), true);
                borderBottomColor = new Color(reader.getAttrAsInt("bottomColor", Color.black.getRGB()), true);
                borderRightColor = new Color(reader.getAttrAsInt("rightColor", Color.black.getRGB()), true);
            }
        }
    }

    private static Format readFormat(String cls, String pattern) {
        if ("SimpleDateFormat".equals(cls)) {
            return new SimpleDateFormat(pattern);
        }
        if ("DecimalFormat".equals(cls)) {
            return new DecimalFormat(pattern);
        }
        return null;
    }

    public void writeXML(XMLPrintWriter writer) {
        // Writes the layout attributes first, matching the isAttr branch of readXML, then the
        // child elements.
        writer.attr("horizontal_alignment", horizontalAlignment).attr("vertical_alignment", verticalAlignment)
                .attr("rotation", rotation).attr("verticalText", verticalText).attr("textStyle", textStyle)
                .attr("lineSpacing", lineSpacing).attr("spacingBefore", spacingBefore)
                .attr("spacingAfter", spacingAfter).attr("imageLayout", imageLayout);
        writer.startTAG("FRFont").attr("name", frFont.getName()).attr("style", frFont.getStyle())
                .attr("size", (double) frFont.getSize2D()).attr("foreground", frFont.getForeground().getRGB()).end();
        // Stores the pattern, not the object, so readFormat rebuilds the format from its class
        // name and pattern.
        if (format instanceof SimpleDateFormat) {
            writer.startTAG("Format").attr("class", "SimpleDateFormat")
                    .attr("pattern", ((SimpleDateFormat) format).toPattern()).end();
        } else if (format instanceof DecimalFormat) {
            writer.startTAG("Format").attr("class", "DecimalFormat")
                    .attr("pattern", ((DecimalFormat) format).toPattern()).end();
        }
        BaseXMLUtils.writeBackground(writer, background);
        writer.startTAG("Border").attr("top", borderTop).attr("left", borderLeft).attr("bottom", borderBottom)
                .attr("right", borderRight).attr("topColor", borderTopColor.getRGB())
                .attr("leftColor", borderLeftColor.getRGB()).attr("bottomColor", borderBottomColor.getRGB())
                .attr("rightColor", borderRightColor.getRGB()).end();
    }

    /**
     * Returns a shallow copy, like copy(), so the font, format and background objects are shared
     * with the original.
     */
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

    public boolean equals(Object o) {
        if (!(o instanceof Style)) {
            return false;
        }
        Style s = (Style) o;
        // Compares every field that readXML and the derive methods set. Format and background may
        // be null here.
        return ComparatorUtils.equals(frFont, s.frFont) && ComparatorUtils.equals(format, s.format)
                && ComparatorUtils.equals(background, s.background)
                && borderTop == s.borderTop && borderLeft == s.borderLeft && borderBottom == s.borderBottom
                && borderRight == s.borderRight && ComparatorUtils.equals(borderTopColor, s.borderTopColor)
                && ComparatorUtils.equals(borderLeftColor, s.borderLeftColor)
                && ComparatorUtils.equals(borderBottomColor, s.borderBottomColor)
                && ComparatorUtils.equals(borderRightColor, s.borderRightColor)
                && horizontalAlignment == s.horizontalAlignment && verticalAlignment == s.verticalAlignment
                && rotation == s.rotation && verticalText == s.verticalText && textStyle == s.textStyle
                && lineSpacing == s.lineSpacing && spacingBefore == s.spacingBefore
                && spacingAfter == s.spacingAfter && imageLayout == s.imageLayout;
    }

    public int hashCode() {
        // Hashes only the font, the horizontal alignment and two borders. Styles that are equal
        // agree on these fields, so equal styles hash alike. For example, with font hash h,
        // alignment 2, top 1 and bottom 2, the result is (h*31+2)*31+1+14, and it wraps around on
        // int overflow.
        return (frFont.hashCode() * 31 + horizontalAlignment) * 31 + borderTop + borderBottom * 7;
    }
}
