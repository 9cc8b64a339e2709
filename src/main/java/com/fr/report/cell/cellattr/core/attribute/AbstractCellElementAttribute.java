package com.fr.report.cell.cellattr.core.attribute;

/**
 * A named key of a cell's optional attributes; keys are equal when their names are.
 */
public abstract class AbstractCellElementAttribute implements CellElementAttribute {

    /** Name of the hyperlinks attribute. */
    public static final String NAME_HYPERLINK = "NameJavaScriptGroup";
    /** Name of the web display attribute. */
    public static final String NAME_CELLGUIATTR = "CellGUIAttr";
    /** Name of the page-break attribute. */
    public static final String NAME_CELLPAGEATTR = "CellPageAttr";
    /** Name of the widget attribute. */
    public static final String NAME_WIDGET = "Widget";
    /** Name of the expand attribute. */
    public static final String NAME_EXPAND = "CellExpandAttr";
    /** Name of the present attribute. */
    public static final String NAME_PRESENT = "Present";
    /** Name of the highlight attribute. */
    public static final String NAME_HIGHLIGHT = "HighlightGroup";
    /** Name of the insert policy attribute. */
    public static final String NAME_INSERTPOLICY = "CellInsertPolicyAttr";
    /** Name of the privilege attribute. */
    public static final String NAME_PRIVILEGE = "CellPrivilegeControl";

    private final String name;

    protected AbstractCellElementAttribute(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public boolean equals(Object o) {
        // Only names are compared, and any CellElementAttribute is accepted. So the page, write,
        // analysis and template keys of one name are equal.
        return o instanceof CellElementAttribute && name.equals(((CellElementAttribute) o).getName());
    }

    public int hashCode() {
        // Hashing just the name keeps hashCode consistent with that name-only equality.
        return name.hashCode();
    }

    public String toString() {
        return name;
    }
}
