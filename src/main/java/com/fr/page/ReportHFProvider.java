package com.fr.page;

import java.util.List;

/**
 * A page header or footer: three lists of elements (text, formula, image ...) drawn at the left,
 * the centre and the right of the band.
 */
public interface ReportHFProvider {

    /** Elements drawn at the left; the list itself is changed by callers that rewrite elements. */
    List getLeftList();

    /** Elements drawn at the centre. */
    List getCenterList();

    /** Elements drawn at the right. */
    List getRightList();

    /** A copy with its own lists. */
    Object clone() throws CloneNotSupportedException;
}
