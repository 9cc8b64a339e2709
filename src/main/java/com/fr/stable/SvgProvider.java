package com.fr.stable;

import org.w3c.dom.svg.SVGDocument;

/**
 * An SVG document together with the file it belongs to, so that it can be written back.
 */
public interface SvgProvider {

    /**
     * The path of the file the document is written to.
     */
    String getFilePath();

    /**
     * The document.
     */
    SVGDocument getSvgDocument();
}
