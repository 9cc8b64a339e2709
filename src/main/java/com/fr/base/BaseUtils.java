package com.fr.base;

import com.fr.general.FArray;
import com.fr.json.JSONArray;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.plugin.PluginLoader;

import javax.imageio.ImageIO;
import javax.swing.SwingConstants;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Array;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;

/**
 * Helpers shared by the engine, the web pages and the charts: class-path resources, images,
 * cloning, JSON values and cell text.
 */
public class BaseUtils {

    private BaseUtils() {
    }

    /**
     * Reads a class-path resource as UTF-8 text (a leading "/" is optional). The browser-side
     * files that the modules list are not all shipped, so a missing resource reads as "".
     *
     * @param path the resource path, e.g. "/com/fr/web/core/js/report.js"
     * @return its text, "" when it is missing or cannot be read
     */
    public static String readResourceAsString(String path) {
        // A null or empty path also finds nothing and reads as "".
        URL url = findResource(path);
        if (url == null) {
            return "";
        }
        try {
            InputStream in = url.openStream();
            try {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buf = new byte[8192];
                int n;
                // read gives -1 only at the end of the stream; each pass writes just the n bytes
                // it got.
                while ((n = in.read(buf)) != -1) {
                    out.write(buf, 0, n);
                }
                // Decoded once over all the bytes, so a multi-byte character split across two 8 KB
                // reads stays whole.
                return new String(out.toByteArray(), StandardCharsets.UTF_8);
            } finally {
                in.close();
            }
        } catch (IOException e) {
            // A read failure is logged, not thrown, and reads as "" like a missing resource.
            FRContext.getLogger().error(e.getMessage(), e);
            return "";
        }
    }

    /**
     * Reads an image from the class path (a leading "/" is optional) or, when no such resource
     * exists, from the file of that path.
     *
     * @param path the image path, e.g. "com/fr/chart/base/mapNormal.png"
     * @return the image, or null when it is missing or not an image
     */
    public static BufferedImage readImage(String path) {
        try {
            URL url = findResource(path);
            if (url != null) {
                // ImageIO.read gives null when no reader knows the data, so a non-image resource
                // gives null here.
                return ImageIO.read(url);
            }
            // Only tried when no class-path resource of that name exists.
            File file = path == null ? null : new File(path);
            if (file != null && file.isFile()) {
                return ImageIO.read(file);
            }
            // Logged, then null is returned below.
            FRContext.getLogger().error("Image not found: " + path);
        } catch (IOException e) {
            FRContext.getLogger().error(e.getMessage(), e);
        }
        return null;
    }

    private static URL findResource(String path) {
        if (path == null || path.length() == 0) {
            return null;
        }
        // ClassLoader.getResource takes names without a leading slash, so "/a/b.png" is looked up
        // as "a/b.png".
        String name = path.startsWith("/") ? path.substring(1) : path;
        ClassLoader loader = Thread.currentThread().getContextClassLoader();
        // The thread's context loader is tried first, then the plugin loader, so images and
        // scripts of plugins are found too.
        URL url = loader == null ? null : loader.getResource(name);
        return url != null ? url : PluginLoader.getClassLoader().getResource(name);
    }

    /**
     * The width in whole pixels that a border line style takes on a web page (a hair line takes
     * one pixel, no line none).
     *
     * @param lineStyle one of GraphHelper's LINE_ constants
     * @return the width
     */
    public static int getBorderWidth(int lineStyle) {
        // Rounded up: a size of 0.5 gives 1 pixel, 1.5 gives 2, 0 gives 0.
        return (int) Math.ceil(GraphHelper.getLineStyleSize(lineStyle));
    }

    /**
     * The horizontal alignment a style gives its content when painted left to right: LEADING
     * becomes LEFT and TRAILING RIGHT; LEFT, CENTER and RIGHT stay; anything else, or no style,
     * gives LEFT.
     *
     * @param style the style, may be null
     * @return SwingConstants.LEFT, CENTER or RIGHT
     */
    public static int getAlignment4Horizontal(Style style) {
        int align = style == null ? SwingConstants.LEFT : style.getHorizontalAlignment();
        switch (align) {
            case SwingConstants.CENTER:
            case SwingConstants.RIGHT:
                return align;
            case SwingConstants.TRAILING:
                return SwingConstants.RIGHT;
            // LEFT, LEADING and any unknown value all come here.
            default:
                return SwingConstants.LEFT;
        }
    }

