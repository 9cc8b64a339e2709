package com.fr.general;

import com.fr.plugin.PluginLoader;

import javax.imageio.ImageIO;
import java.awt.Desktop;
import java.awt.Graphics2D;
import java.awt.GraphicsEnvironment;
import java.awt.Image;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

/**
 * Files and streams: reading class-path resources, copying and renaming files, writing
 * images.
 */
public final class IOUtils {

    private IOUtils() {
    }

    /**
     * Reads class-path resources as UTF-8 text and joins them, the separator between two of
     * them. A resource that does not exist is logged and left out.
     *
     * @param paths     the resource paths ("/com/fr/web/load.js")
     * @param separator the character put between two resources
     * @return the joined text
     */
    public static String concatFiles(String[] paths, char separator) {
        StringBuilder sb = new StringBuilder();
        if (paths == null) {
            return "";
        }
        // Tracks whether text was already appended, not the position in paths, so a skipped
        // resource leaves no leading or doubled separator: with the second of three missing, the
        // result is first + separator + third.
        boolean first = true;
        for (String path : paths) {
            String content = readResourceAsString(path);
            if (content == null) {
                FRLogger.getLogger().warn("Resource not found: " + path);
                continue;
            }
            if (!first) {
                sb.append(separator);
            }
            sb.append(content);
            first = false;
        }
        return sb.toString();
    }

    private static String readResourceAsString(String path) {
        if (path == null) {
            return null;
        }
        // Class loaders take names without a leading slash, so "/com/fr/web/load.js" is looked up
        // as "com/fr/web/load.js".
        String name = path.startsWith("/") ? path.substring(1) : path;
        try (InputStream in = PluginLoader.getClassLoader().getResourceAsStream(name)) {
            if (in == null) {
                return null;
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            copyStream(in, out);
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            // A read failure comes back as null, so concatFiles also logs it as not found.
            FRLogger.getLogger().error(e.getMessage(), e);
            return null;
        }
    }

    /**
     * Copies a file, or a folder with all it holds, into a folder (made when missing),
     * keeping its name and replacing what has that name there.
     *
     * @param src the file or folder
     * @param dir the target folder
     * @throws IOException when reading or writing fails
     */
    public static void copy(File src, File dir) throws IOException {
        // The target keeps src's name, so copying folder "a" into "b" gives "b/a" with a's
        // contents inside.
        File target = new File(dir, src.getName());
        if (src.isDirectory()) {
            // An existing folder of that name is reused: only files of the same name are replaced,
            // and files that src lacks stay.
            if (!target.isDirectory() && !target.mkdirs()) {
                throw new IOException("Cannot make folder " + target);
            }
            // listFiles gives null when the folder cannot be listed; the folder is then copied
            // empty.
            File[] children = src.listFiles();
            if (children != null) {
                for (File child : children) {
                    copy(child, target);
                }
            }
            return;
        }
        // Only the plain-file branch needs this, because the folder branch makes its own target
        // with mkdirs.
        if (!dir.isDirectory() && !dir.mkdirs()) {
            throw new IOException("Cannot make folder " + dir);
        }
        Files.copy(src.toPath(), target.toPath(), StandardCopyOption.REPLACE_EXISTING);
    }

    /**
     * Writes a stream into a file of a folder (made when missing), replacing a file of that
     * name, and closes the stream.
     *
     * @param in   the content
     * @param name the file name
     * @param dir  the folder
     * @throws IOException when reading or writing fails
     */
    public static void copy(InputStream in, String name, File dir) throws IOException {
        // The outer finally closes in even when the folder cannot be made or writing fails; out is
        // closed first, by its own try.
        try {
            if (!dir.isDirectory() && !dir.mkdirs()) {
                throw new IOException("Cannot make folder " + dir);
            }
            try (OutputStream out = new FileOutputStream(new File(dir, name))) {
                copyStream(in, out);
            }
        } finally {
            in.close();
        }
    }

    private static void copyStream(InputStream in, OutputStream out) throws IOException {
        byte[] buf = new byte[8192];
        int n;
        // Stops only at -1 (end of stream). Neither stream is closed here; the callers own both.
        while ((n = in.read(buf)) >= 0) {
            out.write(buf, 0, n);
        }
    }

    /**
     * Moves a file to another name, replacing a file that has it.
     *
     * @param from the file
     * @param to   the new name
     * @throws IOException when the file cannot be moved
     */
    public static void renameTo(File from, File to) throws IOException {
        // getAbsoluteFile makes a bare relative name such as "x.txt", whose getParentFile is null,
        // still give its folder.
        File parent = to.getAbsoluteFile().getParentFile();
        if (parent != null && !parent.isDirectory() && !parent.mkdirs()) {
            throw new IOException("Cannot make folder " + parent);
        }
        Files.move(from.toPath(), to.toPath(), StandardCopyOption.REPLACE_EXISTING);
    }

    /**
     * Opens a folder in the desktop's file manager. Where there is no desktop (a server
     * without display) nothing opens and this is logged.
     *
     * @param path the folder
     */
    public static void openWindowsFolder(String path) {
        // Checked first because Desktop.getDesktop throws where there is no desktop.
        if (GraphicsEnvironment.isHeadless() || !Desktop.isDesktopSupported()
                || !Desktop.getDesktop().isSupported(Desktop.Action.OPEN)) {
            FRLogger.getLogger().info("No desktop to open folder " + path);
            return;
        }
        try {
            File file = new File(path);
            // For a file path, the folder holding it opens.
            Desktop.getDesktop().open(file.isDirectory() ? file : file.getAbsoluteFile().getParentFile());
        } catch (IOException | RuntimeException e) {
            FRLogger.getLogger().error(e.getMessage(), e);
        }
    }

    /**
     * Writes an image to a stream in a format of javax.imageio ("png", "jpg"...). A failure is
     * logged.
     *
     * @param image  the image
     * @param format the format name
     * @param out    the stream, left open
     */
    public static void writeImage(Image image, String format, OutputStream out) {
        if (image == null) {
            return;
        }
        try {
            // ImageIO.write answers false when no writer takes this format.
            if (!ImageIO.write(toBufferedImage(image), format, out)) {
                FRLogger.getLogger().warn("No image writer for format " + format);
            }
        } catch (IOException e) {
            FRLogger.getLogger().error(e.getMessage(), e);
        }
    }

    private static BufferedImage toBufferedImage(Image image) {
        if (image instanceof BufferedImage) {
            return (BufferedImage) image;
        }
        // getWidth(null) is -1 while an image's size is not known yet. BufferedImage rejects a
        // size of 0 or less, so such an image comes out 1x1.
        int w = Math.max(1, image.getWidth(null));
        int h = Math.max(1, image.getHeight(null));
        BufferedImage bi = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = bi.createGraphics();
        // With no observer, only what is already loaded gets drawn.
        g.drawImage(image, 0, 0, null);
        g.dispose();
        return bi;
    }
}
