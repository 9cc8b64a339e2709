package com.fr.web.core.reportcase;

import com.fr.stable.html.Tag;

/**
 * How a calculated report is laid out on a web page while its cells are written: whether the
 * editors are shown as widgets from the start, and which cell is selected when the page opens
 * (the first editor written).
 */
public abstract class WebReportCase {

    private final boolean showWidgets;
    /**
     * The flag belongs to the instance: once set, no later cell written through this case is
     * marked.
     */
    private boolean firstSelected = false;

    /**
     * @param showWidgets whether the editors are shown as widgets from the start, rather than
     *                    when their cell is clicked
     */
    protected WebReportCase(boolean showWidgets) {
        this.showWidgets = showWidgets;
    }

    public boolean isShowWidgets() {
        return showWidgets;
    }

    /**
     * Marks the cell of the first editor written as the one selected when the page opens; the
     * cells written after it are not marked.
     *
     * @param tag the cell's tag
     */
    public void setFirstSelectedFlag(Tag tag) {
        // Only the first call marks. With three editors, only the first cell gets fsel="true".
        if (!firstSelected) {
            tag.attr("fsel", "true");
            firstSelected = true;
        }
    }
}
