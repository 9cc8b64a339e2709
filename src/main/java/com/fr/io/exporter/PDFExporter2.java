/*
 * Renders each page to a JPEG in memory at 144 DPI, then writes a minimal PDF 1.4 by hand in which
 * each page shows its image over the whole paper. export gathers all images and their sizes before
 * writePdf starts, so memory grows with the page count, and reading stops at the first null page.
 * writePdf writes objects in ascending number order, which the Pdf helper needs because it records
 * byte offsets in call order and lists them as the cross-reference table in trailer.
 */
package com.fr.io.exporter;

import com.fr.page.PagePainter;
import com.fr.page.PageSetProvider;
import com.fr.page.ReportPageProvider;

import javax.imageio.ImageIO;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * PDF export: every page is drawn at 144 DPI and put as a JPEG image filling one PDF page of the
 * paper's size.
 */
public class PDFExporter2 extends AbstractAppExporter {

    /**
     * This is twice the 72 units per inch of PDF space: a page 8 inches wide becomes a 1152-pixel
     * image on a 576-unit page.
     */
    private static final int DPI = 144;

    public void export(OutputStream out, PageSetProvider pageSet) throws Exception {
        List<byte[]> images = new ArrayList<byte[]>();
        List<int[]> sizes = new ArrayList<int[]>();
        for (int i = 0; i < pageSet.size(); i++) {
            ReportPageProvider page = pageSet.getPage(i);
            if (page == null) {
                break;
            }
            int w = page.getPaperWidth().toPixI(DPI), h = page.getPaperHeight().toPixI(DPI);
            BufferedImage image = new BufferedImage(Math.max(1, w), Math.max(1, h), BufferedImage.TYPE_INT_RGB);
            Graphics2D g = image.createGraphics();
            g.setColor(Color.white);
            // A new RGB image starts black and JPEG keeps no transparency, so the page is painted
            // over white.
            g.fillRect(0, 0, w, h);
            new PagePainter(page, g, DPI, false).convert();
            g.dispose();
            ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
            ImageIO.write(image, "jpg", jpeg);
            images.add(jpeg.toByteArray());
            // Stores the pixel size for the image dictionary and the 72-DPI size for the MediaBox.
            sizes.add(new int[]{w, h, page.getPaperWidth().toPixI(72), page.getPaperHeight().toPixI(72)});
        }
        writePdf(out, images, sizes);
        out.flush();
    }

    /** Objects: 1 catalog, 2 page tree, then per page: page, content, image. */
    private static void writePdf(OutputStream out, List<byte[]> images, List<int[]> sizes) throws IOException {
        Pdf pdf = new Pdf(out);
        pdf.raw("%PDF-1.4\n");
        int n = images.size();
        StringBuilder kids = new StringBuilder();
        for (int i = 0; i < n; i++) {
            // Page objects are 3, 6, 9 and so on: two pages give the kids 3 0 R 6 0 R.
            kids.append(3 + 3 * i).append(" 0 R ");
        }
        pdf.object(1, "<< /Type /Catalog /Pages 2 0 R >>", null);
        pdf.object(2, "<< /Type /Pages /Kids [" + kids + "] /Count " + n + " >>", null);
        for (int i = 0; i < n; i++) {
            int[] s = sizes.get(i);
            int page = 3 + 3 * i;
            pdf.object(page, "<< /Type /Page /Parent 2 0 R /MediaBox [0 0 " + s[2] + " " + s[3] + "] /Contents " + (page + 1)
                    + " 0 R /Resources << /XObject << /Im0 " + (page + 2) + " 0 R >> >> >>", null);
            // The cm operator scales the image's unit square up to the whole page, and q and Q
            // keep that change inside this stream.
            byte[] content = ("q " + s[2] + " 0 0 " + s[3] + " 0 0 cm /Im0 Do Q").getBytes(StandardCharsets.US_ASCII);
            pdf.object(page + 1, "<< /Length " + content.length + " >>", content);
            // DCTDecode lets the JPEG bytes go into the stream unchanged.
            pdf.object(page + 2, "<< /Type /XObject /Subtype /Image /Width " + s[0] + " /Height " + s[1]
                    + " /ColorSpace /DeviceRGB /BitsPerComponent 8 /Filter /DCTDecode /Length " + images.get(i).length + " >>", images.get(i));
        }
        // The size is one more than the highest object number: two pages use objects 1 to 8, so
        // the size is 9.
        pdf.trailer(3 + 3 * n);
    }

    /** Writes PDF objects and remembers their offsets for the cross-reference table. */
    private static class Pdf {
        private final OutputStream out;
        private final List<Long> offsets = new ArrayList<Long>();
        private long position;

        Pdf(OutputStream out) {
            this.out = out;
        }

        void raw(String text) throws IOException {
            bytes(text.getBytes(StandardCharsets.US_ASCII));
        }

        void bytes(byte[] b) throws IOException {
            out.write(b);
            position += b.length;
        }

        void object(int number, String dictionary, byte[] stream) throws IOException {
            // The offset is taken before the object header, which is where the table must point.
            offsets.add(Long.valueOf(position));
            raw(number + " 0 obj\n" + dictionary + "\n");
            if (stream != null) {
                raw("stream\n");
                bytes(stream);
                raw("\nendstream\n");
            }
            raw("endobj\n");
        }

        void trailer(int size) throws IOException {
            long xref = position;
            // Each entry is exactly 20 bytes, as the format requires. The first is the free entry
            // for object 0, and entry i + 1 takes offsets[i], so objects must have been written as
            // 1, 2, 3 in order.
            StringBuilder sb = new StringBuilder("xref\n0 " + size + "\n0000000000 65535 f \n");
            for (int i = 0; i < offsets.size(); i++) {
                sb.append(String.format("%010d 00000 n \n", offsets.get(i)));
            }
            // startxref gives the byte offset at which the xref keyword starts.
            sb.append("trailer\n<< /Size ").append(size).append(" /Root 1 0 R >>\nstartxref\n").append(xref).append("\n%%EOF\n");
            raw(sb.toString());
        }
    }
}
