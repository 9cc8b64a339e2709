package com.fr.file.filetree;

import com.fr.general.ComparatorUtils;

/**
 * A file or folder of the environment, by its path relative to the environment's folder.
 */
public class FileNode {

    private final String envPath;
    private final boolean isDir;

    /**
     * @param envPath the path relative to the environment, with "/" or the platform's separator
     * @param isDir   true for a folder
     */
    public FileNode(String envPath, boolean isDir) {
        this.envPath = envPath;
        this.isDir = isDir;
    }

    /**
     * @return the path relative to the environment
     */
    public String getEnvPath() {
        return envPath;
    }

    public boolean isDirectory() {
        return isDir;
    }

    /**
     * @return the last part of the path
     */
    public String getName() {
        if (envPath == null) {
            return null;
        }
        // Backslashes become "/" only in this local copy, so a path with the Windows separator
        // gives the same name while the stored path keeps its own separators.
        String p = envPath.replace('\\', '/');
        // Trailing slashes are dropped, but a lone "/" is kept, so "reports/" gives "reports" and
        // "/" gives an empty name.
        while (p.endsWith("/") && p.length() > 1) {
            p = p.substring(0, p.length() - 1);
        }
        // With no "/", lastIndexOf gives -1 and the whole path is the name.
        return p.substring(p.lastIndexOf('/') + 1);
    }

    /**
     * @param type a file extension without the dot, e.g. "cpt"
     * @return true for a file (not a folder) whose name ends with "." and that extension, in any case
     */
    public boolean isFileType(String type) {
        String name = getName();
        return !isDir && name != null && type != null
                && name.toLowerCase().endsWith("." + type.toLowerCase());
    }

    public boolean equals(Object o) {
        return o instanceof FileNode && ((FileNode) o).isDir == isDir
                && ComparatorUtils.equals(envPath, ((FileNode) o).envPath);
    }

    /**
     * The hash uses only the path. A file and a folder with the same path share a hash, and equals
     * still tells them apart.
     */
    public int hashCode() {
        return envPath == null ? 0 : envPath.hashCode();
    }

    public String toString() {
        return envPath;
    }
}
