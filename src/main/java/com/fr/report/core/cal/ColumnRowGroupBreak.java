/*
 * Describes a grouped break along the opposite axis, with move-back length, group length, group
 * count and an index range, and maps an index in that range to its group number.
 */
package com.fr.report.core.cal;

public class ColumnRowGroupBreak {
    private int group_move_back_length = 0;
    private int group_length = 0; // 切块的大小,如 Form,1
    private int[] oppo_oi_cr;
    private int oppoStartIndex;
    private int oppoEndIndex;
    private int group_count = 0;

    public ColumnRowGroupBreak() {
    }

    public ColumnRowGroupBreak(int group_move_back_length, int group_length, int[] oppo_oi_cr, int oppoStartIndex, int oppoEndIndex, int group_count) {
        this.group_move_back_length = group_move_back_length;
        this.group_length = group_length;
        this.oppo_oi_cr = oppo_oi_cr;
        this.oppoStartIndex = oppoStartIndex;
        this.oppoEndIndex = oppoEndIndex;
        this.group_count = group_count;
    }

    /**
     * Returns -1 below oppoStartIndex, above oppoEndIndex or beyond the length of oppo_oi_cr.
     * Otherwise it divides by group_length, so group_length must be nonzero. For example, start 4,
     * length 3 and index 10 give (10 - 4) / 3 = 2.
     */
    public int getGroupIdByIndex(int index) {
        if (index < oppoStartIndex || index > oppoEndIndex || index > oppo_oi_cr.length) {
            return -1;
        } else {
            return (index - oppoStartIndex) / group_length;
        }
    }

    public int getGroup_move_back_length() {
        return group_move_back_length;
    }

    public void setGroup_move_back_length(int group_move_back_length) {
        this.group_move_back_length = group_move_back_length;
    }

    public int getGroup_length() {
        return group_length;
    }

    public void setGroup_length(int group_length) {
        this.group_length = group_length;
    }

    public int getGroup_count() {
        return group_count;
    }

    public void setGroup_count(int group_count) {
        this.group_count = group_count;
    }
}
