package com.fr.base;

import com.fr.file.XMLFileManager;
import com.fr.general.GeneralContext;
import com.fr.general.GeneralUtils;
import com.fr.general.LogConfig;
import com.fr.stable.EnvChangedListener;
import com.fr.stable.StringUtils;
import com.fr.stable.fun.ReportFitAttrProvider;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 服务器配置. The server's configuration: the charset of its answers, the servlet mapping, the
 * web application's name on JBoss 7, the execute-log switches, the fit-in-browser setting, the
 * global attributes (such as the web attributes that a template without its own falls back to) and
 * the mail settings, which it reads into and writes from {@link EmailManager#getInstance()}.
 * <p>
 * It is kept as resources/config.xml of the current environment. {@link #getInstance()} reads the
 * file on first use; where the file or a setting is absent the defaults hold (UTF-8, servlet
 * mapping "ReportServer", no log recording, no fit setting, no global attribute). A change of
 * environment drops the instance, so the next getInstance() reads the new environment's file.
 */
public class ConfigManager extends XMLFileManager {

    /** The settings file's name under the environment's resources folder. */
    public static final String FILE_NAME = "config.xml";

    /** The charset of the server's answers when none is set. */
    public static final String DEFAULT_SERVER_CHARSET = "UTF-8";
    /** The servlet's path under the context when none is set (no leading slash). */
    public static final String DEFAULT_SERVLET_MAPPING = "ReportServer";
    /** The web application's name on JBoss 7 when none is set. */
    public static final String DEFAULT_JBOSS_WEBAPP_NAME = "WebReport";

    private static final String ROOT_TAG = "ConfigManager";
    private static final String LOG_TAG = "LogConfig";
    private static final String FIT_TAG = "ReportFitAttr";
    private static final String GLOBAL_TAG = "GlobalAttribute";
    private static final String EMAIL_TAG = "EmailManager";

    /**
     * Set and cleared only under the class lock, in getInstance and envChanged.
     */
    private static ConfigManager instance;

    static {
        // Registered once, when the class is loaded: every change of environment drops the
        // instance, so the settings of the new environment are read on the next getInstance().
        GeneralContext.addEnvChangedListener(new EnvChangedListener() {
            public void envChanged() {
                ConfigManager.envChanged();
            }
        });
    }

    /**
     * volatile, so a value set on one thread is seen by others without a lock; each field is
     * replaced whole.
     */
    private volatile String serverCharset = DEFAULT_SERVER_CHARSET;
    private volatile String servletMapping = DEFAULT_SERVLET_MAPPING;
    private volatile String jbossWebappName = DEFAULT_JBOSS_WEBAPP_NAME;
    private volatile ReportFitAttrProvider fitAttrProvider = null;
    /** Global attributes by their class, in the order they were set or read. */
    private final Map<Class<?>, XMLable> globalAttributes = new LinkedHashMap<Class<?>, XMLable>();

    /**
     * 单例. The configuration of the current environment, read from its config.xml on first use.
     *
     * @return the configuration
     */
    public static synchronized ConfigManager getInstance() {
        if (instance == null) {
            // Assigned before reading, so a call made while reading gets this instance.
            instance = new ConfigManager();
            // The file is read under the class lock, so other threads wait in getInstance until
            // reading is done.
            instance.readXMLFile();
        }
        return instance;
    }

    private static synchronized void envChanged() {
        // Whoever still holds the old instance keeps using it; only later getInstance calls see
        // the new environment.
        instance = null;
    }

    /**
     * A configuration holding the defaults; {@link #readXMLFile()} fills it from the environment.
     */
    public ConfigManager() {
    }

    /**
     * @return "config.xml"
     */
    public String fileName() {
        return FILE_NAME;
    }

    /**
     * Reads the settings from config.xml of the current environment. The log switches go back to
     * their defaults first, as they belong to this file. Without an environment or a file the
     * defaults stay; a file that cannot be read is logged and what was read of it stays.
     *
     * @return true when a file was read
     */
    @Override
    public boolean readXMLFile() {
        // Reset first because readXML keeps a switch's current value when its attribute is absent,
        // so without this the previous environment's switches would survive.
        LogConfig log = getLogConfig();
        log.setRecordExe4page(false);
        log.setRecordExe4view(false);
        log.setRecordExe4Chart(false);
        return super.readXMLFile();
    }

    /**
     * 服务器编码. The charset in which the server writes its answers.
     *
     * @return the charset's name, UTF-8 by default
     */
    public String getServerCharset() {
        return serverCharset;
    }

    /**
     * Sets the charset of the server's answers. A blank name goes back to UTF-8.
     *
     * @param charset the charset's name
     * @throws IllegalArgumentException when the JVM does not know the charset
     */
    public void setServerCharset(String charset) {
        if (StringUtils.isBlank(charset)) {
            this.serverCharset = DEFAULT_SERVER_CHARSET;
            return;
        }
        // The trimmed name is checked and kept, so " UTF-8 " becomes "UTF-8".
        String name = charset.trim();
        boolean supported;
        try {
            // A malformed name throws IllegalCharsetNameException, an IllegalArgumentException,
            // and counts as unsupported.
            supported = Charset.isSupported(name);
        } catch (IllegalArgumentException e) {
            supported = false;
        }
        if (!supported) {
            throw new IllegalArgumentException("Unsupported charset: " + charset);
        }
        this.serverCharset = name;
    }

    /**
     * The servlet's path under the web application, without a leading slash (the servlet's URL is
     * the context path, "/" and this).
     *
     * @return the mapping, "ReportServer" by default
     */
    public String getServletMapping() {
        return servletMapping;
    }

    /**
     * Sets the servlet's path; leading slashes are dropped and a blank one goes back to the
     * default.
     *
     * @param mapping the path, e.g. "/ReportServer" or "ReportServer"
     */
    public void setServletMapping(String mapping) {
        String m = mapping == null ? StringUtils.EMPTY : mapping.trim();
        // All leading slashes go: "//ReportServer" gives "ReportServer", and "/" alone gives the
        // default.
        while (m.startsWith("/")) {
            m = m.substring(1);
        }
        this.servletMapping = m.length() == 0 ? DEFAULT_SERVLET_MAPPING : m;
    }

    /**
     * The web application's name used on JBoss 7 when the application is not deployed packed (the
     * folder name does not give it there).
     *
     * @return the name
     */
    public String getJbossWebappName() {
        return jbossWebappName;
    }

    /**
     * @param name the web application's name on JBoss 7; a blank one goes back to the default
     */
    public void setJbossWebappName(String name) {
        this.jbossWebappName = StringUtils.isBlank(name) ? DEFAULT_JBOSS_WEBAPP_NAME : name.trim();
    }

    /**
     * The execute-log switches; they are saved in and read from this configuration's file.
     *
     * @return the server's log settings
     */
    public LogConfig getLogConfig() {
        // Not held in this instance; every call gives LogConfig's own settings object.
        return LogConfig.getLogConfig();
    }

    /**
     * The server-wide fit-in-browser setting, used for templates that have none of their own.
     *
     * @return the setting, or null when the server has none
     */
    public ReportFitAttrProvider getFitAttrProvider() {
        return fitAttrProvider;
    }

    /**
     * @param provider the server-wide fit-in-browser setting, null for none
     */
    public void setFitAttrProvider(ReportFitAttrProvider provider) {
        this.fitAttrProvider = provider;
    }

    /**
     * The server-wide attribute of a kind, e.g. the web attributes used when a template has none.
     *
     * @param cls the attribute's class
     * @return the attribute, or null when none is set
     */
    public XMLable getGlobalAttribute(Class<?> cls) {
        // The map is a LinkedHashMap, which does not guard itself, so every use locks it.
        synchronized (globalAttributes) {
            return globalAttributes.get(cls);
        }
    }

    /**
     * Sets the server-wide attribute of a kind; null removes it.
     *
     * @param cls       the attribute's class
     * @param attribute the attribute, an instance of cls
     */
    public void setGlobalAttribute(Class<?> cls, XMLable attribute) {
        synchronized (globalAttributes) {
            if (attribute == null) {
                globalAttributes.remove(cls);
            } else {
                // Keeps every value an instance of its key, so a caller of getGlobalAttribute can
                // cast to the class it asked for.
                if (!cls.isInstance(attribute)) {
                    throw new IllegalArgumentException(attribute.getClass().getName() + " is not a " + cls.getName());
                }
                globalAttributes.put(cls, attribute);
            }
        }
    }

    /**
     * Reads the settings: the root's attributes, then the children LogConfig, ReportFitAttr,
     * GlobalAttribute (class named by its "class" attribute, read by the attribute itself) and
     * EmailManager (into the server's mail settings). An invalid charset or an unknown attribute
     * class is logged and passed over.
     *
     * @param reader the reader
     */
    public void readXML(XMLableReader reader) {
        if (reader.isAttr()) {
            // Only attributes present in the file change a setting; absent ones keep the current
            // values.
            String charset = reader.getAttrAsString("serverCharset", null);
            if (charset != null) {
                try {
                    // An unknown charset is logged, not thrown, and the current one stays (UTF-8
                    // on a fresh instance).
                    setServerCharset(charset);
                } catch (IllegalArgumentException e) {
                    FRContext.getLogger().error(e.getMessage() + ", " + DEFAULT_SERVER_CHARSET + " is used");
                }
            }
            String mapping = reader.getAttrAsString("servletMapping", null);
            if (mapping != null) {
                setServletMapping(mapping);
            }
            String jboss = reader.getAttrAsString("jbossWebappName", null);
            if (jboss != null) {
                setJbossWebappName(jboss);
            }
            return;
        }
        String tag = reader.getTagName();
        if (LOG_TAG.equals(tag)) {
            LogConfig log = getLogConfig();
            // An absent switch keeps the value readXMLFile reset it to.
            log.setRecordExe4page(reader.getAttrAsBoolean("page", log.isRecordExe4page()));
            log.setRecordExe4view(reader.getAttrAsBoolean("view", log.isRecordExe4view()));
            log.setRecordExe4Chart(reader.getAttrAsBoolean("chart", log.isRecordExe4Chart()));
        } else if (FIT_TAG.equals(tag)) {
            // A missing fitInBrowser attribute reads as false.
            setFitAttrProvider(new FitAttr(reader.getAttrAsBoolean("fitInBrowser", false)));
        } else if (GLOBAL_TAG.equals(tag)) {
            readGlobalAttribute(reader);
        } else if (EMAIL_TAG.equals(tag)) {
            // The mail settings live in EmailManager's instance, not in this one.
            EmailManager mail = EmailManager.getInstance();
            reader.readXMLObject(mail);
            // the next mail is sent with the settings just read
            mail.resetMailProperties();
        }
    }

    private void readGlobalAttribute(XMLableReader reader) {
        String className = reader.getAttrAsString("class", null);
        XMLable attribute = null;
        Class<?> cls = null;
        try {
            if (StringUtils.isNotBlank(className)) {
                // The class needs a no-argument constructor; one that is no XMLable fails the cast
                // and is logged like a missing one.
                cls = GeneralUtils.classForName(className);
                attribute = (XMLable) cls.getDeclaredConstructor().newInstance();
            }
        } catch (Exception e) {
            FRContext.getLogger().error("Cannot create global attribute " + className + ": " + e);
            attribute = null;
        }
        // With null the element is passed over, so its inside is not read as settings of this file.
        reader.readXMLObject(attribute);
        // cls is non-null whenever attribute is.
        if (attribute != null) {
            setGlobalAttribute(cls, attribute);
        }
    }

    /**
     * Writes the settings as the root element ConfigManager with its children.
     *
     * @param writer the writer
     */
    public void writeXML(XMLPrintWriter writer) {
        // Written in the shape readXML takes: root attributes, LogConfig, ReportFitAttr only when
        // set, one GlobalAttribute per class, then the mail settings.
        writer.startTAG(ROOT_TAG)
                .attr("serverCharset", serverCharset)
                .attr("servletMapping", servletMapping)
                .attr("jbossWebappName", jbossWebappName);
        LogConfig log = getLogConfig();
        writer.startTAG(LOG_TAG)
                .attr("page", log.isRecordExe4page())
                .attr("view", log.isRecordExe4view())
                .attr("chart", log.isRecordExe4Chart())
                .end();
        // Read once into a local, so a concurrent set cannot change it between the null check and
        // the write.
        ReportFitAttrProvider fit = fitAttrProvider;
        if (fit != null) {
            writer.startTAG(FIT_TAG).attr("fitInBrowser", fit.fitInBrowser()).end();
        }
        List<Map.Entry<Class<?>, XMLable>> entries;
        synchronized (globalAttributes) {
            // Copied under the lock and written outside it, so a concurrent set cannot break the
            // loop and the lock is not held while writing.
            entries = new ArrayList<Map.Entry<Class<?>, XMLable>>(globalAttributes.entrySet());
        }
        for (Map.Entry<Class<?>, XMLable> entry : entries) {
            writer.startTAG(GLOBAL_TAG).attr("class", entry.getKey().getName());
            entry.getValue().writeXML(writer);
            writer.end();
        }
        // Written from EmailManager's instance, which also receives them on reading.
        EmailManager.getInstance().writeXML(writer);
        writer.end();
    }

    /**
     * The fit-in-browser setting read from the file.
     */
    private static final class FitAttr implements ReportFitAttrProvider {

        private final boolean fitInBrowser;

        FitAttr(boolean fitInBrowser) {
            this.fitInBrowser = fitInBrowser;
        }

        public boolean fitInBrowser() {
            return fitInBrowser;
        }
    }
}
