package com.fr.view.module;

import com.fr.general.Inter;
import com.fr.module.BaseModule;
import com.fr.stable.ActorFactory;
import com.fr.stable.ViewActor;

/**
 * The data-analysis module: the analysis mode of showing reports, registered as the actor
 * "view" (requests with op=view open a template in it).
 */
public class ViewModule extends BaseModule {

    /**
     * Starts the base module's parts and registers the analysis actor.
     */
    @Override
    public void start() {
        // The base module starts first; then the actor goes in under "view", the name both
        // analysis executors look up.
        super.start();
        ActorFactory.registerActor("view", new ViewActor());
    }

    /**
     * @return the module's name in the current locale
     */
    @Override
    public String getInterNationalName() {
        return Inter.getLocText("M-Data_Analysis");
    }
}
