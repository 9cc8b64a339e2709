package com.fr.report.cell.cellattr.core.attribute;

/**
 * The keys of the optional attributes that a cell of an analysis result keeps.
 */
public final class AnalyCellElementAttribute extends AbstractCellElementAttribute {

    public static final AnalyCellElementAttribute NAMEHYPERLINKGROUP = new AnalyCellElementAttribute(NAME_HYPERLINK);
    public static final AnalyCellElementAttribute CELLGUIATTR = new AnalyCellElementAttribute(NAME_CELLGUIATTR);
    public static final AnalyCellElementAttribute CELLPAGEATTR = new AnalyCellElementAttribute(NAME_CELLPAGEATTR);
    public static final AnalyCellElementAttribute WIDGET = new AnalyCellElementAttribute(NAME_WIDGET);

    /** The attributes an analysis cell keeps. */
    static final CellElementAttribute[] ALL = {NAMEHYPERLINKGROUP, CELLGUIATTR, CELLPAGEATTR, WIDGET};

    private AnalyCellElementAttribute(String name) {
        super(name);
    }
}
