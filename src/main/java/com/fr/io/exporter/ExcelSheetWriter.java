/*
 * Turns an export report into Excel content on POI sheets. write creates a new, uniquely named
 * sheet and hands it to writeAt, which can also place a report at an offset in an existing sheet.
 * writeAt sizes columns and rows first, then writes each cell through writeCell, because picture
 * reads the sheet's current column widths and row heights to size a painter's image. POI styles
 * are cached per report style in styles, and dates without a date pattern get a cached variant
 * from plainDateStyles. One writer serves one workbook and keeps both caches across every sheet
 * written into it.
 */
package com.fr.io.exporter;

import com.fr.base.Painter;
import com.fr.base.Style;
import com.fr.base.background.ColorBackground;
import com.fr.general.FRFont;
import com.fr.io.attr.ReportExportAttr;
import com.fr.io.core.ExcelExporterReport;
import com.fr.page.PageCell;
import com.fr.stable.unit.UNIT;
import com.fr.third.org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.BorderStyle;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CellStyle;
import org.apache.poi.ss.usermodel.ClientAnchor;
import org.apache.poi.ss.usermodel.Drawing;
import org.apache.poi.ss.usermodel.FillPatternType;
import org.apache.poi.ss.usermodel.Font;
import org.apache.poi.ss.usermodel.HorizontalAlignment;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.VerticalAlignment;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.util.CellRangeAddress;
import org.apache.poi.ss.util.WorkbookUtil;
import org.apache.poi.xssf.usermodel.XSSFCellStyle;
import org.apache.poi.xssf.usermodel.XSSFColor;
import org.apache.poi.xssf.usermodel.XSSFFont;

import javax.imageio.ImageIO;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.text.DecimalFormat;
import java.text.Format;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

/**
 * Writes the grid of an export report into a new sheet of a POI workbook (.xls or .xlsx): row
 * heights and column widths (zero sizes hidden when the export attributes say so), cell values
 * (numbers, dates and booleans as such, painters such as charts as pictures over their cells, other
 * values as their formatted text), merged cells, and each cell style's font, alignment, wrapping,
 * borders, background colour and number or date format. One POI style is made per report style,
 * since a workbook holds a limited number of styles.
 */
class ExcelSheetWriter {

    /** Pixels of one character width of Excel's default font at 96 DPI. */
    private static final double CHAR_PIX = 7.0;
    /**
     * The widest column POI accepts, in its unit of 1/256 of a character: 255 characters.
     */
    private static final int MAX_COLUMN_WIDTH = 255 * 256;

    private final Workbook workbook;
    /**
     * Holds one POI style per report style, looked up through the Style's own equals and hashCode,
     * and is filled by cellStyle.
     */
    private final Map<Style, CellStyle> styles = new HashMap<Style, CellStyle>();
    /**
     * Keyed by the identity of the cached POI styles, so each of them gets at most one copy with a
     * yyyy-mm-dd format, made by dateStyle.
     */
    private final Map<CellStyle, CellStyle> plainDateStyles = new IdentityHashMap<CellStyle, CellStyle>();

    ExcelSheetWriter(Workbook workbook) {
        this.workbook = workbook;
    }

    /** The workbook written into. */
    Workbook getWorkbook() {
        return workbook;
    }

    /**
     * Writes the report into a new sheet named after sheetName (made legal and unique; the name
     * used is added to sheetNameList).
     *
     * @return the sheet
     */
    Sheet write(ExcelExporterReport report, ReportExportAttr attr, String sheetName, List<String> sheetNameList) {
        Sheet sheet = workbook.createSheet(uniqueName(sheetName, sheetNameList));
        writeAt(sheet, report, attr, 0, 0, true, true);
        return sheet;
    }

