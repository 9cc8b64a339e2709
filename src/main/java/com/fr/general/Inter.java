package com.fr.general;

import com.fr.stable.bridge.StableFactory;
import com.fr.stable.fun.LocaleFinder;

import java.util.List;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Texts of the user interface in the current locale ({@link GeneralContext#getLocale()}).
 * A key is looked up in the locale files (.properties bundles on the class path) that the
 * modules register with {@link StableFactory#registerLocaleFile}, the file registered last
 * first, and in those of plug-ins; a key found nowhere stands for itself.
 */
public final class Inter {

    /** Reads .properties bundles (UTF-8) of the asked locale, then the base file; the JVM's
     * default locale is not tried in between. */
    private static final ResourceBundle.Control CONTROL =
            ResourceBundle.Control.getNoFallbackControl(ResourceBundle.Control.FORMAT_PROPERTIES);

    /**
     * Only ever added to, so an index taken from size() stays valid while another thread adds.
     */
    private static final List<PluginLocale> PLUGIN_LOCALES = new CopyOnWriteArrayList<PluginLocale>();

    private Inter() {
    }

    /**
     * The text of a key in the current locale, or the key itself when no locale file has it.
     *
     * @param key the key
     * @return the text
     */
    public static String getLocText(String key) {
        // A null key gives null, not the text "null".
        if (key == null) {
            return null;
        }
        Locale locale = GeneralContext.getLocale();
        // Plug-ins come before module files, and the plug-in added last is asked first.
        for (int i = PLUGIN_LOCALES.size() - 1; i >= 0; i--) {
            PluginLocale pl = PLUGIN_LOCALES.get(i);
            String text = lookUp(pl.file, locale, pl.loader, key);
            if (text != null) {
                return text;
            }
        }
        String[] files = StableFactory.getLocaleFiles();
        if (files != null) {
            for (int i = files.length - 1; i >= 0; i--) {
                // Module files are read through this class's own loader; plug-in files use the
                // plug-in's loader.
                String text = lookUp(files[i], locale, Inter.class.getClassLoader(), key);
                if (text != null) {
                    return text;
                }
            }
        }
        // A key found nowhere shows as the raw key, so a missing text is visible without failing.
        return key;
    }

    /**
     * The texts of several keys put together.
     *
     * @param keys the keys
     * @return the texts one after the other
     */
    public static String getLocText(String[] keys) {
        return getLocText(keys, null);
    }

    /**
     * The texts of several keys joined by separators: separators[i] goes between the texts of
     * keys[i] and keys[i + 1]; a missing separator is empty.
     *
     * @param keys       the keys
     * @param separators the separators, may be null
     * @return the joined texts
     */
    public static String getLocText(String[] keys, String[] separators) {
        if (keys == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < keys.length; i++) {
            // Separators shorter than keys are allowed. Keys {"A","B","C"} with separators {"-"}
            // give text(A) + "-" + text(B) + text(C); extra separators are ignored.
            if (i > 0 && separators != null && i - 1 < separators.length && separators[i - 1] != null) {
                sb.append(separators[i - 1]);
            }
            sb.append(getLocText(keys[i]));
        }
        return sb.toString();
    }

    /**
     * Adds the locale file of a plug-in, read through the plug-in's own class loader; its keys
     * are looked up before those of the modules.
     *
     * @param finder the plug-in's locale finder
     */
    public static void loadLanguageFromPlugin(LocaleFinder finder) {
        if (finder == null) {
            return;
        }
        String file = finder.find();
        if (file != null && file.length() > 0) {
            PLUGIN_LOCALES.add(new PluginLocale(file, finder.getClass().getClassLoader()));
        }
    }

    private static String lookUp(String file, Locale locale, ClassLoader loader, String key) {
        if (file == null) {
            return null;
        }
        try {
            ResourceBundle bundle = ResourceBundle.getBundle(file, locale, loader, CONTROL);
            // containsKey also sees the base file, so a key that is only in the base file is found
            // for every locale.
            return bundle.containsKey(key) ? bundle.getString(key) : null;
        } catch (MissingResourceException e) {
            return null;
        }
    }

    private static final class PluginLocale {
        final String file;
        final ClassLoader loader;

        PluginLocale(String file, ClassLoader loader) {
            this.file = file;
            this.loader = loader;
        }
    }
}
