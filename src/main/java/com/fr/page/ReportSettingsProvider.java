package com.fr.page;

import com.fr.stable.ColumnRow;
import com.fr.stable.unit.UNIT;

/**
 * The page settings of one report: its paper, header and footer heights, page order, shrink mode
 * and the frozen position of the fill-in view.
 */
public interface ReportSettingsProvider {

    /** The paper the report is cut for. */
    PaperSettingProvider getPaperSetting();

    /** Height kept free for the page header. */
    UNIT getHeaderHeight();

    /** Height kept free for the page footer. */
    UNIT getFooterHeight();

    /** Page order: 0 walks the pages top to bottom first, 1 left to right first. */
    int getPageOrder();

    /** How cell text is shrunk to fit its cell. */
    int getShrinkToFitMode();

    /** The frozen cell of the fill-in view, or null. */
    ColumnRow getWriteFrozenColumnRow();

    /** Sets the frozen cell of the fill-in view. */
    void setWriteFrozenColumnRow(ColumnRow columnRow);
}