    /**
     * Writes the report into a sheet with its top left cell at (rowOffset, columnOffset).
     *
     * @param sizeRows    whether the report's row heights are set on the sheet's rows
     * @param sizeColumns whether the report's column widths are set on the sheet's columns
     */
    void writeAt(Sheet sheet, ExcelExporterReport report, ReportExportAttr attr, int rowOffset, int columnOffset,
                 boolean sizeRows, boolean sizeColumns) {
        // Zero-width columns and zero-height rows are hidden when no export attributes are given
        // or when the attributes ask for it; otherwise zero sizes keep the sheet default.
        boolean hideZero = attr == null || attr.isExportHiddenRowColumn();
        for (int c = 0; sizeColumns && c < report.getColumnCount(); c++) {
            int pix = report.getColumnWidth(c).toPixI(96);
            if (pix == 0 && hideZero) {
                sheet.setColumnHidden(c + columnOffset, true);
            } else if (pix > 0) {
                // POI widths are in 1/256 of a character of CHAR_PIX pixels: a 70-pixel column
                // gives round(70 * 256 / 7) = 2560, ten characters, capped at MAX_COLUMN_WIDTH. A
                // negative width matches neither branch and leaves the column as it is.
                sheet.setColumnWidth(c + columnOffset, (int) Math.min(MAX_COLUMN_WIDTH, Math.round(pix * 256 / CHAR_PIX)));
            }
        }
        for (int r = 0; r < report.getRowCount(); r++) {
            // A row is made for every report row before the sizeRows check, so writeCell finds it;
            // a row already made by an earlier write at the same offset is reused.
            Row row = sheet.getRow(r + rowOffset);
            if (row == null) {
                row = sheet.createRow(r + rowOffset);
            }
            UNIT h = report.getRowHeight(r);
            if (!sizeRows) {
                continue;
            }
            if (h.equal_zero() && hideZero) {
                row.setZeroHeight(true);
            } else if (h.more_than_zero()) {
                // The height is converted from the report's fixed unit to points.
                row.setHeightInPoints((float) h.toFU() / UNIT.FU_PER_PT);
            }
        }
        List<PageCell> cells = report.getCells();
        for (int i = 0; i < cells.size(); i++) {
            PageCell c = cells.get(i);
            // Cells are copied with shifted positions only when an offset is given; the copy keeps
            // the same report cell and spans.
            writeCell(sheet, rowOffset == 0 && columnOffset == 0 ? c
                    : new PageCell(c.getCell(), c.getColumn() + columnOffset, c.getRow() + rowOffset, c.getColumnSpan(), c.getRowSpan()));
        }
    }

    private void writeCell(Sheet sheet, PageCell pc) {
        Row row = sheet.getRow(pc.getRow());
        if (row == null) {
            row = sheet.createRow(pc.getRow());
        }
        Cell cell = row.createCell(pc.getColumn());
        // A cell without a style uses the default style, so cellStyle never gets null.
        Style style = pc.getCell().getStyle() == null ? Style.DEFAULT_STYLE : pc.getCell().getStyle();
        CellStyle cs = cellStyle(style);
        Object value = pc.getCell().getValue();
        if (value instanceof Number) {
            cell.setCellValue(((Number) value).doubleValue());
        } else if (value instanceof Date) {
            cell.setCellValue((Date) value);
            // Excel stores dates as serial numbers, so without a date pattern in the report style
            // the cell would show a plain number; dateStyle supplies a copy of the style with
            // yyyy-mm-dd.
            if (!(style.getFormat() instanceof SimpleDateFormat)) {
                cs = dateStyle(cs);
            }
        } else if (value instanceof Boolean) {
            cell.setCellValue(((Boolean) value).booleanValue());
        } else if (value instanceof Painter) {
            // A painter leaves the cell without a value; the image lies over it and the cell still
            // takes the style.
            picture(sheet, pc, (Painter) value, style);
        } else if (value != null) {
            // Any other non-null value becomes the text the style's format gives; a null value
            // leaves a blank cell that still carries the style.
            cell.setCellValue(Style.valueToText(value, style.getFormat()));
        }
        cell.setCellStyle(cs);
        if (pc.getColumnSpan() > 1 || pc.getRowSpan() > 1) {
            // Spans end inclusively: a cell at row 2, column 3 spanning 2 columns and 3 rows
            // merges rows 2 to 4 and columns 3 to 4.
            CellRangeAddress region = new CellRangeAddress(pc.getRow(), pc.getRow() + pc.getRowSpan() - 1,
                    pc.getColumn(), pc.getColumn() + pc.getColumnSpan() - 1);
            sheet.addMergedRegion(region);
            for (int r = region.getFirstRow(); r <= region.getLastRow(); r++) {
                Row rr = sheet.getRow(r) == null ? sheet.createRow(r) : sheet.getRow(r);
                for (int c = region.getFirstColumn(); c <= region.getLastColumn(); c++) {
                    if (r != pc.getRow() || c != pc.getColumn()) {
                        // Every covered cell other than the top left one gets the same style, so
                        // borders and fill show across the whole merged area and not only in its
                        // first cell.
                        rr.createCell(c).setCellStyle(cs);
                    }
                }
            }
        }
    }

