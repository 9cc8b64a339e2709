package com.fr.report.cell.cellattr.core.attribute;

/**
 * The keys of the optional attributes that a cell of a page (view) result keeps.
 */
public final class PageCellElementAttribute extends AbstractCellElementAttribute {

    public static final PageCellElementAttribute NAMEHYPERLINKGROUP = new PageCellElementAttribute(NAME_HYPERLINK);
    public static final PageCellElementAttribute CELLGUIATTR = new PageCellElementAttribute(NAME_CELLGUIATTR);
    public static final PageCellElementAttribute CELLPAGEATTR = new PageCellElementAttribute(NAME_CELLPAGEATTR);

    /** The attributes a page cell keeps. */
    static final CellElementAttribute[] ALL = {NAMEHYPERLINKGROUP, CELLGUIATTR, CELLPAGEATTR};

    private PageCellElementAttribute(String name) {
        super(name);
    }
}
