package com.fr.report.cell.cellattr.core.attribute;

/**
 * The keys of the optional attributes that a cell of a fill-in result keeps.
 */
public final class WriteCellElementAttribute extends AbstractCellElementAttribute {

    public static final WriteCellElementAttribute NAMEHYPERLINKGROUP = new WriteCellElementAttribute(NAME_HYPERLINK);
    public static final WriteCellElementAttribute CELLGUIATTR = new WriteCellElementAttribute(NAME_CELLGUIATTR);
    public static final WriteCellElementAttribute CELLPAGEATTR = new WriteCellElementAttribute(NAME_CELLPAGEATTR);
    public static final WriteCellElementAttribute WIDGET = new WriteCellElementAttribute(NAME_WIDGET);
    public static final WriteCellElementAttribute INSERTPOLICY = new WriteCellElementAttribute(NAME_INSERTPOLICY);

    /** The attributes a cell of a fill-in result keeps. */
    static final CellElementAttribute[] ALL = {NAMEHYPERLINKGROUP, CELLGUIATTR, CELLPAGEATTR, WIDGET, INSERTPOLICY};

    private WriteCellElementAttribute(String name) {
        super(name);
    }
}
