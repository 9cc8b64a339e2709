package com.fr.stable;

import java.awt.image.BufferedImage;

/**
 * Helpers for images.
 */
public class CoreGraphHelper {

    private CoreGraphHelper() {
    }

    /**
     * Creates an image of the given size and {@link BufferedImage} type. A width or height below
     * one pixel is taken as one, so that an empty area still gives a valid image.
     */
    public static BufferedImage createBufferedImage(int width, int height, int imageType) {
        // BufferedImage throws on a width or height of zero or below; e.g. (0, 5) gives a 1×5
        // image.
        return new BufferedImage(Math.max(width, 1), Math.max(height, 1), imageType);
    }
}
