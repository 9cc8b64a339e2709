package com.fr.form.module;

import com.fr.form.web.FormReportletGenerator;
import com.fr.form.web.FormService;
import com.fr.general.Inter;
import com.fr.module.BaseModule;
import com.fr.stable.ArrayUtils;
import com.fr.stable.bridge.StableFactory;
import com.fr.stable.fun.Service;

/**
 * The form module, which the engine starts by name: forms (.frm files) under reportlets/ open as
 * form sessions, and the service op=fr_form answers their element cases' content.
 */
public class FormModule extends BaseModule {

    /**
     * Starts the module: the forms join the reportlet generators.
     */
    @Override
    public void start() {
        super.start();
        // The single form generator joins the marked "ReportletGenerator" collection only after
        // the base module has started.
        StableFactory.registerMarkedObjectToCollection("ReportletGenerator", FormReportletGenerator.getInstance());
    }

    @Override
    public Service[] service4Register() {
        // The form service is added to the services the base module registers and does not replace
        // them.
        return (Service[]) ArrayUtils.addAll(super.service4Register(), new Service[]{
                new FormService()
        });
    }

    @Override
    public String getInterNationalName() {
        return Inter.getLocText("FR-Engine_formModule");
    }
}
