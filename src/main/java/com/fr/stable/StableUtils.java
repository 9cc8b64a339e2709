package com.fr.stable;

import java.awt.Color;
import java.io.File;
import java.io.IOException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Helpers for paths and files, text splitting, formula marks, locales, colours and classes.
 */
public class StableUtils {

    /** The system property that names the installation folder (see {@link #getInstallHome()}). */
    public static final String INSTALL_HOME_PROPERTY = "install.home";

    private StableUtils() {
    }

    /**
     * Joins path parts with '/' into one path. Null and empty parts are skipped, back slashes
     * become '/', and the separators where two parts meet are reduced to one. A leading separator
     * of the first part is kept (an absolute path stays absolute); a trailing one of the last part
     * is dropped.
     */
    public static String pathJoin(String... paths) {
        StringBuilder sb = new StringBuilder();
        if (paths == null) {
            return sb.toString();
        }
        for (String part : paths) {
            if (part == null || part.length() == 0) {
                continue;
            }
            // Back slashes become '/' first, so Windows-style parts join the same way.
            String p = part.replace('\\', '/');
            // Leading separators are stripped only from parts after the first, so an absolute
            // first part stays absolute; e.g. ("/a/", "/b", "c/") gives "/a/b/c".
            if (sb.length() > 0) {
                int start = 0;
                while (start < p.length() && p.charAt(start) == '/') {
                    start++;
                }
                p = p.substring(start);
                // A part made only of separators adds nothing.
                if (p.length() == 0) {
                    continue;
                }
                if (sb.charAt(sb.length() - 1) != '/') {
                    sb.append('/');
                }
            }
            sb.append(p);
        }
        int len = sb.length();
        // len > 1 keeps a lone "/" (the root) instead of reducing it to an empty path.
        while (len > 1 && sb.charAt(len - 1) == '/') {
            len--;
        }
        sb.setLength(len);
        return sb.toString();
    }

    /**
     * Splits the text at each occurrence of the separator character. Empty entries are kept
     * ("1,,2" gives "1", "", "2"). A null text gives an empty array.
     */
    public static String[] splitString(String str, char separator) {
        return splitString(str, String.valueOf(separator));
    }

    /**
     * Splits the text at each occurrence of the separator, taken literally (not as a pattern).
     * Empty entries, also a leading or trailing one, are kept. A null text gives an empty array;
     * a null or empty separator gives the whole text as the only entry.
     */
    public static String[] splitString(String str, String separator) {
        if (str == null) {
            return ArrayUtils.EMPTY_STRING_ARRAY;
        }
        if (separator == null || separator.length() == 0) {
            return new String[]{str};
        }
        List<String> parts = new ArrayList<String>();
        int from = 0;
        int at;
        // indexOf with a String matches literally, so separators such as "." or "|" need no
        // escaping, unlike String.split.
        while ((at = str.indexOf(separator, from)) >= 0) {
            parts.add(str.substring(from, at));
            from = at + separator.length();
        }
        // The rest after the last separator is always added, so a trailing separator gives an
        // empty last entry; e.g. "a,b," gives "a", "b", "".
        parts.add(str.substring(from));
        return parts.toArray(new String[parts.size()]);
    }

    /**
     * Whether the object is a formula text: a String that starts with '=' and has something after it.
     * Callers evaluate the text after the '='.
     */
    public static boolean canBeFormula(Object obj) {
        // A lone "=" is not a formula, since nothing follows it to evaluate.
        return obj instanceof String && ((String) obj).length() > 1 && ((String) obj).charAt(0) == '=';
    }

    /**
     * Whether the text may be a formula: after leading white space it starts with '='.
     */
    public static boolean maybeFormula(String str) {
        // Looser than canBeFormula: leading white space is allowed and a lone "=" counts.
        return str != null && str.trim().startsWith("=");
    }

    /**
     * The locale named by a text such as "zh_CN", "en-US" or "en" (language, then country, then
     * variant). A null or blank text gives the default locale.
     */
    public static Locale createLocale(String name) {
        if (StringUtils.isBlank(name)) {
            return Locale.getDefault();
        }
        // Hyphens are read as underscores; the limit of 3 keeps further underscores in the
        // variant, e.g. "ja_JP_JP_x" gives the variant "JP_x".
        String[] parts = name.trim().replace('-', '_').split("_", 3);
        if (parts.length == 1) {
            return new Locale(parts[0]);
        }
        if (parts.length == 2) {
            return new Locale(parts[0], parts[1]);
        }
        return new Locale(parts[0], parts[1], parts[2]);
    }

