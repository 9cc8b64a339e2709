/*
 * Overrides the factory hooks so that BE, BoxCE and extended BoxCE objects are created as BE_Form,
 * BCE_Form and BCE_Extend_Form.
 */
package com.fr.report.core.cal;

/**
 * 表单box factory
 */
public class FormBoxFactory extends BoxFactory {

	protected BE newBE(PE upPE, PE leftPE){
		return new BE_Form(upPE,leftPE);
	}
	
	protected BoxCE newBoxCE(Object ce, BE be) {
		return new BCE_Form(ce, be);
	}
	
    protected BoxCE_Extend newBoxCEExtend(int[] para, Object dev, BE be){
    	return new BCE_Extend_Form(para, dev, be);
    }

}
