package com.fr.main.workbook;

import java.util.Map;

/**
 * The result of an analysis calculation (sheets whose groups expand and collapse in the
 * browser).
 */
public class AnalyRWorkBook extends AbstractResWorkBook {

    public AnalyRWorkBook(Map parameterMap) {
        super(parameterMap);
    }

    public AnalyRWorkBook() {
        // With no parameters, the map becomes the empty map.
        this(null);
    }
}
