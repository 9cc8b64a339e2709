/*
 * Starts the report engine module: after the base start it brings up dependent modules by class
 * name, registers privilege filtering, value conversion, XML reading and writing, session filter
 * parameters and marked classes in global registries, then initialises plugins and starts a
 * background thread. The other overrides supply what the base module collects: services, weblet
 * creators, web client script and style paths, and locale files, appended after the parent's own
 * entries where the parent contributes. stop cancels three static timers independently. Because
 * start is final and fills static registries, subclasses cannot change its order of steps.
 */
package com.fr.report.module;

import com.fr.base.FRContext;
import com.fr.general.Inter;
import com.fr.general.ModuleContext;
import com.fr.general.xml.GeneralXMLTools;
import com.fr.module.BaseModule;
import com.fr.plugin.PluginLoader;
import com.fr.privilege.PrivilegeManager;
import com.fr.privilege.base.PrivilegeFilterRegister;
import com.fr.privilege.filter.PrivilegeFilterManager;
import com.fr.record.DBRecordManager;
import com.fr.report.ExtraReportClassManager;
import com.fr.report.cell.CellElementValueConverter;
import com.fr.report.core.FormContentWriter;
import com.fr.report.web.button.form.TreeNodeToggleButton;
import com.fr.report.web.button.write.AppendRowButton;
import com.fr.report.web.button.write.DeleteRowButton;
import com.fr.report.worksheet.FormElementCase;
import com.fr.stable.ArrayUtils;
import com.fr.stable.BaseSessionFilterParameterManager;
import com.fr.stable.bridge.StableFactory;
import com.fr.stable.fun.Service;
import com.fr.stable.script.CalculatorProviderContext;
import com.fr.stable.script.ValueConverter;
import com.fr.stable.web.WebletCreator;
import com.fr.stable.xml.ObjectTokenizer;
import com.fr.stable.xml.ObjectXMLWriterFinder;
import com.fr.web.attr.ReportWebAttr;
import com.fr.web.core.SessionDealWith;
import com.fr.web.core.reserve.ExportService;
import com.fr.web.core.service.AppServerConfigService;
import com.fr.web.core.service.AppletPrintService;
import com.fr.web.core.service.ChartAutoRefreshService;
import com.fr.web.core.service.DBCommitService;
import com.fr.web.core.service.DialogService;
import com.fr.web.core.service.EmailWidgetService;
import com.fr.web.core.service.EncryptionService;
import com.fr.web.core.service.EngineExportRegInfoService;
import com.fr.web.core.service.FlashPrintService;
import com.fr.web.core.service.GeneralService;
import com.fr.web.core.service.LogService;
import com.fr.web.core.service.PDFPrintService;
import com.fr.web.core.service.RegisterService;
import com.fr.web.core.service.ReportRelateChartService;
import com.fr.web.core.service.SetPrinterOffsetService;
import com.fr.web.reportlet.NormalReportletGenerator;
import com.fr.web.reportlet.ReportletCreator;
import com.fr.web.reportlet.ReportletGenerator;
import com.fr.xml.ReportXMLUtils;

public class EngineModule extends BaseModule {

    public EngineModule() {
    }

    /**
     * Starts the engine module and the modules it depends on.
     */
    @Override
    public final void start() {
        // The base start runs first, before any dependent module or registry is touched.
        super.start();

        // Only obtains the singleton; the returned instance is not used here.
        ModuleAuthFRAction.getInstance();

        // Dependent modules are started by fully qualified class name, so this class needs no
        // compile-time reference to them; Form, Chart and Page start before the form-related marks
        // are registered, and View, Write, Remote and Performance after.
        ModuleContext.startModule("com.fr.form.module.FormModule");

        ModuleContext.startModule("com.fr.chart.module.ChartModule");

        ModuleContext.startModule("com.fr.page.module.PageModule");

        // Registers FormElementCase and ReportWebAttr under their marks before the View and Write
        // modules start.
        this.registerData4Form();

        ModuleContext.startModule("com.fr.view.module.ViewModule");

        ModuleContext.startModule("com.fr.write.module.WriteModule");

        ModuleContext.startModule("com.fr.remote.module.RemoteModule");
        ModuleContext.startModule("com.fr.performance.module.PerformanceModule");

        PrivilegeFilterRegister.registPrivilegeFilter(PrivilegeManager.getInstance().getPrivilegeFilter());

        // Installs CellElementValueConverter through the static CalculatorProviderContext setter;
        // valueConverter is the override point for a different converter.
        CalculatorProviderContext.setValueConverter(this.valueConverter());

        // Both XML hooks are static fields of GeneralXMLTools, so this replaces whatever tokenizer
        // and writer finder were set before for every later user of those fields.
        GeneralXMLTools.Object_Tokenizer = this.startXMLReadObjectTokenizer();
        GeneralXMLTools.Object_XML_Writer_Finder = this.startObjectXMLWriterFinder();

        // With the empty array returned here no session filter parameters are added unless a
        // subclass overrides filterParameters4BaseSession.
        BaseSessionFilterParameterManager.putFilterParameters(this.filterParameters4BaseSession());

        registerMarkedClass();

        // Plugin initialisation runs only after every registration above, so those registrations
        // are in place when it runs.
        startFinish();

        new CheckMultiLicThread().start();
    }

    private void registerMarkedClass() {
        ReportletGenerator[] rg2r = this.reportletGenerator4Register();
        // Each generator is added to the shared "ReportletGenerator" collection rather than
        // registered as a single class.
        for (ReportletGenerator g : rg2r) {
            StableFactory.registerMarkedObjectToCollection("ReportletGenerator", g);
        }

        // The first argument is the key under which StableFactory keeps the class.
        StableFactory.registerMarkedClass("com.fr.base.ContentWriter", FormContentWriter.class);

        registerWidgetClass();

        StableFactory.registerMarkedClass("ExtraReportClassManagerProvider", ExtraReportClassManager.class);
    }

