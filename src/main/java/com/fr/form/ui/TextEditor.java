package com.fr.form.ui;

/**
 * An editor of a value typed as one line of text.
 */
public class TextEditor extends FieldEditor {

    /**
     * @return "text"
     */
    public String getXType() {
        // This is the only thing this kind adds to FieldEditor.
        return "text";
    }
}
