package com.fr.report.poly;

import com.fr.page.ClippedPageProvider;
import com.fr.page.ReportSettingsProvider;
import com.fr.report.report.ResultReport;
import com.fr.stable.unit.UNIT;
import com.fr.stable.unit.UnitRectangle;

/**
 * A calculated block of a poly sheet that can give the part of itself inside one page.
 */
public interface ClippedPolyPage {

    /**
     * The part of the block inside a page.
     *
     * @param report    the poly report the block belongs to
     * @param intersect the part of the sheet both in the page and in the block, in sheet position
     * @param settings  the report's page settings
     * @param x         left of the part inside the page's printable area
     * @param y         top of the part inside the page's printable area
     * @param offsetX   column of the page in the grid of pages
     * @param offsetY   row of the page in the grid of pages
     * @return the clipped part
     */
    ClippedPageProvider createInnerClippedPage(ResultReport report, UnitRectangle intersect, ReportSettingsProvider settings,
                                               UNIT x, UNIT y, int offsetX, int offsetY);
}
