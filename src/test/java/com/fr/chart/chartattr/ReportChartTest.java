/*
 * Tests charts placed in report cells. Each test fills a worksheet with literal cells and puts a
 * chart in another cell, with a filter definition whose formulas point at those cells. It then
 * executes the sheet so the chart cell yields a glyph. The class-level setup registers what
 * calculation and XML reading rely on, and calculate pulls the first glyph from the chart cell's
 * painter. Each test draws the glyph to an image before reading the plot's bounds, shapes or
 * pixels. The alert test also passes its chart through template XML before the sheet is
 * calculated.
 */
package com.fr.chart.chartattr;

import com.fr.base.Formula;
import com.fr.chart.chartdata.GanttReportDefinition;
import com.fr.chart.chartdata.NormalReportDataDefinition;
import com.fr.chart.chartdata.SeriesDefinition;
import com.fr.chart.chartglyph.BarShapeGlyph;
import com.fr.chart.chartglyph.ChartAlertValueGlyph;
import com.fr.chart.chartglyph.ChartGlyph;
import com.fr.chart.chartglyph.PlotGlyph;
import com.fr.chart.chartglyph.ShapeGlyph;
import com.fr.chart.module.ChartModule;
import com.fr.general.DateUtils;
import com.fr.main.impl.WorkBook;
import com.fr.page.stable.ReportPageAttr;
import com.fr.report.cell.CellElementValueConverter;
import com.fr.report.cell.DefaultTemplateCellElement;
import com.fr.report.core.cal.SE;
import com.fr.report.report.ResultECReport;
import com.fr.report.worksheet.WorkSheet;
import com.fr.stable.PageActor;
import com.fr.stable.bridge.StableFactory;
import com.fr.stable.script.CalculatorProviderContext;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;
import org.junit.BeforeClass;
import org.junit.Test;

import java.awt.Color;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.io.StringWriter;
import java.util.HashMap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * Charts in report cells, calculated with the sheet and drawn as their data says.
 */
public class ReportChartTest {

    /**
     * Runs once for the whole class, before any sheet is executed or any chart collection is read
     * from XML.
     */
    @BeforeClass
    public static void startAsTheModulesDo() {
        CalculatorProviderContext.setValueConverter(new CellElementValueConverter());
        StableFactory.registerXMLDescription("ReportPageAttr", new ReportPageAttr());
        new ChartModule().init();
    }

    /**
     * column and row are zero-based, so (4, 0) is cell E1. The sheet runs with an empty parameter
     * map, and the cell's value must be a ChartPainter or the cast fails. Glyph 0 is the chart
     * drawn from that cell.
     */
    private static ChartGlyph calculate(WorkSheet sheet, int column, int row) throws Exception {
        ResultECReport result = new SE(sheet, new HashMap<String, Object>()).execute(new PageActor());
        ChartPainter painter = (ChartPainter) result.getCellElement(column, row).getValue();
        return (ChartGlyph) painter.getGlyph(0);
    }

    /** The planned bar of the first item at a step. */
    private static Rectangle2D bar(PlotGlyph plot, int step) {
        // Series 1 of the item's GanttPlot.SERIES_PER_ITEM series holds the planned bars, and the
        // data point index is the step's row. The bounds come from the drawn shape, so the glyph
        // must already be laid out by toImage.
        return ((ShapeGlyph) plot.getSeries(1).getDataPoint(step).getDrawImpl()).getShape().getBounds2D();
    }

