package com.fr.report.cell;

import com.fr.form.ui.Widget;

/**
 * A cell that has a widget.
 */
public interface WidgetAttrElem {

    /**
     * @return the widget, or null
     */
    Widget getWidget();
}
