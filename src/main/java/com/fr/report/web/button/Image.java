package com.fr.report.web.button;

import com.fr.base.TemplateUtils;
import com.fr.form.event.Listener;
import com.fr.form.ui.Button;
import com.fr.form.ui.WebContentUtils;
import com.fr.js.JavaScriptImpl;
import com.fr.stable.ArrayUtils;
import com.fr.stable.web.Repository;

/**
 * The Image entry of the export menu: a click has the content panel export the report shown
 * (exportReportToImage('png')).
 */
public class Image extends Button {

    /**
     * The entry, with the locale's text for "Image".
     */
    public Image() {
        super(TemplateUtils.i18nTpl("Image"), "image");
    }

    /**
     * The template's listeners and the click that exports.
     */
    public Listener[] createListeners(Repository repo) {
        // The export click is added after the listeners the base button gives, not in place of
        // them. The panel it calls is the one named for the request's page data.
        return (Listener[]) ArrayUtils.addAll(super.createListeners(repo), new Listener[]{
                new Listener("click", new JavaScriptImpl(WebContentUtils.getContentPanel(repo) + ".exportReportToImage('png')"))
        });
    }
}