    /** A painter drawn at 96 DPI as a PNG picture over the cells of pc, as large as they are. */
    private void picture(Sheet sheet, PageCell pc, Painter painter, Style style) {
        int w = 0;
        int h = 0;
        for (int c = pc.getColumn(); c < pc.getColumn() + pc.getColumnSpan(); c++) {
            // The size comes from the sheet as it stands, so widths and heights must already be
            // set, as writeAt does before it writes cells.
            w += Math.round(sheet.getColumnWidthInPixels(c));
        }
        for (int r = pc.getRow(); r < pc.getRow() + pc.getRowSpan(); r++) {
            Row row = sheet.getRow(r);
            // Points become pixels at 96 DPI, so a 15-point row adds 20 pixels; a row not made yet
            // counts with the sheet's default height.
            h += Math.round((row == null ? sheet.getDefaultRowHeightInPoints() : row.getHeightInPoints()) * 96 / 72);
        }
        // BufferedImage needs at least one pixel each way, while the painter still gets the
        // measured width and height, which may be zero.
        BufferedImage image = new BufferedImage(Math.max(1, w), Math.max(1, h), BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = image.createGraphics();
        try {
            painter.paint(g, w, h, 96, style);
        } finally {
            g.dispose();
        }
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        try {
            ImageIO.write(image, "png", png);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        ClientAnchor anchor = workbook.getCreationHelper().createClientAnchor();
        anchor.setCol1(pc.getColumn());
        anchor.setRow1(pc.getRow());
        // The second corner is the first cell past the span, with zero offsets inside it, so the
        // picture covers exactly the spanned cells.
        anchor.setCol2(pc.getColumn() + pc.getColumnSpan());
        anchor.setRow2(pc.getRow() + pc.getRowSpan());
        Drawing<?> drawing = sheet.getDrawingPatriarch();
        // An existing drawing is reused so that all pictures of the sheet go into the same one.
        if (drawing == null) {
            drawing = sheet.createDrawingPatriarch();
        }
        drawing.createPicture(anchor, workbook.addPicture(png.toByteArray(), Workbook.PICTURE_TYPE_PNG));
    }

    /** The style of a date value whose report style has no date format. */
    private CellStyle dateStyle(CellStyle base) {
        CellStyle plainDateStyle = plainDateStyles.get(base);
        if (plainDateStyle == null) {
            plainDateStyle = workbook.createCellStyle();
            // The base style is copied, not changed, because cells holding numbers or text keep
            // using it.
            plainDateStyle.cloneStyleFrom(base);
            plainDateStyle.setDataFormat(workbook.createDataFormat().getFormat("yyyy-mm-dd"));
            plainDateStyles.put(base, plainDateStyle);
        }
        return plainDateStyle;
    }

    private CellStyle cellStyle(Style style) {
        CellStyle cs = styles.get(style);
        if (cs != null) {
            return cs;
        }
        cs = workbook.createCellStyle();
        // Each new POI style gets its own new font from font.
        cs.setFont(font(style.getFRFont()));
        // Alignment code 0 centres, 4 aligns right, and any other value aligns left.
        switch (style.getHorizontalAlignment()) {
            case 0:
                cs.setAlignment(HorizontalAlignment.CENTER);
                break;
            case 4:
                cs.setAlignment(HorizontalAlignment.RIGHT);
                break;
            default:
                cs.setAlignment(HorizontalAlignment.LEFT);
        }
        // Vertical code 1 puts text at the top, 3 at the bottom, and any other value centres it.
        switch (style.getVerticalAlignment()) {
            case 1:
                cs.setVerticalAlignment(VerticalAlignment.TOP);
                break;
            case 3:
                cs.setVerticalAlignment(VerticalAlignment.BOTTOM);
                break;
            default:
                cs.setVerticalAlignment(VerticalAlignment.CENTER);
        }
        cs.setWrapText(style.getTextStyle() == Style.TEXTSTYLE_WRAPTEXT);
        cs.setBorderTop(border(style.getBorderTop()));
        cs.setBorderBottom(border(style.getBorderBottom()));
        cs.setBorderLeft(border(style.getBorderLeft()));
        cs.setBorderRight(border(style.getBorderRight()));
        // An .xlsx style takes the exact RGB colour, an .xls workbook the nearest palette colour,
        // and any other kind of workbook gets the border lines without colours.
        if (cs instanceof XSSFCellStyle) {
            XSSFCellStyle xs = (XSSFCellStyle) cs;
            xs.setTopBorderColor(xssfColor(style.getBorderTopColor()));
            xs.setBottomBorderColor(xssfColor(style.getBorderBottomColor()));
            xs.setLeftBorderColor(xssfColor(style.getBorderLeftColor()));
            xs.setRightBorderColor(xssfColor(style.getBorderRightColor()));
        } else if (workbook instanceof HSSFWorkbook) {
            cs.setTopBorderColor(hssfColor(style.getBorderTopColor()));
            cs.setBottomBorderColor(hssfColor(style.getBorderBottomColor()));
            cs.setLeftBorderColor(hssfColor(style.getBorderLeftColor()));
            cs.setRightBorderColor(hssfColor(style.getBorderRightColor()));
        }
        // Only a plain colour background gives a solid fill; any other background leaves the cell
        // unfilled.
        if (style.getBackground() instanceof ColorBackground) {
            Color bg = ((ColorBackground) style.getBackground()).getColor();
            cs.setFillPattern(FillPatternType.SOLID_FOREGROUND);
            if (cs instanceof XSSFCellStyle) {
                ((XSSFCellStyle) cs).setFillForegroundColor(xssfColor(bg));
            } else if (workbook instanceof HSSFWorkbook) {
                cs.setFillForegroundColor(hssfColor(bg));
            }
        }
        // The Java pattern goes to Excel unchanged; formats of other kinds leave the data format
        // unset.
        String pattern = pattern(style.getFormat());
        if (pattern != null) {
            cs.setDataFormat(workbook.createDataFormat().getFormat(pattern));
        }
        // The style is cached only once it is complete.
        styles.put(style, cs);
        return cs;
    }

    /** The Excel pattern of a number or date format, null for none. */
    private static String pattern(Format format) {
        if (format instanceof DecimalFormat) {
            return ((DecimalFormat) format).toPattern();
        }
        if (format instanceof SimpleDateFormat) {
            return ((SimpleDateFormat) format).toPattern();
        }
        return null;
    }

    private Font font(FRFont frFont) {
        Font font = workbook.createFont();
        if (frFont == null) {
            return font;
        }
        font.setFontName(frFont.getName());
        // Sizes are rounded to whole points and kept at least 1: 10.5 becomes 11, and 0.3 becomes
        // 1.
        font.setFontHeightInPoints((short) Math.max(1, Math.round(frFont.getSize2D())));
        font.setBold(frFont.isBold());
        font.setItalic(frFont.isItalic());
        Color fg = frFont.getForeground();
        if (fg != null) {
            if (font instanceof XSSFFont) {
                ((XSSFFont) font).setColor(xssfColor(fg));
            } else if (workbook instanceof HSSFWorkbook) {
                font.setColor(hssfColor(fg));
            }
        }
        return font;
    }

    /** 0 no border, 1 thin, 2 medium, 3 and more thick. */
    private static BorderStyle border(int width) {
        if (width <= 0) {
            return BorderStyle.NONE;
        }
        return width == 1 ? BorderStyle.THIN : width == 2 ? BorderStyle.MEDIUM : BorderStyle.THICK;
    }

    private static XSSFColor xssfColor(Color c) {
        Color color = c == null ? Color.black : c;
        // A null colour is black. The byte casts keep the low eight bits, so 200 is stored as -56,
        // which XSSFColor reads back as the unsigned value 200.
        return new XSSFColor(new byte[]{(byte) color.getRed(), (byte) color.getGreen(), (byte) color.getBlue()}, null);
    }

    /** The nearest colour of the .xls palette. */
    private short hssfColor(Color c) {
        Color color = c == null ? Color.black : c;
        // .xls cells refer to palette entries rather than RGB values, so the index of the palette
        // entry closest to the colour is returned.
        return ((HSSFWorkbook) workbook).getHSSFWorkbook().getCustomPalette()
                .findSimilarColor(color.getRed(), color.getGreen(), color.getBlue()).getIndex();
    }

    /** A legal sheet name (at most 31 characters, no []:*?/\) not in the list yet; it is added to the list. */
    static String uniqueName(String name, List<String> sheetNameList) {
        // A null or empty name becomes Sheet; POI's safe-name step replaces illegal characters and
        // cuts the name to 31 characters.
        String base = WorkbookUtil.createSafeSheetName(name == null || name.length() == 0 ? "Sheet" : name);
        String candidate = base;
        for (int n = 2; containsIgnoreCase(sheetNameList, candidate); n++) {
            String suffix = "(" + n + ")";
            // Suffixes count from (2): with Sales taken the name becomes Sales(2), then Sales(3).
            // A base too long for the suffix is cut first, so a 31-character base with (2) keeps
            // its first 28 characters.
            candidate = (base.length() + suffix.length() > 31 ? base.substring(0, 31 - suffix.length()) : base) + suffix;
        }
        // The name is recorded at once, so later calls with the same list never hand it out again.
        sheetNameList.add(candidate);
        return candidate;
    }

    /** Excel sheet names differ only when they differ ignoring case. */
    private static boolean containsIgnoreCase(List<String> names, String name) {
        for (int i = 0; i < names.size(); i++) {
            if (names.get(i).equalsIgnoreCase(name)) {
                return true;
            }
        }
        return false;
    }
}
