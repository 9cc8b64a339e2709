/*
 * Normalises a column-row range into an int array of left column, top row, width and height,
 * whichever corner order the range was written in.
 */
package com.fr.report.core.cal;

import com.fr.stable.ColumnRow;
import com.fr.stable.script.ColumnRowLiteral;
import com.fr.stable.script.ColumnRowRange;

public class ExecutedReportNameSpaceUtils {

    public static int[] dealWithColumnRowRange(ColumnRowRange crRange) {
        ColumnRowLiteral cr_from = crRange.getFrom();
        ColumnRowLiteral cr_to = crRange.getTo();
        ColumnRow begin = cr_from == null ? null : cr_from.getTargetColumnRow();
        ColumnRow end = cr_to == null ? null : cr_to.getTargetColumnRow();
        int[] cr = new int[4];
        // With no start cell, only slot 0 is set, to Integer.MAX_VALUE, as a sentinel for callers.
        if (begin == null) {
            cr[0] = Integer.MAX_VALUE;
            return cr;
        } 
        if (end == null) {
            end = begin;
        }

        cr[0] = Math.min(begin.column, end.column);
        cr[1] = Math.min(begin.row, end.row);
        // Sizes are inclusive. Columns 5 and 2, in either order, give left 2 and width 4; a single
        // cell gives width and height 1.
        cr[2] = Math.max(begin.column, end.column) - cr[0] + 1;
        cr[3] = Math.max(begin.row, end.row) - cr[1] + 1;
        return cr;
    }

}
