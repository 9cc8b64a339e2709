/*
 * Defines nine keys, one for each name constant of the parent, for the optional attributes a
 * template cell can hold. Unlike the page, write and analysis key sets, it has no ALL array, so no
 * light clone draws its key list from here. Keys match by name, so a template key reads the same
 * entry as the other sets' key of that name.
 */
package com.fr.report.cell.cellattr.core.attribute;

/**
 * The keys of the optional attributes of a template cell.
 */
public final class TemplateCellElementAttribute extends AbstractCellElementAttribute {

    public static final TemplateCellElementAttribute NAMEHYPERLINKGROUP = new TemplateCellElementAttribute(NAME_HYPERLINK);
    public static final TemplateCellElementAttribute CELLGUIATTR = new TemplateCellElementAttribute(NAME_CELLGUIATTR);
    public static final TemplateCellElementAttribute CELLPAGEATTR = new TemplateCellElementAttribute(NAME_CELLPAGEATTR);
    public static final TemplateCellElementAttribute WIDGET = new TemplateCellElementAttribute(NAME_WIDGET);
    public static final TemplateCellElementAttribute EXPAND = new TemplateCellElementAttribute(NAME_EXPAND);
    public static final TemplateCellElementAttribute PRESENT = new TemplateCellElementAttribute(NAME_PRESENT);
    public static final TemplateCellElementAttribute HIGHLIGHT = new TemplateCellElementAttribute(NAME_HIGHLIGHT);
    public static final TemplateCellElementAttribute INSERTPOLICY = new TemplateCellElementAttribute(NAME_INSERTPOLICY);
    public static final TemplateCellElementAttribute PRIVILEGE = new TemplateCellElementAttribute(NAME_PRIVILEGE);

    /**
     * Private, so these nine constants are the only instances.
     */
    private TemplateCellElementAttribute(String name) {
        super(name);
    }
}
