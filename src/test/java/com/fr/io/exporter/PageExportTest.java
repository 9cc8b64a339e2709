/*
 * Builds result sheets in memory, cuts them into pages with generateReportPageSet, and checks each
 * exporter's output by reading it back. SVG and PDF are read as text, .xls and .xlsx through POI,
 * and SWF by walking its tags with swfTags. mark() registers the page classes in StableFactory
 * once, before any test generates pages. sheet() supplies the shared 100-row fixture, and
 * ImagePainter supplies a semi-transparent picture for the image and bitmap checks.
 */
package com.fr.io.exporter;

import com.fr.base.AbstractPainter;
import com.fr.base.Formula;
import com.fr.base.headerfooter.FormulaHFElement;
import com.fr.base.headerfooter.ReportHF;
import com.fr.base.Style;
import com.fr.base.background.ColorBackground;
import com.fr.io.attr.ReportExportAttr;
import com.fr.main.impl.WorkBook;
import com.fr.main.workbook.PageRWorkBook;
import com.fr.page.ClippedECPage;
import com.fr.page.PagePainter;
import com.fr.page.PageSetProvider;
import com.fr.page.ReportPage;
import com.fr.page.generator.PaginateReportPageGenerator;
import com.fr.page.generator.PolyReportPageGenerator;
import com.fr.page.generator.SheetPageGenerator;
import com.fr.page.pageset.ArrayPageSet;
import com.fr.page.pageset.PageSetChain;
import com.fr.page.stable.ReportPageAttr;
import com.fr.report.cell.DefaultPageCellElement;
import com.fr.report.cell.DefaultTemplateCellElement;
import com.fr.report.poly.PageRPolyReport;
import com.fr.report.poly.ResultECBlock;
import com.fr.report.report.LazyPage;
import com.fr.report.stable.LayerReportAttr;
import com.fr.report.worksheet.PageRWorkSheet;
import com.fr.report.worksheet.WorkSheet;
import com.fr.stable.PageActor;
import com.fr.stable.bridge.StableFactory;
import com.fr.stable.unit.FU;
import com.fr.stable.unit.UNIT;
import com.fr.stable.unit.UnitRectangle;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;
import org.apache.poi.EncryptedDocumentException;
import org.apache.poi.hssf.usermodel.HSSFCellStyle;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.FillPatternType;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.usermodel.WorkbookFactory;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.junit.BeforeClass;
import org.junit.Test;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.stream.IntStream;
import java.util.zip.InflaterInputStream;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/**
 * A calculated sheet cut into pages by the paper (the result sheet's own page set, through the
 * generators the page module marks), then drawn as SVG and SWF and written as Excel sheets.
 */
public class PageExportTest {

    /**
     * Runs once before every test in the class. The registrations go into StableFactory's shared
     * registry, and each test that pages a sheet depends on them.
     */
    @BeforeClass
    public static void mark() {
        StableFactory.registerXMLDescription("ReportPageAttr", new ReportPageAttr());
        // Each class is registered under a name equal to its simple class name; the tests below
        // rely on all of them being present before generating pages.
        StableFactory.registerMarkedClass("SheetPageGenerator", SheetPageGenerator.class);
        StableFactory.registerMarkedClass("PaginateReportPageGenerator", PaginateReportPageGenerator.class);
        StableFactory.registerMarkedClass("ArrayPageSet", ArrayPageSet.class);
        StableFactory.registerMarkedClass("PagePainter", PagePainter.class);
        StableFactory.registerMarkedClass("PageSetChain", PageSetChain.class);
        StableFactory.registerMarkedClass("ClippedECPage", ClippedECPage.class);
        StableFactory.registerMarkedClass("ReportPage", ReportPage.class);
        StableFactory.registerMarkedClass("PolyReportPageGenerator", PolyReportPageGenerator.class);
    }

