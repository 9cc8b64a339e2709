package com.fr.report.fun;

/**
 * Lays out the text of a cell whose style writes it vertically. A plug-in may replace the default
 * (extra.xml, VerticalText tag); ExtraClassManager.getVerticalTextProcessor() gives the one in use.
 */
public interface VerticalTextProcessor {
}
