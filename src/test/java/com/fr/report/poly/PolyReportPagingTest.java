/*
 * Checks how a poly report is split into pages. The page classes are registered with StableFactory
 * once, before any test. Each test then builds a report from blocks, calls generateReportPageSet
 * and reads back each page's clipped parts: their place in the page grid from getXY, their offsets
 * and their cut widths. Two tests use ResPoly with Part blocks, whose clipped pages echo the
 * rectangle and offsets the generator passes in, so the assertions see the generator's arithmetic
 * directly. One test uses a real ResultECBlock of cells, to show that cuts fall on column edges.
 */
package com.fr.report.poly;

import com.fr.page.ClippedECPage;
import com.fr.page.ClippedPageProvider;
import com.fr.page.PageSetProvider;
import com.fr.page.ReportSettingsProvider;
import com.fr.page.generator.PolyReportPageGenerator;
import com.fr.page.pageset.ArrayPageSet;
import com.fr.page.stable.PaperSetting;
import com.fr.page.stable.ReportSettings;
import com.fr.report.block.Block;
import com.fr.report.cell.DefaultPageCellElement;
import com.fr.report.report.ResultReport;
import com.fr.stable.bridge.StableFactory;
import com.fr.stable.unit.FU;
import com.fr.stable.unit.INCH;
import com.fr.stable.unit.UNIT;
import com.fr.stable.unit.UnitRectangle;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;
import org.junit.BeforeClass;
import org.junit.Test;


import static org.junit.Assert.assertEquals;

/**
 * A calculated poly sheet cut into pages through the generator and page set that the page module
 * marks: blocks are laid on a grid of printable areas and each page holds the parts inside it.
 */
public class PolyReportPagingTest {

    @BeforeClass
    public static void mark() {
        // Runs once before all tests, so every generateReportPageSet call below finds these three
        // classes registered under these names.
        StableFactory.registerMarkedClass("PolyReportPageGenerator", PolyReportPageGenerator.class);
        StableFactory.registerMarkedClass("ArrayPageSet", ArrayPageSet.class);
        StableFactory.registerMarkedClass("ClippedECPage", ClippedECPage.class);
    }

    /**
     * A block of ten 1 in columns at 1 in: page 1 shows columns 0..6, the last cut to 0.73 in;
     * page 2 starts with the first whole column (7), 0.27 in into the printable area.
     */
    @Test
    public void cellBlockIsCutByColumns() {
        PageRPolyReport report = new PageRPolyReport();
        ResultECBlock block = new ResultECBlock();
        for (int c = 0; c < 10; c++) {
            // Each column is 1 in wide and holds one cell in row 0, "C0" to "C9", so the block's
            // effective width is 10 in.
            block.setColumnWidth(c, inch(1));
            block.addCellElement(new DefaultPageCellElement(c, 0, 1, 1, "C" + c));
        }
        // The block starts 1 in from the left and takes its size from its own columns and rows, so
        // its right edge is at 11 in.
        block.setBounds(new UnitRectangle(inch(1), inch(0), block.getEffectiveWidth(), block.getEffectiveHeight()));
        report.addBlock(block);

        // With the 7.73 in printable width, 1 in of offset plus six whole columns reaches 7 in,
        // leaving 0.73 in for column 6, so page 1 holds columns 0 to 6.
        PageSetProvider pages = report.generateReportPageSet(new PaperSetting());

        assertEquals(2, pages.size());
        ClippedECPage first = (ClippedECPage) pages.getPage(0).getPages()[0];
        assertEquals(7, first.getColumnCount());
        // The first page's part starts where the block does, 1 in into the printable area.
        assertEquals(inch(1).toFU(), first.getOffsetX().toFU());
        // Compared in pixels at 96 dpi with a tolerance of one pixel, because the float inches
        // round differently on each side.
        assertEquals(new INCH(6.73f).toPixI(96), first.getActualWidth().toPixI(96), 1);
        ClippedECPage second = (ClippedECPage) pages.getPage(1).getPages()[0];
        // Columns 7, 8 and 9 are left for page 2.
        assertEquals(3, second.getColumnCount());
        // Column 7 starts at 1 + 7 = 8 in on the sheet and page 2 starts at 7.73 in, so 8 - 7.73 =
        // 0.27 in.
        assertEquals(new INCH(0.27f).toPixI(96), second.getOffsetX().toPixI(96), 1);
        assertEquals("C7", second.getPageCells().get(0).getCell().getValue());
    }

