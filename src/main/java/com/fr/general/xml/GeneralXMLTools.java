package com.fr.general.xml;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.Base64;
import java.util.Date;

import javax.imageio.ImageIO;

import com.fr.general.FRLogger;
import com.fr.general.GeneralUtils;
import com.fr.stable.xml.ObjectTokenizer;
import com.fr.stable.xml.ObjectXMLWriterFinder;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;

/**
 * Read and write helpers shared by the XML of many classes:
 * <ul>
 * <li>an {@link XMLable} of any class under a tag of the caller's choosing, with its class name in
 * the attribute "class" ({@link #writeXMLable}, {@link #readXMLable});</li>
 * <li>a value of a common type as an "O" element whose attribute "t" names the type
 * ({@link #writeObject}, {@link #readObject}); the types that a module adds go through
 * {@link #Object_XML_Writer_Finder} and {@link #Object_Tokenizer};</li>
 * <li>an image as an "IM" element holding PNG bytes in base64 ({@link #writeImage},
 * {@link #readImage}).</li>
 * </ul>
 */
public class GeneralXMLTools {

    /** Reads the "O" values of the types that a module adds; set by the module at start. */
    public static ObjectTokenizer Object_Tokenizer = null;
    /** Writes the "O" values of the types that a module adds; set by the module at start. */
    public static ObjectXMLWriterFinder Object_XML_Writer_Finder = null;

    /** The element name of a value. */
    public static final String OBJECT_TAG = "O";
    /** The element name of an image. */
    public static final String IMAGE_TAG = "IM";

    /**
     * Type codes of the "t" attribute. They are stored in files, so changing one breaks reading
     * values written before.
     */
    private static final String T_NULL = "N";
    private static final String T_STRING = "S";
    private static final String T_INTEGER = "I";
    private static final String T_LONG = "L";
    private static final String T_DOUBLE = "D";
    private static final String T_FLOAT = "F";
    private static final String T_BOOLEAN = "B";
    private static final String T_BIG_DECIMAL = "BD";
    private static final String T_BIG_INTEGER = "BI";
    private static final String T_DATE = "Date";
    private static final String T_COLOR = "C";
    private static final String T_XMLABLE = "XMLable";

    private GeneralXMLTools() {
    }

    /**
     * Writes an object as &lt;tag class="its class"&gt;its own XML&lt;/tag&gt;; null writes nothing.
     *
     * @param writer the writer
     * @param xml    the object
     * @param tag    the element name
     */
    public static void writeXMLable(XMLPrintWriter writer, XMLable xml, String tag) {
        if (xml == null) {
            return;
        }
        // The class name comes first so readXMLable can make the object before reading its
        // content. To be read back, the class needs an accessible no-argument constructor.
        writer.startTAG(tag).attr("class", xml.getClass().getName());
        xml.writeXML(writer);
        writer.end();
    }

    /**
     * Reads the element that the reader is on into a new object of the class named by its "class"
     * attribute (written by {@link #writeXMLable}).
     *
     * @param reader the reader, on the element
     * @return the object, or null when there is no class attribute or the class cannot be made
     */
    public static XMLable readXMLable(XMLableReader reader) {
        String className = reader.getAttrAsString("class", null);
        // A missing or blank class attribute gives null without logging, and the element's content
        // is left unread.
        if (className == null || className.trim().length() == 0) {
            return null;
        }
        XMLable xml = newXMLable(className.trim());
        if (xml == null) {
            return null;
        }
        return reader.readXMLObject(xml);
    }

    private static XMLable newXMLable(String className) {
        try {
            // Any failure is logged and gives null, never an exception: a class not found, a
            // missing or inaccessible no-argument constructor, or a constructor that throws.
            Object o = GeneralUtils.classForName(className).getDeclaredConstructor().newInstance();
            if (o instanceof XMLable) {
                return (XMLable) o;
            }
            FRLogger.getLogger().error("Class " + className + " is not XMLable.");
        } catch (Exception e) {
            FRLogger.getLogger().error("Cannot create " + className + ": " + e.getMessage(), e);
        }
        return null;
    }

