package com.fr.page.generator;

import com.fr.page.PaperSettingProvider;
import com.fr.page.ReportPageAttrProvider;
import com.fr.report.report.ResultECReport;
import com.fr.stable.FT;

/**
 * Cuts a result sheet that keeps no link to its template rows: the repeated rows and columns are
 * read as the sheet's own indices.
 */
public class SheetPageGenerator extends AbstractReportPageGenerator {

    /**
     * @param report       the result sheet
     * @param paperSetting the paper, or null for the sheet's own
     */
    public SheetPageGenerator(ResultECReport report, PaperSettingProvider paperSetting) {
        super(report, paperSetting);
    }

    /**
     * Returns {header, footer}, each null when unset or outside the sheet. rows picks the row or
     * column attributes and checks them against the row or column count.
     */
    protected FT[] repeatRanges(ReportPageAttrProvider attr, boolean rows) {
        int count = rows ? report.getRowCount() : report.getColumnCount();
        return new FT[]{
                range(rows ? attr.getRepeatHeaderRowFrom() : attr.getRepeatHeaderColumnFrom(),
                        rows ? attr.getRepeatHeaderRowTo() : attr.getRepeatHeaderColumnTo(), count),
                range(rows ? attr.getRepeatFooterRowFrom() : attr.getRepeatFooterColumnFrom(),
                        rows ? attr.getRepeatFooterRowTo() : attr.getRepeatFooterColumnTo(), count)
        };
    }

    /** An inclusive range inside 0..count-1, or null when unset or empty. */
    static FT range(int from, int to, int count) {
        // An unset start (-1), a reversed range or a start past the last index gives null.
        if (from < 0 || to < from || from >= count) {
            return null;
        }
        // Only the end is clipped. For example, from 2, to 9 and count 5 give 2..4.
        return new FT(from, Math.min(to, count - 1));
    }
}