    /** A4 portrait, default margins: printable width 7.73 in. A block from 6 in to 10 in is cut at 7.73 in. */
    @Test
    public void blocksAreCutAtThePrintableWidth() {
        ResPoly report = new ResPoly();
        // This part spans 0 to 5 in and lies wholly on page 1.
        report.addBlock(new Part(inch(0), inch(0), inch(5), inch(3)));
        // This part spans 6 to 10 in, so it crosses the 7.73 in edge.
        report.addBlock(new Part(inch(6), inch(0), inch(4), inch(3)));

        PageSetProvider pages = report.generateReportPageSet(new PaperSetting());

        assertEquals(2, pages.size());
        assertEquals(1, pages.getPage(0).getCurrentPageNumber());
        // Each page reports the total count, so page index 1 also says 2.
        assertEquals(2, pages.getPage(1).getTotalPages());
        ClippedPageProvider[] first = pages.getPage(0).getPages();
        assertEquals(2, first.length);
        // 7.73 - 6 = 1.73 in of the second part is visible on page 1; the tolerance of 2 FU
        // absorbs float rounding.
        assertEquals(new INCH(7.73f).toFU() - inch(6).toFU(), first[1].getActualWidth().toFU(), 2);
        assertEquals(inch(6).toFU(), first[1].getOffsetX().toFU());
        ClippedPageProvider[] second = pages.getPage(1).getPages();
        assertEquals(1, second.length);
        assertEquals(0, second[0].getOffsetX().toFU());
        // The first grid coordinate is the offsetX passed to createInnerClippedPage, here page
        // column 1.
        assertEquals(1, second[0].getXY()[0]);
        // What is left on page 2 is 10 - 7.73 = 2.27 in.
        assertEquals(inch(10).toFU() - new INCH(7.73f).toFU(), second[0].getActualWidth().toFU(), 2);
    }

    /** Page order 1 numbers across first; with blocks reaching two pages down and across, page 2 is to the right. */
    @Test
    public void pageOrderAcrossFirst() {
        ResPoly report = new ResPoly();
        ReportSettings settings = new ReportSettings();
        settings.setPageOrder(1);
        report.setReportSettings(settings);
        // A 9 in by 12 in block needs two pages across and, by the count of 4, two pages down.
        report.addBlock(new Part(inch(0), inch(0), inch(9), inch(12)));

        PageSetProvider pages = report.generateReportPageSet(null);

        assertEquals(4, pages.size());
        // Page index 1 sits at grid column 1, row 0, to the right of the first page, and index 2
        // drops to row 1.
        assertEquals(1, pages.getPage(1).getPages()[0].getXY()[0]);
        assertEquals(0, pages.getPage(1).getPages()[0].getXY()[1]);
        assertEquals(1, pages.getPage(2).getPages()[0].getXY()[1]);
    }

    /**
     * Converts inches to FU and wraps the result as an FU unit, so every bound uses the same unit
     * and toFU comparisons are exact.
     */
    private static UNIT inch(float f) {
        return FU.getInstance(new INCH(f).toFU());
    }

    /**
     * A concrete poly report whose XML methods do nothing, because these tests never read or write
     * XML.
     */
    private static class ResPoly extends AbstractResPolyReport {
        public void readXML(XMLableReader reader) {
        }

        public void writeXML(XMLPrintWriter writer) {
        }
    }

    /** A block whose clipped part is the intersect itself, at the offset the generator gives. */
    private static class Part implements Block, ClippedPolyPage {
        private UnitRectangle bounds;

        Part(UNIT x, UNIT y, UNIT w, UNIT h) {
            bounds = new UnitRectangle(x, y, w, h);
        }

        public UnitRectangle getBounds() {
            return bounds;
        }

        public void setBounds(UnitRectangle bounds) {
            this.bounds = bounds;
        }

        public String getBlockName() {
            return "part";
        }

        /**
         * Row and column counts are fixed at 1; the generator's x and y become the offsets,
         * offsetX and offsetY become the grid position, and the intersect's size becomes the
         * actual size.
         */
        public ClippedPageProvider createInnerClippedPage(ResultReport report, UnitRectangle intersect, ReportSettingsProvider settings,
                                                          final UNIT x, final UNIT y, final int offsetX, final int offsetY) {
            // Copied into a final local so that the anonymous page can use it.
            final UnitRectangle r = intersect;
            return new ClippedPageProvider() {
                public int[] getXY() {
                    return new int[]{offsetX, offsetY};
                }

                public int getRowCount() {
                    return 1;
                }

                public int getColumnCount() {
                    return 1;
                }

                public UNIT getOffsetX() {
                    return x;
                }

                public UNIT getOffsetY() {
                    return y;
                }

                public UNIT getActualWidth() {
                    return r.width;
                }

                public UNIT getActualHeight() {
                    return r.height;
                }

                // Both dynamic pixel lists are ignored, since the part has no rows or columns of
                // its own.
                public void setColumnWidthDynamicPixList(int[] pixList) {
                }

                public void setRowHeightDynamicPixList(int[] pixList) {
                }
            };
        }
    }
}