    /**
     * Writes a value as an "O" element: null, text, numbers, booleans, dates, colours, any
     * {@link XMLable}, and what {@link #Object_XML_Writer_Finder} writes. Anything else is
     * written as its text.
     *
     * @param writer the writer
     * @param obj    the value
     */
    public static void writeObject(XMLPrintWriter writer, Object obj) {
        writer.startTAG(OBJECT_TAG);
        if (obj == null) {
            writer.attr("t", T_NULL);
        } else if (obj instanceof String) {
            writer.attr("t", T_STRING).textNode((String) obj);
        } else if (obj instanceof Integer) {
            writer.attr("t", T_INTEGER).textNode(obj.toString());
        } else if (obj instanceof Long) {
            writer.attr("t", T_LONG).textNode(obj.toString());
        } else if (obj instanceof Double) {
            writer.attr("t", T_DOUBLE).textNode(obj.toString());
        } else if (obj instanceof Float) {
            writer.attr("t", T_FLOAT).textNode(obj.toString());
        } else if (obj instanceof Boolean) {
            writer.attr("t", T_BOOLEAN).textNode(obj.toString());
        } else if (obj instanceof BigDecimal) {
            writer.attr("t", T_BIG_DECIMAL).textNode(obj.toString());
        } else if (obj instanceof BigInteger) {
            writer.attr("t", T_BIG_INTEGER).textNode(obj.toString());
        } else if (obj instanceof Date) {
            writer.attr("t", T_DATE).attr("class", obj.getClass().getName())
                    .textNode(String.valueOf(((Date) obj).getTime()));
        } else if (obj instanceof Color) {
            // getRGB keeps the alpha byte: opaque black is 0xFF000000, written as -16777216.
            writer.attr("t", T_COLOR).textNode(String.valueOf(((Color) obj).getRGB()));
        } else if (Object_XML_Writer_Finder != null && Object_XML_Writer_Finder.writeObject(writer, obj)) {
            // written by the module's finder
        } else if (obj instanceof XMLable) {
            // Reached only when there is no finder or it declines the value, so a module's own
            // form wins over this one for XMLable types too.
            writer.attr("t", T_XMLABLE).attr("class", obj.getClass().getName());
            ((XMLable) obj).writeXML(writer);
        } else {
            // Any other value is written as text with type S, so it reads back as a String, not as
            // its own type.
            writer.attr("t", T_STRING).textNode(obj.toString());
        }
        writer.end();
    }

    /**
     * Reads the value of the "O" element that the reader is on (written by {@link #writeObject}).
     *
     * @param reader the reader, on the "O" element
     * @return the value; null for a null value or a type that nothing knows
     */
    public static Object readObject(XMLableReader reader) {
        String t = reader.getAttrAsString("t", null);
        // A missing "t" reads as null, the same as "N".
        if (t == null || T_NULL.equals(t)) {
            return null;
        }
        // XMLable is tested before the general types and the module tokenizer, so a tokenizer
        // never sees "XMLable" or a general code.
        if (T_XMLABLE.equals(t)) {
            return readXMLable(reader);
        }
        if (isGeneralType(t)) {
            return readGeneral(reader, t);
        }
        if (Object_Tokenizer != null) {
            Object o = Object_Tokenizer.tokenizerObject(reader, t);
            // A null from the tokenizer means it does not know the type, and the value is logged
            // as unknown.
            if (o != null) {
                return o;
            }
        }
        FRLogger.getLogger().error("Unknown value type \"" + t + "\" in XML.");
        return null;
    }

    private static boolean isGeneralType(String t) {
        return T_STRING.equals(t) || T_INTEGER.equals(t) || T_LONG.equals(t) || T_DOUBLE.equals(t)
                || T_FLOAT.equals(t) || T_BOOLEAN.equals(t) || T_BIG_DECIMAL.equals(t)
                || T_BIG_INTEGER.equals(t) || T_DATE.equals(t) || T_COLOR.equals(t);
    }

