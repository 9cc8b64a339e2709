package com.fr.base;

import com.fr.plugin.Plugin;
import com.fr.stable.SvgProvider;
import com.fr.stable.file.XMLFileManagerProvider;

import java.io.File;
import java.io.InputStream;

/**
 * The environment the server works in: a WEB-INF folder holding the templates (reportlets),
 * the settings files (resources) and the plug-ins. {@link FRContext#getCurrentEnv()} gives the
 * current one.
 */
public interface Env {

    /**
     * Checks that the environment can be used.
     *
     * @throws Exception (an {@link EnvException}) when it cannot
     */
    void signIn() throws Exception;

    /**
     * @return the environment's folder (the WEB-INF folder)
     */
    String getPath();

    /**
     * @return the folder of the web application, the parent of {@link #getPath()}
     */
    String getWebReportPath();

    /**
     * Reads a settings file from the resources folder.
     *
     * @param filePath the file name inside resources
     * @return its content, or null when the file does not exist
     * @throws Exception when it cannot be opened
     */
    InputStream readResource(String filePath) throws Exception;

    /**
     * Reads a file from a folder of the environment.
     *
     * @param filePath the file's path inside the folder
     * @param path     the folder inside the environment, e.g. "reportlets"
     * @return its content, or null when the file does not exist
     * @throws Exception when it cannot be opened
     */
    InputStream readBean(String filePath, String path) throws Exception;

    /**
     * Writes a settings file into the resources folder, replacing the old one at once.
     *
     * @param xmlFile the settings, which name their file
     * @return true when written
     * @throws Exception when it cannot be written
     */
    boolean writeResource(XMLFileManagerProvider xmlFile) throws Exception;

    /**
     * @param filePath a path relative to the environment
     * @return true when the file was deleted
     */
    boolean deleteFile(String filePath);

    /**
     * @param path a folder relative to resources
     * @return the SVG files in it (the folder is created when missing)
     */
    File[] readPathSvgFiles(String path);

    /**
     * Writes an SVG document to the file it names.
     *
     * @param svg the document and its file
     * @return true when written
     * @throws Exception when it cannot be written
     */
    boolean writeSvgFile(SvgProvider svg) throws Exception;

    /**
     * @return the version of the design client this environment serves
     */
    String getDesignerVersion();

    /**
     * Installs a plug-in's files: copies those of the folder into the plug-in's folder, and its
     * jars also into the lib folders.
     *
     * @param copyFile the folder holding the plug-in's files
     * @param plugin   the plug-in
     * @throws Exception when a file cannot be copied
     */
    void copyFilesToPluginAndLibFolder(File copyFile, Plugin plugin) throws Exception;

    /**
     * @param plugin the plug-in
     * @return the absolute paths of its folder and of its jars, which uninstalling removes
     * @throws Exception when they cannot be listed
     */
    String[] deleteFileFromPluginAndLibFolder(Plugin plugin) throws Exception;

    /**
     * Writes the plug-in's state (whether it is active) into its plugin.xml.
     *
     * @param plugin the plug-in
     * @throws Exception when the file cannot be written
     */
    void writePlugin(Plugin plugin) throws Exception;
}
