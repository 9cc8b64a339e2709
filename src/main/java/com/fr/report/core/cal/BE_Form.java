/*
 * A BE whose createBoxCE_Extends override builds BCE_Extend_Form cells from the given indexes,
 * value and element.
 */
package com.fr.report.core.cal;

public class BE_Form extends BE {

    BE_Form(PE left_pe, PE up_pe) {
        super(left_pe, up_pe);
    }

    @Override
    protected BoxCE_Extend createBoxCE_Extends(int[] be_indexs, Object value, BE be) {
        return new BCE_Extend_Form(be_indexs, value, be);
    }
}
