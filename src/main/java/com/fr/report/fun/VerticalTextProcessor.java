package com.fr.report.fun;

import java.awt.FontMetrics;
import java.util.List;

/**
 * Lays out the text of a cell whose style writes it vertically: the characters stand one below the
 * other, and the text goes on in a new column when the cell's height is full. A plug-in may replace
 * the default (extra.xml, VerticalText tag); ExtraClassManager.getVerticalTextProcessor() gives the
 * one in use.
 */
public interface VerticalTextProcessor {

    /**
     * Breaks a text into the columns of its vertical layout.
     *
     * @param text   the text
     * @param fm     the metrics of the font it is drawn in
     * @param height the height of a column, in pixels
     * @return the columns in reading order, each holding its characters from top to bottom
     */
    List<String> lineBreak(String text, FontMetrics fm, int height);
}
