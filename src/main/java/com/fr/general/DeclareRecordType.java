package com.fr.general;

/**
 * The kinds of work that the execute log records: a template calculated for one of the
 * viewing modes, or a form sheet written out for the web.
 */
public enum DeclareRecordType {

    /** A template calculated for the paged view. */
    EXECUTE_TYPE_PAGE(0),

    /** A template calculated for the data-analysis view. */
    EXECUTE_TYPE_VIEW(1),

    /** A form or chart book calculated. */
    EXECUTE_TYPE_FORM(2),

    /** A form sheet written out as HTML. */
    WEB_WRITE_TYPE_FORM(3),

    /** A template calculated for the fill-in view. */
    EXECUTE_TYPE_WRITE(4);

    /**
     * This is the stored number, not ordinal(). Records keep it, so a constant's number must not
     * change when constants are reordered or added.
     */
    private final int typeValue;

    DeclareRecordType(int typeValue) {
        this.typeValue = typeValue;
    }

    /**
     * The number under which the kind is stored in a log record.
     *
     * @return the stored value
     */
    public int getTypeValue() {
        return typeValue;
    }
}
