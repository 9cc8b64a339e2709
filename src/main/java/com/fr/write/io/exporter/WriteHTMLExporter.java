/*
 * Renders each ECReport sheet of a calculated fill-in book as an HTML table, streaming UTF-8 text
 * to the given output. export walks the book's sheets and hands each ECReport to writeSheet, which
 * first indexes cells by position and records the positions hidden under merged spans, then emits
 * rows and columns over the bounding size. key packs a position into one long for both lookups,
 * text unwraps a formula to its result, and escape replaces the HTML-special characters in sheet
 * names and cell text.
 */
package com.fr.write.io.exporter;

import com.fr.base.Formula;
import com.fr.io.exporter.AppExporter;
import com.fr.main.workbook.ResultWorkBook;
import com.fr.report.cell.CellElement;
import com.fr.report.report.ECReport;
import com.fr.report.report.ResultReport;
import com.fr.stable.ColumnRow;

import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * Writes a calculated fill-in book as an HTML page: one table for each sheet, a cell of the
 * table for each cell of the sheet (spanning its merged rows and columns), with the cell's name
 * as its id ("reportIndex-A1") so that the fill-in page finds it, and its value as text.
 */
public class WriteHTMLExporter implements AppExporter {

    public void export(OutputStream out, ResultWorkBook book) throws Exception {
        // Output is encoded as UTF-8 to match the page's meta charset; the final flush pushes
        // buffered text out, and the stream itself is left open for the caller.
        PrintWriter w = new PrintWriter(new OutputStreamWriter(out, StandardCharsets.UTF_8));
        w.print("<!DOCTYPE html><html><head><meta charset=\"UTF-8\"></head><body>");
        for (int i = 0; i < book.getReportCount(); i++) {
            ResultReport report = book.getResultReport(i);
            // Sheets of any other type produce no table, but the index i still counts them, so
            // data-report and the cell ids keep the book's own sheet numbering.
            if (report instanceof ECReport) {
                writeSheet(w, i, escape(book.getReportName(i)), (ECReport) report);
            }
        }
        w.print("</body></html>");
        w.flush();
    }

    private static void writeSheet(PrintWriter w, int index, String name, ECReport report) {
        // First pass: starts maps each cell's top-left position to the cell, and covered holds
        // every other position inside its merge, so the second pass can emit exactly one td per
        // grid slot.
        Map<Long, CellElement> starts = new HashMap<Long, CellElement>();
        Set<Long> covered = new HashSet<Long>();
        int rows = 0;
        int columns = 0;
        for (Iterator it = report.cellIterator(); it.hasNext(); ) {
            CellElement ce = (CellElement) it.next();
            // A span below 1 is treated as 1, so the cell still takes its own slot.
            int rs = Math.max(1, ce.getRowSpan());
            int cs = Math.max(1, ce.getColumnSpan());
            starts.put(key(ce.getColumn(), ce.getRow()), ce);
            for (int r = 0; r < rs; r++) {
                for (int c = 0; c < cs; c++) {
                    if (r > 0 || c > 0) {
                        covered.add(key(ce.getColumn() + c, ce.getRow() + r));
                    }
                }
            }
            // The grid extends past each cell's span; a cell at row 3 with rowspan 2 makes rows at
            // least 5.
            rows = Math.max(rows, ce.getRow() + rs);
            columns = Math.max(columns, ce.getColumn() + cs);
        }
        w.print("<table class=\"x-table\" data-report=\"" + index + "\" title=\"" + name + "\">");
        for (int r = 0; r < rows; r++) {
            w.print("<tr>");
            for (int c = 0; c < columns; c++) {
                CellElement ce = starts.get(key(c, r));
                // An empty slot gets an empty td unless a merged cell's span already fills it.
                if (ce == null) {
                    if (!covered.contains(key(c, r))) {
                        w.print("<td></td>");
                    }
                    continue;
                }
                w.print("<td id=\"" + index + "-" + ColumnRow.valueOf(c, r) + "\"");
                if (ce.getColumnSpan() > 1) {
                    w.print(" colspan=\"" + ce.getColumnSpan() + "\"");
                }
                if (ce.getRowSpan() > 1) {
                    w.print(" rowspan=\"" + ce.getRowSpan() + "\"");
                }
                w.print(">" + escape(text(ce.getValue())) + "</td>");
            }
            w.print("</tr>");
        }
        w.print("</table>");
    }

    /**
     * The row goes in the high 32 bits and the column in the low 32, masked so a column's sign
     * bits cannot reach the row; column 2, row 1 gives 4294967298.
     */
    private static Long key(int column, int row) {
        return Long.valueOf(((long) row << 32) | (column & 0xffffffffL));
    }

    private static String text(Object value) {
        if (value instanceof Formula) {
            value = ((Formula) value).getResult();
        }
        return value == null ? "" : value.toString();
    }

    private static String escape(String s) {
        StringBuilder sb = new StringBuilder(s.length());
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            switch (c) {
                case '<': sb.append("&lt;"); break;
                case '>': sb.append("&gt;"); break;
                case '&': sb.append("&amp;"); break;
                case '"': sb.append("&quot;"); break;
                default: sb.append(c);
            }
        }
        return sb.toString();
    }
}
