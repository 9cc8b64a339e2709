package com.fr.form.ui;

/**
 * A widget kept on the server under a name, which cells use through a {@link NameWidget}.
 */
public class WidgetConfig implements Cloneable {

    private final Widget widget;

    public WidgetConfig(Widget widget) {
        this.widget = widget;
    }

    /**
     * @return a copy of the kept widget, for one cell to use
     */
    public Widget toWidget() {
        try {
            // Each call gives a new copy. Widget.clone copies the listeners too.
            return (Widget) widget.clone();
        } catch (CloneNotSupportedException e) {
            // Rethrown unchecked, so callers need not handle a failed copy.
            throw new IllegalStateException(e);
        }
    }

    /**
     * @return the kept widget itself
     */
    Widget getWidget() {
        // The kept widget itself, not a copy, so that writeXML writes what was read.
        return widget;
    }
}
