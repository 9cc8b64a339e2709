package com.fr.page;

import com.fr.stable.xml.XMLable;

/**
 * The rows and columns that repeat on every page as head and foot of a report; -1 means none.
 */
public interface ReportPageAttrProvider extends XMLable {

    /** First repeated head row. */
    int getRepeatHeaderRowFrom();

    /** Sets the first repeated head row. */
    void setRepeatHeaderRowFrom(int from);

    /** Last repeated head row. */
    int getRepeatHeaderRowTo();

    /** Sets the last repeated head row. */
    void setRepeatHeaderRowTo(int to);

    /** First repeated foot row. */
    int getRepeatFooterRowFrom();

    /** Sets the first repeated foot row. */
    void setRepeatFooterRowFrom(int from);

    /** Last repeated foot row. */
    int getRepeatFooterRowTo();

    /** Sets the last repeated foot row. */
    void setRepeatFooterRowTo(int to);

    /** First repeated head column. */
    int getRepeatHeaderColumnFrom();

    /** Sets the first repeated head column. */
    void setRepeatHeaderColumnFrom(int from);

    /** Last repeated head column. */
    int getRepeatHeaderColumnTo();

    /** Sets the last repeated head column. */
    void setRepeatHeaderColumnTo(int to);

    /** First repeated foot column. */
    int getRepeatFooterColumnFrom();

    /** Sets the first repeated foot column. */
    void setRepeatFooterColumnFrom(int from);

    /** Last repeated foot column. */
    int getRepeatFooterColumnTo();

    /** Sets the last repeated foot column. */
    void setRepeatFooterColumnTo(int to);

    /** The cell whose top-left corner is the frozen corner of the page (rows above, columns left), or null. */
    com.fr.stable.ColumnRow getFreezeColumnRow();

    /** Sets the frozen corner, null for none. */
    void setFreezeColumnRow(com.fr.stable.ColumnRow freezeColumnRow);

    /** A copy of these attributes. */
    Object clone() throws CloneNotSupportedException;
}
