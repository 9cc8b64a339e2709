package com.fr.chart.base;

import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.geom.GeneralPath;
import java.awt.image.BufferedImage;
import java.util.ArrayDeque;
import java.util.HashMap;
import java.util.Map;

import javax.swing.ImageIcon;

/**
 * Picks the area of a bitmap map under a point: the connected block of pixels (4-neighbours)
 * that have exactly the colour of the pixel at the point. The block's outline runs along the
 * pixel edges, in image pixel coordinates, holes included; it is what a map area is drawn and
 * hit-tested with.
 * <p>
 * Load the image with {@link #makesureImage(Image)}, pick with {@link #makesureClickPoint(double, double)},
 * then read the outline with {@link #getSelectedPath()}.
 */
public class ColorSelect4Shape {

    /**
     * The loaded image is kept for an identity check, so the same image object is not read twice.
     */
    private Image loadedImage;
    private int width;
    private int height;
    private int[] pixels;
    private GeneralPath selectedPath = new GeneralPath();

    public ColorSelect4Shape() {
    }

    /**
     * Loads the image's pixels for later picks; the image is waited for until it is fully loaded.
     * Loading the image already loaded does nothing; a null image clears the selector.
     *
     * @param image the map image
     */
    public void makesureImage(Image image) {
        // Clearing everything makes later picks select nothing.
        if (image == null) {
            loadedImage = null;
            pixels = null;
            width = height = 0;
            selectedPath = new GeneralPath();
            return;
        }
        if (hasLoadedImage(image)) {
            return;
        }
        BufferedImage buffered = toBufferedImage(image);
        // An image with no size leaves the pixels and selection of the earlier image in place.
        if (buffered == null) {
            return;
        }
        width = buffered.getWidth();
        height = buffered.getHeight();
        // The pixels are ARGB ints, one row after another, indexed y * width + x. Alpha counts, so
        // the same RGB with a different alpha is a different colour.
        pixels = buffered.getRGB(0, 0, width, height, null, 0, width);
        loadedImage = image;
        // The old outline belongs to the previous image.
        selectedPath = new GeneralPath();
    }

    /**
     * @param image an image
     * @return whether the pixels of this very image are loaded
     */
    public boolean hasLoadedImage(Image image) {
        return image != null && image == loadedImage && pixels != null;
    }

    /**
     * Selects the colour block under a point of the image. A point outside the image, or no image
     * loaded, selects nothing (an empty outline).
     *
     * @param x horizontal position in image pixels
     * @param y vertical position in image pixels
     */
    public void makesureClickPoint(double x, double y) {
        // floor is used instead of a cast because a cast truncates toward zero. With a cast, -0.5
        // would become 0 and pick an edge pixel; floor gives -1, which is rejected.
        int px = (int) Math.floor(x);
        int py = (int) Math.floor(y);
        if (pixels == null || px < 0 || py < 0 || px >= width || py >= height) {
            selectedPath = new GeneralPath();
            return;
        }
        selectedPath = traceOutline(fillRegion(px, py));
    }

    /**
     * @return the outline of the block last selected (a new path each time); empty when nothing is
     * selected
     */
    public GeneralPath getSelectedPath() {
        // This is a copy, so callers cannot change the stored outline.
        return (GeneralPath) selectedPath.clone();
    }

    private static BufferedImage toBufferedImage(Image image) {
        if (image instanceof BufferedImage) {
            return (BufferedImage) image;
        }
        // ImageIcon waits (through a media tracker) until a toolkit image is loaded.
        ImageIcon icon = new ImageIcon(image);
        int w = icon.getIconWidth();
        int h = icon.getIconHeight();
        if (w <= 0 || h <= 0) {
            return null;
        }
        // ARGB keeps transparency, so transparent pixels form blocks of their own.
        BufferedImage buffered = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = buffered.createGraphics();
        // ImageIcon has already loaded the image, so no observer is needed.
        g.drawImage(icon.getImage(), 0, 0, null);
        g.dispose();
        return buffered;
    }