    /**
     * The CSS text of a colour: "rgb(r,g,b)" for an opaque colour, "rgba(r,g,b,a)" with the alpha
     * between 0 and 1 for a translucent one. A null colour gives null (no colour).
     */
    public static String javaColorToCSSColor(Color color) {
        if (color == null) {
            return null;
        }
        int alpha = color.getAlpha();
        // Only a fully opaque colour uses rgb(); alpha 0 still gives rgba with 0.0.
        if (alpha == 255) {
            return "rgb(" + color.getRed() + "," + color.getGreen() + "," + color.getBlue() + ")";
        }
        // Alpha is rounded to two decimals; e.g. 128 gives 0.5, since 128 / 255 is about 0.502.
        float a = Math.round(alpha / 255f * 100) / 100f;
        return "rgba(" + color.getRed() + "," + color.getGreen() + "," + color.getBlue() + "," + a + ")";
    }

    /**
     * Creates the folder and the missing folders above it.
     *
     * @return whether the folder exists afterwards
     */
    public static boolean mkdirs(File dir) {
        // isDirectory is asked again after a failed mkdirs, as another thread or process may have
        // made the folder meanwhile; a plain file at that path gives false.
        return dir != null && (dir.isDirectory() || dir.mkdirs() || dir.isDirectory());
    }

    /**
     * Makes sure the file exists: creates the missing folders above it and an empty file.
     *
     * @return whether the file exists afterwards
     */
    public static boolean makesureFileExist(File file) {
        if (file == null) {
            return false;
        }
        if (file.exists()) {
            return true;
        }
        // getAbsoluteFile gives a parent even for a bare name such as "a.txt", which has none
        // otherwise.
        File parent = file.getAbsoluteFile().getParentFile();
        if (parent != null && !mkdirs(parent)) {
            return false;
        }
        try {
            // createNewFile returns false when the file appeared meanwhile; exists() then still
            // reports success.
            return file.createNewFile() || file.exists();
        } catch (IOException e) {
            // An I/O failure, e.g. missing permission, is reported as false, not thrown.
            return false;
        }
    }

    /**
     * Deletes the file, or the folder with all it holds.
     *
     * @return whether nothing is left at that place (true also when there was nothing)
     */
    public static boolean deleteFile(File file) {
        if (file == null) {
            return false;
        }
        if (!file.exists()) {
            return true;
        }
        if (file.isDirectory()) {
            // The contents must go first, since File.delete fails on a non-empty folder; listFiles
            // gives null on an I/O error, and then only the delete below is tried.
            File[] subs = file.listFiles();
            if (subs != null) {
                for (File sub : subs) {
                    // Results of the entries are not checked here; if one stays, the folder's own
                    // delete fails and that is reported.
                    deleteFile(sub);
                }
            }
        }
        // !exists() also counts a file removed meanwhile as deleted.
        return file.delete() || !file.exists();
    }

    /**
     * The installation folder, that holds lib/ beside the web application: the folder named by the
     * system property {@value #INSTALL_HOME_PROPERTY}, else the folder the program was started in.
     */
    public static String getInstallHome() {
        String home = System.getProperty(INSTALL_HOME_PROPERTY);
        // A blank property counts as unset.
        return StringUtils.isBlank(home) ? System.getProperty("user.dir") : home;
    }

    /**
     * The instance of a class: what its public static no-argument getInstance() gives when it has one
     * that returns the class's type (a singleton), else a new instance made by its no-argument
     * constructor.
     *
     * @throws IllegalArgumentException if the class is null or no instance can be had
     */
    public static Object getInstance(Class<?> clazz) {
        if (clazz == null) {
            throw new IllegalArgumentException("No class given");
        }
        try {
            Method m = clazz.getMethod("getInstance");
            // An instance method, or one returning another type, is ignored and the constructor is
            // used instead.
            if (Modifier.isStatic(m.getModifiers()) && clazz.isAssignableFrom(m.getReturnType())) {
                Object o = m.invoke(null);
                // A null from getInstance also falls back to the constructor.
                if (o != null) {
                    return o;
                }
            }
        } catch (NoSuchMethodException ignore) {
            // no singleton accessor: fall through to the constructor
        } catch (Exception e) {
            // Any other failure of getInstance, e.g. one it threw, does not fall back to the
            // constructor.
            throw new IllegalArgumentException("Cannot get the instance of " + clazz.getName(), e);
        }
        try {
            // Needs a no-argument constructor; any failure, including one thrown inside it,
            // becomes an IllegalArgumentException.
            return clazz.getDeclaredConstructor().newInstance();
        } catch (Exception e) {
            throw new IllegalArgumentException("Cannot create an instance of " + clazz.getName(), e);
        }
    }

    /**
     * The content of the licence, which the licence check reads. No licence is available here
     * (the licence service is not part of this server), so the content is empty and the check
     * grants nothing.
     *
     * @return an empty array
     */
    public static byte[] getBytes() {
        return new byte[0];
    }

    /**
     * Whether the first class is the second one, a subclass of it or an implementation of it.
     * False if either is null.
     */
    public static boolean classInstanceOf(Class<?> clazz, Class<?> superClass) {
        // isAssignableFrom also counts the class itself, so (A, A) gives true.
        return clazz != null && superClass != null && superClass.isAssignableFrom(clazz);
    }
}
