package com.fr.base;

import com.fr.general.Background;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;

import java.lang.reflect.Constructor;

/**
 * XML of the shared parts of the model. A background is written as
 * &lt;Background name="its class"&gt; with the background's own attributes and children (the
 * backgrounds are XMLable); a class name without a package is looked up in
 * com.fr.base.background.
 */
public class BaseXMLUtils {

    /** The element name of a background. */
    public static final String BACKGROUND_TAG = "Background";

    private static final String BACKGROUND_PACKAGE = "com.fr.base.background.";

    private BaseXMLUtils() {
    }

    /**
     * Writes a background as a Background element; null writes nothing.
     *
     * @param writer the writer
     * @param background the background
     */
    public static void writeBackground(XMLPrintWriter writer, Background background) {
        if (background == null) {
            return;
        }
        // The full class name is written, so reading it back needs no package lookup.
        writer.startTAG(BACKGROUND_TAG).attr("name", background.getClass().getName());
        // A background that is not XMLable is written as an empty element and read back in its
        // default state.
        if (background instanceof XMLable) {
            ((XMLable) background).writeXML(writer);
        }
        writer.end();
    }

    /**
     * Reads the Background element that the reader is on.
     *
     * @param reader the reader, on a Background element
     * @return the background, or null when the element names none or an unknown class
     */
    public static Background readBackground(XMLableReader reader) {
        String name = reader.getAttrAsString("name", null);
        if (name == null || name.trim().length() == 0) {
            return null;
        }
        name = name.trim();
        // A name without a dot, such as "X", is looked up as com.fr.base.background.X.
        if (name.indexOf('.') < 0) {
            name = BACKGROUND_PACKAGE + name;
        }
        Background background;
        try {
            Class<?> cls = Class.forName(name);
            // Checked before any instance is made, so a named class that is no Background is never
            // constructed.
            if (!Background.class.isAssignableFrom(cls)) {
                return null;
            }
            Constructor<?> c = cls.getDeclaredConstructor();
            // Allows a non-public no-argument constructor.
            c.setAccessible(true);
            background = (Background) c.newInstance();
        } catch (ReflectiveOperationException e) {
            FRContext.getLogger().error("Unknown background " + name + ": " + e.getMessage());
            return null;
        }
        if (background instanceof XMLable) {
            // Fills the new background from the element's attributes and children.
            reader.readXMLObject((XMLable) background);
        }
        return background;
    }
}
