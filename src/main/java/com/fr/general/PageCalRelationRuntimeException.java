package com.fr.general;

/**
 * Thrown by the formula engine when a formula depends on the pages (page number, total pages,
 * another page's cells), which are not known while the sheet is calculated; the formula is
 * then kept for the paging step ({@link PageCalObj}).
 */
public class PageCalRelationRuntimeException extends RuntimeException {

    /**
     * Unchecked, so it passes up through formula evaluation without every level declaring it.
     */
    public PageCalRelationRuntimeException() {
        super();
    }

    /**
     * @param message what depends on the pages
     */
    public PageCalRelationRuntimeException(String message) {
        super(message);
    }
}
