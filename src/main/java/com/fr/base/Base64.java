package com.fr.base;

import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

import javax.imageio.ImageIO;

/**
 * Base64 text of bytes and of images, as pages and mobile clients take them (standard alphabet,
 * padded, no line breaks). Hands the encoding on to {@link java.util.Base64}.
 */
public final class Base64 {

    private Base64() {
    }

    /**
     * @param bytes the bytes
     * @return their Base64 text; empty for null
     */
    public static String encode(byte[] bytes) {
        if (bytes == null) {
            return "";
        }
        // Three bytes give four characters, padded with '=': 5 bytes give 8 characters, the last
        // one '='.
        return java.util.Base64.getEncoder().encodeToString(bytes);
    }

    /**
     * Writes an image in a format (such as "png") and gives the Base64 text of the file.
     *
     * @param image  the image
     * @param format the image format's name for ImageIO
     * @return the Base64 text; empty for a null image or one without size
     * @throws IllegalArgumentException when ImageIO has no writer for the format
     */
    public static String encode(Image image, String format) {
        if (image == null) {
            return "";
        }
        BufferedImage buffered = toBufferedImage(image);
        if (buffered == null) {
            return "";
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            // ImageIO.write answers false, not an exception, when no writer takes the format.
            if (!ImageIO.write(buffered, format, out)) {
                throw new IllegalArgumentException("No image writer for " + format);
            }
        } catch (IOException e) {
            // a stream in memory does not fail
            throw new IllegalStateException(e);
        }
        return encode(out.toByteArray());
    }

    private static BufferedImage toBufferedImage(Image image) {
        if (image instanceof BufferedImage) {
            return (BufferedImage) image;
        }
        // With no observer, an image still loading reports -1 and is treated as having no size.
        int w = image.getWidth(null);
        int h = image.getHeight(null);
        if (w <= 0 || h <= 0) {
            return null;
        }
        // ARGB keeps the transparency of the source image.
        BufferedImage buffered = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = buffered.createGraphics();
        try {
            g.drawImage(image, 0, 0, null);
        } finally {
            // Released even when drawing throws.
            g.dispose();
        }
        return buffered;
    }
}
