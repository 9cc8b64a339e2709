/*
 * Holds the BoxCE cells produced for one production. It also keeps the template cell's row and
 * column and the generated rectangle gen_left..gen_right by gen_top..gen_bottom. It is built with
 * its coordinates and then filled by one or more push_ce_array calls; StaticCEListHelper sorts
 * these lists and maps them to result cells.
 */
package com.fr.report.core.cal;

/**
 * 只存放一个产生式的StaticCE。
 */
public final class StaticCEList {
    /**
     * Stays null until the first push_ce_array.
     */
    BoxCE[] ce_array;

    //row, column 其实就是他的所属产生式的父亲，表内格子的行列位置。。。
    int column;
    int row;

    //gen_left, gen_right列头所占的列范围
    int gen_left;
    int gen_top;

    int gen_right;
    int gen_bottom;


    StaticCEList(int column, int row, int gen_left, int gen_top, int gen_right, int gen_bottom) {
        this.column = column;
        this.row = row;
        this.gen_left = gen_left;
        this.gen_right = gen_right;
        this.gen_top = gen_top;
        this.gen_bottom = gen_bottom;

    }

    /**
     * 存放该产生式中的所有BoxCE
     *
     * @param push_arr 所有BoxCE
     */
    void push_ce_array(BoxCE[] push_arr) {
        // The first push adopts the caller's array as it is. Each later push copies both arrays
        // into a new one, keeping earlier cells first: pushing 2 cells and then 3 gives 5, with
        // the original 2 at indexes 0 and 1.
        if (ce_array == null) {
            ce_array = push_arr;
        } else {
            BoxCE src[] = ce_array;

            ce_array = new BoxCE[ce_array.length + push_arr.length];
            System.arraycopy(src, 0, ce_array, 0, src.length);
            for (int i = 0; i < push_arr.length; i++) {
                ce_array[i + src.length] = push_arr[i];
            }
        }
    }

    @Override
    public String toString() {
        return ce_array.length + "*" + "[" + column + "," + row + "]" + "★" + "[" + gen_left + "," + gen_top + "," + gen_right + "," + gen_bottom + "]";
    }
}
