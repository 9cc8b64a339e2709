/*
 * Base for server modules whose start registers, in a fixed order, everything a subclass supplies
 * through its abstract methods. These are services plus plugin services, weblet creators, script
 * and style bundles, unit-test scripts, locale files and an optional login UI executor. Shared
 * objects such as the script namespace and the attachment id generator are registered along the
 * way, and the module is finally recorded as started.
 */
package com.fr.module;

import com.fr.base.DefaultNameSpace;
import com.fr.general.ModuleContext;
import com.fr.plugin.ExtraClassManager;
import com.fr.stable.ArrayUtils;
import com.fr.stable.bridge.StableFactory;
import com.fr.stable.fun.LoginUIExecutor;
import com.fr.stable.fun.Service;
import com.fr.stable.web.WebletCreator;
import com.fr.web.LoginUIFactory;
import com.fr.web.core.ReportDispatcher;
import com.fr.web.core.service.DefaultAttachmentIDCreator;
import com.fr.web.factory.WebUnitManager;
import com.fr.web.factory.WebletFactory;

public abstract class ServerModule extends TopModule {
    public ServerModule() {
    }

    public void start() {
        super.start();
        StableFactory.registerMarkedObject("com.fr.stable.script.NameSpace", DefaultNameSpace.getInstance());
        // Module services come first, then those returned by ExtraClassManager, in one combined
        // group.
        ReportDispatcher.registerGroupService((Service[])ArrayUtils.addAll(this.service4Register(), ExtraClassManager.getInstance().getServices()));
        WebletCreator[] creators = this.webletCreator4Register();

        for(WebletCreator creator : creators) {
            WebletFactory.registerWebletCreator(creator);
        }

        // FSMobileQRCodeAction looks up this generator by the same "AttachmentIDCreator" name.
        StableFactory.registerMarkedObject("AttachmentIDCreator", new DefaultAttachmentIDCreator());
        StableFactory.registerJavaScriptFiles("finereport.js", this.getFiles4WebClient());
        // Plugin scripts join the same "finereport.js" bundle after the module's own; the CSS
        // bundle follows the same order.
        StableFactory.registerJavaScriptFiles("finereport.js", ExtraClassManager.getInstance().getJavaScriptFiles());
        StableFactory.registerStyleFiles("finereport.css", this.getCssFiles4WebClient());
        StableFactory.registerStyleFiles("finereport.css", ExtraClassManager.getInstance().getCssFiles());
        StableFactory.registerJavaScriptFiles("finereport.chart.js", this.getChartFiles4WebClient());
        StableFactory.registerJavaScriptFiles("chart_ie", this.getChartFiles4IEWebClient());
        WebUnitManager.getInstance().registerFiles4WebUnitTest(this.getFiles4WebUnitTest());
        StableFactory.registerLocaleFile(this.getLocaleFile());
        // Registration happens only when a subclass overrides loginUIExecutor4Register to return
        // non-null.
        if(this.loginUIExecutor4Register() != null) {
            LoginUIFactory.registerUIExecuter(this.loginUIExecutor4Register());
        }

        // The key is always ServerModule's class name, not the subclass's, so every subclass is
        // recorded under that one name.
        ModuleContext.registerStartedModule(ServerModule.class.getName(), this);
    }

    public abstract Service[] service4Register();

    public abstract WebletCreator[] webletCreator4Register();

    public abstract String[] getFiles4WebUnitTest();

    public abstract String[] getFiles4WebClient();

    public abstract String[] getChartFiles4WebClient();

    public abstract String[] getChartFiles4IEWebClient();

    public abstract String[] getCssFiles4WebClient();

    public LoginUIExecutor loginUIExecutor4Register() {
        // By default no login UI executor is registered.
        return null;
    }
}