    /**
     * Flood fill (4-neighbours, exact colour) from a pixel.
     *
     * @return the mask of the block, indexed y * width + x
     */
    private boolean[] fillRegion(int px, int py) {
        boolean[] mask = new boolean[width * height];
        int color = pixels[py * width + px];
        // An explicit stack avoids the deep recursion a large block would cause.
        ArrayDeque<Integer> stack = new ArrayDeque<Integer>();
        stack.push(py * width + px);
        // Pixels are marked when pushed, so each pixel enters the stack at most once.
        mask[py * width + px] = true;
        while (!stack.isEmpty()) {
            int index = stack.pop();
            int x = index % width;
            int y = index / width;
            // The bound flags stop the index from wrapping. Without x > 0, index - 1 would be the
            // last pixel of the row above.
            pushIfSame(mask, stack, color, x > 0, index - 1);
            pushIfSame(mask, stack, color, x < width - 1, index + 1);
            pushIfSame(mask, stack, color, y > 0, index - width);
            pushIfSame(mask, stack, color, y < height - 1, index + width);
        }
        return mask;
    }

    private void pushIfSame(boolean[] mask, ArrayDeque<Integer> stack, int color, boolean inside, int index) {
        if (inside && !mask[index] && pixels[index] == color) {
            mask[index] = true;
            stack.push(index);
        }
    }

    private boolean in(boolean[] mask, int x, int y) {
        // Positions outside the image count as outside the block, so block pixels on the image
        // border get outline edges.
        return x >= 0 && y >= 0 && x < width && y < height && mask[y * width + x];
    }

    /**
     * Turns a mask into closed outlines along the pixel edges. Each boundary edge is directed so
     * that the block lies on the same side of every edge (clockwise on screen around the block,
     * the other way round holes), then edges are chained end to start into closed rings; corners
     * where the direction does not change are left out.
     */
    private GeneralPath traceOutline(boolean[] mask) {
        // Corners form a (width + 1) x (height + 1) grid, with corner (x, y) at y * stride + x.
        // For example, with width 4, corner (2, 1) is 7.
        int stride = width + 1;
        // start corner -> end corners of the boundary edges leaving it (at most two)
        Map<Integer, int[]> edges = new HashMap<Integer, int[]>();
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                if (!mask[y * width + x]) {
                    continue;
                }
                // The edges run top left to right, right side down, bottom right to left, left
                // side up. This keeps the block on the right of every edge with y pointing down.
                if (!in(mask, x, y - 1)) {
                    addEdge(edges, y * stride + x, y * stride + x + 1);
                }
                if (!in(mask, x + 1, y)) {
                    addEdge(edges, y * stride + x + 1, (y + 1) * stride + x + 1);
                }
                if (!in(mask, x, y + 1)) {
                    addEdge(edges, (y + 1) * stride + x + 1, (y + 1) * stride + x);
                }
                if (!in(mask, x - 1, y)) {
                    addEdge(edges, (y + 1) * stride + x, y * stride + x);
                }
            }
        }
        // Holes run the other way round, so their winding sums to zero and they stay unfilled.
        GeneralPath path = new GeneralPath(GeneralPath.WIND_NON_ZERO);
        while (!edges.isEmpty()) {
            // Any edge that is left starts a new ring, either an outer border or a hole.
            int start = edges.keySet().iterator().next();
            int prev = start;
            // Each taken edge is removed, so every edge is used once and the ring ends on its
            // return to start.
            int current = takeEdge(edges, start);
            path.moveTo(start % stride, start / stride);
            while (current != start) {
                int next = takeEdge(edges, current);
                // a corner is kept only where the outline turns
                if (!collinear(prev, current, next, stride)) {
                    path.lineTo(current % stride, current / stride);
                }
                prev = current;
                current = next;
            }
            path.closePath();
        }
        return path;
    }

    private static boolean collinear(int a, int b, int c, int stride) {
        int dx1 = b % stride - a % stride;
        int dy1 = b / stride - a / stride;
        int dx2 = c % stride - b % stride;
        int dy2 = c / stride - b / stride;
        // This is the cross product of two unit steps. Zero means the same direction, since an
        // outline never doubles back along an edge.
        return dx1 * dy2 - dy1 * dx2 == 0;
    }

    private static void addEdge(Map<Integer, int[]> edges, int from, int to) {
        int[] ends = edges.get(from);
        // A second edge is appended, which keeps at most two ends per corner.
        edges.put(from, ends == null ? new int[]{to} : new int[]{ends[0], to});
    }

    private static int takeEdge(Map<Integer, int[]> edges, int from) {
        int[] ends = edges.get(from);
        // With two ends, the first added is taken and the other kept for the ring's later return
        // to this corner.
        if (ends.length == 1) {
            edges.remove(from);
        } else {
            edges.put(from, new int[]{ends[1]});
        }
        return ends[0];
    }
}
