package com.fr.stable.fun;

/**
 * A plug-in that supplies the values of cells when a report is printed. Named in extra.xml by the tag PrintCellValueProvider; the server keeps one.
 */
public interface PrintCellValueProvider {
}