    /** 100 rows of 0.25 in (printable A4 height 10.19 in holds 40) with row 0 repeated as head. */
    private static PageRWorkSheet sheet() {
        PageRWorkSheet sheet = new PageRWorkSheet();
        // Row 0 alone repeats at the top of each page, so every page after the first starts with
        // the Name row.
        sheet.getReportPageAttr().setRepeatHeaderRowFrom(0);
        sheet.getReportPageAttr().setRepeatHeaderRowTo(0);
        for (int r = 0; r < 100; r++) {
            // Each row is a quarter inch in FU, so 40 rows take exactly 10 in.
            sheet.setRowHeight(r, FU.getInstance(FU_PER_INCH / 4));
            // Column 0 holds a label (Name on the head row, RowN below) and column 1 the row index
            // as an Integer. The .xls tests read that index back as a number.
            sheet.addCellElement(new DefaultPageCellElement(0, r, 1, 1, r == 0 ? "Name" : "Row" + r));
            sheet.addCellElement(new DefaultPageCellElement(1, r, 1, 1, Integer.valueOf(r)));
        }
        // A cell spanning columns 2 and 3 of the head row. It repeats with the head, so a 3-page
        // export yields 3 merged regions.
        sheet.addCellElement(new DefaultPageCellElement(2, 0, 2, 1, "Merged"));
        return sheet;
    }

    /**
     * Static initialisation finishes before any test calls sheet(), so placing the constant below
     * that method does no harm.
     */
    private static final long FU_PER_INCH = UNIT.FU_PER_INCH;

    @Test
    public void rowsAreCutByPaperAndHeadRowRepeats() {
        // Page 1 takes rows 0 to 39. Each later page spends one row on the repeated head, leaving
        // room for 39 new rows: page 2 holds rows 40 to 78 and page 3 rows 79 to 99, 3 pages in
        // all.
        PageSetProvider pages = sheet().generateReportPageSet(null);
        assertEquals(3, pages.size());
        ClippedECPage second = (ClippedECPage) pages.getPage(1).getPages()[0];
        // toReportRow maps a page row back to the sheet: page row 0 is the repeated head (sheet
        // row 0), and page row 1 is sheet row 40, the first row not on page 1.
        assertEquals(0, second.toReportRow(0));
        assertEquals(40, second.toReportRow(1));
        // Page numbers count from 1, so the page at index 2 reports 3.
        assertEquals(3, pages.getPage(2).getCurrentPageNumber());
    }

    /** A cell of the page names, in the repeated head row, shows each page's own number and the total. */
    @Test
    public void pageNumberCellShowsItsPage() {
        WorkSheet ws = new WorkSheet();
        ReportPageAttr head = new ReportPageAttr();
        head.setRepeatHeaderRowFrom(0);
        head.setRepeatHeaderRowTo(0);
        ws.setReportPageAttr(head);
        // The formula sits in the repeating head row, so each page gets its own copy. The copy on
        // page 2 must read 2/3, not the value on page 1.
        ws.addCellElement(new DefaultTemplateCellElement(0, 0, new Formula("=$$page_number & \"/\" & $$totalPage_number")));
        for (int r = 0; r < 100; r++) {
            ws.setRowHeight(r, FU.getInstance(FU_PER_INCH / 4));
            ws.addCellElement(new DefaultTemplateCellElement(1, r, "Row" + r));
        }
        // The template is executed with an empty parameter map, and the result has the same 100
        // quarter-inch rows as sheet(), so again 3 pages.
        PageSetProvider pages = ws.execute(new HashMap(), new PageActor()).generateReportPageSet(null);
        assertEquals(3, pages.size());
        ClippedECPage second = (ClippedECPage) pages.getPage(1).getPages()[0];
        assertEquals("2/3", second.getPageCells().get(0).getCell().getValue());
    }

