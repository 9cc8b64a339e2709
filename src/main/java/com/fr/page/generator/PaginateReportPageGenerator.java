package com.fr.page.generator;

import com.fr.page.PaperSettingProvider;
import com.fr.page.ReportPageAttrProvider;
import com.fr.report.report.ResultECReport;
import com.fr.stable.FT;

/**
 * Cuts a result sheet that maps each of its rows and columns to the template row or column it
 * came from: the repeated ranges are template indices, so a head range covers every result row
 * made from those template rows (from the first such row to the last).
 */
public class PaginateReportPageGenerator extends AbstractReportPageGenerator {

    /**
     * @param report       the result sheet, with row and column mapping arrays
     * @param paperSetting the paper, or null for the sheet's own
     */
    public PaginateReportPageGenerator(ResultECReport report, PaperSettingProvider paperSetting) {
        super(report, paperSetting);
    }

    protected FT[] repeatRanges(ReportPageAttrProvider attr, boolean rows) {
        // A sheet without a mapping array repeats nothing on that axis.
        int[] mapping = rows ? report.getRowMappingArray() : report.getColumnMappingArray();
        return new FT[]{
                mapped(mapping, rows ? attr.getRepeatHeaderRowFrom() : attr.getRepeatHeaderColumnFrom(),
                        rows ? attr.getRepeatHeaderRowTo() : attr.getRepeatHeaderColumnTo()),
                mapped(mapping, rows ? attr.getRepeatFooterRowFrom() : attr.getRepeatFooterColumnFrom(),
                        rows ? attr.getRepeatFooterRowTo() : attr.getRepeatFooterColumnTo())
        };
    }

    /** The result indices whose template index lies in [from, to], as one inclusive range, or null. */
    static FT mapped(int[] mapping, int from, int to) {
        // -1 or a reversed range means not set.
        if (mapping == null || from < 0 || to < from) {
            return null;
        }
        // The range spans from the first to the last match, with any rows between: mapping
        // {0,1,1,2,1} with from 1 and to 1 gives 1..4, including index 3, which came from template
        // row 2.
        int first = -1, last = -1;
        for (int i = 0; i < mapping.length; i++) {
            if (mapping[i] >= from && mapping[i] <= to) {
                if (first < 0) {
                    first = i;
                }
                last = i;
            }
        }
        // Inclusive, as repeatRanges requires.
        return first < 0 ? null : new FT(first, last);
    }
}
