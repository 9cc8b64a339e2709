package com.fr.web;

import com.fr.base.ConfigManager;
import com.fr.base.FRContext;
import com.fr.dav.LocalEnv;
import com.fr.general.FRLogger;
import com.fr.general.ModuleContext;
import com.fr.plugin.PluginLoader;
import com.fr.record.DBRecordManager;
import com.fr.web.core.ReportDispatcher;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * The servlet of the server. At start it notes the servlet container, logs the build it runs,
 * opens WEB-INF as the current environment (with its plug-ins and its config.xml) and starts
 * the module that {@link #moduleToStart()} names (which starts the modules it needs and registers
 * their services), and starts the execute log's database; each GET or POST request goes to the
 * service of its op ({@link ReportDispatcher}); at shut-down the started modules are stopped.
 */
public abstract class BaseServlet extends HttpServlet {

    /**
     * The class name of the module that this servlet starts.
     *
     * @return the module's class name
     */
    public abstract String moduleToStart();

    /**
     * The class-path resource that holds the build's properties (such as its version), logged
     * at start.
     *
     * @return the resource path
     */
    public String buildPropertiesPath() {
        return "/com/fr/base/build.properties";
    }

    @Override
    public void init(ServletConfig config) throws ServletException {
        super.init(config);
        // Noted first, since logBuild names J2EEContainer.PROVIDER in its log line.
        J2EEContainer.init(config);
        logBuild();
        // The environment opens before the module starts, so modules start with the current
        // environment already set.
        openEnv(config.getServletContext().getRealPath("/WEB-INF"));
        // A failed start is only logged; init still returns and the servlet takes requests without
        // the module.
        if (!ModuleContext.startModule(moduleToStart())) {
            FRLogger.getLogger().error("The module " + moduleToStart() + " did not start.");
        }
    }

    /**
     * Makes the web application's WEB-INF folder the current environment (templates under
     * reportlets/, settings under resources/, plug-ins under plugins/); a folder that is not one
     * is logged and no environment is opened. The plug-ins load before any settings file is read,
     * so extra.xml, report.xml and config.xml can name their classes; config.xml is read here, so
     * its mail settings hold from the first request.
     */
    private void openEnv(String webInfPath) {
        LocalEnv env = LocalEnv.createEnv(webInfPath);
        // Order matters: the env becomes current before plug-ins load, and plug-ins load before
        // ConfigManager reads the settings. Any exception skips the remaining steps, is logged,
        // and init goes on.
        try {
            env.signIn();
            FRContext.setCurrentEnv(env);
            PluginLoader.foreInit();
            ConfigManager.getInstance();
            // the execute log goes to the log database of this environment from now on
            DBRecordManager.getInstance();
        } catch (Exception e) {
            FRLogger.getLogger().error(e.getMessage(), e);
        }
    }

    /** Logs the build's properties when the build brings them. */
    private void logBuild() {
        // The path starts with "/", so it resolves from the class-path root; a missing resource
        // skips the log silently.
        InputStream in = BaseServlet.class.getResourceAsStream(buildPropertiesPath());
        if (in == null) {
            return;
        }
        try {
            Properties build = new Properties();
            build.load(in);
            // Properties prints every key and value of the build file.
            FRLogger.getLogger().info("Build " + build + " in " + J2EEContainer.PROVIDER);
        } catch (IOException e) {
            FRLogger.getLogger().error(e.getMessage(), e);
        } finally {
            try {
                in.close();
            } catch (IOException e) {
                // nothing more to read
            }
        }
    }

    @Override
    protected void doGet(HttpServletRequest req, HttpServletResponse res) throws ServletException, IOException {
        ReportDispatcher.dealWithRequest(req, res);
    }

    /**
     * Posted forms are read in the server's charset unless the request names its own.
     */
    @Override
    protected void doPost(HttpServletRequest req, HttpServletResponse res) throws ServletException, IOException {
        // Must run before any parameter is read; once the body has been parsed, setting the
        // charset has no effect.
        if (req.getCharacterEncoding() == null) {
            req.setCharacterEncoding(ConfigManager.getInstance().getServerCharset());
        }
        ReportDispatcher.dealWithRequest(req, res);
    }

    /**
     * Stops the started modules and closes the log database that init opened.
     */
    @Override
    public void destroy() {
        try {
            ModuleContext.stopModules();
            // The inner try logs a failing log-database shut-down without skipping anything else,
            // and finally makes super.destroy run even when stopModules throws.
            try {
                DBRecordManager.shutdownDB();
            } catch (Exception e) {
                FRLogger.getLogger().error("The log database did not shut down: " + e.getMessage(), e);
            }
        } finally {
            super.destroy();
        }
    }
}
