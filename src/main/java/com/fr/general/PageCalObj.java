package com.fr.general;

import java.io.Serializable;

/**
 * A cell value that can only be calculated when the pages are known (a formula that refers to
 * page numbers or to other pages): it holds the formula's statement for the paging step.
 * {@link #MARK} is the result a formula gets while the sheet is calculated, telling that it
 * must wait for paging.
 */
public class PageCalObj implements Serializable {

    /** The result of a formula that waits for paging. */
    public static final Object MARK = new PageCalObj(null);

    private final Object content;

    /**
     * @param content the statement to calculate at paging
     */
    public PageCalObj(Object content) {
        this.content = content;
    }

    /**
     * The statement to calculate at paging.
     *
     * @return the statement
     */
    public Object getContent() {
        return content;
    }

    public String toString() {
        // MARK holds null, so it prints as "". It defines no equals, so test for it by identity.
        return content == null ? "" : content.toString();
    }
}
