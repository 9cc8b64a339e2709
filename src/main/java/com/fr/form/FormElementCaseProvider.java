package com.fr.form;

/**
 * The template cells of one element case widget of a form.
 */
public interface FormElementCaseProvider {

    /**
     * @return the name of the element case (its widget's name)
     */
    String getName();
}
