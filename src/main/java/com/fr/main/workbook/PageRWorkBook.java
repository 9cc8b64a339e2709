package com.fr.main.workbook;

import java.util.Map;

/**
 * The result of a page (view) calculation: page result sheets.
 */
public class PageRWorkBook extends AbstractResWorkBook implements PageWorkBook {

    public PageRWorkBook(Map parameterMap) {
        super(parameterMap);
    }

    public PageRWorkBook() {
        // With no parameters, the map becomes the empty map.
        this(null);
    }
}