    /** A template's page header and footer read back, are saved again, and are drawn on the page, the footer's page number worked out for it. */
    @Test
    public void headerAndFooterAreDrawnOnThePage() throws Exception {
        // hf is the tail of a Header or Footer start tag plus the opening of a centred formula
        // element. The formula text and the closing tags are appended at each use.
        String hf = "reportPageType=\"0\" class=\"" + ReportHF.class.getName() + "\"><CenterList><HFElement class=\""
                + FormulaHFElement.class.getName() + "\"><Formula>";
        // Header and footer are each half an inch tall. The footer's & is written &amp; in XML, so
        // the formula read in is ="Page " & $$page_number.
        String xml = "<WorkBook xmlVersion=\"8.0\"><Report class=\"" + WorkSheet.class.getName() + "\" name=\"s\">"
                + "<ReportSettings headerHeight=\"" + FU_PER_INCH / 2 + "\" footerHeight=\"" + FU_PER_INCH / 2 + "\"/>"
                + "<Header " + hf + "=\"Sales\"</Formula></HFElement></CenterList></Header>"
                + "<Footer " + hf + "=\"Page \" &amp; $$page_number</Formula></HFElement></CenterList></Footer>"
                + "<ElementCase><CellElementList><C c=\"0\" r=\"0\"><O t=\"S\">Hello</O></C></CellElementList></ElementCase></Report></WorkBook>";
        WorkBook book = new WorkBook();
        book.readStream(new ByteArrayInputStream(xml.getBytes("UTF-8")));
        ByteArrayOutputStream saved = new ByteArrayOutputStream();
        book.export(saved);
        // The saved template must contain the footer formula escaped exactly as it came in, so
        // reading and writing agree.
        assertTrue(saved.toString("UTF-8").contains("<Formula>=\"Page \" &amp; $$page_number</Formula>"));

        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // One cell fits on one page, so the footer's $$page_number evaluates to 1 and the SVG
        // holds the text Page 1 beside the header and the cell.
        new SVGExporter().export(out, ((WorkSheet) book.getReport(0)).execute(new HashMap(), new PageActor()).generateReportPageSet(null));
        String svg = out.toString("UTF-8");
        assertTrue(svg.contains(">Sales<") && svg.contains(">Page 1<") && svg.contains(">Hello<"));
    }

    @Test
    public void pagesDrawAsSvgAndPdf() throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        new SVGExporter().export(out, sheet().generateReportPageSet(null));
        String svg = out.toString("UTF-8");
        assertTrue(svg.contains("<svg"));
        // Row39 is the last row of page 1 and Row99 the last of page 3, so the checks cover the
        // first and the last page.
        assertTrue(svg.contains("Row39"));
        assertTrue(svg.contains("Row99"));

