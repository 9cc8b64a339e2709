/*
 * Detects which servlet container hosts the application and stores its name in a shared static
 * field that the query methods compare against. init must run first. Until it does, PROVIDER stays
 * Unknown and every is-method returns false. Detection matches prefixes of the container's server
 * info string. Only when none of them match does it look at the config's class name.
 */
package com.fr.web;

import com.fr.general.ComparatorUtils;

import javax.servlet.ServletConfig;

/**
 * Servlet container name provider.
 */
public final class J2EEContainer {
    public static final String UNKNOWN = "Unknown";
    public static final String JETTY = "Jetty";
    public static final String TOMCAT = "Tomcat";
    public static final String WEBSPHERE = "Websphere";
    public static final String WEBLOGIC = "WebLogic";
    public static final String JBOSS = "JBoss";
    private static final String JBOSS7 = "JBoss7";
    public static final String RESIN = "Resin";
    public static final String APUSIC = "Apusic";

    private static final int INDEXOFHIGHJBOSSVERSION = -1;

    public static String PROVIDER = UNKNOWN;


    private J2EEContainer() {
    }

    /**
     * The tests run in order and the first match wins. A JBoss server info containing "7."
     * anywhere, such as "JBoss 7.1", becomes JBoss7 and never reaches the plain JBoss branch. When
     * nothing matches, PROVIDER keeps its previous value.
     */
    public static void init(ServletConfig config) {
        String className = config.getClass().getName();
        String serverInfo = config.getServletContext().getServerInfo();

        if (serverInfo.startsWith(JETTY)) {
            PROVIDER = JETTY;
        } else if (serverInfo.startsWith("IBM WebSphere")) {
            PROVIDER = WEBSPHERE;
        } else if (serverInfo.startsWith(WEBLOGIC)) {
            PROVIDER = WEBLOGIC;
        } else if (serverInfo.startsWith(JBOSS) && serverInfo.indexOf("7.") != INDEXOFHIGHJBOSSVERSION) {
            PROVIDER = JBOSS7;
        } else if (serverInfo.startsWith(JBOSS)) {
            PROVIDER = JBOSS;

        } else if (serverInfo.startsWith("Apache " + TOMCAT)) {
            PROVIDER = TOMCAT;

        } else if (serverInfo.startsWith(RESIN)) {
            PROVIDER = RESIN;
        } else if (className.startsWith("com.apusic")) {
            PROVIDER = APUSIC;
        }

    }

    public static boolean isWebLogic() {
        return ComparatorUtils.equals(WEBLOGIC, PROVIDER);
    }

    public static boolean isJetty() {
        return ComparatorUtils.equals(JETTY, PROVIDER);

    }

    public static boolean isWebSphere() {
        return ComparatorUtils.equals(WEBSPHERE, PROVIDER);

    }

    public static boolean isTomcat() {
        return ComparatorUtils.equals(TOMCAT, PROVIDER);

    }

    /**
     * Returns false once init has chosen JBoss7, because JBoss and JBoss7 are distinct values.
     */
    public static boolean isJBoss() {
        return ComparatorUtils.equals(JBOSS, PROVIDER);
    }

    public static boolean isJBoss7() {
        return ComparatorUtils.equals(JBOSS7, PROVIDER);
    }

    public static boolean isResin() {
        return ComparatorUtils.equals(RESIN, PROVIDER);
    }

    public static boolean isApusic() {
        return ComparatorUtils.equals(APUSIC, PROVIDER);
    }
}