    private static Object readGeneral(XMLableReader reader, String t) {
        String className = reader.getAttrAsString("class", null);
        String value = reader.getElementValue();
        if (T_STRING.equals(t)) {
            // Strings are not trimmed, so leading and trailing spaces survive. An element with no
            // text reads as the empty string, never null; null values use "N".
            return value == null ? "" : value;
        }
        if (value == null) {
            return null;
        }
        // Trimmed so that whitespace around the text does not fail the number parsing.
        value = value.trim();
        try {
            if (T_INTEGER.equals(t)) {
                return Integer.valueOf(value);
            } else if (T_LONG.equals(t)) {
                return Long.valueOf(value);
            } else if (T_DOUBLE.equals(t)) {
                return Double.valueOf(value);
            } else if (T_FLOAT.equals(t)) {
                return Float.valueOf(value);
            } else if (T_BOOLEAN.equals(t)) {
                // Boolean.valueOf never throws: anything but "true", in any case, reads as false.
                return Boolean.valueOf(value);
            } else if (T_BIG_DECIMAL.equals(t)) {
                return new BigDecimal(value);
            } else if (T_BIG_INTEGER.equals(t)) {
                return new BigInteger(value);
            } else if (T_COLOR.equals(t)) {
                // Parsed as a long, then cast, so the signed and unsigned forms give the same
                // colour: -16777216 and 4278190080 are both opaque black. The true flag keeps the
                // alpha byte.
                return new Color((int) Long.parseLong(value), true);
            }
            // Only "Date" reaches here, since isGeneralType and the branches above cover every
            // other code.
            return readDate(Long.parseLong(value), className);
        } catch (NumberFormatException e) {
            FRLogger.getLogger().error("Bad " + t + " value \"" + value + "\" in XML.");
            return null;
        }
    }

    private static Date readDate(long time, String className) {
        // The class attribute chooses among the three java.sql subclasses. Any other name, or
        // none, gives a plain java.util.Date with the same millisecond time.
        if (Timestamp.class.getName().equals(className)) {
            return new Timestamp(time);
        }
        if (java.sql.Date.class.getName().equals(className)) {
            return new java.sql.Date(time);
        }
        if (Time.class.getName().equals(className)) {
            return new Time(time);
        }
        return new Date(time);
    }

    /**
     * Writes an image as an "IM" element holding its PNG bytes in base64; null writes nothing.
     *
     * @param writer the writer
     * @param image  the image
     */
    public static void writeImage(XMLPrintWriter writer, Image image) {
        // An image that cannot be encoded writes no element at all, so a reader has to treat a
        // missing "IM" as no image.
        byte[] png = imageEncode(image);
        if (png == null) {
            return;
        }
        writer.startTAG(IMAGE_TAG).textNode(Base64.getEncoder().encodeToString(png)).end();
    }

    /**
     * Reads the image of the "IM" element that the reader is on.
     *
     * @param reader the reader, on the "IM" element
     * @return the image, or null when the element holds none
     */
    public static BufferedImage readImage(XMLableReader reader) {
        String value = reader.getElementValue();
        if (value == null) {
            return null;
        }
        try {
            // The MIME decoder skips line breaks and other characters outside the base64 alphabet,
            // so wrapped text still decodes; writeImage emits it unwrapped.
            return imageDecode(Base64.getMimeDecoder().decode(value.trim()));
        } catch (IllegalArgumentException e) {
            FRLogger.getLogger().error("Bad image data in XML: " + e.getMessage());
            return null;
        }
    }

    /**
     * The PNG bytes of an image.
     *
     * @param image the image
     * @return the bytes, or null for null or an image not loaded yet
     */
    public static byte[] imageEncode(Image image) {
        if (image == null) {
            return null;
        }
        BufferedImage bi;
        if (image instanceof BufferedImage) {
            bi = (BufferedImage) image;
        } else {
            // With no observer, getWidth and getHeight return -1 while the size is not known yet;
            // the check below turns that into null.
            int w = image.getWidth(null);
            int h = image.getHeight(null);
            if (w <= 0 || h <= 0) {
                return null;
            }
            // ARGB keeps the image's transparency in the PNG.
            bi = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
            Graphics2D g = bi.createGraphics();
            g.drawImage(image, 0, 0, null);
            g.dispose();
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            // write returns false when no PNG writer accepts the image.
            if (!ImageIO.write(bi, "png", out)) {
                return null;
            }
        } catch (IOException e) {
            FRLogger.getLogger().error(e.getMessage(), e);
            return null;
        }
        return out.toByteArray();
    }

    /**
     * Decodes image bytes (PNG, JPEG, GIF, BMP).
     *
     * @param bytes the bytes
     * @return the image, or null when the bytes are not an image
     */
    public static BufferedImage imageDecode(byte[] bytes) {
        if (bytes == null || bytes.length == 0) {
            return null;
        }
        try {
            // ImageIO.read returns null when no installed reader recognises the bytes, and that
            // null is returned as it is.
            return ImageIO.read(new ByteArrayInputStream(bytes));
        } catch (IOException e) {
            FRLogger.getLogger().error(e.getMessage(), e);
            return null;
        }
    }
}
