package com.fr.stable.fun;

/**
 * A plug-in that swaps widgets for others. Named in extra.xml by the tag WidgetSwitcher; the server keeps one.
 */
public interface WidgetSwitcher {
}
