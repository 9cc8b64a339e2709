package com.fr.form.ui;

import com.fr.form.FormElementCaseProvider;

/**
 * A form widget that shows an element case (a grid of template cells).
 */
public interface ElementCaseEditorProvider {

    /**
     * @return the widget's name, which formulas use to reference its cells
     */
    String getWidgetName();

    /**
     * @return the template cells of the widget
     */
    FormElementCaseProvider getElementCase();
}
