package com.fr.report.web.button.form;

import com.fr.form.event.Listener;
import com.fr.js.JavaScript;

/**
 * A listener that a kind of widget brings by itself (not one that the template gives it); the
 * widget builds it again each time it is made, so it is not written with the template.
 */
public class DefaultListener extends Listener {

    /**
     * @param eventName the event of the widget
     * @param action    the script run on it
     */
    public DefaultListener(String eventName, JavaScript action) {
        // Adds nothing to Listener: only the type marks a listener that the widget brings itself.
        super(eventName, action);
    }
}
