/*
 * Hooks the write feature into the module system. It appends five write services to the base
 * services, and on start it registers an actor, an XML description and marked classes. It also
 * adds write JavaScript files to the client and test lists, and stops the Excel submit and process
 * managers on stop.
 */
package com.fr.write.module;

import com.fr.general.Inter;
import com.fr.module.BaseModule;
import com.fr.report.write.BuiltInSQLSubmiter;
import com.fr.report.write.ReportWriteAttr;
import com.fr.report.write.ValueVerifier;
import com.fr.report.write.WClassSubmiter;
import com.fr.report.write.WClassVerifier;
import com.fr.stable.ActorFactory;
import com.fr.stable.ArrayUtils;
import com.fr.stable.WriteActor;
import com.fr.stable.bridge.StableFactory;
import com.fr.stable.fun.Service;
import com.fr.web.core.process.ProcessBridge;
import com.fr.web.core.process.reportprocess.ProcessManager;
import com.fr.web.core.reportcase.WebWriteByPageReportCase;
import com.fr.web.core.service.CustomEventService;
import com.fr.web.core.service.ExcelSubmitService;
import com.fr.web.core.service.ReportProcessService;
import com.fr.web.core.service.WriteOfflineService;
import com.fr.web.core.service.WriteService;
import com.fr.write.cal.WB;
import com.fr.write.io.exporter.WriteHTMLExporter;
import com.fr.write.web.excel.ExcelSubmitManager;

public class WriteModule extends BaseModule {

    @Override
    public Service[] service4Register() {
        // These five services are appended after the base module's services.
        return (Service[]) ArrayUtils.addAll(super.service4Register(), new Service[]{
                new WriteService(),
                new WriteOfflineService(),
                new CustomEventService(),
                new ExcelSubmitService(),
                new ReportProcessService()
        });
    }

    @Override
    public void start() {
        // The base start runs first, so the registrations in init happen after the base module has
        // started.
        super.start();

        init();
    }

    @Override
    public void stop() {
        ExcelSubmitManager.stop();
        ProcessManager.stop();
    }

    @Override
    public boolean isNeedReleaseResource() {
        return true;
    }

    public void init() {
        // Registers the actor under the key "write", then the XML description, then the marked
        // classes. init is public, so calling it again repeats every registration.
        ActorFactory.registerActor("write", new WriteActor());

        registerXML4Write();

        registerData4Write();
    }

    @Override
    public String[] getFiles4WebUnitTest() {
        // Appends the offline write test scripts to the base module's unit-test file list.
        return (String[]) ArrayUtils.addAll(super.getFiles4WebUnitTest(),
                new String[]{
                        "/com/fr/web/core/js/test.write.offline.calculator.js",
                        "/com/fr/web/core/js/write.offline.function.js",
                        "/com/fr/web/core/js/test.write.offline.function.js",
                }
        );
    }

    @Override
    public String[] getFiles4WebClient() {
        // Appends the scroll pane and offline calculator scripts to the base client file list.
        return (String[]) ArrayUtils.addAll(super.getFiles4WebClient(),
                new String[]{
                        "/com/fr/web/core/js/hScrollPane.js",
                        "/com/fr/web/core/js/write.offline.calculator.js",
                }
        );
    }

    private void registerXML4Write() {
        // Registers a ReportWriteAttr instance as the XML description under the key
        // "ReportWriteAttr"; the same key is used again below for the class.
        StableFactory.registerXMLDescription("ReportWriteAttr", new ReportWriteAttr());
    }

    private void registerData4Write() {
        // Each class is registered under the string key given with it, for example
        // "WriterHTMLExporter" for WriteHTMLExporter, so lookups through StableFactory must use
        // that exact key.
        StableFactory.registerMarkedClass("WB", WB.class);
        StableFactory.registerMarkedClass("WriterHTMLExporter", WriteHTMLExporter.class);

        StableFactory.registerMarkedClass("WebWriteByPageReportCase", WebWriteByPageReportCase.class);

        StableFactory.registerMarkedClass("ReportWriteAttr", ReportWriteAttr.class);

        StableFactory.registerMarkedClass("BuiltInSQLSubmiter", BuiltInSQLSubmiter.class);
        StableFactory.registerMarkedClass("WClassSubmiter", WClassSubmiter.class);
        StableFactory.registerMarkedClass("WClassVerifier", WClassVerifier.class);
        StableFactory.registerMarkedClass("ValueVerifier", ValueVerifier.class);
        StableFactory.registerMarkedClass("processBridge", ProcessBridge.class);
    }

    @Override
    public String getInterNationalName() {
        // The display name comes from the "writeModule" localization key.
        return Inter.getLocText("writeModule");
    }
}
