package com.fr.form;

import com.fr.form.ui.ElementCaseEditorProvider;

/**
 * A form template: widgets laid out on a page, some of them element cases (cell grids) that are
 * calculated like small sheets.
 */
public interface FormProvider {

    /**
     * @return the element case widgets of the form, in the order they are calculated and shown
     */
    ElementCaseEditorProvider[] getElementCases();
}
