package com.fr.page;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.print.PageFormat;
import java.awt.print.Printable;

/**
 * One page of a report for a printer job: printed as the only page, at the printer's 72 units
 * per inch, from the paper's top left corner.
 */
public class SinglePagePrintable implements Printable {

    private final ReportPageProvider page;

    /** @param page the page to print */
    public SinglePagePrintable(ReportPageProvider page) {
        this.page = page;
    }

    public int print(Graphics graphics, PageFormat pageFormat, int pageIndex) {
        // Only index 0 exists, so the job prints exactly one page.
        if (pageIndex > 0) {
            return NO_SUCH_PAGE;
        }
        // The page format is not read, so drawing starts at the paper origin rather than at the
        // imageable area.
        new PagePainter(page, (Graphics2D) graphics, 72, false).convert();
        return PAGE_EXISTS;
    }
}
