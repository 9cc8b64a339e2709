package com.fr.plugin;

import com.fr.base.Env;
import com.fr.base.FRContext;
import com.fr.general.FRLogger;

import javax.xml.XMLConstants;
import javax.xml.parsers.DocumentBuilderFactory;
import java.io.File;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Loads the plug-ins installed in the current environment (plugins/&lt;node&gt;/ under WEB-INF,
 * each with its plugin.xml): the jars of the active ones make up the plug-ins' class loader,
 * through which {@link com.fr.general.GeneralUtils#classForName} finds the classes that
 * extra.xml and report.xml name when the web application's own loader does not.
 */
public final class PluginLoader {

    /**
     * Volatile so that the two getters, which take no lock, see the loader foreInit set most
     * recently.
     */
    private static volatile ClassLoader pluginClassLoader;
    /** The environment whose plug-ins the class loader holds. */
    private static Env loadedEnv;

    private PluginLoader() {
    }

    /**
     * Reads the installed plug-ins and makes the class loader of the active ones' jars, once for
     * each environment: the server loads them as soon as its environment is opened, before the
     * settings files name their classes, and a later call for the same environment keeps that
     * loader (and so the classes already made through it). A plug-in whose plugin.xml cannot be
     * read is logged and left out; without an environment there are no plug-ins.
     */
    public static synchronized void foreInit() {
        Env env = FRContext.getCurrentEnv();
        // Compared by identity, not equals. A null environment never matches, so each call without
        // an environment clears the loader again.
        if (env != null && env == loadedEnv) {
            return;
        }
        loadedEnv = env;
        // Cleared before reading, so an environment without plug-ins, or one whose jars are all
        // left out, keeps no loader from the previous environment.
        pluginClassLoader = null;
        // listFiles gives null when plugins/ is missing or is not a folder, which means no
        // plug-ins.
        File[] folders = env == null || env.getPath() == null ? null : new File(env.getPath(), "plugins").listFiles();
        if (folders == null) {
            return;
        }
        List<URL> jars = new ArrayList<URL>();
        for (File folder : folders) {
            File xml = new File(folder, "plugin.xml");
            // Loose files, and folders without a plugin.xml, are skipped without a log line.
            if (!folder.isDirectory() || !xml.isFile()) {
                continue;
            }
            try {
                if (!isActive(xml)) {
                    FRLogger.getLogger().info("Plug-in " + folder.getName() + " is not active.");
                    continue;
                }
                File[] files = folder.listFiles();
                // Only .jar files directly in the folder count, matched case-sensitively;
                // subfolders are not searched. files is null when the folder cannot be listed.
                for (int i = 0; files != null && i < files.length; i++) {
                    if (files[i].getName().endsWith(".jar")) {
                        jars.add(files[i].toURI().toURL());
                    }
                }
                FRLogger.getLogger().info("Plug-in " + folder.getName() + " is loaded.");
            } catch (Exception e) {
                // A failure is caught per plug-in, so the remaining plug-ins still load.
                FRLogger.getLogger().error("Plug-in " + folder.getName() + " cannot be read: " + e.getMessage(), e);
            }
        }
        if (!jars.isEmpty()) {
            // The parent is this class's own loader, and a URLClassLoader asks its parent first. A
            // class present in both therefore comes from the web application.
            pluginClassLoader = new URLClassLoader(jars.toArray(new URL[jars.size()]), PluginLoader.class.getClassLoader());
        }
    }

    /**
     * @return the class loader of the active plug-ins' jars, null when there are none
     */
    public static ClassLoader getPluginClassLoader() {
        return pluginClassLoader;
    }

    /**
     * @return the class loader of the web application's own classes and resources together with
     * the active plug-ins' jars (the scripts, styles and locale files that their handlers name)
     */
    public static ClassLoader getClassLoader() {
        ClassLoader plugins = pluginClassLoader;
        // Falls back to this class's loader when there are no active plug-in jars.
        return plugins != null ? plugins : PluginLoader.class.getClassLoader();
    }

    /** Whether plugin.xml's root has no "active" element or one whose text is not "false". */
    private static boolean isActive(File xml) throws Exception {
        DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
        f.setFeature(XMLConstants.FEATURE_SECURE_PROCESSING, true);
        f.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
        Document doc = f.newDocumentBuilder().parse(xml);
        for (Node n = doc.getDocumentElement().getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element && "active".equals(((Element) n).getTagName())) {
                // "false" is matched ignoring case and surrounding blanks, so " FALSE " switches a
                // plug-in off. Empty text or "no" leaves it active.
                return !"false".equalsIgnoreCase(n.getTextContent().trim());
            }
        }
        return true;
    }
}
