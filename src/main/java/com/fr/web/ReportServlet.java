/*
 * Servlet that chooses which module to start. On shutdown it stops the modules, then the embedded
 * and record databases, before running the base servlet's own cleanup.
 */
package com.fr.web;

import com.fr.base.FRContext;
import com.fr.general.FRLogger;
import com.fr.general.ModuleContext;
import com.fr.record.DBRecordManager;
import com.fr.report.module.EngineModule;
import com.fr.web.core.db.FineDB;

public class ReportServlet extends BaseServlet {


    @Override
    public String moduleToStart() {
        return createLegalModuleClassName();
    }

    /**
     * Returns com.fr.fs.FSModule when that class can be loaded. Otherwise it logs an error and
     * falls back to EngineModule's class name.
     */
    private String createLegalModuleClassName() {
        String tempPrivilegeModule = EngineModule.class.getName();
        try {
            String fsModuleClassName = "com.fr.fs.FSModule";
            Class.forName(fsModuleClassName);
            return fsModuleClassName;
        } catch (Exception e) {
            FRLogger.getLogger().error("Error in class com.fr.fs.FSModule.");
        }

        return tempPrivilegeModule;

    }

    /**
     * Each shutdown step has its own catch, so a failure in one still lets the later steps run.
     * The finally block makes super.destroy run in every case.
     */
    @Override
    public void destroy() {
        try {
            try {
                ModuleContext.stopModules();
            } catch (Throwable e) {
                FRContext.getLogger().error("shutdown module failed." + e.getMessage());
            }

            try {
                FineDB.shutdownDB();
            } catch (Throwable e) {
                FRContext.getLogger().error("shutdown embdb failed" + e.getMessage());
            }

            try {
                DBRecordManager.shutdownDB();
            } catch (Throwable e) {
                FRContext.getLogger().error("shutdown logdb failed" + e.getMessage());
            }
        } catch (Throwable e) {
            FRContext.getLogger().error("detroy timer and embdb failed");
        } finally {
            super.destroy();
        }
    }

}
