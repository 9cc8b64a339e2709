package com.fr.report.cell.cellattr.core.attribute;

/**
 * A key of the optional attributes of a cell (its hyperlinks, web display attributes, widget,
 * page-break attributes...). Keys of the same name stand for the same attribute, whatever set of
 * keys (page, write, analysis) they come from.
 */
public interface CellElementAttribute {

    /**
     * @return the attribute's name, the same for all the keys of one attribute
     */
    String getName();
}
