/*
 * Lets the expansion code work the same way whether the vertical or the horizontal direction
 * leads. The two shared helpers differ only in the axis they use. ROW_LEAD_HELPER sorts
 * StaticCEList by gen_top and reports the gen_top/gen_bottom span. COL_LEAD_HELPER sorts by
 * gen_left and reports gen_left/gen_right. In both, the cc_box methods shift only the leading
 * coordinate by the two extra arguments and return the other coordinate unchanged from the list.
 */
package com.fr.report.core.cal;

import java.util.Comparator;

public abstract class StaticCEListHelper {

    /**
     * Raw Comparator that sorts ascending by gen_top. Its elements must be StaticCEList, or the
     * cast throws ClassCastException.
     */
    private static final Comparator gen_top_comparator = new Comparator() {
        @Override
        public int compare(Object o1, Object o2) {
            return ((StaticCEList) o1).gen_top - ((StaticCEList) o2).gen_top;
        }
    };

    /**
     * Sorts ascending by gen_left, the same way gen_top_comparator sorts by gen_top.
     */
    private static final Comparator gen_left_comparator = new Comparator() {
        @Override
        public int compare(Object o1, Object o2) {
            return ((StaticCEList) o1).gen_left - ((StaticCEList) o2).gen_left;
        }
    };

    /**
     * 纵向主导，按gen_top排序
     */
    static final StaticCEListHelper ROW_LEAD_HELPER = new StaticCEListHelper() {
        @Override
        public Comparator getGenComparator() {
            return gen_top_comparator;
        }

        @Override
        public int getLeftOrTop(StaticCEList stci) {
            return stci.gen_top;
        }

        @Override
        public int getRightOrBottom(StaticCEList stci) {
            return stci.gen_bottom;
        }

        // Overrides the abstract method even without the annotation. In row-leading mode the
        // column is always the template column, and both extra arguments are ignored.
        public int cc_box_column_by_staticcelist(StaticCEList stci, int nonsense, int nonsense2) {
            return stci.column;
        }

        @Override
        public int cc_box_row_by_staticcelist(StaticCEList stci, int move, int nonsense2) {
            // The row moves by both extras: row 4, move 2 and offset 1 give row 7.
            return stci.row + move + nonsense2;
        }
    };

    /**
     * 横向主导，按gen_left排序
     */
    static final StaticCEListHelper COL_LEAD_HELPER = new StaticCEListHelper() {
        @Override
        public int getLeftOrTop(StaticCEList stci) {
            return stci.gen_left;
        }

        @Override
        public int getRightOrBottom(StaticCEList stci) {
            return stci.gen_right;
        }

        @Override
        public Comparator getGenComparator() {
            return gen_left_comparator;
        }

        // Column-leading mirror of the row case: column 3, move 2 and offset 0 give column 5,
        // while the row stays at stci.row.
        public int cc_box_column_by_staticcelist(StaticCEList stci, int move, int nonsense) {
            return stci.column + move + nonsense;
        }

        @Override
        public int cc_box_row_by_staticcelist(StaticCEList stci, int nonsense, int rs) {
            return stci.row;
        }
    };

    /**
     * @return 按照主导方向比较的比较器
     */
    public abstract Comparator getGenComparator();

    /**
     * Start of the span along the leading axis: gen_top when rows lead, gen_left when columns
     * lead.
     */
    public abstract int getLeftOrTop(StaticCEList stci);

    /**
     * End of the same span: gen_bottom or gen_right.
     */
    public abstract int getRightOrBottom(StaticCEList stci);

    /**
     * 计算结果格子所在列的helper方法
     *
     * @param stci       StaticCEList
     * @param firstIndex 第firstIndex个格子
     * @param nonsense   附加偏移
     * @return 第i个BoxCE的列
     */
    public abstract int cc_box_column_by_staticcelist(StaticCEList stci, int firstIndex, int nonsense);

    public abstract int cc_box_row_by_staticcelist(StaticCEList stci, int firstIndex, int wc_templ_row);

}
