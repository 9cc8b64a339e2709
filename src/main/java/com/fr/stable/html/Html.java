package com.fr.stable.html;

import java.io.PrintWriter;

/**
 * A piece of an HTML page that writes itself out, such as an element with its children.
 */
public interface Html {

    /**
     * Writes this piece as HTML.
     *
     * @param writer where the HTML goes
     */
    void writeHtml(PrintWriter writer);

    /**
     * This piece as HTML text, the same that {@link #writeHtml(PrintWriter)} writes.
     *
     * @return the HTML
     */
    String toHtml();
}