    private void registerWidgetClass() {
        StableFactory.registerMarkedClass("AppendRowButton", AppendRowButton.class);
        StableFactory.registerMarkedClass("DeleteRowButton", DeleteRowButton.class);
        StableFactory.registerMarkedClass("TreeNodeButton", TreeNodeToggleButton.class);

    }

    @Override
    public Service[] service4Register() {
        // The parent's services come first, followed by the engine's 16 services in the order
        // listed.
        return (Service[]) ArrayUtils.addAll(super.service4Register(), new Service[]{
                new DBCommitService(),
                new ExportService(),
                new AppletPrintService(),
                new PDFPrintService(),
                new FlashPrintService(),
                new AppServerConfigService(),
                new GeneralService(),
                new ReportRelateChartService(),
                new ChartAutoRefreshService(),
                new SetPrinterOffsetService(),
                new LogService(),
                new DialogService(),
                new EncryptionService(),
                new EmailWidgetService(),

                new EngineExportRegInfoService(),

                new RegisterService()
        });
    }

    @Override
    public String getInterNationalName() {
        return Inter.getLocText("FR-Module_Engine");
    }


    @Override
    public WebletCreator[] webletCreator4Register() {
        // Adds the single ReportletCreator instance after the parent's weblet creators.
        return (WebletCreator[]) ArrayUtils.addAll(super.webletCreator4Register(), new WebletCreator[]{
                ReportletCreator.getInstance()
        });

    }

    @Override
    public ObjectTokenizer startXMLReadObjectTokenizer() {
        return new ReportXMLUtils.ReportObjectTokenizer();
    }

    @Override
    public ObjectXMLWriterFinder startObjectXMLWriterFinder() {
        return new ReportXMLUtils.ReportObjectXMLWriterFinder();
    }

    @Override
    public ValueConverter valueConverter() {
        return new CellElementValueConverter();
    }

    /**
     * Only NormalReportletGenerator is registered.
     */
    private ReportletGenerator[] reportletGenerator4Register() {
        return new ReportletGenerator[]{
                NormalReportletGenerator.getInstance(),
        };
    }

    public String[] filterParameters4BaseSession() {
        return ArrayUtils.EMPTY_STRING_ARRAY;
    }

    public void startFinish() {
        PluginLoader.foreInit();
    }

    @Override
    public boolean isNeedReleaseResource() {
        return true;
    }

    /**
     * Cancels the module's timers.
     */
    @Override
    public void stop() {
        try {
            // Each timer is cancelled in its own try block catching Throwable, so a failure on one
            // is logged and the others are still cancelled; a null timer is skipped.
            if (SessionDealWith.SESSION_DEAL_WITH_TIMER != null) {
                SessionDealWith.SESSION_DEAL_WITH_TIMER.cancel();
            }
        } catch (Throwable e) {
            FRContext.getLogger().error("cancel timer-1 failed");
        }

        try {
            if (DBRecordManager.DB_RECORD_MANAGER_TIMER != null) {
                DBRecordManager.DB_RECORD_MANAGER_TIMER.cancel();
            }
        } catch (Throwable e) {
            FRContext.getLogger().error("cancel timer-3 failed");
        }

        try {
            if (PrivilegeFilterManager.PRIVILEGE_FILTER_TIMER != null) {
                PrivilegeFilterManager.PRIVILEGE_FILTER_TIMER.cancel();
            }
        } catch (Throwable e) {
            FRContext.getLogger().error("cancel timer-4 failed");
        }
    }

    @Override
    public String[] getFiles4WebClient() {
        // Resulting order: the parent's files, then the four engine scripts, then any extra
        // scripts from ExtraReportClassManager. Example: with two extra scripts and no parent
        // files the result holds six paths, the engine scripts first.
        String[] extraJS = ExtraReportClassManager.getInstance().getJavaScriptFiles();
        String[] js = new String[]{
                "/com/fr/web/core/js/events.js",
                "/com/fr/web/core/js/fr.basepane.js",
                "/com/fr/web/core/js/print.js",
                "/com/fr/web/core/js/deployJava.js"
        };
        extraJS = (String[]) ArrayUtils.addAll(js, extraJS);
        return (String[]) ArrayUtils.addAll(super.getFiles4WebClient(), extraJS);
    }

    @Override
    public String[] getCssFiles4WebClient() {
        // Same ordering as the script list: the parent's styles, the two engine stylesheets, then
        // the extra ones.
        String[] extraCss = ExtraReportClassManager.getInstance().getCssFiles();
        String[] css = new String[]{
                "/com/fr/web/core/css/fr.report.base.css",
                "/com/fr/web/core/css/fr.basepane.css"
        };
        extraCss = (String[]) ArrayUtils.addAll(css, extraCss);
        return (String[]) ArrayUtils.addAll(super.getCssFiles4WebClient(), extraCss);
    }

    @Override
    public String[] getLocaleFile() {
        // Does not add to a parent locale list; only the engine's own base path is returned.
        return new String[]{
            "com/fr/report/locale/report",
        };
    }

    /**
     * Called from start between the Page and View module starts.
     */
    private void registerData4Form() {

        StableFactory.registerMarkedClass("FormElementCase", FormElementCase.class);

        StableFactory.registerMarkedClass("ReportWebAttr", ReportWebAttr.class);
    }
}