        ByteArrayOutputStream pdf = new ByteArrayOutputStream();
        new PDFExporter2().export(pdf, sheet().generateReportPageSet(null));
        // ISO-8859-1 maps each byte to exactly one char, so binary streams inside the PDF can't
        // disturb the string checks.
        String text = new String(pdf.toByteArray(), "ISO-8859-1");
        // The checks cover the version header, a page tree counting 3 pages, and the trailer
        // ending with a newline.
        assertTrue(text.startsWith("%PDF-1.4") && text.contains("/Count 3") && text.endsWith("%%EOF\n"));
    }

    /** The page export lays the 3 pages (each with the head row and its merged cell) on one sheet; the page-to-sheet export makes a sheet per page. */
    @Test
    public void bookIsExportedToXls() throws Exception {
        PageRWorkBook book = new PageRWorkBook();
        book.addReport("Sales", sheet());

        ByteArrayOutputStream xls = new ByteArrayOutputStream();
        // All pages go on one sheet. The 100 rows plus the head repeated on pages 2 and 3 make 102
        // rows, so Row99 lands at index 101.
        new PageExcelExporter(null).export(xls, book);
        Workbook back = new HSSFWorkbook(new ByteArrayInputStream(xls.toByteArray()));
        assertEquals("Sales", back.getSheetName(0));
        Sheet s = back.getSheetAt(0);
        assertEquals("Row99", s.getRow(101).getCell(0).getStringCellValue());
        assertEquals(3, s.getNumMergedRegions());

        ByteArrayOutputStream perPage = new ByteArrayOutputStream();
        // One sheet per page, named PageN counting from 1, so index 1 is Page2.
        new PageToSheetExcelExporter(null).export(perPage, book);
        Workbook back2 = new HSSFWorkbook(new ByteArrayInputStream(perPage.toByteArray()));
        assertEquals(3, back2.getNumberOfSheets());
        assertEquals("Page2", back2.getSheetName(1));
        assertEquals("Name", back2.getSheetAt(1).getRow(0).getCell(0).getStringCellValue());
        // Page 2's sheet starts with the repeated head row, then sheet row 40, whose column 1
        // holds the Integer 40 as a numeric cell.
        assertEquals(40.0, back2.getSheetAt(1).getRow(1).getCell(1).getNumericCellValue(), 0);

        ByteArrayOutputStream xlsx = new ByteArrayOutputStream();
        // The .xlsx per-page exporter produces the same 3 sheets, each starting with the head row.
        new PageToSheetExcel2007Exporter(null).export(xlsx, book);
        Workbook back3 = new XSSFWorkbook(new ByteArrayInputStream(xlsx.toByteArray()));
        assertEquals(3, back3.getNumberOfSheets());
        assertEquals("Name", back3.getSheetAt(1).getRow(0).getCell(0).getStringCellValue());
    }

    /** A poly sheet's page shows the cells of each block on it, the blocks one below the other. */
    @Test
    public void polyBlocksAreExportedToXls() throws Exception {
        PageRPolyReport poly = new PageRPolyReport();
        for (int b = 0; b < 2; b++) {
            ResultECBlock block = new ResultECBlock();
            block.addCellElement(new DefaultPageCellElement(0, 0, 1, 1, "B" + b));
            // Block b is placed b*2 inches from the left at the top, sized to its own cells; block
            // 1 is therefore 2 inches to the right of block 0.
            block.setBounds(new UnitRectangle(FU.getInstance(b * 2 * FU_PER_INCH), FU.getInstance(0),
                    block.getEffectiveWidth(), block.getEffectiveHeight()));
            poly.addBlock(block);
        }
        PageRWorkBook book = new PageRWorkBook();
        book.addReport("Poly", poly);

        ByteArrayOutputStream xls = new ByteArrayOutputStream();
        new PageExcelExporter(null).export(xls, book);
        Sheet s = new HSSFWorkbook(new ByteArrayInputStream(xls.toByteArray())).getSheetAt(0);
        assertEquals("B0", s.getRow(0).getCell(0).getStringCellValue());
        // Although block 1 sits to the right of block 0, its cell comes out in row 1 of column 0:
        // blocks are laid into consecutive rows, not by their x position.
        assertEquals("B1", s.getRow(1).getCell(0).getStringCellValue());
    }

    /** A painter (a chart, say) is a picture over its cells of the .xls, and a cell's background colour its fill. */
    @Test
    public void paintersArePicturesAndBackgroundsFills() throws Exception {
        PageRWorkSheet sheet = new PageRWorkSheet();
        DefaultPageCellElement yellow = new DefaultPageCellElement(0, 0, 1, 1, "7");
        yellow.setStyle(Style.getInstance().deriveBackground(ColorBackground.getInstance(Color.YELLOW)));
        sheet.addCellElement(yellow);
        // The painter cell spans 2x2 from row 1. It becomes the workbook's one picture, and its
        // anchor cell holds an empty string.
        sheet.addCellElement(new DefaultPageCellElement(0, 1, 2, 2, new ImagePainter()));
        PageRWorkBook book = new PageRWorkBook();
        book.addReport("Chart", sheet);

        ByteArrayOutputStream xls = new ByteArrayOutputStream();
        new PageExcelExporter(null).export(xls, book);
        HSSFWorkbook back = new HSSFWorkbook(new ByteArrayInputStream(xls.toByteArray()));
        HSSFCellStyle fill = back.getSheetAt(0).getRow(0).getCell(0).getCellStyle();
        assertEquals(FillPatternType.SOLID_FOREGROUND, fill.getFillPattern());
        // The fill colour is a palette index, resolved through the workbook's custom palette;
        // yellow is RGB 255, 255, 0.
        assertArrayEquals(new short[]{255, 255, 0}, back.getCustomPalette().getColor(fill.getFillForegroundColor()).getTriplet());
        assertEquals("", back.getSheetAt(0).getRow(1).getCell(0).getStringCellValue());
        assertEquals(1, back.getAllPictures().size());
    }

    /** A date without a date format keeps the style of its own cell. */
    @Test
    public void datesKeepTheirOwnStyle() throws Exception {
        PageRWorkSheet sheet = new PageRWorkSheet();
        // Both cells hold the same Date without a date format, and only the first has a yellow
        // background.
        DefaultPageCellElement yellow = new DefaultPageCellElement(0, 0, 1, 1, new Date(0));
        yellow.setStyle(Style.getInstance().deriveBackground(ColorBackground.getInstance(Color.YELLOW)));
        sheet.addCellElement(yellow);
        sheet.addCellElement(new DefaultPageCellElement(0, 1, 1, 1, new Date(0)));
        PageRWorkBook book = new PageRWorkBook();
        book.addReport("Dates", sheet);
        ByteArrayOutputStream xls = new ByteArrayOutputStream();
        new PageExcelExporter(null).export(xls, book);
        Sheet back = new HSSFWorkbook(new ByteArrayInputStream(xls.toByteArray())).getSheetAt(0);
        assertEquals(FillPatternType.SOLID_FOREGROUND, back.getRow(0).getCell(0).getCellStyle().getFillPattern());
        // The second date cell gets no fill, so the yellow style of the first date cell is not
        // reused for it.
        assertEquals(FillPatternType.NO_FILL, back.getRow(1).getCell(0).getCellStyle().getFillPattern());
    }

    /** A layered sheet's .xlsx, written row by row, is encrypted with the template's Excel open password. */
    @Test
    public void layeredXlsxOpensOnlyWithThePassword() throws Exception {
        WorkSheet ws = new WorkSheet();
        ws.addCellElement(new DefaultTemplateCellElement(0, 0, "Name"));
        // With a LayerReportAttr, the executed result is a LazyPage, as asserted below.
        ws.setLayerReportAttr(new LayerReportAttr());
        PageRWorkBook book = new PageRWorkBook();
        book.addReport("layer", ws.execute(new HashMap(), new PageActor()));
        ReportExportAttr exportAttr = new ReportExportAttr();
        // The export attributes are read from XML; this sets the Excel open password to pw.
        XMLableReader.createXMLableReader("<ReportExportAttr><ExcelExportAttr password=\"pw\"/></ReportExportAttr>")
                .readXMLObject(exportAttr);
        book.setReportExportAttr(exportAttr);
        assertTrue(book.getReport(0) instanceof LazyPage);

        ByteArrayOutputStream xlsx = new ByteArrayOutputStream();
        new PageExcel2007Exporter(null).export(xlsx, book);
        try {
            // Opening without a password must throw EncryptedDocumentException; reaching fail
            // means the file was written unencrypted.
            WorkbookFactory.create(new ByteArrayInputStream(xlsx.toByteArray()));
            fail("opened without the password");
        } catch (EncryptedDocumentException expected) {
            // encrypted
        }
        // With the password, POI decrypts the package, and the first cell reads Name.
        Workbook back = WorkbookFactory.create(new ByteArrayInputStream(xlsx.toByteArray()), "pw");
        assertEquals("Name", back.getSheetAt(0).getRow(0).getCell(0).getStringCellValue());
    }

    @Test
    public void sheetNamesAreMadeLegalAndUnique() {
        // uniqueName adds each name it returns to names; that is how the second call sees a.
        ArrayList<String> names = new ArrayList<String>();
        assertEquals("a", ExcelSheetWriter.uniqueName("a", names));
        // Names compare without regard to case: A clashes with a and gets the suffix (2).
        assertEquals("A(2)", ExcelSheetWriter.uniqueName("A", names));
        // A slash, which Excel forbids in sheet names, becomes a space.
        assertEquals("x y", ExcelSheetWriter.uniqueName("x/y", names));
        // The name is cut to Excel's 31-character limit.
        assertEquals(31, ExcelSheetWriter.uniqueName("a-very-long-sheet-name-of-more-than-31", names).length());
    }

    /** The book exported as SWF draws its pages: as shapes, or in image mode as one bitmap of the white paper and the black text. */
    @Test
    public void bookIsExportedToSwf() throws Exception {
        PageRWorkBook book = new PageRWorkBook();
        book.addReport("Sales", sheet());
        ByteArrayOutputStream vector = new ByteArrayOutputStream();
        // The default exporter draws the 3 pages as vector shapes, which yields more than 200
        // DefineShape4 tags here.
        new SWFExporter().export(vector, book);
        ArrayList<Integer> tags = swfTags(vector.toByteArray(), new ByteArrayOutputStream());
        // tags 83 DefineShape4, 26 PlaceObject2, 1 ShowFrame, 36 DefineBitsLossless2
        assertTrue(tags.toString(), Collections.frequency(tags, 83) > 200 && tags.contains(26) && tags.contains(1));

        ByteArrayOutputStream image = new ByteArrayOutputStream();
        // In image mode each page goes in as a lossless bitmap, and swfTags gathers that bitmap's
        // pixels into the bitmap stream.
        new SWFExporter(true, false).export(image, book);
        ByteArrayOutputStream bitmap = new ByteArrayOutputStream();
        assertTrue(swfTags(image.toByteArray(), bitmap).contains(36));
        int[] px = new int[bitmap.size() / 4];
        // Each pixel is 4 bytes in A, R, G, B order. ByteBuffer's default big-endian order turns
        // them into ARGB ints, so opaque black is 0xff000000 and opaque white 0xffffffff.
        ByteBuffer.wrap(bitmap.toByteArray()).asIntBuffer().get(px);
        assertTrue(IntStream.of(px).anyMatch(p -> p == 0xff000000));
        assertTrue(IntStream.of(px).anyMatch(p -> p == 0xffffffff));
    }

    /** A painter's image with alpha (a chart's) goes into the SWF as a lossless bitmap. */
    @Test
    public void imageWithAlphaIsExportedToSwf() throws Exception {
        PageRWorkSheet sheet = new PageRWorkSheet();
        // A 2x2 cell drawing an ARGB image; even the vector export has to embed it as a lossless
        // bitmap.
        sheet.addCellElement(new DefaultPageCellElement(0, 0, 2, 2, new ImagePainter()));
        PageRWorkBook book = new PageRWorkBook();
        book.addReport("Chart", sheet);
        ByteArrayOutputStream swf = new ByteArrayOutputStream();
        new SWFExporter().export(swf, book);
        assertTrue(swfTags(swf.toByteArray(), new ByteArrayOutputStream()).contains(36));
    }

    /** Paints a half transparent image over its area, as a chart painter does. */
    private static class ImagePainter extends AbstractPainter {
        public void paint(Graphics g, int width, int height, int resolution, Style style) {
            // A 4x4 ARGB image with only pixel (0,0) set, to red at alpha 0x80. The other pixels
            // stay fully transparent, and the whole image is scaled to the painter's area.
            BufferedImage image = new BufferedImage(4, 4, BufferedImage.TYPE_INT_ARGB);
            image.setRGB(0, 0, 0x80ff0000);
            g.drawImage(image, 0, 0, width, height, null);
        }

        /**
         * The painter holds no state, so its XML read and write methods do nothing.
         */
        public void readXML(XMLableReader reader) {
        }

        public void writeXML(XMLPrintWriter writer) {
        }
    }

    /** The tag codes of a compressed SWF; the pixels (ARGB) of its lossless bitmaps go to bitmap. */
    private static ArrayList<Integer> swfTags(byte[] swf, ByteArrayOutputStream bitmap) throws Exception {
        // CWS marks a zlib-compressed SWF. The first 8 bytes (signature, version, file length) are
        // uncompressed, so inflating starts after them.
        assertEquals("CWS", new String(swf, 0, 3, "ISO-8859-1"));
        byte[] body = new InflaterInputStream(new ByteArrayInputStream(swf, 8, swf.length - 8)).readAllBytes();
        // SWF stores integers little-endian.
        ByteBuffer b = ByteBuffer.wrap(body).order(ByteOrder.LITTLE_ENDIAN);
        // The body starts with the frame RECT. Its first 5 bits give the field width n, and the
        // RECT takes 5+4n bits rounded up to whole bytes. Frame rate and frame count follow in 4
        // more bytes. For n=15: (60+5+7)/8 = 9 bytes, so the first tag starts at 13.
        b.position((((body[0] & 0xff) >> 3) * 4 + 5 + 7) / 8 + 4);
        ArrayList<Integer> tags = new ArrayList<Integer>();
        while (b.hasRemaining()) {
            // A tag header is 16 bits: the top 10 are the tag code and the low 6 the length, where
            // 63 means a 32-bit length follows.
            int h = b.getShort() & 0xffff;
            int len = (h & 63) == 63 ? b.getInt() : h & 63;
            tags.add(h >> 6);
            if (h >> 6 == 36) {
                // A DefineBitsLossless2 body starts with character id (2 bytes), format (1), width
                // (2) and height (2). The zlib pixel data begins after these 7 bytes; it is
                // inflated and appended to bitmap.
                bitmap.write(new InflaterInputStream(new ByteArrayInputStream(body, b.position() + 7, len - 7)).readAllBytes());
            }
            // The loop skips the tag body to the next header and ends when the body is used up, so
            // the closing End tag (code 0) is in the list too.
            b.position(b.position() + len);
        }
        return tags;
    }
}
