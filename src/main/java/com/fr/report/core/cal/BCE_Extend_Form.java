/*
 * The form counterpart of BCE_Extend: a BCE_Form that keeps the data rows it was split from,
 * returns them from getRows and reports isExtend as true.
 */
package com.fr.report.core.cal;

public class BCE_Extend_Form extends BCE_Form implements BoxCE_Extend {

    private static final long serialVersionUID = 1L;

    transient int[] rows;

    BCE_Extend_Form(int[] rows, Object value, BE be_from) {
        super(value, be_from);

        this.rows = rows;
    }

    /**
     * 获取本单元格存在的行数
     * @return int[] 存在的行数
     */
    public int[] getRows() {
        return rows;
    }

    /**
     * 重新设置本单元格存在的行数
     * @param rows int[] 存在的行数
     */
    public void setRows(int[] rows) {
        this.rows = rows;
    }

    public boolean isExtend(){
        return true;
    }
}
