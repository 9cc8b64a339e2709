/*
 * Defines the base server module. Its start runs ServerModule's registration sequence, then
 * publishes the ExtraClassManager singleton as a marked object. The other methods supply the lists
 * ServerModule.start consumes: three web services, no weblet creators, the core widget and layout
 * scripts and styles, unit-test scripts, no chart scripts and one locale file.
 */
package com.fr.module;

import com.fr.general.Inter;
import com.fr.plugin.ExtraClassManager;
import com.fr.stable.ArrayUtils;
import com.fr.stable.bridge.StableFactory;
import com.fr.stable.fun.Service;
import com.fr.stable.web.WebletCreator;
import com.fr.web.core.service.ClusterUtilsService;
import com.fr.web.core.service.LayoutService;
import com.fr.web.core.service.WidgetService;

public class BaseModule extends ServerModule {
    public BaseModule() {
    }

    public void start() {
        // All shared registrations in ServerModule.start finish before ExtraClassManager is
        // published under its marked name here.
        super.start();
        StableFactory.registerMarkedObject("ExtraClassManager", ExtraClassManager.getInstance());
    }

    public Service[] service4Register() {
        // ServerModule.start merges these with the plugin services from ExtraClassManager before
        // registering them as one group.
        return new Service[]{new WidgetService(), new ClusterUtilsService(), new LayoutService()};
    }

    public WebletCreator[] webletCreator4Register() {
        // An empty array, so the weblet registration loop in ServerModule.start does nothing for
        // this module.
        return new WebletCreator[0];
    }

    public String[] getFiles4WebUnitTest() {
        return new String[]{"/com/fr/web/core/js/test.jquery.base.js", "/com/fr/web/core/js/test.jquery.format.js", "/com/fr/web/core/js/test.jquery.ux.js", "/com/fr/web/core/js/test.widget.ux.js", "/com/fr/web/core/js/test.jLayout.js"};
    }

    public String[] getFiles4WebClient() {
        // These are registered in this order under "finereport.js", ahead of plugin scripts.
        return new String[]{"/com/fr/web/load.js", "/com/fr/web/core/js/jquery.base.js", "/com/fr/web/core/js/jquery.format.js", "/com/fr/web/core/js/jquery.observer.js", "/com/fr/web/core/js/jquery.widget.js", "/com/fr/web/core/js/jquery.message.js", "/com/fr/web/core/js/jLayout.js", "/com/fr/web/core/js/third/jquery.sizes.js", "/com/fr/web/core/js/jquery.jlayout.js", "/com/fr/web/core/js/jquery.caretInsert.js", "/com/fr/web/core/js/jquery.date.js", "/com/fr/web/core/js/widget.layout.js", "/com/fr/web/core/js/jquery.tools.js", "/com/fr/web/core/js/jquery.watermark.js", "/com/fr/web/core/js/widget.container.js", "/com/fr/web/core/js/widget/widget.quicklist.js", "/com/fr/web/core/js/widget/widget.quickbutton.js", "/com/fr/web/core/js/widget/widget.quickgrid.js"};
    }

    public String[] getChartFiles4WebClient() {
        // Empty chart lists add nothing to the chart bundles.
        return ArrayUtils.EMPTY_STRING_ARRAY;
    }

    public String[] getChartFiles4IEWebClient() {
        return ArrayUtils.EMPTY_STRING_ARRAY;
    }

    public String[] getCssFiles4WebClient() {
        // The style list comes from a private helper with the five widget stylesheets.
        return this.getCommonCSSFiles4WebClient();
    }

    private String[] getCommonCSSFiles4WebClient() {
        return new String[]{"/com/fr/web/core/css/widget/basic/widget.quickgrid.css", "/com/fr/web/core/css/widget/basic/widget.quickbutton.css", "/com/fr/web/core/css/widget/basic/widget.quicklist.css", "/com/fr/web/core/css/widget/basic/widget.container.css", "/com/fr/web/core/css/widget/basic/widget.message.css"};
    }

    public String[] getLocaleFile() {
        return new String[]{"com/fr/general/locale/fr"};
    }

    public String getInterNationalName() {
        // The display name is looked up from the locale text key "baseModule".
        return Inter.getLocText("baseModule");
    }
}
