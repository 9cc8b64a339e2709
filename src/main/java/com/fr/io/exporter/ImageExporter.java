package com.fr.io.exporter;

import com.fr.page.PagePainter;
import com.fr.page.PageSetProvider;
import com.fr.page.ReportPageProvider;

import javax.imageio.ImageIO;
import javax.imageio.ImageTypeSpecifier;
import javax.imageio.ImageWriter;
import javax.imageio.spi.ImageWriterSpi;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Image export: every page is drawn at 96 DPI, the pages one under another in one RGB image,
 * written in a format ImageIO writes (png, jpg, gif, bmp ...).
 */
public class ImageExporter extends AbstractAppExporter {

    private static final int DPI = 96;

    private final String format;

    /**
     * @param format the ImageIO format name
     */
    public ImageExporter(String format) {
        this.format = format;
    }

    /** The ImageIO writer of an RGB image in the named format, or null when there is none. */
    public static ImageWriterSpi writerOf(String format) {
        if (format == null) {
            return null;
        }
        // Only writers that take TYPE_INT_RGB count, the image type export draws.
        Iterator<ImageWriter> writers = ImageIO.getImageWriters(ImageTypeSpecifier.createFromBufferedImageType(BufferedImage.TYPE_INT_RGB), format);
        return writers.hasNext() ? writers.next().getOriginatingProvider() : null;
    }

    public void export(OutputStream out, PageSetProvider pageSet) throws Exception {
        List<ReportPageProvider> pages = new ArrayList<ReportPageProvider>();
        int w = 0, h = 0;
        for (int i = 0; i < pageSet.size(); i++) {
            ReportPageProvider page = pageSet.getPage(i);
            // Drawing stops at the first missing page.
            if (page == null) {
                break;
            }
            pages.add(page);
            // The image is as wide as the widest page, and each page is stacked under the last:
            // pages 800 and 600 px high give 1400.
            w = Math.max(w, page.getPaperWidth().toPixI(DPI));
            h += page.getPaperHeight().toPixI(DPI);
        }
        BufferedImage image = new BufferedImage(Math.max(1, w), Math.max(1, h), BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        // The fill is needed because an RGB image starts black. It also leaves narrower pages
        // white on their right.
        g.setColor(Color.white);
        g.fillRect(0, 0, image.getWidth(), image.getHeight());
        int y = 0;
        for (ReportPageProvider page : pages) {
            int ph = page.getPaperHeight().toPixI(DPI);
            // Each page is clipped and moved to its own band, so it draws from (0, 0) and cannot
            // cover its neighbours.
            Graphics2D pg = (Graphics2D) g.create(0, y, w, ph);
            new PagePainter(page, pg, DPI, false).convert();
            pg.dispose();
            y += ph;
        }
        g.dispose();
        ImageIO.write(image, format, out);
        out.flush();
    }
}
