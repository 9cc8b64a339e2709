package com.fr.page;

/**
 * Draws one page into the graphics it was made with.
 */
public interface PagePainterProvider {

    /** Draws the page. */
    void convert();
}
