package com.fr.report.poly;

import com.fr.page.PaperSettingProvider;
import com.fr.report.report.ResultReport;
import com.fr.stable.unit.UNIT;
import com.fr.stable.unit.UnitRectangle;

/**
 * What a block needs to cut the part of itself that falls on one page: the report, the part of
 * the sheet in both the page and the block, the paper, where the part goes inside the page, and
 * the page's place in the grid of pages.
 */
public abstract class PolyBlockPageGenerator {

    protected ResultReport source_report;
    protected UnitRectangle intersect;
    protected PaperSettingProvider paperSetting;
    /**
     * offsetX and offsetY are the place inside the page. x and y are the page's column and row.
     * ClippedPolyPage uses these names the other way round.
     */
    protected UNIT offsetX;
    protected UNIT offsetY;
    protected int x;
    protected int y;

    /**
     * @param source_report the poly report
     * @param intersect     the part of the sheet in both the page and the block
     * @param paperSetting  the paper
     * @param offsetX       left of the part inside the page
     * @param offsetY       top of the part inside the page
     * @param x             column of the page in the grid of pages
     * @param y             row of the page in the grid of pages
     */
    protected PolyBlockPageGenerator(ResultReport source_report, UnitRectangle intersect, PaperSettingProvider paperSetting,
                                     UNIT offsetX, UNIT offsetY, int x, int y) {
        // Kept as given: the intersect rectangle is the caller's object, not a copy.
        this.source_report = source_report;
        this.intersect = intersect;
        this.paperSetting = paperSetting;
        this.offsetX = offsetX;
        this.offsetY = offsetY;
        this.x = x;
        this.y = y;
    }
}