    @Test
    public void ganttFromCellsWithDates() throws Exception {
        WorkSheet sheet = new WorkSheet();
        new WorkBook().addReport("plan", sheet);
        // one project in three steps: A the steps, B the item, C and D the planned start and end
        String[] steps = {"Design", "Build", "Test"};
        // Start and end day for each step: Design spans 1 to 5 (4 days), Build 5 to 15 (10 days),
        // Test 15 to 17 (2 days).
        int[][] days = {{1, 5}, {5, 15}, {15, 17}};
        for (int r = 0; r < 3; r++) {
            sheet.addCellElement(new DefaultTemplateCellElement(0, r, steps[r]));
            sheet.addCellElement(new DefaultTemplateCellElement(1, r, "Project"));
            sheet.addCellElement(new DefaultTemplateCellElement(2, r, DateUtils.createDate(2024, 3, days[r][0])));
            sheet.addCellElement(new DefaultTemplateCellElement(3, r, DateUtils.createDate(2024, 3, days[r][1])));
        }
        GanttReportDefinition definition = new GanttReportDefinition();
        // Each range reads rows 1 to 3 of the column filled above: A holds the steps, B the item,
        // C the starts and D the ends.
        definition.setStep("=A1:A3");
        definition.setItem("=B1:B3");
        definition.setPlanStart("=C1:C3");
        definition.setPlanEnd("=D1:D3");
        Chart chart = new Chart(new GanttPlot());
        chart.setFilterDefinition(definition);
        // The chart sits in E1, the cell that calculate reads back with (4, 0).
        sheet.addCellElement(new DefaultTemplateCellElement(4, 0, new ChartCollection(chart)));

        ChartGlyph glyph = calculate(sheet, 4, 0);
        glyph.toImage(500, 300, 96);
        PlotGlyph plot = glyph.getPlotGlyph();
        // one item: its five series, one legend entry
        assertEquals(GanttPlot.SERIES_PER_ITEM, plot.getSeriesSize());
        // All three steps share the one item, so there is a single legend entry.
        assertEquals(1, glyph.getLegendGlyph().getItems().length);
        // each step's planned bar on its own row, as long as its days
        double dayWidth = 0;
        for (int r = 0; r < 3; r++) {
            Rectangle2D bar = bar(plot, r);
            if (r > 0) {
                Rectangle2D above = bar(plot, r - 1);
                // Row centres must be at least one bar height apart, so no two steps' bars
                // overlap.
                assertTrue(Math.abs(bar.getCenterY() - above.getCenterY()) >= bar.getHeight());
            }
            // Width per day. For Build this is its bar width divided by 10, and it must match the
            // per-day width of the other steps.
            double width = bar.getWidth() / (days[r][1] - days[r][0]);
            if (r > 0) {
                // A tolerance of 0.5 pixel allows for rounding of bar edges.
                assertEquals(dayWidth, width, 0.5);
            }
            dayWidth = width;
        }
        // More than 10 pixels per day on a 500-pixel-wide image, so the bars are not squashed.
        assertTrue(dayWidth > 10);
    }

    @Test
    public void alertLineFromTemplateXMLDrawnAtItsValue() throws Exception {
        WorkSheet sheet = new WorkSheet();
        new WorkBook().addReport("sales", sheet);
        // A the regions, B their sales, C1 the target the alert line marks
        sheet.addCellElement(new DefaultTemplateCellElement(0, 0, "North"));
        sheet.addCellElement(new DefaultTemplateCellElement(0, 1, "South"));
        sheet.addCellElement(new DefaultTemplateCellElement(1, 0, Integer.valueOf(50)));
        sheet.addCellElement(new DefaultTemplateCellElement(1, 1, Integer.valueOf(100)));
        // C1 holds 50, the same as North's sales, so the alert line should sit at the top of the
        // first bar.
        sheet.addCellElement(new DefaultTemplateCellElement(2, 0, Integer.valueOf(50)));
        Bar2DPlot plot = new Bar2DPlot();
        ChartAlertValueGlyph alert = new ChartAlertValueGlyph();
        alert.setAlertValueFormula(new Formula("=C1"));
        alert.setAlertContent("Target");
        ((ValueAxis) plot.getyAxis()).setAlertValues(new ChartAlertValueGlyph[]{alert});
        NormalReportDataDefinition definition = new NormalReportDataDefinition();
        definition.setCategoryName("=A1:A2");
        definition.add(new SeriesDefinition("Sales", "=B1:B2"));
        Chart chart = new Chart(plot);
        chart.setFilterDefinition(definition);
        // The collection is written inside a CC tag and read back, so the chart in the sheet is
        // the one loaded from XML, alert formula included.
        StringWriter xml = new StringWriter();
        XMLPrintWriter writer = XMLPrintWriter.create(xml);
        writer.startTAG("CC");
        new ChartCollection(chart).writeXML(writer);
        writer.end();
        writer.flush();
        ChartCollection read = XMLableReader.createXMLableReader(xml.toString()).readXMLObject(new ChartCollection());
        sheet.addCellElement(new DefaultTemplateCellElement(3, 0, read));

        ChartGlyph glyph = calculate(sheet, 3, 0);
        BufferedImage img = glyph.toImage(400, 300, 96);
        // the line runs level with the top of the bar of 50, across the plot
        Rectangle2D plotBounds = glyph.getPlotGlyph().getBounds();
        Rectangle2D bar = ((BarShapeGlyph) glyph.getPlotGlyph().getSeries(0).getDataPoint(0).getDrawImpl()).getRect();
        // The bar's rectangle is relative to the plot, so the plot's top is added. Its minY is the
        // bar's top edge, where the value 50 lies.
        int y = (int) Math.round(plotBounds.getY() + bar.getMinY());
        int red = 0;
        for (int x = (int) plotBounds.getMinX(); x < plotBounds.getMaxX(); x++) {
            // Each column is checked one pixel above and below y to allow for rounding. The break
            // counts a column once even if several pixels are red.
            for (int dy = -1; dy <= 1; dy++) {
                if (img.getRGB(x, y + dy) == Color.red.getRGB()) {
                    red++;
                    break;
                }
            }
        }
        // Red must cover more than 80% of the plot's width, so the line crosses the plot and is
        // not a short mark.
        assertTrue("red pixels on the line: " + red, red > plotBounds.getWidth() * 0.8);
    }
}