    /**
     * A copy of a value for a new cell or painter: arrays are copied element by element (each
     * element cloned), objects with a public clone() are cloned, and values without one
     * (strings, numbers and other unchangeable values) are shared.
     *
     * @param obj the value, may be null
     * @return the copy
     * @throws CloneNotSupportedException when the value's clone() refuses
     */
    public static Object cloneObject(Object obj) throws CloneNotSupportedException {
        if (obj == null) {
            return null;
        }
        Class<?> clazz = obj.getClass();
        if (clazz.isArray()) {
            int n = Array.getLength(obj);
            // Array.newInstance keeps the component type, so a String[] copies to a String[], not
            // an Object[].
            Object copy = Array.newInstance(clazz.getComponentType(), n);
            for (int i = 0; i < n; i++) {
                Object element = Array.get(obj, i);
                // Primitive elements come boxed from Array.get and are stored back unboxed; object
                // elements are copied recursively, so nested arrays are copied at every depth.
                Array.set(copy, i, clazz.getComponentType().isPrimitive() ? element : cloneObject(element));
            }
            return copy;
        }
        // Objects that are not Cloneable are returned as they are and shared by both copies.
        if (!(obj instanceof Cloneable)) {
            return obj;
        }
        try {
            // getMethod finds only a public clone(); a class that keeps Object's protected clone()
            // ends in NoSuchMethodException and is shared.
            Method clone = clazz.getMethod("clone");
            return clone.invoke(obj);
        } catch (NoSuchMethodException e) {
            return obj;
        } catch (IllegalAccessException e) {
            // A public clone() of a non-public class may not be callable by reflection; the value
            // is then shared.
            return obj;
        } catch (InvocationTargetException e) {
            // The clone's own exception is unwrapped: CloneNotSupportedException and runtime
            // exceptions are thrown as they are, anything else is wrapped with its cause kept.
            Throwable cause = e.getCause();
            if (cause instanceof CloneNotSupportedException) {
                throw (CloneNotSupportedException) cause;
            }
            if (cause instanceof RuntimeException) {
                throw (RuntimeException) cause;
            }
            CloneNotSupportedException ex = new CloneNotSupportedException(String.valueOf(cause));
            ex.initCause(cause);
            throw ex;
        }
    }

    /**
     * Turns a list of rows into a two-dimensional array. A row may be a List, an Object[] or an
     * FArray; any other element is a row of one value and null an empty row. Rows keep their own
     * lengths.
     *
     * @param list the rows
     * @return the array, with no rows when the list is null
     */
    public static Object[][] list2Array2D(List list) {
        if (list == null) {
            return new Object[0][];
        }
        // Rows are set one by one, so the result may be jagged.
        Object[][] result = new Object[list.size()][];
        for (int i = 0; i < result.length; i++) {
            Object row = list.get(i);
            if (row == null) {
                result[i] = new Object[0];
            } else if (row instanceof List) {
                result[i] = ((List) row).toArray();
            } else if (row instanceof Object[]) {
                // Copied, so changing the result's row does not change the array held in the list.
                result[i] = ((Object[]) row).clone();
            } else if (row instanceof FArray) {
                result[i] = ((FArray) row).toArray();
            } else {
                result[i] = new Object[]{row};
            }
        }
        return result;
    }

    /**
     * The string value of a static text cell of a template: line breaks written as "\r\n" or
     * "\r" (texts typed on other systems) become "\n".
     *
     * @param text the cell text
     * @return the string value, null for null
     */
    public static String textToString(String text) {
        // Without '\r' the same string comes back, with no copy made.
        if (text == null || text.indexOf('\r') < 0) {
            return text;
        }
        // "\r\n" is replaced first, so "a\r\nb" gives "a\nb" and not "a\n\nb".
        return text.replace("\r\n", "\n").replace('\r', '\n');
    }

    /**
     * Decodes a JSON text: "[...]" gives a JSONArray, "{...}" a JSONObject, and any other text a
     * single value (string, number, boolean; "null" gives null).
     *
     * @param text the JSON text
     * @return the decoded value, null for null
     * @throws JSONException when the text is no valid JSON
     */
    public static Object jsonDecode(String text) throws JSONException {
        if (text == null) {
            return null;
        }
        // Trimmed, so leading white space does not hide a '[' or '{'.
        String s = text.trim();
        if (s.startsWith("[")) {
            return new JSONArray(s);
        }
        if (s.startsWith("{")) {
            return new JSONObject(s);
        }
        // Wrapped as "[" + s + "]" so a bare value is parsed as the only element of an array.
        Object value = new JSONArray("[" + s + "]").get(0);
        // The parser's NULL marker becomes a Java null.
        return value == JSONObject.NULL ? null : value;
    }

    /**
     * Turns a JSON array into the formula engine's array: nested arrays become nested FArrays and
     * JSON nulls become null.
     *
     * @param ja the JSON array; null gives an empty FArray
     * @return the array
     */
    public static FArray JSONArrayToFArray(JSONArray ja) {
        FArray result = new FArray();
        if (ja == null) {
            return result;
        }
        for (int i = 0; i < ja.length(); i++) {
            Object value = ja.get(i);
            if (value instanceof JSONArray) {
                // Nested arrays are turned at every depth.
                value = JSONArrayToFArray((JSONArray) value);
            } else if (value == JSONObject.NULL) {
                value = null;
            }
            result.add(value);
        }
        return result;
    }
}
